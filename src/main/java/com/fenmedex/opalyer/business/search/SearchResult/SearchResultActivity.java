/*
 * Shows paged search results for a key word taken from the launching intent, with pull-to-refresh.
 * onCreate runs init, which attaches a SearchResultPresenter and gives it the key word, then
 * initViews, then initData, which needs the views initViews found, and finally starts the
 * presenter and requests the first page. Further pages are requested by the adapter's load-more
 * callback and whenever scrolling leaves the last row visible, pull-to-refresh calls
 * presenter.refresh, and showResults, showAuthor and showToast update the screen with what is
 * handed to them.
 */
package com.fenmedex.opalyer.business.search.SearchResult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.Root.DimenUtil;
import com.fenmedex.opalyer.Root.log.AppLog;
import com.fenmedex.opalyer.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.business.search.adapter.SearchResAdapterV;
import com.fenmedex.opalyer.business.search.data.SearchResultItem;
import com.fenmedex.opalyer.common.utils.StringUtils;
import com.cjj.MaterialRefreshLayout;

import java.util.List;

public class SearchResultActivity extends BaseBusinessActivity implements SearchResultView {


    RecyclerView recyclerView;
    MaterialRefreshLayout refreshLayout;
    LinearLayout rootLayout;
    public SearchResAdapterV resultAdapter;
    TextView titleTv;
    private SearchResultPresenter presenter;
    private String tag = "SearchResultActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init comes first so the key word is already set on the presenter before the first
        // loadNextPage below.
        init();
        initViews();
        initData();

        //初始化
        presenter.init();
        //开始搜索
        presenter.loadNextPage();
    }

    @Override
    protected void init() {
        super.init();
        presenter = new SearchResultPresenter();
        presenter.attachView(this);
        loadKeyWord();
    }

    @Override
    protected void initData() {
        super.initData();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new SearchResAdapterV(this);
        resultAdapter.setOnLoadMoreListener(new SearchResAdapterV.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (presenter.loadNextPage() == false) {
                    //没有更多数据可加载
                    refreshLayout.f();
                }
            }
        });
        recyclerView.setAdapter(resultAdapter);
        // Three orange shades from resources are given to the refresh spinner as its progress
        // colors.
        refreshLayout.setProgressColors(new int[]{DimenUtil.getColor(this, R.color.orange_1)
                , DimenUtil.getColor(this, R.color.orange_2), DimenUtil.getColor(this, R.color.orange_3)});


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Runs on every scroll state change while the last row is visible: with 20 rows a
                // last visible position of 19 meets 19 >= 19. With no rows both sides are -1, so
                // any state change requests a page.
                if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    AppLog.log(tag, "more");
                    if (presenter.loadNextPage() == false) {
                        //没有更多数据可加载
                        refreshLayout.f();
                    }
                }
            }
        });
        refreshLayout.setMaterialRefreshListener(new com.cjj.b_2() {

            @Override
            public void a(MaterialRefreshLayout materialRefreshLayout) {
                // When refresh returns false the refresh state is closed with e(), the same call
                // finishRefresh makes.
                if (presenter.refresh() == false) {
                    refreshLayout.e();
                }
            }
        });
        // The layout's own load-more is turned off, so paging comes only from the adapter callback
        // and the scroll listener above.
        refreshLayout.setLoadMore(false);


    }


    @Override
    protected void initViews() {
        super.initViews();
        // inflate with a parent returns contentLayout, so the inner search_result_layout is looked
        // up from it.
        rootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.search_result_layout, contentLayout).findViewById(R.id.search_result_layout);
        recyclerView = ButterKnife.findById(rootLayout, R.id.search_rv);
        refreshLayout = ButterKnife.findById(rootLayout, R.id.search_refresh_sr);
        titleTv = ButterKnife.findById(rootLayout, R.id.author_tv);
    }

    private void loadKeyWord() {
        // Falls back to the app name string when the intent extras carry no key_word.
        String keyWord = getIntent().getExtras().getString("key_word"
                , DimenUtil.getString(this, R.string.app_name));
        // Runs before initViews; setTitleText skips the call while titleBar is null.
        setTitleText(keyWord);
        if (presenter != null) {
            presenter.setKeyWord(keyWord);
        }
    }

    public void setTitleText(String keyWord) {
        if (titleBar != null) {
            titleBar.setTitle(keyWord);
        }

    }

    @Override
    protected void onAction(int pos) {
        super.onAction(pos);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void finishRefresh() {
        refreshLayout.e();
    }

    @Override
    public void setLayout(View layoutView) {
        super.setLayout(layoutView);
    }

    /**
     * Hands the list to the adapter and redraws every row, calling f() before and e() after
     * through finishRefresh.
     */
    public void showResults(List<SearchResultItem> items) {
        refreshLayout.f();
        if (resultAdapter != null) {
            resultAdapter.setItems(items);
            resultAdapter.notifyDataSetChanged();
        }
        finishRefresh();
    }

    public void showAuthor(String author) {
        if (titleTv != null) {
            // A non-empty author shows the about_user string followed by the name; an empty one
            // hides the label.
            if (!(StringUtils.isEmpty(author))) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(DimenUtil.getString(this, R.string.about_user) + author);
            } else {
                titleTv.setVisibility(View.GONE);
            }
        }
    }


}
