/*
 * Wraps a list of DGameTvData with an int count starting at zero.
 */
package com.fenmedex.opalyer.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class TempDGameTVData {
    public int count = 0;
    public List<DGameTvData> game  = new ArrayList<>();
}
