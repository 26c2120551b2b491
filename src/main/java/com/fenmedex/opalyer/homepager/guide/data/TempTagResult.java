/*
 * Holds three tag lists, left, right and other. Each starts empty, so none is null unless
 * reassigned.
 */
package com.fenmedex.opalyer.homepager.guide.data;

import java.util.ArrayList;
import java.util.List;

public class TempTagResult {
    public ListData list = new ListData();

    public static class ListData {
        public List<TagData> left = new ArrayList<>();
        public List<TagData> right = new ArrayList<>();
        public List<TagData> other = new ArrayList<>();
    }
}
