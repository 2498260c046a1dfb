/*
 * Hosts a bottom tab bar and one child fragment per tab, showing one fragment at a time.
 * Subclasses supply the tab/fragment pairs and a selected text color. onCreate copies the pairs,
 * in insertion order, into two parallel lists. onBindView inflates one tab view per pair, tags
 * each with its position, loads every fragment into the container and marks the current tab. A tab
 * click, or setmCurrentDelegateAndJumpNow, recolors the tabs, shows the chosen fragment, hides the
 * one at mCurrentDelegate, and then stores the new index. After binding, it also asks the server
 * for version info and may show an update dialog that opens a download link in a browser.
 */
package com.calnolor.framework.core.delegates.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.calnolor.framework.core.R;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.dialog.UpdateDialog;
import com.calnolor.framework.core.listener.OnPromptListener;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;
import com.calnolor.player.util.WDTVideoUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部导航Fragment基类,主要处理底部导航切换
 */
public abstract class BaseBottomDelegate extends FrameWorkDelegate implements View.OnClickListener {

    /**
     * Log tag for the version-check response.
     */
    private static final String TAG = BaseBottomDelegate.class.getSimpleName();

    //建造者模式 BottomTabBean(Icon,Title) : BottomItemDelegate(Fragment)
    private final ArrayList<BottomTabBean> TAB_BEANS = new ArrayList<>();
    /**
     * Index i here matches index i in TAB_BEANS and child i of the bottom bar. onClick,
     * changeColor and resetColor all rely on this alignment.
     */
    private final ArrayList<BottomItemDelegate> ITEM_DELEGATES = new ArrayList<>();
    /**
     * Insertion order decides tab order. A tab bean equal to an earlier one replaces that entry's
     * fragment instead of adding a tab.
     */
    private final LinkedHashMap<BottomTabBean, BottomItemDelegate> ITEMS = new LinkedHashMap<>();
    private UpdateDialog updateDialog;
    /**
     * Default download link, replaced by the server's address when that is non-empty, and by the
     * address handed back from the dialog.
     */
    private String updateURL = "http://203.0.113.10/portal/omp/clt/app/app.apk";

    //当前Fragment index
    private int mCurrentDelegate = 0;

    /**
     * The tab drawn as selected in onBindView's loop. The changeColor call after that loop
     * repaints every tab from mCurrentDelegate, so the final highlight follows mCurrentDelegate.
     */
    public int mIndexDelegate = 0;
    /**
     * Kept as red unless setClickedColor returns a non-zero value, so 0 can never be chosen as the
     * selected color.
     */
    private int mClickedColor = Color.RED;
    /**
     * Set only in onBindView, so resetColor and changeColor must not run before the view is bound.
     */
    private LinearLayoutCompat mBottomBar = null;

    public int getmCurrentDelegate() {
        return mCurrentDelegate;
    }

    /**
     * Only changes the index without switching views. Called before onBindView, it chooses which
     * fragment is shown first.
     */
    public void setmCurrentDelegate(int mCurrentDelegate) {
        this.mCurrentDelegate = mCurrentDelegate;
    }

    /**
     * The parameter shadows the field. The fragment to hide is read from the old field value
     * before it is overwritten at the end, and reversing that order would hide the new fragment
     * instead. Passing the current index shows and hides the same fragment.
     */
    public void setmCurrentDelegateAndJumpNow(int mCurrentDelegate){
        changeColor(mCurrentDelegate);

        //显示和隐藏fragment
        ISupportFragment showFragment = ITEM_DELEGATES.get(mCurrentDelegate);
        ISupportFragment hideFragment = ITEM_DELEGATES.get(this.mCurrentDelegate);
        getSupportDelegate().showHideFragment(showFragment, hideFragment);

        this.mCurrentDelegate = mCurrentDelegate;
    }

    /**
     * Returns the live list, so changes made through it affect tab switching.
     */
    public ArrayList<BottomItemDelegate> getItemDelegates() {
        return ITEM_DELEGATES;
    }

    /**
     * 填充底部导航的Tab与对应的Fragment
     */
    public abstract LinkedHashMap<BottomTabBean, BottomItemDelegate> setItems(ItemBuilder builder);

    public abstract int setIndexDelegate();

    /**
     * Returning 0 keeps the default red.
     */
    @ColorInt
    public abstract int setClickedColor();

