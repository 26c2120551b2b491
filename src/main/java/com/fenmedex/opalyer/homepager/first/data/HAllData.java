/*
 * Groups home page data: two EditorFavData lists start empty, gameItems starts null, and a
 * CustomChannel is created up front.
 */
package com.fenmedex.opalyer.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class HAllData {
    public List<EditorFavData> editor_fav = new ArrayList<>();
    public List<EditorFavData> classicalGames = new ArrayList<>();
    public List<HallGamesItemData> gameItems;
    public CustomChannel customChannel = new CustomChannel();
}
