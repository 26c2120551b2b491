/*
 * Plays the sample game end to end as a TV user would. startGame installs the game, opens its
 * detail page, focuses and presses 开始阅读, and waits for OrgPlayerActivity; toTitle and newGame
 * build on it, each waiting on a scene or a message. waitFor polls a condition in 100 ms idles and
 * fails with the scene, the current message and the tv report. The current message comes from the
 * saved message history, and tests inspect engine state through GameState, Game.scene and
 * SoundPlayer's players. pixel renders the decor view to compare screen colours.
 */
package com.fenmedex.opalyer.engine.oplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.menu.IntroScene;
import com.fenmedex.opalyer.engine.menu.SelectScene;
import com.fenmedex.opalyer.engine.menu.TitleScene;
import com.fenmedex.opalyer.engine.message.ChoiceWindow;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.SoundPlayer;
import com.fenmedex.opalyer.weijing.MainActive;
import com.fenmedex.opalyer.weijing.business.ActivityLauncher;
import com.fenmedex.opalyer.weijing.business.gamedetail.mvp.GameDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;
import host.InstalledGame;
import host.Screens;
import host.Tv;

/** Playing the sample game from the detail page's 开始阅读 through its two stories, with the remote's keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    /**
     * Set by startGame; stop checks it for null before using it.
     */
    private Tv tv;

    @After
    public void stop() {
        // The game is exited only when the player activity is on top, and the stub server is
        // stopped either way.
        if (tv != null && tv.activity() instanceof OrgPlayerActivity player) player.exitGame(1);
        Tv.stopServer();
    }

    /** From the start: a downloaded game's detail page (opened as the main screen opens it), 开始阅读, the loading view. */
    private void startGame() throws Exception {
        Tv.newProcess();
        InstalledGame.install(495223, "与狐谋情");
        tv = Tv.launchToMainScreen();
        // The main screen must be up with a focused view before the detail page is launched over
        // it.
        waitFor(() -> tv.activity() instanceof MainActive && tv.focused() != null);
        HashMap<String, String> game = new HashMap<>();
        game.put("gindex", "495223");
        // The detail page receives the game's gindex as its extra, as the main screen passes it.
        ActivityLauncher.launch(tv.activity(), GameDetailActivity.class, game);
        waitFor(() -> tv.texts().contains("开始阅读"));
        // Presses RIGHT at most four times, stopping once the focused TextView reads 开始阅读. The
        // bound keeps the loop finite; if focus never arrives, the wait for the player activity
        // fails instead.
        for (int i = 0; i < 4 && !(tv.focused() instanceof TextView focus && focus.getText().equals("开始阅读")); i++) tv.key("RIGHT");
        tv.key("OK");
        waitFor(() -> tv.activity() instanceof OrgPlayerActivity);
    }

    private void toTitle() throws Exception {
        startGame();
        // the guide shows on the game's first start only
        waitFor(() -> Game.scene instanceof IntroScene || Game.scene instanceof TitleScene);
        // The guide is passed with a single OK.
        if (Game.scene instanceof IntroScene) tv.key("OK");
        waitFor(() -> Game.scene instanceof TitleScene);
    }

    private void newGame() throws Exception {
        toTitle();
        tv.key("OK");
        shows("欢迎来到示例游戏。");
    }

    private void waitFor(BooleanSupplier done) {
        // The condition is checked before each 100 ms idle, so one already true costs no time, and
        // the wait is capped near ten seconds. The final check is repeated in the assertion, whose
        // message carries the scene, the message and the tv report.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) tv.idle(100);
        assertTrue(Game.scene + " " + message() + "\n" + tv.report(), done.getAsBoolean());
    }

    /** The message the window shows (the text log keeps each message followed by a blank). */
    private static String message() {
        // A null saveData, as before the game loads, gives an empty log. Each message is followed
        // by a blank, so the shown one is second from the end: for [..., "A", ""] the result is
        // "A", and fewer than two entries give "".
        List<String> log = GameState.saveData == null ? List.of() : GameState.saveData.messageHistory.messages;
        return log.size() < 2 ? "" : log.get(log.size() - 2);
    }

    /** Waits until the window shows this message. */
    private void shows(String text) {
        waitFor(() -> text.equals(message()));
    }

    /** Runs the game for this long on the host's clock. */
    private static void play(long millis) {
        // Steps the main looper's clock directly, so tests can advance in small fixed slices such
        // as 34 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses OK until the window shows this message. */
    private void okUntil(String text) {
        // Checks before each press, so a message already shown takes none, and gives up after 20
        // presses; the assertion then fails with the message actually shown.
        for (int i = 0; i < 20 && !text.equals(message()); i++) tv.key("OK");
        assertEquals(text, message());
        tv.idle(1000);
    }

    private static boolean choiceShown() {
        // A choice counts as shown as soon as the choice window holds any button.
        return !GameState.engineCore.choiceWindow.buttons.isEmpty();
    }

    private int pixel(int x, int y) {
        View screen = tv.activity().getWindow().getDecorView();
        // Each call renders the whole decor view into a fresh bitmap, so the pixel reflects the
        // screen at that moment.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /** The loading view, shown in one of the windows. */
    private static GameLoadView loadingView() {
        // Every window root is searched, not just the activity's own.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            GameLoadView found = find(window, GameLoadView.class);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first, and a match counts only while shown, so a hidden loading view
        // reads as gone.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static MediaPlayer player(String name) throws Exception {
        // The players are static fields of SoundPlayer not reachable from this package, so they
        // are read by reflection.
        java.lang.reflect.Field field = SoundPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }

    @Test
    public void loadingViewGivesWayToTheTitle() throws Exception {
        startGame();
        assertTrue(loadingView() != null);
        waitFor(() -> Game.scene instanceof IntroScene || Game.scene instanceof TitleScene);
        assertEquals(null, loadingView());
    }

    @Test
    public void titleButtonsMoveAndOkStartsANewGame() throws Exception {
        toTitle();
        tv.idle(1000);
        // One pixel on each title button is sampled. DOWN must change both, and UP must restore
        // the first, showing that the highlight moved and came back.
        int start = pixel(960, 675), load = pixel(960, 795);
        tv.key("DOWN");
        assertNotEquals(start, pixel(960, 675));
        assertNotEquals(load, pixel(960, 795));
        tv.key("UP");
        assertEquals(start, pixel(960, 675));
        tv.key("OK");
        shows("欢迎来到示例游戏。");
        assertTrue(Game.scene instanceof GameRunState);
    }

    @Test
    public void messageWindowTypesTheTextAndOkAdvancesIt() throws Exception {
        newGame();
        // A raw press and release go straight to the top view, and from then on the clock moves
        // only through play.
        tv.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        tv.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        String text = "这是为本项目制作的一个小故事。";
        boolean typing = false;
        // Thirty 34 ms slices, about a second, are stepped one at a time, so a partly typed text
        // can be caught between frames.
        for (int frame = 0; frame < 30; frame++) {
            play(34);
            int shown = GameState.engineCore.messageWindows[0].bodyText.getText().length();
            // Turns true if any sample shows some but not all of the characters, proving the text
            // appears gradually.
            typing |= shown > 0 && shown < text.length();
        }
        assertEquals(text, message());
        assertTrue(typing);
        assertEquals(text, GameState.engineCore.messageWindows[0].bodyText.getText());
        tv.key("OK");
        shows("前面有两条路，你想走哪一条？");
    }

    @Test
    public void skipAndAutoPlayAdvanceTheTextAlone() throws Exception {
        newGame();
        tv.key("KEYCODE_MEDIA_FAST_FORWARD");
        waitFor(PlayTest::choiceShown);
        shows("前面有两条路，你想走哪一条？");
        // A second fast-forward must turn skipping off again, or the choice that follows would be
        // passed over.
        tv.key("KEYCODE_MEDIA_FAST_FORWARD");
        assertFalse(Input.skipping);
        tv.key("DOWN");
        tv.key("OK");
        shows("你选择了右边的路。");

        // Three DOWNs and OK pick the menu's fourth entry, Auto. The story must then reach the
        // next message with no key pressed.
        tv.key("MENU");
        tv.key("DOWN");
        tv.key("DOWN");
        tv.key("DOWN");
        tv.key("OK");
        waitFor(() -> Game.scene instanceof GameRunState);
        assertTrue(GameState.saveData.flagA);
        waitFor(() -> "天上出现了一颗星星。".equals(message()));
    }

    @Test
    public void textChoiceMovesAndPicksAndTheBranchFollowsTheVariable() throws Exception {
        newGame();
        okUntil("前面有两条路，你想走哪一条？");
        tv.key("OK");
        waitFor(PlayTest::choiceShown);
        tv.key("DOWN");
        tv.key("OK");
        shows("你选择了右边的路。");
        // Picking the second, right-hand choice stores 2 in entry 1 of switchTable, and the next
        // message must come from the branch that reads it.
        assertEquals(2, GameState.saveData.switchTable.get(1));
        tv.key("OK");
        shows("右边的路通向一条小河。");
    }

    @Test
    public void aChoiceOverlayStillShownGivesWayToTheNextChoicesOverlay() throws Exception {
        newGame();
        ChoiceWindow choices = GameState.engineCore.choiceWindow;
        // The same choice is shown twice without the first being closed; the second show must
        // still leave an overlay in place.
        for (int i = 0; i < 2; i++) {
            choices.show(List.of("向左走"), List.of(0), List.of("a"), -2001, -2001, true, "msg_frame.png", 0, 0, false, -1, -1, null);
        }
        assertNotNull(choices.overlay);
    }

    @Test
    public void picturesShowMoveAndGo() throws Exception {
        newGame();
        okUntil("天上出现了一颗星星。");
        Sprite star = GameState.engineCore.pictures[2];
        // Picture slot 2 holds the star, 96 px wide, at (200, 240).
        assertTrue(star.visible && star.getBitmap().getWidth() == 96 && star.x == 200 && star.y == 240);
        tv.key("OK");
        shows("星星慢慢飞向右边。");
        // 2.5 s of play lets the move finish at (980, 120) with a 1.5 zoom.
        play(2500);
        assertTrue(star.x == 980 && star.y == 120 && star.zoomX == 1.5f);
        tv.key("OK");
        shows("星星不见了。请选择一个光点。");
        // Erasure may leave no bitmap, a bitmap at most 1 px wide, or a hidden sprite; any of the
        // three passes.
        assertTrue(star.getBitmap() == null || star.getBitmap().getWidth() <= 1 || !star.visible);
    }

    @Test
    public void bgmAndSoundPlay() throws Exception {
        toTitle();
        // from here on a sound lasts a second, so the effect player falls silent before the effect
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer music = player("musicPlayer");
        assertTrue(music.isPlaying());
        tv.key("OK");
        shows("欢迎来到示例游戏。");
        play(2500);
        assertTrue(music.isPlaying());
        okUntil("前面有两条路，你想走哪一条？");
        tv.key("OK");
        waitFor(PlayTest::choiceShown);
        tv.key("OK");
        shows("你选择了左边的路。");
        play(1100);
        // 1.1 s is past the one-second length set above, so the effect player must be silent now.
        // The later wait can then pass only on an effect started by the next OK.
        assertFalse(player("effectPlayer").isPlaying());
        tv.key("OK");
        MediaPlayer effect = player("effectPlayer");
        waitFor(effect::isPlaying);
    }

    @Test
    public void hotspotChoicePicksAPicture() throws Exception {
        newGame();
        okUntil("星星不见了。请选择一个光点。");
        tv.key("OK");
        // The hotspot chooser must be active before keys reach it; RIGHT moves from the first spot
        // to the green one.
        waitFor(() -> GameState.engineCore.hotspotChooser.active);
        tv.key("RIGHT");
        tv.key("OK");
        shows("你选择了绿色的光点。");
    }

    @Test
    public void storyJumpsAndItsEndReturnsToTheTitle() throws Exception {
        newGame();
        okUntil("序章结束，进入第二章。");
        tv.key("OK");
        shows("第二章：河边。");
        // The jump must have left the script in scene 2.
        assertEquals(2, GameState.scriptData.getSceneId());
        tv.key("OK"); // the story opens its custom page; BACK returns to the story
        waitFor(() -> Game.scene instanceof SelectScene);
        tv.key("BACK");
        okUntil("故事到这里就结束了，谢谢游玩。");
        tv.key("OK");
        waitFor(PlayTest::choiceShown); // 返回标题 is the first choice
        assertFalse(GameState.engineCore.choiceWindow.buttons.get(0).mainTexture.getBitmap().isRecycled()); // the second choice's buttons show
        tv.key("OK");
        waitFor(() -> Game.scene instanceof TitleScene);
    }
}
