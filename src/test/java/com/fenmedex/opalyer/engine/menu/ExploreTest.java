package com.fenmedex.opalyer.engine.menu;

import host.InstalledGame;
import host.Screens;
import host.Tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.core.Game;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    void run(String n) throws Exception {
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        InstalledGame.keys(tv, "OK");
        System.out.println(n + " " + Game.scene + " top=" + tv.top() + " focus=" + tv.focused() + " windows=" + android.view.WindowManagerGlobal.getInstance().getWindowViews());
        InstalledGame.keys(tv, "DOWN", "OK");
        System.out.println(n + " after " + Game.scene);
    }

    @Test
    public void a() throws Exception { run("A"); }

    @Test
    public void b() throws Exception { run("B"); }
}
