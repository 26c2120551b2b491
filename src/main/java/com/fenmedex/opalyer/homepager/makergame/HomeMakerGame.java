/*
 * Shows the maker-game page. The layout is inflated in createView, where the title view is found
 * and registered with this fragment as its click listener.
 */
package com.fenmedex.opalyer.homepager.makergame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.business.base.view.BaseV4Fragment;

public class HomeMakerGame extends BaseV4Fragment implements View.OnClickListener {

    TextView titleView;

    @Override
    protected void createView(LayoutInflater layoutInflater) {
        rootView = layoutInflater.inflate(R.layout.home_makergame, null);

        // The title is looked up right after inflation, so rootView must contain an id named
        // title.
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setOnClickListener(this);
    }

    @Override
    protected void initContent() {

    }

    @Override
    public void onClick(View view) {
    }
}
