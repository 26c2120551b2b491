package com.fenmedex.opalyer.weijing.business.PayByOplayer;

import com.fenmedex.opalyer.weijing.Root.FlowerDir;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.fenmedex.opalyer.weijing.util.common.FileCleaner;

import java.util.ArrayList;
import java.util.List;

/**
 * The flower balance kept on disk (flower/flower.oge under PathBase): the last change and the
 * balance after it, as two ints.
 */
public class FlowerStorage {

    private static String path() {
        FlowerDir.ensureFlowerDir();
        return FlowerDir.flowerPath + "flower.oge";
    }

    /** The stored balance, or 0 when nothing is stored. */
    public static int readFlowerCount() {
        if (!FileCleaner.exists(path())) {
            return 0;
        }
        BinaryReader reader = new BinaryReader(path());
        reader.readInt();
        int count = reader.readInt();
        reader.close();
        return count;
    }

    /** Stores a change of count flowers and the balance flowerCount after it. */
    public static void saveFlowers(int count, int flowerCount) {
        List<Byte> data = new ArrayList<>();
        BinaryReader.writeInt(count, data);
        BinaryReader.writeInt(flowerCount, data);
        BinaryReader.writeFile(path(), data);
    }

    public static void clear() {
        FileCleaner.delete(path());
    }
}
