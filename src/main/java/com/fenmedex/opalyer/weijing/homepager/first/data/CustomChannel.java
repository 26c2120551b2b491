/*
 * Three CustomData lists, each created empty, so reading one needs no null check unless it is
 * reassigned.
 */
package com.fenmedex.opalyer.weijing.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class CustomChannel {
    public List<CustomData> be_custom = new ArrayList<>();
    public List<CustomData> user_custom = new ArrayList<>();
    public List<CustomData> not_custom = new ArrayList<>();
}
