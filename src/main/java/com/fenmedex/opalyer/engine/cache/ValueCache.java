/*
 * Keeps lists of index/value pairs keyed by group number in one shared instance, created on first
 * use, and copies a group's pairs into an int array on request.
 */
package com.fenmedex.opalyer.engine.cache;

import java.util.HashMap;
import java.util.List;

/**
 * 按组号保存索引值列表的缓存
 */
public class ValueCache {
    private static volatile ValueCache instance = null;
    private HashMap<Integer, List<IndexValue>> groups = new HashMap<>();

    /**
     * Double-checked locking on the volatile field means at most one instance is ever created,
     * even when several threads call this at once.
     */
    public static ValueCache getInstance() {
        if (instance == null) {
            synchronized (ValueCache.class) {
                if (instance == null)
                    instance = new ValueCache();
            }
        }

        return instance;
    }

    /**
     * 根据组号，填充一维数组
     *
     * @param groupIndex 组号
     * @param dst        目标数组
     */
    public void fillArray(int groupIndex, int dst[]) {
        if (groups != null) {
            List<IndexValue> items = groups.get(groupIndex);

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    // Stored indexes are 1-based, so index 3 writes dst[2]; index 0, or one past
                    // dst.length, is skipped, and a group with no list leaves dst unchanged.
                    int index = items.get(i).index - 1;

                    if (index >= 0 && index < dst.length) {
                        dst[index] = items.get(i).value;
                    }
                }
            }
        }
    }
}
