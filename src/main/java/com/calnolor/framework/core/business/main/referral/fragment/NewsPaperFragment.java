/*
 * Shows a web page in a lazily loaded tab, taking its start address from the "bundle" argument and
 * loading it in loadData. WebView callbacks drive a progress bar, an error panel with a retry tap,
 * and a share button. When a page address contains "content", the share address, title and text
 * are rebuilt from the start address's host and the page's own path and title. A tap on the share
 * button passes these fields to ShareActivity. Downloads are handed to any activity that can view
 * the link.
 */
package com.calnolor.framework.core.business.main.referral.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.index.view.LazyFragment;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.util.WebViewUtils;

public class NewsPaperFragment extends LazyFragment implements View.OnClickListener {

    private static final String       TAG = "NewsPaperFragment";
    private              WebView      mWebView;
    private              ProgressBar  progressBar;
    private              String       url;
    private              String       shareUrl;
    private              String       shareTitle;
    private              String       shareText;
    private              AppCompatImageView imgShare;
    private              LinearLayout layEmpty, layClick;
    private              AppCompatTextView   txtHint, txtClick;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pager_news;
    }

    @Override
    protected void initViews() {
        // initFindView must run before initWebView and initListener, because both use the views it
        // looks up.
        initData();
        initFindView();
        initWebView();
        initListener();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments the start address is an empty string.
        url = bundle != null ?  bundle.getString("bundle") : "";
    }

    private void initFindView() {
        progressBar = findView(R.id.progress_bar);
        mWebView = findView(R.id.web_view);
        imgShare = findView(R.id.img_share);
        layEmpty = findView(R.id.lay_empty);
        txtHint = findView(R.id.txt_hint);
        layClick = findView(R.id.lay_click);
        txtClick = findView(R.id.txt_click);
    }

    private void initListener() {
        layClick.setOnClickListener(this);
        imgShare.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Hiding the empty panel first means a retry tap clears the earlier error before the new
        // load starts.
        layEmpty.setVisibility(View.GONE);
        // the web view is hidden after a load error, show it again on retry
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    private void initWebView() {
        WebViewUtils.setWebView(activity, mWebView);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load inside this same WebView rather than an outside browser, and
                // returning true tells WebView the navigation is handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources such as images are ignored. Only a failed main page swaps
                // the web view for the error panel and retry prompt.
                if (!request.isForMainFrame()) {
                    return;
                }
                view.setVisibility(View.GONE);
                layEmpty.setVisibility(View.VISIBLE);
                txtHint.setText("加载页面出问题");
                txtClick.setText("点击重新加载");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A progress of 89 or more hides the bar: 95 hides it, while 40 shows it filled to
                // 40.
                if (newProgress >= 89) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only pages whose address contains "content" get a share button with rebuilt
                // fields. Other pages hide the button but still record their own address and
                // title.
                if (view.getUrl().contains("content")) {
                    imgShare.setVisibility(View.VISIBLE);
                    // url here is the fragment's field, the tab's start address, since this
                    // callback has no parameter of that name.
                    String RootUrl = url;
                    String MediaArticleUrl = view.getUrl();
                    String MediaArticleTitle = view.getTitle();
                    try {
                        if (RootUrl.contains("http://")) {
                            String withoutScheme = RootUrl.replace("http://", "");
                            if (withoutScheme.contains("/")) {
                                RootUrl = "http://" + withoutScheme.substring(0, withoutScheme.indexOf("/"));
                            } else {
                                RootUrl = "http://" + withoutScheme;
                            }
                        } else if (RootUrl.contains("https://")) {
                            String withoutScheme = RootUrl.replace("https://", "");
                            if (withoutScheme.contains("/")) {
                                RootUrl = "https://" + withoutScheme.substring(0, withoutScheme.indexOf("/"));
                            } else {
                                RootUrl = "https://" + withoutScheme;
                            }
                        }

                        if (MediaArticleUrl.contains("http://")) {
                            MediaArticleUrl = MediaArticleUrl.replace("http://", "");
                            if (MediaArticleUrl.contains("/")) {
                                MediaArticleUrl = MediaArticleUrl.substring(MediaArticleUrl.indexOf("/"), MediaArticleUrl.length());
                            }
                        } else if (MediaArticleUrl.contains("https://")) {
                            MediaArticleUrl = MediaArticleUrl.replace("https://", "");
                            if (MediaArticleUrl.contains("/")) {
                                MediaArticleUrl = MediaArticleUrl.substring(MediaArticleUrl.indexOf("/"), MediaArticleUrl.length());
                            }
                        }
                        // The page title is read as a title and a text joined by "<br/>", and the
                        // +5 skips that five-character marker: "A<br/>B" gives title "A" and text
                        // "B". Without the marker indexOf returns -1 and substring throws. The
                        // catch then leaves shareTitle and shareText at their previous values,
                        // although shareUrl is already updated.
                        int index = MediaArticleTitle.indexOf("<br/>");
                        shareUrl = RootUrl + MediaArticleUrl;
                        shareTitle = MediaArticleTitle.substring(0, index);
                        shareText = MediaArticleTitle.substring(index + 5, MediaArticleTitle.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    imgShare.setVisibility(View.GONE);
                    shareUrl = view.getUrl();
                    shareTitle = view.getTitle();
                    shareText = view.getTitle();
                }
            }

        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Download links open through an ACTION_VIEW intent. When no app can handle it,
                // the exception is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The retry panel reloads the start address. The share button sends the fields last set in
        // onReceivedTitle, which stay null until a title has arrived.
        if (v.getId() == R.id.lay_click) {
            loadData();
        } else if (v.getId() == R.id.img_share) {
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("shareURL", shareUrl);
            intent.putExtra("text", shareText);
            intent.putExtra("title", shareTitle);
            intent.putExtra("from", "setting");
            startActivity(intent);
        }
    }
}
