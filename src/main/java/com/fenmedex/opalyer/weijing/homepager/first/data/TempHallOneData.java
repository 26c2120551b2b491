/*
 * Wraps a nested GamesData holding actions and editor_fav lists; nothing is initialized, so every
 * level can be null.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

import java.util.List;

public class TempHallOneData {
    public GamesData games;
    public static class GamesData {
        public List<ActionsData> actions;
        public List<EditorFavData> editor_fav;
    }
}
