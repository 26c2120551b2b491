/*
 * Holds the guide screen's tag list and fills it asynchronously for a HomeGuide view. A view must
 * be attached before loadTags runs, because both loadTags and its callback reach the view through
 * getGuideView. The list is created once and handed out by reference, so the row presenter and the
 * click handler read the same list this class appends to.
 */
package com.fenmedex.opalyer.weijing.homepager.guide.mvp;

import com.fenmedex.opalyer.weijing.business.base.presenter.BasePresenter;
import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;
import com.fenmedex.opalyer.weijing.homepager.guide.data.TagData;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GuidePresenter extends BasePresenter {

    private GuideModel model = new GuideModel();
    private List<TagData> tags = new ArrayList<>();


    @Override
    public void attachView(ViewMarker view) {
        // Casts to HomeGuide, so attaching any other ViewMarker throws ClassCastException.
        attachView((HomeGuide) view);
    }

    @Override
    public ViewMarker getView() {
        return getGuideView();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void attachView(HomeGuide view)
    {
        super.attachView(view);
    }

    public HomeGuide getGuideView()
    {
        return (HomeGuide)super.getView();
    }

    public List<TagData> getTags() {
        return tags;
    }

    public void loadTags()
    {
        // Shows the spinner at once; the callback hides it after the list has grown.
        getGuideView().showLoading();
        // The empty string is mapped to null on an io thread and the subscriber ignores its
        // argument, so the chain only runs the callback later on the main thread.
        rx.Observable
                .just("")
                .map(new rx.functions.Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return null;
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Appends one fixed tag per call, so repeated loads add duplicates. It is
                        // added here, on the main thread that the list reads it on, before the notify.
                        tags.add(new TagData("1","热门","9","http://pic.example/orange/upload/201708/37137784_d0133e165a22abf68bd7c9ecea60686c.png"));
                        getGuideView().hideLoading();
                        getGuideView().refreshList();
                    }
                })
        ;
    }

}
