package host;

import com.fenmedex.opalyer.engine.menu.GameRunState;
import com.fenmedex.opalyer.engine.menu.IntroScene;
import com.fenmedex.opalyer.engine.menu.TitleScene;
import com.fenmedex.opalyer.engine.oplayer.GameLauncher;
import com.fenmedex.opalyer.engine.oplayer.OrgPlayerActivity;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;

import app.engine.core.Game;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.PlatformServer;

/**
 * Puts a catalog game in place as the platform's downloader leaves it (map.oge index, game.oge blob, game.in
 * record under PathBase/gindex/) and starts it the way the platform does (GameLauncher.startGame).
 */
public final class PlacedGame {
    private PlacedGame() {
    }

    public static void start(Tv tv, int gindex, String title) throws Exception {
        DownloadManager2.getInstance().getRecords().add(place(gindex, title));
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

    private static final List<Integer> STARTED = new ArrayList<>();

    public static void delete(String dir) throws IOException {
        if (new File(dir).isDirectory()) {
            try (var old = Files.walk(new File(dir).toPath())) {
                old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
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

    /** The sample game's files packed under PathBase/gindex/, and the download record that names them. */
    public static GameInfo place(int gindex, String title) throws IOException {
        String dir = OrgConfigPath.PathBase + gindex + "/";
        delete(dir); // a fresh install: nothing bought or saved before
        PlatformServer catalog = new PlatformServer(new File("stubs/stubs/server"));
        Map<String, File> files = catalog.files(catalog.game(String.valueOf(gindex))); // as the server stand-in serves them
        ByteArrayOutputStream map = new ByteArrayOutputStream(), blob = new ByteArrayOutputStream();
        blob.write("ORGRES".getBytes(StandardCharsets.US_ASCII));
        map.write("ORGRES".getBytes(StandardCharsets.US_ASCII));
        i32(map, 1);
        i32(map, files.size());
        for (var e : files.entrySet()) {
            byte[] b = Files.readAllBytes(e.getValue().toPath());
            str(map, e.getKey());
            str(map, "-");
            i32(map, b.length);
            i32(map, blob.size());
            blob.write(b);
        }
        new File(dir).mkdirs();
        Files.write(new File(dir, "map.oge").toPath(), map.toByteArray());
        Files.write(new File(dir, "game.oge").toPath(), blob.toByteArray());
        GameInfo record = new GameInfo(title, "", dir, "", 1, "0", gindex, 0, "", "", 0, "");
        record.loadMapEntries();
        return record;
    }

    static void i32(ByteArrayOutputStream out, int v) {
        for (int s = 0; s < 32; s += 8) out.write(v >> s);
    }

    static void str(ByteArrayOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        i32(out, b.length);
        out.write(b);
    }
}
