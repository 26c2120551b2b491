/*
 * Plain holder for a purchase list: a uid, a count and a list of gindexes strings.
 */
package com.fenmedex.opalyer.weijing.Data.Login.data;

import java.util.List;

public class BuyListData {
    public String uid;
    public int count;
    public List<String> gindexes;
}
