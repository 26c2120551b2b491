package com.fenmedex.opalyer.engine.cache;

/**
 * 索引值
 */
public class IndexValue {
    //索引
    public int index;
    //值
    public int value;
}
