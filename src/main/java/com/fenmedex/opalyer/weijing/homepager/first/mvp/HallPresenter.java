/*
 * Loads the game list for the home page off the UI thread and reports back to the HomeFirstPager
 * it is attached to. loadGames runs one load at a time: a worker on the io scheduler fetches games
 * from PayManager and puts a null after each one. It then appends them to the shared gameList and
 * fires the caller's callback on that worker thread. The result is delivered on the main thread,
 * where the loading flag is cleared and the view refreshes its main list. getGames hands out the
 * live list that the view's second grid binds to.
 */
package com.fenmedex.opalyer.weijing.homepager.first.mvp;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.business.PayByOplayer.PayManager;
import com.fenmedex.opalyer.weijing.business.base.presenter.BasePresenter;
import com.fenmedex.opalyer.weijing.business.base.view.BaseV4Fragment;
import com.fenmedex.opalyer.weijing.business.base.view.dialog.ViewMarker;
import com.fenmedex.opalyer.weijing.homepager.first.data.DGameTvData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HallPresenter extends BasePresenter{
    private String presenterTag = "HallPresenter";
    private HallModel model = new HallModel();
    /**
     * The worker thread appends while the UI thread reads through getGames; copy-on-write lets
     * those reads iterate without locking.
     */
    private List<DGameTvData> gameList = new CopyOnWriteArrayList<>();
    private boolean loading = false;
    @Override
    public void attachView(ViewMarker mvpView) {
        // Casts to HomeFirstPager, so attaching any other ViewMarker throws ClassCastException.
        this.attachView((HomeFirstPager) mvpView);
    }

    @Override
    public ViewMarker getView() {
        return this.getView4();
    }
    public void attachView(HomeFirstPager view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public HomeFirstPager getView4() {
        return (HomeFirstPager) super.getView();
    }

    public void loadGames(final BaseV4Fragment.Callback callback) {
        // loading is set before the worker is scheduled and cleared in onLoaded or on error. A call
        // in between only shows the loading toast.
        if (loading) {
            getView4().onPageShown();
            getView4().showToast(AppUtil.getStringRes(getView4().getContext(), R.string.loading_text));
        } else {
            loading = true;

            // Emits the single action string; because of subscribeOn below, the map step runs on
            // an io thread.
            rx.Observable.just("change_editor_rec_list").map(new rx.functions.Func1() {
                @Override
                public Object call(Object action) {
                    return loadGameList((String) action);
                }

                public String loadGameList(String action) {
                    loading = true;
                    if (action.equals("change_editor_rec_list")) {
                        List<DGameTvData> gameTvList = new PayManager().getGameTvList();

                        // Trace for games [A,B,C]: i=1 inserts null giving [A,null,B,C], i=3 gives
                        // [A,null,B,null,C], i=5 gives [A,null,B,null,C,null], and i=6 breaks
                        // because 6 < 7. N games become 2N entries with a game at every even
                        // index. The list must accept add, or this step throws.
                        if (gameTvList.size() > 0) {
                            //在奇数位插入空数据
                            for (int i = 0; ; ++i) {
                                if (i % 2 == 0) {
                                    if (gameTvList.size() >= i + 1) {
                                        continue;
                                    } else {
                                        break;
                                    }
                                }
                                gameTvList.add(i, null);
                            }
                        }

                        // Appends to whatever gameList already holds; this class never clears it.
                        gameList.addAll(gameTvList);
                        if (callback != null) {
                            // Runs on the io thread and before onLoaded, which is why
                            // HomeFirstPager's callback posts its work to the UI thread.
                            callback.onReady();
                        }
                    }
                    return action;
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object data) {
                    onLoaded((String) data);
                }

                public void onLoaded(String data) {
                    loading = false;

                    if (data.equals("change_editor_rec_list")) {
                        // Rebinds HomeFirstPager's main grid; it does nothing there until that
                        // grid's adapter has been created.
                        getView4().refreshMainList();

                    }
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // On failure only the flag is reset, so a later loadGames can start again; the
                    // view is not told.
                    loading = false;
                }
            });
        }
    }

    /**
     * Returns the live list itself, so callers see later appends.
     */
    public List<DGameTvData> getGames() {
        return gameList;
    }
}
