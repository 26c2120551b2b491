/*
 * Holds three lists of CustomData tag entries, each starting empty.
 */
package com.fenmedex.opalyer.homepager.first.data;

import java.util.ArrayList;
import java.util.List;

public class CustomChannel {
    public List<CustomData> be_custom = new ArrayList<>();
    public List<CustomData> user_custom = new ArrayList<>();
    public List<CustomData> not_custom = new ArrayList<>();
}
