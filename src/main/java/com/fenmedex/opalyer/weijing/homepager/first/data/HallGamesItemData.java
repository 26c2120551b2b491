/*
 * Five EditorFavData lists, each created empty, so a list that is never assigned reads as empty
 * rather than null.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class HallGamesItemData {
    public List<EditorFavData> nfl_games = new ArrayList<>();
    public List<EditorFavData> new_games = new ArrayList<>();
    public List<EditorFavData> rec_games = new ArrayList<>();
    public List<EditorFavData> random_games = new ArrayList<>();
    public List<EditorFavData> com_games = new ArrayList<>();
}