    /**
     * @return  填充本Fragment布局
     */
    @Override
    public Object setLayout() {
        // The layout must provide bottom_bar and bottom_bar_delegate_container, which onBindView
        // looks up.
        return R.layout.delegate_bottom;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setClickedColor is called twice, once to test and once to store.
        if(setClickedColor() != 0)
            mClickedColor = setClickedColor();
        //往 BottomTabBean、BottomItemDelegate 里面填充对应的数据
        final LinkedHashMap<BottomTabBean,BottomItemDelegate> ITEMS = setItems(ItemBuilder.builder());
        // The local map shadows the field and is merged into it with putAll.
        this.ITEMS.putAll(ITEMS);
        // Walking the LinkedHashMap in insertion order fills both lists in step, so each tab bean
        // and its fragment share an index.
        for(Map.Entry<BottomTabBean,BottomItemDelegate> item:this.ITEMS.entrySet()){
            final BottomTabBean key = item.getKey();
            final BottomItemDelegate value = item.getValue();
            TAB_BEANS.add(key);
            ITEM_DELEGATES.add(value);
        }
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        //获取底部导航栏
        mBottomBar = $(R.id.bottom_bar);

        int size = ITEMS.size();

        for (int i = 0; i < size; i++) {
            // Inflating with mBottomBar as root appends the item to the bar. The next line fetches
            // it as child i, which assumes the bar starts with no children.
            LayoutInflater.from(getContext()).inflate(R.layout.bottom_item_icon_text_layout,mBottomBar);
            //获取底部每个导航Fragment,对其进行view类型转化以及item id确定
            RelativeLayout item = (RelativeLayout) mBottomBar.getChildAt(i);
            //为每个item设置点击事件
            item.setTag(i);
            // The tag i is read back in onClick as the tab position.
            item.setOnClickListener(this);

            // The item layout must put the icon at child 0 and the title at child 1, because these
            // casts depend on that order.
            IconTextView itemIcon = (IconTextView) item.getChildAt(0);
            AppCompatTextView itemTitle = (AppCompatTextView) item.getChildAt(1);

            BottomTabBean bean = TAB_BEANS.get(i);

            itemIcon.setBackgroundResource(bean.getIcon());
            itemTitle.setText(bean.getTitle());

            if(i == mIndexDelegate){
                //设置对应选中图标
                itemIcon.setBackgroundResource(bean.getIconSelected());
                itemTitle.setTextColor(mClickedColor);
            }

        }

        // The array keeps list order, so fragment i still belongs to tab i.
        final ISupportFragment[] delegateArray = ITEM_DELEGATES.toArray(new ISupportFragment[size]);
        // Loads every fragment at once and shows only the one at mCurrentDelegate. For example,
        // with four tabs and index 0, fragment 0 is visible and fragments 1 to 3 are hidden.
        getSupportDelegate().loadMultipleRootFragment(R.id.bottom_bar_delegate_container,mCurrentDelegate,delegateArray);
        changeColor(mCurrentDelegate);

        // Runs on every view binding, so each rebuild of this view triggers a new version request.
        checkNewVersion();
    }

    @SuppressLint("ResourceAsColor")
    private void resetColor(){
        // Walks the bar's children, so the child count must not exceed TAB_BEANS.size().
        final int count = mBottomBar.getChildCount();
        for (int i = 0; i < count; i++) {
            final RelativeLayout item = (RelativeLayout) mBottomBar.getChildAt(i);
            IconTextView itemIcon = (IconTextView) item.getChildAt(0);
            itemIcon.setBackgroundResource(TAB_BEANS.get(i).getIcon());

            AppCompatTextView iconText = (AppCompatTextView) item.getChildAt(1);
            // In night mode, unselected tab text uses the tab_bottom_selected color resource, and
            // otherwise tab_bottom_un_selected.
            if(FrameWorkPreference.getAppFlag("NightMode")){
                iconText.setTextColor(getResources().getColor(R.color.tab_bottom_selected));
            }else {
                iconText.setTextColor(getResources().getColor(R.color.tab_bottom_un_selected));
            }

        }
    }

