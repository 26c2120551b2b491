package host;

import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.menu.IntroScene;
import com.fenmedex.opalyer.engine.menu.TitleScene;
import com.fenmedex.opalyer.engine.oplayer.GameLauncher;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MainActive;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;
import com.fenmedex.opalyer.weijing.util.BinaryReader;

import org.robolectric.Robolectric;

import app.engine.core.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.PlatformServer;

/**
 * A catalog game installed as the platform's downloader leaves a finished download, without downloading it:
 * PathBase/gindex/ with game.oge ("ORGMUL", then the game's files, as the server stand-in serves them, one after
 * another), its index map.oge (DownloadRunner.writeResourceIndex's format: "ORGRES", map version, then path, md5,
 * size and offset of each file) and the record game.in, which the splash screen reads into DownloadManager2.
 * It is started the way the platform starts a local game (GameLauncher).
 */
public final class InstalledGame {
    /** A catalog game that holds the sample game. */
    public static final int GINDEX = 51280;
    /** The games that start(tv, ...) installed, which exit() removes. */
    private static final List<Integer> STARTED = new ArrayList<>();

    private InstalledGame() {
    }

    /** The sample game as GINDEX, on a new process of the app. */
    public static void install() throws IOException {
        Tv.newProcess();
        install(GINDEX, "仙狐缘");
    }

    /** Writes the game's folder anew (nothing bought or saved before) and its record; returns the record. */
    public static GameInfo install(int gindex, String title) throws IOException {
        String dir = OrgConfigPath.PathBase + gindex + "/";
        delete(dir);
        new File(dir).mkdirs();
        PlatformServer catalog = new PlatformServer(new File("stubs/stubs/server"));
        Map<String, File> files = catalog.files(catalog.game(String.valueOf(gindex)));
        List<Byte> map = new ArrayList<>();
        BinaryReader.append("ORGRES", map);
        BinaryReader.append(1, map);
        BinaryReader.append(files.size(), map);
        int offset = 6;
        try (FileOutputStream game = new FileOutputStream(dir + "game.oge")) {
            game.write("ORGMUL".getBytes());
            for (Map.Entry<String, File> f : files.entrySet()) {
                byte[] data = Files.readAllBytes(f.getValue().toPath());
                BinaryReader.appendText(f.getKey(), map);
                BinaryReader.appendText(md5(data) + (f.getKey().toLowerCase(Locale.ROOT).endsWith(".mp3") ? ".mp3" : ""), map);
                BinaryReader.append(data.length, map);
                BinaryReader.append(offset, map);
                game.write(data);
                offset += data.length;
            }
        }
        BinaryReader.writeFile(dir + "map.oge", map);
        GameInfo record = new GameInfo(title, "", dir, "sample", 1, "0", gindex, offset, "", "", 0, "");
        record.saveInfo();
        record.loadMapEntries();
        return record;
    }

    /**
     * Starts the installed game as the platform's local-games list does (the records the splash loads, then GameLauncher),
     * on the TV host alone: no platform screen, no server. Returns at the title.
     */
    public static Tv start() throws Exception {
        Tv tv = Tv.host();
        if (GameState.running && Game.context instanceof OrgPlayerActivity) {
            ((OrgPlayerActivity) Game.context).exitGame(1); // a game left running by an earlier test in this JVM
        }
        GameState.running = false;
        Game.scene = null;
        if (DownloadManager2.getInstance().getRecord(GINDEX) == null) DownloadManager2.getInstance().loadRecords();
        // from the platform's main screen, which the player expects to have run (Game.activity)
        GameLauncher.startGame(Robolectric.buildActivity(MainActive.class).setup().get(), GINDEX, "仙狐缘");
        for (long end = System.currentTimeMillis() + 30000; Game.scene == null && System.currentTimeMillis() < end; ) tv.idle(100);
        keys(tv, "WAIT 1000");
        if (Game.scene instanceof IntroScene) keys(tv, "OK"); // the guide, shown on a game's first start
        return tv;
    }

    /** Installs a catalog game on the running platform and starts it from the TV's activity, as the platform does. */
    public static void start(Tv tv, int gindex, String title) throws Exception {
        DownloadManager2.getInstance().getRecords().add(install(gindex, title));
        STARTED.add(gindex);
        MyApplication.setFlavor(String.valueOf(gindex)); // as the game's detail screen does before starting it
        GameLauncher.startGame(tv.activity(), gindex, title);
        tv.idle(3000);
    }

    /** Leaves a game still running, as its exit does (the next start loads its game anew only after an exit). */
    public static void exit() throws IOException {
        if (GameState.gameProject != null && Game.context instanceof OrgPlayerActivity) {
            ((OrgPlayerActivity) Game.context).exitGame(1);
        }
        // the download record and the files go too, so that later starts see no game installed
        for (int gindex : STARTED) {
            DownloadManager2.getInstance().removeRecord(gindex);
            delete(OrgConfigPath.PathBase + gindex + "/");
        }
        STARTED.clear();
    }

    /** From the first scene (the guide, shown on a game's first start) through the title's 开始 into the story. */
    public static void newGame(Tv tv) {
        for (int i = 0; i < 300 && !(Game.scene instanceof TitleScene); i++) {
            if (Game.scene instanceof IntroScene) tv.key("OK");
            tv.idle(100);
        }
        tv.idle(1000);
        tv.key("OK");
        for (int i = 0; i < 300 && !(Game.scene instanceof GameRunState); i++) tv.idle(100);
        if (!(Game.scene instanceof GameRunState)) {
            throw new AssertionError("no story: " + Game.scene + " activity " + tv.activity() + " context " + Game.context
                    + " project " + GameState.gameProject + " running " + GameState.running);
        }
        tv.idle(500);
    }

    /**
     * Presses the keys in turn (UP, DOWN, LEFT, RIGHT, OK, BACK, MENU), each followed by a second of the game's clock
     * (30 frames, however busy the machine: the text of a line is typed out by then), or waits for "WAIT n" milliseconds.
     */
    public static void keys(Tv tv, String... keys) {
        for (String k : keys) {
            if (!k.startsWith("WAIT")) tv.key(k);
            for (long t = k.startsWith("WAIT") ? Long.parseLong(k.substring(4).trim()) : 1000; t > 0; t -= 20) tv.idle(0);
        }
    }

    /** A field of a scene or object, private ones included, for tests that look at what a screen holds. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object of, String name) throws ReflectiveOperationException {
        for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(of);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void delete(String dir) throws IOException {
        if (new File(dir).isDirectory()) {
            try (var old = Files.walk(new File(dir).toPath())) {
                old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
