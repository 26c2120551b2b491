/*
 * Variable and string tables, saved as '|'-joined strings.
 */
package com.fenmedex.opalyer.engine.cloud.model;

public class SystemDefine {
    public String[] vars = null;
    public String[] strings = null;
}
