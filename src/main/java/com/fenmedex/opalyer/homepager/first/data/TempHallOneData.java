/*
 * Nests a GamesData holder with ActionsData and EditorFavData lists; none are preinitialized, so
 * all start null.
 */
package com.fenmedex.opalyer.homepager.first.data;

import java.util.List;

public class TempHallOneData {
    public GamesData games;

    public static class GamesData {
        public List<ActionsData> actions;
        public List<EditorFavData> editor_fav;
    }
}
