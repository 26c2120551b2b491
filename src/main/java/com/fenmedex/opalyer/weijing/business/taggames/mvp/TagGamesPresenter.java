/*
 * Holds the games shown for one tag and fills them from a LocalGameCache for the attached
 * TagGamesActivity. loadGames reads the cache for the tag id on an io thread and pads short lists
 * with null slots. It then appends the result to games on the main thread and drives the
 * activity's loading, refresh, first-selection and empty-tip callbacks. The loading flag blocks
 * overlapping calls, and totalCount and page mark when everything has been loaded. setTagInfo and
 * attachView must come before loadGames, because it reads tagId and calls getActivity().
 */
package com.fenmedex.opalyer.weijing.business.taggames.mvp;

import android.os.Handler;
import android.os.Looper;

import com.fenmedex.opalyer.weijing.business.base.presenter.BasePresenter;
import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;
import com.fenmedex.opalyer.weijing.business.localgame.LocalGameCache;
import com.fenmedex.opalyer.weijing.business.taggames.data.GamesData;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 标签里面的游戏列表页面
 */

public class TagGamesPresenter extends BasePresenter {

    private Handler handler3 = new Handler(Looper.myLooper());

    private TagGamesModel model ;

    /**
     * Size of the first loaded list including padding slots; 0 means nothing is loaded yet or the
     * cache was empty, so the next call tries again.
     */
    private int totalCount = 0;

    /**
     * One list instance for the presenter's whole life; it is only appended to.
     */
    private List<GamesData> games;

    /**
     * Starts at 1 and becomes 2 after a non-empty first load; only page 1 reads the cache.
     */
    private int page = 1;

    private String tagId ;
    private String tagName ;

    /**
     * True from the start of a load until its main-thread result runs.
     */
    private boolean loading;

    public TagGamesPresenter(){
        this.model = new TagGamesModelImpl();
        this.games = new ArrayList<>();
    }

    @Override
    public void attachView(ViewMarker view) {
        // Casts to TagGamesActivity, so any other ViewMarker throws ClassCastException.
        attachView((TagGamesActivity) view);
    }

    @Override
    public ViewMarker getView() {
        return getActivity();
    }

    public TagGamesActivity getActivity(){
        return (TagGamesActivity) super.getView();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void attachView(TagGamesActivity viewMarker){
        super.attachView(viewMarker);
    }

    public void setTagInfo(String tagId , String tagName){
        this.tagId = tagId ;
        this.tagName = tagName;
    }

    public List<GamesData> getGames(){
        return games;
    }

    public void loadGames(final LocalGameCache localGameCache , int gameStatusValue){

        // Drops calls while a load is in flight, e.g. repeated load-more triggers.
        if(loading){
            return;
        }

        // End of data: after a first load of 5 slots, games.size() and totalCount are both 5, so
        // each later call only shows the toast.
        if(totalCount != 0 && totalCount <= games.size()){
            getActivity().showToast("已经加载到底了。");
            return;
        }

        loading = true;
        getActivity().showLoading();

        // Filled on the io thread and read only in the main-thread subscriber, which runs after
        // map returns.
        final List<GamesData> loaded = new ArrayList<>();
        // just emits one dummy value, so map runs once on Schedulers.io and the subscriber runs on
        // the Android main thread.
        Observable.just("")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {

                        if(page == 1){

                            List<GamesData> gamesDatas = localGameCache.getGamesByKey(tagId);

                            // 数量较少时插入空位，调整游戏在网格中的排布
                            if(gamesDatas.size() > 1 && gamesDatas.get(1) != null){
                                if(gamesDatas.size() == 2){
                                    gamesDatas.add(1 , null);
                                }else
                                if(gamesDatas.size() == 3) {
                                    gamesDatas.add(1 , null);
                                    gamesDatas.add(3 , null);
                                }else
                                if(gamesDatas.size() == 4){
                                    gamesDatas.add(1 , null);
                                    gamesDatas.add(3 , null);
                                    gamesDatas.add(5 , null);
                                }else
                                if(gamesDatas.size() == 5){
                                    gamesDatas.add(3 , null);
                                    gamesDatas.add(5 , null);
                                    gamesDatas.add(7 , null);
                                }else
                                if(gamesDatas.size() == 6){
                                }
                            }

                            // Counts the null slots too, so three games give totalCount 5.
                            totalCount = gamesDatas.size();
                            loaded.addAll(gamesDatas);
                        }

                        // The mapped value is not used; the subscriber reads loaded instead.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Cleared first so that the next loadGames call can proceed.
                        loading = false;
                        games.addAll(loaded);
                        getActivity().hideLoading();
                        if(totalCount > 0){
                            getActivity().hideLoading();
                            getActivity().initToolbar();
                            // Only a non-empty first load selects item 0 and advances page; an
                            // empty result leaves page at 1 and shows the empty tip instead.
                            if(page == 1){
                                getActivity().selectFirstItem();
                                page++;
                            }
                        }else{
                            getActivity().showEmptyTip();
                        }
                    }
                });
    }
}
