/*
 * One page of hits plus the overall total the presenter compares with.
 */
package com.fenmedex.opalyer.weijing.business.search.model;

import java.util.List;

public class SearchPage {
    public int total;
    public List<GameSearchItem> items;
}
