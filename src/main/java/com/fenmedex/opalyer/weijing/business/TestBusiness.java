/*
 * Activity that inflates a test layout into the base activity's container, loads one sample image
 * into its image view, and shows text taken from the launching intent. The four lifecycle hooks at
 * the end only call the base class.
 */
package com.fenmedex.opalyer.weijing.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.weijing.Data.TranBundleData;
import com.fenmedex.opalyer.R;
import com.fenmedex.opalyer.weijing.image.ImageLoader2;
import com.fenmedex.opalyer.weijing.business.base.BaseBusinessActivity;

/**
 * 测试模块
 */

public class TestBusiness extends BaseBusinessActivity {

    public RelativeLayout rootLayout;
    public TextView contentView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflates into container, inherited from the base activity, and v is the view that
        // layout is attached to.
        View v = layoutInflater.inflate(R.layout.test,container);
        // Searching from v finds test_layout among the container's children.
        rootLayout = (RelativeLayout) v.findViewById(R.id.test_layout);
        // showExtraContent writes to contentView, so it must be found before that call.
        contentView = ButterKnife.findById(rootLayout,R.id.tv);
        // The loader appends the size suffix: passing false gives "...sample.png!n300".
        String test = "http://images.example/upload/sample.png";
        ImageLoader2.getInstance(this).load(test,(ImageView) findViewById(R.id.img),false);
        View lineView = findViewById(R.id.v);

        // Runs last in onCreate, after contentView is set.
        showExtraContent();
    }



    /**
     * 展示额外信息
     */
    private void showExtraContent() {
        Bundle extras = getIntent().getExtras();
        if (null != extras){
            TranBundleData test_ex = (TranBundleData) extras.getSerializable("extra_bundle");
            // A missing bundle, or any type other than 1, leaves the text as the layout defines
            // it.
            if (null != test_ex && test_ex.type == 1){
                contentView.setText(test_ex.content);
            }
        }
    }

    /**
     * This and the next three overrides only delegate to the base activity.
     */
    @Override
    protected void onStateChange(int state) {
        super.onStateChange(state);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
    }
}
