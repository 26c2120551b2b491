/*
 * Groups tags into left, right and other lists, each starting empty rather than null.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.data;

import java.util.ArrayList;
import java.util.List;

public class TempTagResult {

    public ListData list = new ListData();

    public static class ListData{
        public List<TagData> left = new ArrayList<>();
        public List<TagData> right = new ArrayList<>();
        public  List<TagData> other = new ArrayList<>();
    }
}
