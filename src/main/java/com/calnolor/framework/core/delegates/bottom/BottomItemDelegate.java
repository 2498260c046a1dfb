/*
 * Handles back presses for tab fragments so that, when the video player does not take the press,
 * the first press shows a toast and a second press within 2000 ms exits the app. The method always
 * returns true, so the press never falls through to default back handling.
 */
package com.calnolor.framework.core.delegates.bottom;

import android.widget.Toast;

import com.calnolor.framework.core.R;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.player.util.WDTVideoUtils;
import com.wuxiaolong.androidutils.library.ActivityManagerUtil;

/**
 * 底部导航条每个fragment基类 ,主要是双击效果使用
 */
public abstract class BottomItemDelegate extends FrameWorkDelegate {

    private static final long WAIT_TIME = 2000L;
    /**
     * Time of the last first press. Starting at 0 means the first press is always far more than
     * 2000 ms after it.
     */
    private long TOUCH_TIME = 0;

    @Override
    public boolean onBackPressedSupport() {
        // When WDTVideoUtils.backPress returns true, the exit logic is skipped.
        if( !WDTVideoUtils.backPress(getActivity()) ){
            if( System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME ){
                //退出应用之前清除保存的手机网络状态提示状态
                WDTVideoUtils.saveMobileShowDialogStatus(mActivity,false);
                ActivityManagerUtil.getInstance().appExit();
            } else {
                // Recording the time opens the 2000 ms window. For example, presses at 5000 and
                // 6500 exit, while 5000 and 7100 only show the toast again.
                TOUCH_TIME = System.currentTimeMillis();
                Toast.makeText( mActivity, "双击退出"+ FrameWorkCore.getApplicationContext().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return true;
    }
}
