package com.fenmedex.opalyer.engine.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.flowerpurchase.FlowerPurchaseScene;
import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.GameState;

import app.engine.core.Game;
import app.engine.core.Sprite;
import app.engine.core.SpriteFrame;
import host.InstalledGame;
import host.Screens;
import host.Tv;
import stubs.server.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

/** The sample game's side story: stamina, the story lock, the flower shop or item shop and the flower purchase, with keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV)
public class ShopsTest {
    static final int GAME = 495223;

    @After
    public void stop() throws Exception {
        InstalledGame.exit();
        Tv.stopServer();
    }

    static void keys(Tv tv, String... keys) {
        for (String k : keys) tv.key(k);
    }

    static boolean dialogShown() {
        return GameState.engineCore.shopDialog != null && !GameState.engineCore.shopDialog.isFinished();
    }

    /** From the title into the side story (story 3), as the second chapter's last choice leads there. */
    static Tv startSideStory(int paidFlowers) throws Exception {
        return startSideStory(GAME, "与狐谋情", paidFlowers);
    }

    static Tv startSideStory(int game, String title, int paidFlowers) throws Exception {
        Tv tv = startGame(game, title, paidFlowers);
        GameState.scriptData.jumpToScene(3);
        tv.idle(1000);
        keys(tv, "OK");
        tv.idle(500);
        keys(tv, "OK");
        tv.until("stamina dialog", ShopsTest::dialogShown);
        return tv;
    }

    /** The platform's main screen, then the game's story, with the user's paid flowers. */
    static Tv startGame(int game, String title, int paidFlowers) throws Exception {
        Tv tv = Tv.launchToMainScreen();
        // sounds last long enough not to end during the test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        if (paidFlowers > 0) {
            // test code only: an order of this user for this game, set paid
            PlatformServer.Order order = new PlatformServer.Order();
            order.orderNo = "paid-by-test";
            order.uid = String.valueOf(Tv.server.users.values().iterator().next().uid);
            order.gindex = String.valueOf(game);
            order.quantity = paidFlowers;
            order.paid = true;
            Tv.server.orders.put(order.orderNo, order);
        }
        InstalledGame.start(tv, game, title);
        InstalledGame.newGame(tv);
        return tv;
    }

    /** Spends the stamina (继续), then the story lock's 前往商城 opens the game's shop. */
    static void toShop(Tv tv) {
        keys(tv, "RIGHT", "RIGHT", "OK");
        tv.until("stamina spent", () -> !dialogShown());
        tv.idle(500);
        tv.key("OK");
        tv.until("story lock", ShopsTest::dialogShown);
        keys(tv, "RIGHT", "RIGHT", "OK");
    }

    @Test
    public void lockShopAndFlowerPurchase() throws Exception {
        Tv tv = startSideStory(10);
        assertEquals("the balance the platform fetched", 10, FlowerTask.getFlowerCount());
        assertEquals(200, GameState.gameProject.getDailyLimit());
        toShop(tv);
        assertEquals(190, GameState.gameProject.getDailyLimit());
        tv.until("shop", () -> Game.scene instanceof FlowerPanel);
        tv.idle(500);
        keys(tv, "DOWN", "OK", "LEFT", "OK");                  // the key, 5 flowers: within the balance
        tv.until("bought", () -> GameState.gameProject.localItems.optInt("1") == 1);
        assertEquals(5, GameState.gameProject.availableCoins);
        assertTrue(new File(GameState.basePath + "mallLocalItems.bin").length() > 0);
        keys(tv, "BACK", "UP", "OK", "LEFT", "OK");  // the stamina pack (up from the back button), 30 flowers: beyond it
        tv.until("flower purchase", () -> Game.scene instanceof FlowerPurchaseScene);
        tv.idle(500);
        keys(tv, "RIGHT", "OK");                               // 立即购买: 1 flower through the billing service
        tv.until("unpaid " + Game.scene + " " + field(Game.scene, "selectedIndex"), () -> ((Sprite) field(Game.scene, "failureImage")).visible);
        assertEquals(10, FlowerTask.getFlowerCount());
        assertFalse(((Sprite) field(Game.scene, "successImage")).visible);
        PlatformServer.Order order = Tv.server.orders.values().stream().filter(o -> !o.paid).findFirst().orElseThrow();
        assertEquals(String.valueOf(GAME), order.gindex);
        keys(tv, "OK", "RIGHT", "OK");                         // close: back to the story, the lock now passes
        tv.until("story goes on", () -> Game.scene instanceof GameRunState && !dialogShown()
                && GameState.scriptData.events[GameState.scriptData.cursor].args[2].startsWith("门开了"));
    }

    @Test
    public void lockWithoutPurchaseClosesToTheTitle() throws Exception {
        Tv tv = startSideStory(0);
        keys(tv, "RIGHT", "RIGHT", "OK");
        tv.until("stamina spent", () -> !dialogShown());
        tv.idle(500);
        tv.key("OK");
        tv.until("story lock", ShopsTest::dialogShown);
        tv.key("OK");                                          // the close button has the focus
        tv.until("back to the title", () -> Game.scene instanceof IntroScene || Game.scene instanceof TitleScene);
        assertEquals(0, GameState.gameProject.getItemLimit("1"));
    }

    @Test
    public void itemShopOfAGameWithMallNew() throws Exception {
        Tv tv = startSideStory(155748, "仙泣", 10);            // its files: the sample game and Data/MallNew.bin
        assertTrue("the stamina dialog asks what the shop charges", ((String) field(GameState.engineCore.shopDialog, "text")).contains("体力礼包（30 花）"));
        toShop(tv);
        tv.until("item shop", () -> Game.scene instanceof ItemShopPanel);
        assertEquals(3, Arrays.stream(InstalledGame.<SpriteFrame[]>field(Game.scene, "buttons")).filter(Objects::nonNull).count());
        tv.idle(500);
        keys(tv, "DOWN", "OK", "LEFT", "OK");                  // the key, 5 flowers: within the balance
        tv.until("bought", () -> GameState.gameProject.localItems.optInt("1") == 1);
        assertEquals(5, GameState.gameProject.availableCoins);
        assertEquals(1, GameState.gameProject.counters.optInt("1"));
        keys(tv, "BACK", "UP", "OK", "LEFT", "OK");  // the stamina pack (up from the back button), 30 flowers: beyond it
        tv.until("flower purchase", () -> Game.scene instanceof FlowerPurchaseScene);
        assertEquals(0, GameState.gameProject.getItemLimit("3"));
    }

    @Test
    public void customPageButtonCallsPay() throws Exception {
        Tv tv = startGame(GAME, "与狐谋情", 0);
        GameState.scriptData.jumpToScene(2);                   // story 2 opens the custom page
        tv.idle(1000);
        tv.key("OK");
        tv.until("custom page", () -> Game.scene instanceof SelectScene);
        tv.idle(1000);
        keys(tv, "UP", "OK");                                  // from the first button back to the last: call_pay
        tv.until("flower purchase", () -> Game.scene instanceof FlowerPurchaseScene);
        tv.idle(500);
        keys(tv, "RIGHT", "OK");                               // 立即购买: through the billing service
        tv.until("unpaid", () -> ((Sprite) field(Game.scene, "failureImage")).visible);
        assertEquals(0, FlowerTask.getFlowerCount());
    }

    static Object field(Object o, String name) {
        try {
            return InstalledGame.field(o, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
