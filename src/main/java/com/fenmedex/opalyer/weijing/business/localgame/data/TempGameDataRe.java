/*
 * Holds a list of DGameDataRe game entries together with an integer count.
 */
package com.fenmedex.opalyer.weijing.business.localgame.data;

import java.util.List;

public class TempGameDataRe {

    public List<DGameDataRe> games;
    public int	count;
}
