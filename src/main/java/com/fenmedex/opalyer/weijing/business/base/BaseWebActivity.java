package com.fenmedex.opalyer.weijing.business.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmedex.opalyer.weijing.Data.TranBundleData;

/**
 * Web page screen opened from a notification: the "extra_bundle" extra (TranBundleData, type 2)
 * carries the page address in content.
 */
public class BaseWebActivity extends BaseBusinessActivity {
    protected WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Links open here rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
        setLayout(webView);

        Bundle extras = getIntent().getExtras();
        TranBundleData data = extras == null ? null : (TranBundleData) extras.getSerializable("extra_bundle");
        if (data != null && data.content != null) {
            webView.loadUrl(data.content);
        }
    }

}
