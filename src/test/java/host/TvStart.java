package host;

import android.app.Application;
import android.content.Intent;

import com.aliyun.ams.tyid.TYIDManager;
import com.fenmedex.opalyer.weijing.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.server.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start command's host (build/start.sh): launches the app as the TV does and plays the remote-control keys
 * of the file named by -Dtv.keys, one a line (UP, DOWN, LEFT, RIGHT, OK, BACK, MENU, WAIT n, CONFIRM account: the phone
 * confirms the sign-in QR code shown, START class extras: the TV's search starts an activity of the app), printing after each
 * what the screen shows and writing a PNG of it into the folder named by -Dtv.shots,
 * with the app's log in logcat.txt there, and at its end what the server stand-in and the TV's BI service were sent.
 * -Dtv.activity starts another activity than the launcher, given the extras of -Dtv.extras. The TV keeps the app's
 * storage between starts, in the folder named by -Dtv.storage (target/tv-storage), so only the first start is a first boot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screens.TV, application = TvStart.TvApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvStart {
    @Test
    public void run() throws Exception {
        File shots = new File(System.getProperty("tv.shots", "target/shots"));
        String keys = System.getProperty("tv.keys");
        shots.mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(shots, "logcat.txt")), true, "UTF-8");
        Application app = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("tv.activity", "");
        Thread host = Thread.currentThread();
        System.setSecurityManager(new SecurityManager() { // as on the TV, the app's System.exit ends its process
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                if (Thread.currentThread() == host) throw new ShadowEndingProcess.Ended(); // Tv reports it
            }
        });
        Tv.server = PlatformServer.start(80);
        Tv tv = activity.isEmpty() ? Tv.launch() : Tv.launch(extras(new Intent().setClassName(app, activity), System.getProperty("tv.extras", "")));
        int step = 0;
        show(tv, shots, step++, "start");
        for (String line : keys == null ? new String[0] : Files.readString(new File(keys).toPath(), StandardCharsets.UTF_8).split("\\R")) {
            String key = line.trim();
            if (key.isEmpty() || key.startsWith("#")) continue;
            if (key.toUpperCase().startsWith("WAIT")) tv.idle(Long.parseLong(key.substring(4).trim()));
            else if (key.toUpperCase().startsWith("CONFIRM")) TYIDManager.confirmQrSignIn(key.substring(7).trim()); // the phone confirms the sign-in QR code
            else if (key.toUpperCase().startsWith("START")) { // the TV's search (or another app) starts an activity of the app, with extras
                String[] start = key.substring(5).trim().split("\\s+", 2);
                app.startActivity(extras(new Intent().setClassName(app, start[0]), start.length > 1 ? start[1] : "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                tv.idle(300);
            }
            else tv.key(key.toUpperCase());
            show(tv, shots, step++, key);
        }
        tv.idle(step == 1 ? 5000 : 500); // with no keys, the start is seen to its end
        show(tv, shots, step, "end");
        System.out.println("== the server stand-in's calls and counts\n" + new java.util.TreeMap<>(Tv.server.counts));
        System.out.println("== what the TV's BI service received\n" + String.join("\n", Tv.biService.calls));
        if (tv.ended) System.setErr(new PrintStream(OutputStream.nullOutputStream())); // the ended app's threads, which the host can't stop, print nowhere
        Tv.stopServer();
        copy(app.getDataDir(), new File(storage, "data"));
    }

    static final File storage = new File(System.getProperty("tv.storage", "target/tv-storage"));

    /** The app, started on the storage the TV kept from the last start (the app reads its sign-in as it starts). */
    public static class TvApplication extends MyApplication {
        @Override
        public void onCreate() {
            try {
                copy(new File(storage, "data"), getDataDir());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // the memory card is the same folder at each start, as on the TV (the app keeps its paths in its files)
            File sdcard = new File(storage, "sdcard").getAbsoluteFile();
            sdcard.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
            super.onCreate();
        }
    }

    /** The extras put in the intent, as the TV's search hands them: name=text, or name:int=number, ';' between them. */
    private static Intent extras(Intent intent, String extras) {
        for (String extra : extras.split(";")) {
            String[] pair = extra.split("=", 2);
            if (pair.length < 2) continue;
            if (pair[0].trim().endsWith(":int")) intent.putExtra(pair[0].trim().replace(":int", ""), Integer.parseInt(pair[1].trim()));
            else intent.putExtra(pair[0].trim(), pair[1]);
        }
        return intent;
    }

    /** Copies a folder's files over another's. */
    private static void copy(File from, File to) throws IOException {
        if (!from.isDirectory()) return;
        try (Stream<Path> files = Files.walk(from.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void show(Tv tv, File shots, int step, String key) throws Exception {
        File png = new File(shots, String.format("%02d.png", step));
        if (tv.activity() != null) tv.screenshot(png);
        System.out.println("== " + key + "\n" + tv.report() + (tv.activity() != null ? "\nscreen: " + png : ""));
    }
}
