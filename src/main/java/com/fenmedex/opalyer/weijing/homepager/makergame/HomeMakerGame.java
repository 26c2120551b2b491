/*
 * Fragment page that inflates the home_makergame layout and makes itself the title's click
 * listener. Because onClick and loadData are empty, a tap on the title has no effect.
 */
package com.fenmedex.opalyer.weijing.homepager.makergame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.business.base.view.BaseV4Fragment;

public class HomeMakerGame extends BaseV4Fragment implements View.OnClickListener {

    @Override
    protected void inflateView(LayoutInflater inflater) {
        // The layout is inflated with a null parent, so no container is used to resolve the XML
        // root's layout parameters.
        rootView = inflater.inflate(R.layout.home_makergame, null);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    TextView titleView;

    @Override
    public void onClick(View v) {

    }
}
