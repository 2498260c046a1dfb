/*
 * Builds a five-tab bottom navigation screen and, when its view is bound, may send the user to the
 * login screen. onBindView lets the base class bind first, then opens LoginActivity if the hosting
 * activity's intent came from "system_message" while no account is logged in. It then checks a
 * stored flag that asks for a login jump. setItems supplies the tabs in insertion order,
 * setIndexDelegate picks the first one, and setClickedColor gives the highlight color for the
 * selected tab.
 */
package com.calnolor.framework.core.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.index.IndexDelegate;
import com.calnolor.framework.core.business.main.life.LifeDelegate;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MineDelegate;
import com.calnolor.framework.core.business.main.referral.ReferralDelegate;
import com.calnolor.framework.core.business.main.videos.VideosDelegate;
import com.calnolor.framework.core.delegates.bottom.BaseBottomDelegate;
import com.calnolor.framework.core.delegates.bottom.BottomItemDelegate;
import com.calnolor.framework.core.delegates.bottom.BottomTabBean;
import com.calnolor.framework.core.delegates.bottom.ItemBuilder;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.LinkedHashMap;

public class BusinessBottomDelegate extends BaseBottomDelegate {

    private static final String TAG = "BusinessBottomDelegate";

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        super.onBindView(savedInstanceState, rootView);

        // isFrom stays null when the fragment has no activity or the intent has no "isFrom" extra,
        // and then the first login check is skipped.
        String isFrom = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            isFrom=activity.getIntent().getStringExtra("isFrom");
        }

        // Only an intent from a system message, with the user logged out, forces the login screen
        // here; the stored-flag check below still runs either way.
        if (isFrom!=null&&"system_message".equals(isFrom)
                &&!AccountManager.getLoginStatus()){
            startActivity(new Intent(getContext(), LoginActivity.class));
        }

        checkLoginIsSuccess();

    }

    /**
     * Reads the persisted isLoginFaildJump flag and, when it is set, opens LoginActivity and
     * clears the flag, so one setting causes one jump.
     */
    private void checkLoginIsSuccess() {
        boolean isLoginFaildJump = FrameWorkPreference.getAppFlag("isLoginFaildJump");
        if (isLoginFaildJump){
            startActivity(new Intent(getContext(), LoginActivity.class));
            FrameWorkPreference.setAppFlag("isLoginFaildJump", false);
        }
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Hides the soft keyboard every time this screen becomes visible to the user.
        getSupportDelegate().hideSoftInput();
    }

    @Override
    public LinkedHashMap<BottomTabBean, BottomItemDelegate> setItems(ItemBuilder builder) {
        // LinkedHashMap keeps insertion order, which fixes the tab order as home, video, life,
        // referral, mine; index 0 from setIndexDelegate is the home entry.
        final LinkedHashMap<BottomTabBean, BottomItemDelegate> items = new LinkedHashMap<>();
        items.put(new BottomTabBean(R.mipmap.tab_un_selected_home, R.mipmap.tab_selected_home, "首页"), new IndexDelegate());
        items.put(new BottomTabBean(R.mipmap.tab_un_selected_video, R.mipmap.tab_selected_video, "视频"), new VideosDelegate());
        items.put(new BottomTabBean(R.mipmap.tab_un_selected_life, R.mipmap.tab_selected_life, "生活"), new LifeDelegate());
        items.put(new BottomTabBean(R.mipmap.tab_un_selected_referral, R.mipmap.tab_selected_referral, "推荐"), new ReferralDelegate());
        items.put(new BottomTabBean(R.mipmap.tab_un_selected_mine, R.mipmap.tab_selected_mine, "我的"), new MineDelegate());
        return builder.addItems(items).build();
    }

    @Override
    public int setIndexDelegate() {
        return 0;
    }

    @Override
    public int setClickedColor() {
        // Resolves the red selected-tab color resource to an ARGB int for the clicked tab.
        return getResources().getColor(R.color.tab_selected_color_red);
    }

    @Override
    public void post(Runnable runnable) {

    }

}
