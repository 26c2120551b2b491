/*
 * A count plus a DGameTvData list; count is stored apart from the list and is not derived from its
 * size.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class TempDGameTVData {
    public int count = 0;
    public List<DGameTvData> game = new ArrayList<>();
}
