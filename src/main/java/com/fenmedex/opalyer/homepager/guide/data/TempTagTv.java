/*
 * Wraps one tag list, which starts empty rather than null.
 */
package com.fenmedex.opalyer.homepager.guide.data;

import java.util.ArrayList;
import java.util.List;

public class TempTagTv {
    public List<TagData> tag = new ArrayList<>();
}
