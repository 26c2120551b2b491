/*
 * Serves fixed, hardcoded game data from memory: per-game image lists keyed by numeric game index,
 * a recommended list, games grouped by a string key, and a banner list. The first three are built
 * lazily on first access through the single shared instance and returned as the same objects on
 * every later call. The banner list is built anew each time. The recommended list and every
 * per-game list place null between consecutive items, so callers must handle null entries.
 */
package com.fenmedex.opalyer.weijing.business.localgame;

import com.fenmedex.opalyer.weijing.business.taggames.data.GamesData;
import com.fenmedex.opalyer.weijing.homepager.first.data.DGameTvData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalGameCache  {
    /**
     * Holds nine entries after initListById; an id outside them yields null from getListById.
     */
    private Map<Integer, List<DGameTvData>> listsById;
    /**
     * Seventeen entries: nine games at even indexes 0 to 16, null at each odd index.
     */
    private List<DGameTvData> recommendedList;
    /**
     * Only the key "1" is filled, with the same nine games in a different order and no nulls.
     */
    private Map<String, List<GamesData>> gamesByKey;
    private static LocalGameCache instance;

    /**
     * Creates the shared instance on first call; synchronization keeps two threads from each
     * creating one.
     */
    public static synchronized LocalGameCache getInstance() {
        if (instance == null) {
            instance = new LocalGameCache();
        }
        return instance;
    }

    /**
     * The map is built on first call; for 155748, for example, this returns a five-entry list of
     * three images with nulls at indexes 1 and 3.
     */
    public List<DGameTvData> getListById(int id) {
        if (listsById == null) {
            initListById();
        }
        return listsById.get(id);
    }

    public List<DGameTvData> getRecommendedList() {
        if (recommendedList == null) {
            initRecommendedList();
        }
        // Callers get the cached list itself, so changes they make are seen by later callers and
        // by getGameList.
        return recommendedList;
    }

    /**
     * The home page's name for the recommended list.
     */
    public List<DGameTvData> getGameList() {
        return getRecommendedList();
    }

    /**
     * Any key other than "1" returns null.
     */
    public List<GamesData> getGamesByKey(String key) {
        if (gamesByKey == null) {
            initGamesByKey();
        }
        return gamesByKey.get(key);
    }

    /**
     * Static and uncached: each call returns a new two-item list for games 495223 and 433668, with
     * empty names.
     */
    public static  List<DGameTvData> getBannerList(){
        List<DGameTvData> list=new ArrayList<>();
        list.add(new DGameTvData("495223","","http://img.example/upload/201708/c6305476bdb4bf952f053c864554c606.jpg"));
        list.add(new DGameTvData("433668","","http://img.example/upload/201708/e03231bf639b052f31e48276d25c94dc.jpg"));
        return list;
    }

    /**
     * Each per-game list starts and ends with an image and alternates with null. 495223 and 155748
     * get three images (five entries); the other seven ids get four images (seven entries).
     * Entries carry only an image, with empty id and name.
     */
    private void initListById() {
        listsById = new HashMap<>();
        List<DGameTvData> list = new ArrayList<>();
        // For 495223 the first image matches its banner image; for the other eight ids the first
        // image matches that game's cover in the recommended list.
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/c6305476bdb4bf952f053c864554c606.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/aca76e227366c92a66f40ef48a611873.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/68049ad8fd266dac4e40a756b8c2c934.jpg"));
        listsById.put(495223, list);
        // A new list is created for each id because the map stores references; reusing one list
        // would make every id share it.
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/a7bc9beac313f09bb0850b1b2baa4dbc.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/8d56a8b3aa81fd8d7c8ee0232b2b318f.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/cb4b8f0da19ed6ebee46dfde5f4a5d0c.jpg"));
        listsById.put(155748, list);
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/d73b66142a731b8e6be64ad15478e5d7.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/89e3eb9f35aa64ab2974fe8f55fef0af.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/cca4580689f4d89c28ae5b3dd8d6311c.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/dabd22328ae9280c7490aab5fb514407.jpg"));
        listsById.put(614717, list);
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/24d95c1a29613889aa93faa3cc1c987c.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/602c28bd8504e41cc9e9fb47e0c01623.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/262ae93f352813d340f5c0e7e31c8647.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/da7b5a7a632afcf9f814c378d3f5cecc.jpg"));
        listsById.put(382532, list);
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/2af9580988a747ec074646dde515816c.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/0b91fb1e6b7ed8e38e244c9569709f5e.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/f870d6ffcb09a800fc4e28341db22c1a.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/0ca2a7f4ba7d8274071ba5ed2cd1cb66.jpg"));
        listsById.put(151809, list);
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/64a65035e8fd4b5072c205567a3fd6dc.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/b410118938560ba16ec6b96e20215959.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/1c4e4ebe49b49aa57929eb280bb5ddfa.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/de748cde38c529f4ea71b2c3d01544f4.jpg"));
        listsById.put(51280, list);
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/16e4df382aad8d06adbef2dd5cfedb09.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/3eb20a9a95734aa39695831c5690bd2f.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/f05c6c0a5c1a24fa5458a81343fd49d8.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/20aa8d6941d87b13fbf9dcbe25a699e5.jpg"));
        listsById.put(371457, list);
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/e03231bf639b052f31e48276d25c94dc.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/36fd68f81abedefdbcabffeb0d3b05bc.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/dc098d35d5eb1d7c1457531c885c4f1e.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/36b69bafa0bae6e2d3f89f2ea1afbcfd.jpg"));
        listsById.put(433668, list);
        list = new ArrayList<>();
        list.add(new DGameTvData("", "", "http://img.example/upload/201708/124135b78812c78ad963f71577f5d76e.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/29d788e7ad35c770bd1f4c332c70b0cb.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/437ad02461f519840088f75801ba7d1d.jpg"));
        list.add(null);
        list.add(new DGameTvData("", "", "http://img.example/upload/201704/28725290bb8a11dc0552280148791199.jpg"));
        listsById.put(432923, list);
    }

    /**
     * Every id here, as a string, also appears as a key of listsById and in the key-"1" list, so a
     * game picked here can be found in both.
     */
    private void initRecommendedList() {
        recommendedList = new ArrayList<>();
        recommendedList.add(new DGameTvData("495223", "与狐谋情", "http://img.example/upload/201709/a055565b2bae212b4a8e2ef2aff6fa68.jpg"));
        // The null between games is part of the layout: the nth game, counting from 0, sits at
        // index 2n.
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("155748", "仙泣", "http://img.example/upload/201708/a7bc9beac313f09bb0850b1b2baa4dbc.jpg"));
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("614717", "朕太帅了怎么办", "http://img.example/upload/201708/d73b66142a731b8e6be64ad15478e5d7.jpg"));
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("382532", "绯闻女王：星光的彼端", "http://img.example/upload/201708/24d95c1a29613889aa93faa3cc1c987c.jpg"));
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("151809", "七个小矮人2", "http://img.example/upload/201708/2af9580988a747ec074646dde515816c.jpg"));
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("51280", "仙狐缘", "http://img.example/upload/201708/64a65035e8fd4b5072c205567a3fd6dc.jpg"));
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("371457", "本恶（上）", "http://img.example/upload/201704/16e4df382aad8d06adbef2dd5cfedb09.jpg"));
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("433668", "并不十分娱乐圈", "http://img.example/upload/201708/e03231bf639b052f31e48276d25c94dc.jpg"));
        recommendedList.add(null);
        recommendedList.add(new DGameTvData("432923", "师父不可以", "http://img.example/upload/201708/124135b78812c78ad963f71577f5d76e.jpg"));
    }

    /**
     * Public and unguarded, so calling it again replaces the map with a freshly built one.
     */
    public void initGamesByKey(){
        gamesByKey=new HashMap<>();
        List<GamesData> list=new ArrayList<>();
        // Titles here are separate strings from the recommended list's and do not all match them
        // word for word, so a title edit must be made in each list.
        list.add(new GamesData("614717","朕太帅了怎么办","http://img.example/upload/201708/d73b66142a731b8e6be64ad15478e5d7.jpg"));
        list.add(new GamesData("51280","仙狐缘","http://img.example/upload/201708/64a65035e8fd4b5072c205567a3fd6dc.jpg"));
        list.add(new GamesData("151809","七个小矮人","http://img.example/upload/201708/2af9580988a747ec074646dde515816c.jpg"));
        list.add(new GamesData("432923","师父不可以","http://img.example/upload/201708/124135b78812c78ad963f71577f5d76e.jpg"));
        list.add(new GamesData("382532","绯闻女王：星光的彼岸","http://img.example/upload/201708/24d95c1a29613889aa93faa3cc1c987c.jpg"));
        list.add(new GamesData("155748","仙泣","http://img.example/upload/201708/a7bc9beac313f09bb0850b1b2baa4dbc.jpg"));
        list.add(new GamesData("433668","并不十分娱乐圈","http://img.example/upload/201708/e03231bf639b052f31e48276d25c94dc.jpg"));
        list.add(new GamesData("495223","与狐谋情","http://img.example/upload/201709/a055565b2bae212b4a8e2ef2aff6fa68.jpg"));
        list.add(new GamesData("371457","本恶（上）","http://img.example/upload/201704/16e4df382aad8d06adbef2dd5cfedb09.jpg"));
        // The list is stored under the string "1", not an integer key.
        gamesByKey.put("1",list);
    }

}
