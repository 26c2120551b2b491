/*
 * Fragment page that only inflates the home_mygame layout into rootView. loadData is empty, so the
 * page shows the layout as it is.
 */
package com.fenmedex.opalyer.weijing.homepager.mygame;

import android.view.LayoutInflater;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.business.base.view.BaseV4Fragment;

public class HomeMyGame extends BaseV4Fragment {

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.home_mygame, null);
    }

    @Override
    protected void loadData() {

    }
}
