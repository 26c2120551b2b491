/*
 * Runs sample game 495223 on a simulated TV against Tv's test server and checks the server's
 * counts and saved maps for each call the engine makes. The game is driven by remote keys, and
 * tv.until polls each condition because the replies arrive asynchronously. stop() exits the game
 * and stops the server after each test, so every test gets a fresh game and server.
 */
package com.fenmedex.opalyer.engine.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.menu.SaveSlotScreen;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.MyApplication;

import app.engine.core.Game;
import host.InstalledGame;
import host.Screens;
import host.Tv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

/** The engine's server calls while the sample game runs: cloud permission and variables, play statistics, server time, task points, game info. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
public class CloudStatsTest {
    @After
    public void stop() throws Exception {
        InstalledGame.exit();
        Tv.stopServer();
    }

    /**
     * Reads the request count the server keeps under "calls|" plus the endpoint, with 0 when it
     * was never called, so a call can be checked with > 0.
     */
    static int calls(String call) {
        return Tv.server.counts.getOrDefault("calls|" + call, 0);
    }

    @Test
    public void serverCallsOfAPlayedGame() throws Exception {
        Tv tv = Tv.launchToMainScreen();
        // Every media file reports a 600,000 ms duration and no preparation delay, so music can
        // play in the simulation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        MyApplication.appUtility.login.isLogin = true;          // an account signed in before (the sign-in service is not rebuilt)
        String uid = MyApplication.appUtility.login.uid;
        // Seeds the task counter, so the script's task-point query gets 40 back, which later shows
        // up in switch 3.
        Tv.server.counts.put("task|" + uid + "|495223|1", 40);  // the platform's task 1: 40 points done
        InstalledGame.start(tv, 495223, "与狐谋情");
        // Start-of-play statistics: a unique visit saved for this user, exactly one page view for
        // the game, and a key saved for the user.
        tv.until("play statistics at the start", () -> Tv.server.saved.containsKey("uv|495223|" + uid)
                && Tv.server.counts.getOrDefault("pv|495223", 0) == 1 && Tv.server.saved.containsKey("key|" + uid));
        InstalledGame.newGame(tv);
        InstalledGame.keys(tv, "MENU", "OK");                      // 存档: the save screen asks for the cloud permission
        tv.until("save screen", () -> Game.scene instanceof SaveSlotScreen);
        // The permission comes back from the server asynchronously, so it is polled; the endpoints
        // it needs are then checked to have been called.
        tv.until("cloud permission", () -> CloudState.permissionState == CloudState.PERMISSION_YES);
        assertTrue(Tv.server.counts.toString(), calls("/cloud/cloud_flag") > 0 && calls("/api/base.php|game_have_flowers") > 0 && calls("/api/base.php|game_info") > 0);
        InstalledGame.keys(tv, "WAIT 1000", "BACK");
        tv.until("story again", () -> Game.scene instanceof GameRunState);
        // Scene 3 of the script fetches the server time and the task points into switches 2 and 3.
        GameState.scriptData.jumpToScene(3);
        InstalledGame.keys(tv, "WAIT 1000", "OK");
        tv.until("server time and task points", () -> GameState.saveData.switchTable.get(3) == 40);
        // Switch 2 receives the day of the month, which is compared with today's day on the local
        // calendar.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), GameState.saveData.switchTable.get(2));
        tv.idle(2000);
        tv.key("BACK");
        tv.key("BACK");                                            // a second back within 2 s leaves the game
        // Leaving the game uploads the variables under keys "cloud|uid|…" and the play time under
        // "run|uid|495223".
        tv.until("variables in the cloud", () -> Tv.server.saved.keySet().stream().anyMatch(k -> k.startsWith("cloud|" + uid + "|")));
        tv.until("play time", () -> Tv.server.counts.getOrDefault("run|" + uid + "|495223", 0) > 0);
    }
}
