/*
 * Fragment for one welcome page. It inflates the welcome layout and, on every page except index 0,
 * forwards clicks on its image to a PageClickListener.
 */
package com.fenmedex.opalyer.weijing.Splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmedex.opalyer.weijing.R;

public class WelcomePager extends Fragment implements View.OnClickListener{

    private int pageIndex;
    private PageClickListener listener;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_f,null);
        ImageView img = (ImageView) view.findViewById(R.id.welcome_item_img);
        // pageIndex is read here, so setPageIndex must be called before the view is created; page
        // 0 stays unclickable.
        if (pageIndex!=0) {
            img.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.welcome_item_img){
            // Clicks are dropped silently if no listener was set.
            if (listener != null){
                listener.onPageClick();
            }
        }
    }

    public void setListener(PageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback the host supplies to react to a click on the image of any page after the first.
     */
    public interface PageClickListener{
        void onPageClick();
    }
}
