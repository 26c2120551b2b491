/*
 * Records, in order, every hook a Scene subclass runs while it is built, set as Game.scene for two
 * frames, unset and disposed. The whole sequence is then checked at once.
 */
package app.scene;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import app.engine.core.Game;
import app.engine.core.Input;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneLifecycleTest {
    /** Static: the hooks run from Scene's constructor, before the subclass's fields are set. */
    static final List<String> log = new ArrayList<>();

    static class Probe extends Scene {
        Probe(Object argument) {
            // Scene's constructor calls setArgs with this argument, so "args slot" is logged
            // before the test sets the scene.
            super(argument);
        }

        @Override
        public void setArgs(Object argument) {
            log.add("args " + argument);
        }

        @Override
        public void init() {
            log.add("enter");
        }

        @Override
        public void onUpdate() {
            log.add(Input.backPressed ? "frame back" : "frame");
        }

        @Override
        public void onStep() {
            log.add("step");
        }

        @Override
        public void release() {
            log.add("release");
        }

        @Override
        public void onExit() {
            log.add("exit");
        }
    }

    @After
    public void tearDown() {
        // Clears the static scene and the log so the next test starts empty.
        Game.scene = null;
        log.clear();
    }

    @Test
    public void argumentThenEnterOnceThenEachFrameWithThatFramesKeysThenLeave() {
        Probe probe = new Probe("slot");
        Game.scene = probe;
        // Back is pressed once before the first frame. The second frame logs a plain "frame", so
        // the key state lasts only that one frame.
        Input.onKeyDown(KeyEvent.KEYCODE_BACK);
        Game.update();
        Game.update();
        Game.scene = null;
        // With the scene unset, this update logs no frame or step.
        Game.update();
        probe.dispose();
        assertEquals(Arrays.asList("args slot", "enter", "frame back", "step", "frame", "step", "release", "exit"), log);
    }
}
