/*
 * Keeps the paging state for one keyword and runs both searches on the RxJava io scheduler,
 * handing results to the activity on the main thread. loadNextPage and refresh both check the
 * loading flag first, so only one page request is in flight at a time. refresh resets the page
 * counter, the total and the loadedAll flag, then starts author and page 1 loads. After each
 * delivered page the title shows the total, and the adapter's item count is compared with it to
 * decide whether paging stops.
 */
package com.fenmedex.opalyer.weijing.business.search.SearchResult;

import com.fenmedex.opalyer.weijing.business.base.presenter.BasePresenter;
import com.fenmedex.opalyer.weijing.business.search.model.AuthorSearchResult;
import com.fenmedex.opalyer.weijing.business.search.model.GameSearchItem;
import com.fenmedex.opalyer.weijing.business.search.model.SearchPage;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;

public class SearchResultPresenter extends BasePresenter<SearchResultActivity> {
    SearchResultApi api = new SearchResultApi();
    private String keyword;
    /**
     * Starts at 1 and grows by one after every delivered page whose items arrived.
     */
    private int page = 1;
    /**
     * Total hits reported by the most recent page; written on the io thread and read on the main
     * thread.
     */
    private int totalCount = 0;
    /**
     * True from the start of a page request until its main-thread handler runs.
     */
    private boolean loading = false;
    /**
     * Set once the adapter holds at least totalCount items; only refresh clears it.
     */
    private boolean loadedAll = false;
    /**
     * Overwritten by each author search, and it becomes null when that search fails.
     */
    private AuthorSearchResult authorResult = new AuthorSearchResult();

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public void attachView(SearchResultActivity view) {
        super.attachView(view);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchResultActivity getActivity() {
        return (SearchResultActivity) super.getView();
    }

    /**
     * 刷新
     *
     * @return 返回false的时候调用materialRefreshLayout.finishRefresh()
     */
    public boolean refresh() {
        boolean refreshsuc = true;
        if (loading) {
            getActivity().showToast("");
            refreshsuc = false;
        } else {
            // Only the counters are reset here; the old items stay on screen until page 1 arrives
            // and the page == 1 branch clears them.
            loadedAll = false;
            getActivity().adapter.setNoMoreData(loadedAll);
            page = 1;
            totalCount = 0;
            loadAuthor();
            loadNextPage();
        }
        return refreshsuc;
    }

    /**
     * 加载下一页
     *
     * @return 返回false的时候调用materialRefreshLayout.finishRefreshLoadMore()
     */
    public boolean loadNextPage() {
        boolean loadsuc = true;
        if (loading) {
            getActivity().showToast("\u6b63\u5728\u52a0\u8f7d\u4e2d");
            loadsuc = false;
        } else if (loadedAll) {
            getActivity().showToast("\u5df2\u7ecf\u52a0\u8f7d\u5230\u5e95\u4e86");
            loadsuc = false;
        } else {
            // Set before the request leaves, so a second call meanwhile (a refresh and the list's
            // end at once) is refused instead of loading the same page twice.
            loading = true;
            Observable.just(keyword).map(new Func1<String, List<GameSearchItem>>() {
                @Override
                public List<GameSearchItem> call(String s) {
                    loading = true;
                    if (api != null) {
                        SearchPage searchPage = api.searchPage(keyword, page);
                        // On failure the page number is not advanced, so the next call asks for
                        // the same page again.
                        if (searchPage == null || searchPage.items == null) {
                            return null;
                        } else {
                            totalCount = searchPage.total;
                            return searchPage.items;
                        }
                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<GameSearchItem>>() {
                @Override
                public void call(List<GameSearchItem> items) {
                    // page still holds the requested number here, so this is true for the first
                    // load and after every refresh. It clears even when items is null, so a failed
                    // refresh empties the list.
                    if (page == 1) {
                        getActivity().adapter.getItems().clear();
                    }
                    loading = false;
                    if (items != null) {
                        page++;
                        // Example: keyword abc with total 42 gives the title abc(42).
                        String title = SearchResultPresenter.this.keyword + "(" + totalCount + ")";
                        getActivity().setTitleText(title);
                    }
                    // Called on failure too, so both spinners stop either way.
                    getActivity().showResults(items);
                    if (items != null) {
                        checkLoadComplete();
                    }
                }
            });
            loadsuc = true;
        }
        return loadsuc;
    }

    /**
     * 加载作者信息
     */
    public void loadAuthor() {
        // No loading guard: every call, including each refresh, starts a new author request.
        Observable.just(keyword).map(new Func1<String, AuthorSearchResult>() {
            @Override
            public AuthorSearchResult call(String s) {
                if (api != null) {
                    authorResult = api.searchAuthor(s);
                }
                return authorResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AuthorSearchResult>() {
            @Override
            public void call(AuthorSearchResult authorSearchResult) {
                // A failed search leaves the author line unchanged, while a result with no author
                // hides it.
                if (authorSearchResult != null) {
                    getActivity().showAuthor(authorSearchResult.author == null ? null : authorSearchResult.author.name);
                }
            }
        });
    }

    /**
     * 检查加载是否到最后
     */
    private boolean checkLoadComplete() {
        boolean isLoadComplete = false;
        // Example: a total of 25 with pages of 10, 10 and 5 gives 25 <= 25 after the third page,
        // so paging stops. A total of 0 stops it after the first page.
        if (totalCount <= getActivity().adapter.getItems().size()) {
            loadedAll = true;
            getActivity().adapter.setNoMoreData(loadedAll);
            isLoadComplete = true;
        }
        return isLoadComplete;
    }
}
