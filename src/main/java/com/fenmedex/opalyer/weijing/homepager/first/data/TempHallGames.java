/*
 * Wraps a GameData list, which stays null until assigned.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

import java.util.List;

public class TempHallGames {
    public List<GameData> games;
}
