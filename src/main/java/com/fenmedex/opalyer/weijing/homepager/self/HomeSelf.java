/*
 * Fragment page whose title view opens LoginActivity when tapped. loadData looks up the title from
 * the rootView set in inflateView. Clicks reach startLogin either through onClick or through the
 * listener the generated binder installs.
 */
package com.fenmedex.opalyer.weijing.homepager.self;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.business.TestLogin.LoginActivity;
import com.fenmedex.opalyer.weijing.business.base.view.BaseV4Fragment;

public class HomeSelf extends BaseV4Fragment implements View.OnClickListener{

    @Override
    protected void inflateView(LayoutInflater inflater) {

        rootView = inflater.inflate(R.layout.home_self, null);

    }

    @BindView(R.id.title)
    public TextView title;

    @Override
    protected void loadData() {
        // inflateView must have run first, because rootView is read here.
        title = rootView.findViewById(R.id.title);
        title.setOnClickListener(this);
    }

    @OnClick(R.id.title)
    public void startLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        startLogin();
    }

}
