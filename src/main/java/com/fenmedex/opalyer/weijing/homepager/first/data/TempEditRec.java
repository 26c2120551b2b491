/*
 * Two EditorFavData lists, both created empty so neither starts as null.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class TempEditRec {
    public List<EditorFavData> editor_fav = new ArrayList<>();
    public List<EditorFavData> games= new ArrayList<>();
}
