/*
 * Shows the my-games page by inflating its layout in createView. initContent does nothing here.
 */
package com.fenmedex.opalyer.homepager.mygame;

import android.view.LayoutInflater;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.business.base.view.BaseV4Fragment;

public class HomeMyGame extends BaseV4Fragment {
    @Override
    protected void createView(LayoutInflater layoutInflater) {
        rootView = layoutInflater.inflate(R.layout.home_mygame, null);
    }

    @Override
    protected void initContent() {

    }
}
