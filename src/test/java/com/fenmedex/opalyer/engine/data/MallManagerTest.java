/*
 * Exercises MallManager on the sample game, installed under the app's files directory. placeGame
 * points OrgConfigPath.PathBase and the GameState fields at that install before each test.
 * removeGame deletes the install and restores the saved PathBase afterwards, so shop files from
 * one test don't reach the next. One test follows the flower balance through purchases and into a
 * fresh MallManager; the other writes mallLocalItems.bin directly to show when daily stamina
 * resets.
 */
package com.fenmedex.opalyer.engine.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.GraphicsLoader;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;

import host.InstalledGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The shop's rules on the sample game's data: the flower balance a purchase spends, and the daily stamina. */
@RunWith(RobolectricTestRunner.class)
public class MallManagerTest {
    /**
     * Keeps the original static PathBase so removeGame can restore it for other test classes.
     */
    private String pathBase;

    @After
    public void removeGame() throws Exception {
        InstalledGame.delete(OrgConfigPath.PathBase + "495223/");
        OrgConfigPath.PathBase = pathBase;
    }

    @Before
    public void placeGame() throws Exception {
        pathBase = OrgConfigPath.PathBase;
        OrgConfigPath.PathBase = RuntimeEnvironment.getApplication().getFilesDir() + "/AvgOrangeTv/";
        GameInfo record = InstalledGame.install(495223, "与狐谋情");
        GameState.autoSave = true;
        GameState.basePath = OrgConfigPath.PathBase + "495223/";
        GameState.dataCache = record.entryByName;
        GameState.resourceLoader = new GraphicsLoader();
        GameState.iconIndex = 495223;
    }

    @Test
    public void purchasesSpendTheFetchedBalance() throws Exception {
        // MallManager takes its balance from FlowerTask.flowerCount, and updateAvailable must run
        // before availableCoins is read.
        FlowerTask.flowerCount = 10;
        MallManager mall = new MallManager();
        mall.updateAvailable();
        assertEquals(10, mall.availableCoins);
        assertTrue(mall.buyItem("1", 1));                      // the key: 5 flowers
        assertEquals(5, mall.availableCoins);
        // 30 flowers are more than the 5 left, so the purchase fails and nothing of item 3 is
        // held.
        assertFalse(mall.buyItem("3", 1));                     // the stamina pack: 30 flowers
        assertEquals(0, mall.getItemLimit("3"));
        MallManager again = new MallManager();                 // what was spent is kept
        again.updateAvailable();
        // A new instance reads 10 − 5 = 5 and one item 1, so the purchase outlives the MallManager
        // that made it.
        assertEquals(5, again.availableCoins);
        assertEquals(1, again.getItemLimit("1"));
    }

    @Test
    public void staminaComesBackOnANewDay() throws Exception {
        MallManager mall = new MallManager();
        // Spends 30 of the daily 200; a new instance reads the 170 that remain.
        mall.consumeDailyLimit(30);
        assertEquals(170, new MallManager().getDailyLimit());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A file dated yesterday with 50 left reads as the full 200: a new day resets the stamina.
        writeLocalItems(50, yesterday);
        assertEquals(200, new MallManager().getDailyLimit());
        // The same 50 dated today is kept as it is.
        writeLocalItems(50, Calendar.getInstance());
        assertEquals(50, new MallManager().getDailyLimit());
    }

    /** mallLocalItems.bin: owned items (JSON), flowers spent, stamina left, the day it was counted (yyyy·10000 + month0·100 + day). */
    static void writeLocalItems(int stamina, Calendar day) {
        // Writes the fields in the order the file holds them: the items string, then three ints.
        List<Byte> out = new ArrayList<>();
        DataReader.writeString("{}", out);
        DataReader.writeInt(0, out);
        DataReader.writeInt(stamina, out);
        // Calendar months start at 0, so year Y, month index 2, day 15 gives Y·10000 + 215.
        DataReader.writeInt(day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH), out);
        DataReader.writeFile(GameState.basePath + "mallLocalItems.bin", out);
    }
}
