/*
 * Adds no behaviour to ViewPager: both constructors only pass their arguments on, so it acts
 * exactly as the support ViewPager does.
 */
package com.fenmedex.opalyer.weijing.CustomControl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The welcome pages' ViewPager.
 */
public class CustViewPager extends ViewPager {

    public CustViewPager(Context context) {
        super(context);
    }

    public CustViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
