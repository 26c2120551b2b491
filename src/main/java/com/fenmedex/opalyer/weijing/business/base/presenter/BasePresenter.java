package com.fenmedex.opalyer.weijing.business.base.presenter;

import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;

/**
 * Base of the presenters: holds the view between attachView and detachView.
 */
public class BasePresenter<V extends ViewMarker> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void detachView() {
        view = null;
    }
}
