package com.fenmedex.opalyer.engine.menu;

import host.InstalledGame;
import host.Screens;
import host.Tv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import app.engine.core.Game;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    @After
    public void stop() {
        Tv.stopServer();
    }

    static String state() {
        try {
            com.fenmedex.opalyer.engine.event.LogicProcessor p = com.fenmedex.opalyer.engine.util.GameState.scriptData;
            java.lang.reflect.Field f = p.getClass().getDeclaredField("sceneId");
            f.setAccessible(true);
            String pics = "";
            for (int i = 0; i < 5; i++) { app.engine.core.Sprite s = com.fenmedex.opalyer.engine.util.GameState.engineCore.pictures[i]; pics += s == null ? "-" : (s.visible ? "V" : "h"); }
            return "story=" + f.get(p) + " cursor=" + p.cursor + " sw1=" + com.fenmedex.opalyer.engine.util.GameState.saveData.switchTable.get(1)
              + " pics=" + pics + " bgm=" + com.fenmedex.opalyer.engine.util.GameState.saveData.bgmPath + " files=" + java.util.Arrays.toString(new File(com.fenmedex.opalyer.engine.util.GameState.basePath).list());
        } catch (Throwable e) { return e.toString(); }
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/menus-explore-log.txt"), true, "UTF-8");
        InstalledGame.install();
        Tv tv = InstalledGame.start();
        int step = 0;
        System.out.println("START " + tv.activity() + " scene=" + Game.scene);
        for (String key : Files.readAllLines(new File("/tmp/menus-keys.txt").toPath())) {
            key = key.trim();
            if (key.isEmpty()) continue;
            if (key.startsWith("WAIT")) tv.idle(Long.parseLong(key.substring(4).trim()));
            else tv.key(key);
            tv.screenshot(new File(String.format("/tmp/menus-shots/%02d.png", step)));
            System.out.println("STEP " + step++ + " " + key + " scene=" + (Game.scene == null ? null : Game.scene.getClass().getSimpleName()) + " " + state());
        }
    }
}
