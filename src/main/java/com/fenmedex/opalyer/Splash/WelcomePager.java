/*
 * Fragment that shows one welcome image and takes a mode and a click listener from its host. The
 * mode is written to the saved state and read back when the view is recreated, but the listener is
 * not saved. A non-zero mode makes the image clickable, and a click goes to the listener or falls
 * back to the splash host.
 */
package com.fenmedex.opalyer.Splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.SplashActivity;

/**
 * 设置欢迎页
 */

public class WelcomePager extends Fragment implements View.OnClickListener {
    /**
     * 0 leaves the image with no click handler, and any other value enables it.
     */
    private int mode;
    private OnPagerClickListener listener;
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (savedInstanceState != null) {
            // The current mode is the default when the key is absent.
            mode = savedInstanceState.getInt("mode", mode);
        }
        // Inflated with a null root, so the layout's root is not attached here and gets no layout
        // params from a parent.
        view = inflater.inflate(R.layout.welcome_f,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.welcome_item_img);
        if (mode != 0) {
            imageView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks go to the listener; a page restored without one has the splash open the main screen.
        if (R.id.welcome_item_img == v.getId()){
            if (listener != null){
                listener.onPagerClick();
            } else if (getActivity() instanceof SplashActivity) {
                ((SplashActivity) getActivity()).startMainActivity();
            }
        }
    }

    public  interface  OnPagerClickListener{
        void onPagerClick();
    }
    public void setListener(OnPagerClickListener listener){
        this.listener = listener;
    }
}
