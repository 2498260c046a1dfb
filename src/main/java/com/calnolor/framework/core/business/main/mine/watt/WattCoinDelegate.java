/*
 * Shows a points page whose title is set in code and whose count label displays wattNum, a value
 * delivered through putNewBundle under the key "watt_Number".
 */
package com.calnolor.framework.core.business.main.mine.watt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.UiUtils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;

/**
 * 个人中心-我的-瓦特币
 */

public class WattCoinDelegate extends FrameWorkDelegate {
    private AppCompatTextView watt_number=null;
    private int wattNum=0;
    @Override
    public Object setLayout() {
        return R.layout.delegate_watt_coin;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        UiUtils.setTitlt($(R.id.tv_title),"积分");

        // The label shows wattNum as it is at binding time; a later putNewBundle only updates the
        // field, not this text.
        watt_number= (AppCompatTextView) $(R.id.watt_number);
        watt_number.setText(wattNum+"积分");
    }

    @Override
    public void post(Runnable runnable) {
    }

    @Override
    public void putNewBundle(Bundle newBundle) {
        super.putNewBundle(newBundle);
        // Bundle.getInt returns 0 when the key is absent, so a missing count shows as zero points.
        wattNum=newBundle.getInt("watt_Number");
    }
}
