/*
 * Holds only a private tag string and has no methods.
 */
package com.fenmedex.opalyer.weijing.homepager.first.mvp;

public class HallModel {
    private String modelTag = "HallModel";

}
