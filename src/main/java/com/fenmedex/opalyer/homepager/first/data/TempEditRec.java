/*
 * Holds two EditorFavData lists, editor_fav and games, both starting as empty lists.
 */
package com.fenmedex.opalyer.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class TempEditRec {
    public List<EditorFavData> editor_fav = new ArrayList<>();
    public List<EditorFavData> games = new ArrayList<>();
}
