/*
 * Pairs a count with a list of DGameDataRe game records.
 */
package com.fenmedex.opalyer.business.localgame.data;

import java.util.List;

public class TempGameDataRe
{
    public int count;
    public List<DGameDataRe> games;
}
