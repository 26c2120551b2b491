/*
 * Groups several game lists and a CustomChannel; every field except gameItems starts as an empty
 * object, so only gameItems can be null until assigned.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class HAllData {
    public List<EditorFavData> editor_fav = new ArrayList<>();
    public List<HallGamesItemData> gameItems;

    public List<EditorFavData> classicalGames = new ArrayList<>();
    public CustomChannel customChannel = new CustomChannel();
}
