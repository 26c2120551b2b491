package host;

import com.fenmedex.opalyer.engine.menu.IntroScene;
import com.fenmedex.opalyer.engine.oplayer.GameLauncher;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MainActive;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.util.BinaryReader;

import org.robolectric.Robolectric;

import app.engine.core.Game;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sample game installed as the downloader leaves it (PathBase/gindex/: map.oge, game.oge, game.in) and started
 * the way the platform starts a local game (DownloadManager2's records, GameLauncher), without downloading it.
 */
public final class InstalledGame {
    /** A catalog game that holds the sample game. */
    public static final int GINDEX = 51280;
    static final File SAMPLE = new File("stubs/stubs/server/catalog/sample");

    private InstalledGame() {
    }

    /** Writes the game's folder: the index (DownloadRunner.writeResourceIndex's format), the packed files and the record. */
    public static String install() throws Exception {
        String dir = OrgConfigPath.PathBase + GINDEX + "/";
        delete(new File(dir)); // a fresh install: no saves of an earlier test
        new File(dir).mkdirs();
        List<File> files = new ArrayList<>();
        walk(SAMPLE, files);
        List<Byte> map = new ArrayList<>();
        BinaryReader.append("ORGRES", map);
        BinaryReader.append(1, map);
        BinaryReader.append(files.size(), map);
        BinaryReader.writeFile(dir + "game.oge", new ArrayList<>(List.of((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0)));
        int offset = 6;
        for (File f : files) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            String rel = SAMPLE.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            BinaryReader.appendText(rel, map);
            BinaryReader.appendText(md5(bytes) + (rel.toLowerCase(Locale.ROOT).endsWith(".mp3") ? ".mp3" : ""), map);
            BinaryReader.append(bytes.length, map);
            BinaryReader.append(offset, map);
            BinaryReader.writeAt(dir + "game.oge", offset, bytes);
            offset += bytes.length;
        }
        BinaryReader.writeFile(dir + "map.oge", map);
        new com.fenmedex.opalyer.weijing.business.download.cache.GameInfo("仙狐缘", "", dir, "sample-guid", 1, "0",
                GINDEX, 0, "", "", 0, "").saveInfo();
        return dir;
    }

    private static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) delete(c);
        f.delete();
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

    private static void walk(File d, List<File> into) {
        File[] list = d.listFiles();
        if (list == null) return;
        java.util.Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) walk(f, into);
            else into.add(f);
        }
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
        return s.toString();
    }
}
