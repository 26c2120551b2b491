/*
 * Fluent builder over one HashMap. put returns the builder for chaining, a repeated key overwrites
 * the earlier value, and getHashMap hands back that same map.
 */
package com.fenmedex.opalyer.weijing.Data;

import java.util.HashMap;

public class OrgHasnMap {
    private HashMap<String,String> hashMap;
    public OrgHasnMap(){
        hashMap=new HashMap<String,String>();
    }
    public OrgHasnMap put(String key,String value)
    {
        hashMap.put(key,value);
        return this;
    }
    public HashMap<String,String> getHashMap()
    {
        return hashMap;
    }
}
