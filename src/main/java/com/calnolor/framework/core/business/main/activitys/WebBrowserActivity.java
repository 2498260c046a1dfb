/*
 * Shows a web page in a WebView with a title bar, a back button and an optional share button, all
 * set up from intent extras. onCreate reads the extras, finds the views, wires the listeners,
 * sizes the status-bar and navigation-bar spacers, configures the WebView and only then loads url.
 * Tapping share posts a log record and opens ShareActivity with request code 0. A result code 3
 * for that request opens ShareQRImageActivity. Links with a scheme other than http or https, and
 * downloads, are handed to other apps through ACTION_VIEW intents.
 */
package com.calnolor.framework.core.business.main.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.umeng.socialize.UMShareAPI;
import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.main.activitys.news.ShareQRImageActivity;
import com.calnolor.framework.core.business.share.ShareActivity;
import com.calnolor.framework.core.business.util.NavigationBarUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.base.Version;

public class WebBrowserActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout layBack;
    private LinearLayout layShare;
    private AppCompatTextView txtTitle;
    private String url;
    private String title;
    private boolean isPushShare;
    /**
     * initData overwrites these initial values with getStringExtra, which returns null for a
     * missing extra, so every share field may be null at runtime.
     */
    private String shareType = "";
    // 分享的url
    private String shareUrl = "";
    // 分享的标题
    private String shareTitle = "";
    // 分享出去的文本内容
    private String shareText = "";
    // 分享的图片URL
    private String shareImageurl = Version.SHARE_ICON_URL;
    /**
     * report_nodeId comes from the "contId" extra; report_time is only ever set here, so logRecord
     * always sends an empty disp_time.
     */
    private String report_nodeId = "";
    private String report_time = "";

    private View viewStatus;
    private View navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // initData must run before initView, because initTitle reads title, isPushShare, shareType
        // and shareUrl. initView must run before initListener, initWebView and loadUrl, which use
        // the views it finds.
        initData();
        initView();
        initListener();
        initStatusView();
        initNavigationBarView();
        initWebView(webView);
        webView.loadUrl(url);
    }

    private void initData() {

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareType = getIntent().getStringExtra("shareType");
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareText = getIntent().getStringExtra("shareText");
        shareImageurl = getIntent().getStringExtra("shareImageurl");
        // pushShare defaults to false, which selects the shareUrl rule in initTitle.
        isPushShare = getIntent().getBooleanExtra("pushShare", false);
        report_nodeId = getIntent().getStringExtra("contId");
        shareText = getIntent().getStringExtra("shareText");


    }

    private void initView() {

        navigationBar = findViewById(R.id.navigation_bar);
        viewStatus = findViewById(R.id.view_status);

        layBack = (LinearLayout) findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) findViewById(R.id.txt_title);
        layShare = (LinearLayout) findViewById(R.id.lay_share);
        webView = (WebView) findViewById(R.id.webview);
        progressBar=(ProgressBar)findView(R.id.progressBar);



        initTitle();
    }

        private void initTitle(){

            txtTitle.setText(title);
            // Pushed pages show the share button only when shareType is exactly "0"; any other
            // value, or none, hides it.
            if (isPushShare) {
                if (!TextUtils.isEmpty(shareType) && "0".equals(shareType)) {
                    layShare.setVisibility(View.VISIBLE);
                } else {
                    layShare.setVisibility(View.GONE);
                }
            } else {
                // Only a page given a share URL shows the button; the layout keeps it hidden.
                if (!TextUtils.isEmpty(shareUrl) && shareUrl.length() > 2) {
                    layShare.setVisibility(View.VISIBLE);
                }
            }


    }



    /**
     * Applies the sys_background color and the translucent and light-mode settings through
     * StatusBarUtil, then sets the viewStatus spacer's height to the status bar height.
     */
    private void initStatusView() {
        com.calnolor.electric.network.utils.StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        com.calnolor.electric.network.utils.StatusBarUtil.setTranslucentForImageViewInFragment(this,null,true);
        com.calnolor.electric.network.utils.StatusBarUtil.setLightMode(mActivity);
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initNavigationBarView() {
        // Without a navigation bar the spacer keeps its height from the layout.
        if (NavigationBarUtils.checkDeviceHasNavigationBar(mActivity)) {
            ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
            layoutParams.height = NavigationBarUtils.getNavigationBarHeight(mActivity);
            navigationBar.setLayoutParams(layoutParams);
        }
    }

    private void initListener() {

        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebBrowserActivity.this.finish();
            }
        });

        layShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs action code 4 for this page's contId before opening the share screen; the
                // request's outcome is not awaited.
                logRecord(4);
                Intent intent = new Intent(WebBrowserActivity.this,
                        ShareActivity.class);
                intent.putExtra("shareURL", shareUrl);
                intent.putExtra("text", shareText);
                intent.putExtra("title", shareTitle);
                intent.putExtra("shareImageURL", shareImageurl);
                intent.putExtra("from", "setting");
                // Request code 0 is matched in onActivityResult, where result code 3 triggers
                // qrShare.
                startActivityForResult(intent, 0);

            }
        });

    }

    private void initWebView(WebView webView) {
        WebSettings webSettings= webView.getSettings();
        webSettings.setJavaScriptEnabled(true);                              //支持js
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);      //提高渲染的优先级
        webSettings.setBlockNetworkImage(false);                             //是否阻塞加载网络图片
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop on; compatibility mode lets a secure
            // page load some insecure subresources, the way common browsers do.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setMediaPlaybackRequiresUserGesture(false);//不需要用户手动点击播放音乐或视频

        webSettings.setAllowFileAccess(false);                               //不允许访问本地文件（assets 资源不受影响）
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDatabaseEnabled(true);                                //开启本地 Database storage API 功能
        // getDir creates the directory in the app's private storage if it does not exist yet, so
        // the path is valid before it is passed to setDatabasePath.
        String dbPath = getApplicationContext().getDir("database", MODE_PRIVATE).getPath();//设置数据库路径
        webSettings.setDatabasePath(dbPath);
        webSettings.setDomStorageEnabled(true);
        // 地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(false);                               //不允许访问本地文件数据
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //下面的两个属性的设置，保证界面自适应手机
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself. Any other
                // scheme, such as tel:, is sent to the system as ACTION_VIEW, and true keeps the
                // WebView from loading it even when no app can open it and the exception is
                // swallowed.
                if(url.startsWith("http:")|| url.startsWith("https:") ) {
                    return false;
                }
                try{
                    Intent intent = new   Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                }catch (Exception e){
                    return true;
                }

                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
              handler.cancel();//证书校验失败时不继续加载
            }
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides once progress reaches 89 rather than 100. For example, 50 shows
                // the bar at 50, and 90 hides it before the page has fully loaded.
                if(newProgress>=89){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                //交给系统打开下载链接
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // ActivityNotFoundException is caught when no installed app handles the download
                // URL, so the tap does nothing instead of crashing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null guard covers an onCreate that stopped before initView assigned webView; destroy
        // releases the WebView's resources with the activity.
        if (webView != null) {
            webView.destroy();
        }

    }

    /**
     * The QR share check and the UMShareAPI callback both run here; UMShareAPI gets every result,
     * whatever the request code, so the share SDK can finish its own flows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is used for both ShareActivity and ShareQRImageActivity, so a result code 3
        // from either screen opens the QR share screen.
        if (requestCode == 0 && resultCode == 3) {
            qrShare();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void qrShare() {
        // Without a share URL, no QR share screen is opened.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        Intent intent = new Intent(this, ShareQRImageActivity.class);
        intent.putExtra("shareURL", shareUrl.replaceAll("https", "http"));
        intent.putExtra("shareImageURL", shareImageurl);
        intent.putExtra("title", shareTitle);
        intent.putExtra("text", shareText);
        startActivityForResult(intent, 0);
    }




    /**
     * Posts a count record to /portal/logRecord/count with the action code ca, the page's contId,
     * the stored deviceId as uuid and the app version code. The success, failure and error
     * callbacks are empty, so the outcome never changes the page.
     */
    private void logRecord(int ca) {
        RestClient
                .builder()
                .url("/portal/logRecord/count")
                .params("cpId", "")
                .params("contId", report_nodeId)
                .params("ca", String.valueOf(ca))
                .params("pl", "1")
                .params("uuid",
                        FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("n_id", "").params("ch_id", "")
                .params("disp_time", report_time).params("cont_type", "100").params("vType", Utils.getVerCode(mActivity))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {

            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {

            }
        }).build().post();
    }
}
