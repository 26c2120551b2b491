package host;

import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;
import com.fenmedex.opalyer.weijing.util.BinaryReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Leaves the sample game (stubs/stubs/server/catalog/sample) where the platform's downloader leaves a finished
 * download: PathBase/gindex/ with game.oge ("ORGMUL" and the files one after another), its index map.oge
 * ("ORGRES", map version, then path, md5, size and offset of each file) and the record game.in, which the
 * splash screen reads into DownloadManager2. Call it before Tv.launch().
 */
public final class SampleDownload {
    public static void install(int gindex, String title) throws IOException {
        Tv.newProcess();
        String dir = OrgConfigPath.PathBase + gindex + "/";
        new File(dir).mkdirs();
        List<File> files = new ArrayList<>();
        File root = new File("stubs/stubs/server/catalog/sample");
        walk(root, files);
        List<Byte> map = new ArrayList<>();
        BinaryReader.append("ORGRES", map);
        BinaryReader.append(1, map);
        BinaryReader.append(files.size(), map);
        int offset = 6;
        try (FileOutputStream game = new FileOutputStream(dir + "game.oge")) {
            game.write("ORGMUL".getBytes());
            for (File f : files) {
                byte[] data = Files.readAllBytes(f.toPath());
                BinaryReader.appendText(root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'), map);
                BinaryReader.appendText(Integer.toHexString(java.util.Arrays.hashCode(data)), map);
                BinaryReader.append(data.length, map);
                BinaryReader.append(offset, map);
                game.write(data);
                offset += data.length;
            }
        }
        BinaryReader.writeFile(dir + "map.oge", map);
        new GameInfo(title, "", dir, "sample", 1, "0", gindex, offset, "", "", 0, "").saveInfo();
    }

    /** The files under a folder, sorted. */
    private static void walk(File d, List<File> into) {
        File[] list = d.listFiles();
        java.util.Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) walk(f, into);
            else into.add(f);
        }
    }
}
