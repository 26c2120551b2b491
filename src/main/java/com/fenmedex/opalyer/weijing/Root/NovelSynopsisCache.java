package com.fenmedex.opalyer.weijing.Root;

import java.util.HashMap;

/**
 * Process-wide synopses by game index. A synopsis held here is shown on the detail page in place
 * of the description the server sends.
 */
public class NovelSynopsisCache {
    private static NovelSynopsisCache instance;
    private final HashMap<Integer, String> synopses = new HashMap<>();

    public static synchronized NovelSynopsisCache getInstance() {
        if (instance == null) {
            instance = new NovelSynopsisCache();
        }
        return instance;
    }

    public HashMap<Integer, String> getSynopses() {
        return synopses;
    }
}
