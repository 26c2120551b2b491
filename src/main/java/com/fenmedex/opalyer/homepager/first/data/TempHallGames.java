/*
 * Wraps a list of GameData, which stays null until assigned.
 */
package com.fenmedex.opalyer.homepager.first.data;

import java.util.List;

public class TempHallGames {
    public List<GameData> games;
}
