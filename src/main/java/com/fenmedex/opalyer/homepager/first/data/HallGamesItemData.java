/*
 * Holds five lists of EditorFavData, one per game group key, each starting as an empty ArrayList
 * rather than null.
 */
package com.fenmedex.opalyer.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class HallGamesItemData {
    public List<EditorFavData> nfl_games = new ArrayList<>();
    public List<EditorFavData> new_games = new ArrayList<>();
    public List<EditorFavData> rec_games = new ArrayList<>();
    public List<EditorFavData> random_games = new ArrayList<>();
    public List<EditorFavData> com_games = new ArrayList<>();
}
