/*
 * Shows paged game search results for a keyword taken from the launching Intent, along with an
 * author line. The activity builds a presenter, finds its views inside the base activity's
 * container, and then wires three triggers to it: the adapter's load-more callback, the list
 * scrolling to its last item, and pull-to-refresh. The presenter refuses a request while another
 * is running or after everything is loaded, and the activity then ends the matching spinner
 * itself. Results come back on the main thread through showResults, showAuthor and setTitleText.
 * The presenter also reaches into the public adapter field directly.
 */
package com.fenmedex.opalyer.weijing.business.search.SearchResult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.business.base.BaseBusinessActivity;
import com.fenmedex.opalyer.weijing.business.search.adapter.SearchResAdapterV;
import com.fenmedex.opalyer.weijing.business.search.model.GameSearchItem;
import com.fenmedex.opalyer.weijing.util.common.StringUtil;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.List;

public class SearchResultActivity extends BaseBusinessActivity implements SearchResultView {
    private SearchResultPresenter presenter;
    /**
     * Public because the presenter reads it directly to clear items, count them and mark that no
     * more data exists.
     */
    public SearchResAdapterV adapter;
    private String tag5 = "SearchResultActivity";
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayout rootLayout;
    TextView authorTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first so the presenter exists and holds the keyword, and initView must
        // run before initListener because the listeners use the views it finds.
        initData();
        initView();
        initListener();
        // Author and first page are requested together after the adapter is in place, so the first
        // showResults has somewhere to put its items.
        presenter.loadAuthor();
        presenter.loadNextPage();
    }


    @Override
    protected void initData() {
        super.initData();
        presenter = new SearchResultPresenter();
        presenter.attachView(this);
        readKeyword();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The scroll listener below casts the layout manager to LinearLayoutManager, so this must
        // stay a LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchResAdapterV(this);
        adapter.setLoadMoreListener(new SearchResAdapterV.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // loadNextPage returns false while a load is running or once everything is loaded.
                // finishRefreshLoadMore() is then called on the refresh layout.
                if (!presenter.loadNextPage()) {
                    refreshLayout.finishRefreshLoadMore();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setProgressColors(new int[]{AppUtil.getColorRes(this, R.color.orange_1), AppUtil.getColorRes(this, R.color.orange_2), AppUtil.getColorRes(this, R.color.orange_3)});
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 items the last index is 9, and 9 >= 10 - 1 asks for more. This
                // runs on every state change (drag, settle, idle) while at the end, so the
                // presenter's loading flag refuses the extra calls and shows a toast for each one.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lastVisibleItem >= layoutManager.getItemCount() - 1) {
                    Logger2.debug(tag5,"more");
                    if (!presenter.loadNextPage()) {
                        refreshLayout.finishRefreshLoadMore();
                    }
                }
            }
        });

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh is refused while a page is loading, and finishRefresh() is then called on the
                // layout.
                if (!presenter.refresh()) {
                    refreshLayout.finishRefresh();
                }
            }
        });
        // Turns off the layout's own pull-up load-more, leaving paging to the adapter callback and
        // the scroll listener.
        refreshLayout.setLoadMore(false);
    }

    @Override
    protected void initView() {
        super.initView();
        // Because a root is given, the layout is attached to container and the returned view is
        // container itself, so the root LinearLayout is looked up by id inside it.
        View view = getLayoutInflater().inflate(R.layout.search_result_layout, container);
        rootLayout = (LinearLayout) view.findViewById(R.id.search_result_layout);
        recyclerView = (RecyclerView) ButterKnife.findById(rootLayout, R.id.search_rv);
        refreshLayout = (MaterialRefreshLayout) ButterKnife.findById(rootLayout, R.id.search_refresh_sr);
        authorTv = (TextView) ButterKnife.findById(rootLayout, R.id.author_tv);
    }

    private void readKeyword() {
        // The Intent must carry extras; without a key_word entry the app name becomes both the
        // title and the search keyword.
        String keyword = getIntent().getExtras().getString("key_word", AppUtil.getStringRes(this, R.string.app_name));
        setTitleText(keyword);
        if (presenter != null) {
            presenter.setKeyword(keyword);
        }
    }


    /**
     * Skipped when the base class has no toolbar2; the presenter later replaces this title with
     * the keyword and the result total.
     */
    public void setTitleText(String title) {
        if (toolbar2 != null) {
            toolbar2.setTitle(title);
        }
    }

    @Override
    protected void onStateChange(int state) {
        super.onStateChange(state);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ends only the pull-to-refresh animation; no toolbar is touched.
     */
    public void initToolbar() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void setLayout(View layoutObject) {
        super.setLayout(layoutObject);
    }

    /**
     * items is null when a request failed. After every page, finishRefreshLoadMore() is called here and finishRefresh() is called
     * through initToolbar.
     */
    public void showResults(List<GameSearchItem> items) {
        refreshLayout.finishRefreshLoadMore();
        if (adapter != null) {
            // On a first page the presenter has already cleared the adapter's items, so a refresh
            // replaces the list instead of appending to it.
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
        }

        initToolbar();
    }

    /**
     * A null or empty name hides the line; otherwise the about_user string is put in front of the
     * name.
     */
    public void showAuthor(String name) {
        if (authorTv != null) {
            if (!StringUtil.isEmpty(name)) {
                authorTv.setVisibility(View.VISIBLE);
                authorTv.setText(AppUtil.getStringRes(this, R.string.about_user) + name);
            } else {
                authorTv.setVisibility(View.GONE);
            }
        }
    }
}
