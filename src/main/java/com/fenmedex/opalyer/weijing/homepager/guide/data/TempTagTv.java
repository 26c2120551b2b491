/*
 * Wraps one list of tags, starting empty rather than null.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.data;

import java.util.ArrayList;
import java.util.List;

public class TempTagTv {

    public List<TagData> tag = new ArrayList<>();
}