    //点击改变颜色操作在这里
    public void changeColor(int currentTabPosition) {
        // Resetting first clears the previous highlight. For position 2, every tab is repainted as
        // unselected, then child 2 gets its selected icon and mClickedColor.
        resetColor();
        final RelativeLayout item = (RelativeLayout) mBottomBar.getChildAt(currentTabPosition);
        IconTextView itemIcon = (IconTextView) item.getChildAt(0);
        itemIcon.setBackgroundResource(TAB_BEANS.get(currentTabPosition).getIconSelected());
        AppCompatTextView itemTitle = (AppCompatTextView) item.getChildAt(1);
        itemTitle.setTextColor(mClickedColor);
    }

    /*
        检查新版本处理代码
     */
    public void checkNewVersion() {
        // Posts to the version endpoint and handles only the success callback. The dialog can
        // appear only after the response arrives.
        RestClient
                .builder()
                .url("/portal/resources/v1/appVersion.jsp")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Malformed JSON is caught below and only printed, so no dialog
                            // appears.
                            JSONObject object = new JSONObject(response);
                            FrameWorkLogger.d(TAG," -------->check new version " + response);
                            String resultCode = object.optString("resultCode");
                            // Anything other than the exact string "0000" in resultCode ends the
                            // check silently.
                            if("0000".equals(resultCode)){
                                String versionCode = object.optJSONObject("updateInfo").optString("versionCode");
                                String state = object.optJSONObject("updateInfo").optString("updateType");
                                // The server's versionCode is parsed as a decimal int and compared
                                // with a fixed 10. For example, "11" shows the dialog and "10"
                                // does not.
                                int netVersionCode = Integer.parseInt(versionCode);
                                // net version code bigger, need upgrade
                                if(netVersionCode>10){
                                    // The server address replaces updateURL only when non-empty,
                                    // otherwise the default stays.
                                    String urlStr = object.optJSONObject("updateInfo").optString("address");
                                    if(!TextUtils.isEmpty(urlStr))
                                        updateURL = urlStr;

                                    String newVersionStr = object.optJSONObject("updateInfo").optString("versionName");
                                    String newUpdateContent = object.optJSONObject("updateInfo").optString("updateDesc");
                                    // The dialog receives the update type, the new version name
                                    // and description, a fixed current-version string and the URL.
                                    // The listener below handles its two buttons.
                                    updateDialog = new UpdateDialog( mActivity, state,
                                            newVersionStr,
                                            newUpdateContent,
                                            "1.0.4",
                                            updateURL,
                                            new OnPromptListener() {

                                                @Override
                                                public void onSure(Object obj) {
                                                    // The dialog's argument is treated as a URL string.
                                                    // If it is empty or null, the current updateURL is
                                                    // used.
                                                    String urlStr = (String) obj;
                                                    if(!TextUtils.isEmpty(urlStr))
                                                        updateURL = urlStr;
                                                    try {
                                                        // First tries an explicit stock browser activity. If
                                                        // startActivity throws, for example because that
                                                        // activity is absent, the catch falls back to
                                                        // openBrowser's chooser.
                                                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(updateURL));
                                                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                                        mActivity.startActivity(intent);
                                                    } catch (Exception e) {
                                                        openBrowser( mActivity, updateURL);
                                                    }
                                                    // Dismisses only a dialog that is still showing.
                                                    if (updateDialog.isShowing()) {
                                                        updateDialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    if (updateDialog.isShowing()) {
                                                        updateDialog.dismiss();
                                                    }
                                                }
                                            });
                                    updateDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .build()
                .post();
    }

    @Override
    public void onClick(View v) {
        // Pauses any playing video before switching tabs.
        WDTVideoUtils.pauseVideoPlayer(getActivity());
        // The position stored by onBindView.
        final int tag = (int) v.getTag();

        changeColor(tag);

        //显示和隐藏fragment
        ISupportFragment showFragment = ITEM_DELEGATES.get(tag);
        // The outgoing fragment is read before mCurrentDelegate is updated. Clicking the current
        // tab passes the same fragment as both arguments.
        ISupportFragment hideFragment = ITEM_DELEGATES.get(mCurrentDelegate);
        getSupportDelegate().showHideFragment(showFragment, hideFragment);

        mCurrentDelegate = tag;
    }

    private  void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // A null result means no app handles viewing this URL. A toast is shown then, instead of
        // starting an activity that would fail.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            final String title = "请选择浏览器";
            // A chooser lets the user pick among several browsers.
            context.startActivity(Intent.createChooser(intent, title));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
