/*
 * Bottom-anchored dialog that splits the gift list into four-column grid pages, keeps one gift
 * selected across all pages, and posts the chosen gift for the given content id. onCreate sets the
 * layout, then styles the window, then builds the views. The shared grid click listener writes the
 * selected field, and the send button reads it. The stored point balance is shown once and is
 * reused for a local affordability check before any request goes out. The dialog closes only when
 * the reply's res field matches the success code.
 */
package com.calnolor.framework.core.business.diaolog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.LiveGridViewAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.adapter.LiveRewardViewPageAdapter;
import com.calnolor.framework.core.business.main.activitys.detail.bean.LiveRewardListBean;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 直播打赏窗口。礼物按每页 8 个分页显示，选中一个后点"打赏"，
 * 以 POST /portal/aodianyun/reward 提交（contId、giftName、wattCoin、num、image），
 * 成功码 "9009"。积分取自 LiveDetailActivity 存下的 "pointSum"。
 */

public class RewardDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "RewardDialog";
    /**
     * Number of gifts per pager page, which is two rows at four columns. For example, 17 gifts
     * give pages of 8, 8 and 1.
     */
    private static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;
    private Context mContext;
    private String contId;
    /**
     * May be null, in which case it is treated as empty and the pager gets no pages.
     */
    private List<LiveRewardListBean> rewardList;
    /**
     * Every grid built by initView, in page order. The click listener walks this list to clear the
     * check on all pages except the tapped one.
     */
    private final List<View> pages = new ArrayList<>();
    /**
     * Null until a gift is tapped, and sendReward refuses to post while it is null. Only the grid
     * click listener sets it.
     */
    private LiveRewardListBean selected;
    private TextView txtSelected;

    public RewardDialog(@NonNull Context context, String contId, List<LiveRewardListBean> rewardList) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        this.contId = contId;
        this.rewardList = rewardList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, whose findViewById calls depend on it.
        setContentView(R.layout.dialog_reward);
        initDialogStyle();
        initView();
    }

    private void initDialogStyle() {
        Window win = getWindow();
        // Bottom gravity together with full width and wrapped height makes the dialog a sheet
        // along the screen's lower edge.
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        ViewPager vpReward = (ViewPager) findViewById(R.id.vp_reward);
        txtSelected = (TextView) findViewById(R.id.txt_reward_selected);
        TextView txtPoints = (TextView) findViewById(R.id.txt_reward_points);
        findViewById(R.id.txt_reward_send).setOnClickListener(this);
        findViewById(R.id.txt_reward_close).setOnClickListener(this);

        // The balance is read once here and is not refreshed after a reward is sent.
        txtPoints.setText(mContext.getString(R.string.common_reward_my_points,
                Utils.checkValue(FrameWorkPreference.getCustomAppProfile("pointSum"))));

        int size = rewardList == null ? 0 : rewardList.size();
        // Builds one grid per started block of PAGE_SIZE. With 8 gifts only page 0 is built,
        // because 1*8 < 8 fails; with 9 gifts pages 0 and 1 are built. Each adapter receives the
        // whole list together with the page index and page size.
        for (int page = 0; page * PAGE_SIZE < size; page++) {
            GridView grid = new GridView(mContext);
            grid.setNumColumns(COLUMNS);
            // Single choice lets each grid mark its tapped item as checked, but only inside that
            // grid, which is why onGiftClick clears the other pages.
            grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            grid.setAdapter(new LiveGridViewAdapter(mContext, rewardList, page, PAGE_SIZE));
            grid.setOnItemClickListener(onGiftClick);
            pages.add(grid);
        }
        vpReward.setAdapter(new LiveRewardViewPageAdapter(pages));
    }

    private final AdapterView.OnItemClickListener onGiftClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One gift over all pages: the other pages drop their checked item.
            for (View page : pages) {
                // parent is the grid that was tapped. The identity test keeps its new check while
                // every other page is cleared and redrawn.
                if (page != parent) {
                    ((GridView) page).clearChoices();
                    ((GridView) page).invalidateViews();
                }
            }
            // position counts within the tapped page's grid, not within rewardList, so the item is
            // fetched through that grid's adapter.
            selected = (LiveRewardListBean) parent.getItemAtPosition(position);
            txtSelected.setText(mContext.getString(R.string.common_reward_selected,
                    selected.getProName(), selected.getWattCoin()));
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_reward_close) {
            dismiss();
        } else if (id == R.id.txt_reward_send) {
            sendReward();
        }
    }

    private void sendReward() {
        if (selected == null) {
            Toast.makeText(mContext, R.string.common_reward_none_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked here only when both numbers are known; otherwise the server decides.
        String points = FrameWorkPreference.getCustomAppProfile("pointSum");
        // Example: with 50 points and a gift costing 80, the toast shows and nothing is sent. At
        // 80 points the request goes out, since only a strictly smaller balance is rejected.
        if (Utils.isInteger(points) && Utils.isInteger(selected.getWattCoin())
                && Long.parseLong(points) < Long.parseLong(selected.getWattCoin())) {
            Toast.makeText(mContext, R.string.common_reward_not_enough, Toast.LENGTH_SHORT).show();
            return;
        }
        // num is fixed at "1", so each tap on send rewards a single gift.
        RestClient.builder()
                .url("/portal/aodianyun/reward")
                .params("contId", contId)
                .params("giftName", selected.getProName())
                .params("wattCoin", selected.getWattCoin())
                .params("num", "1")
                .params("image", Utils.checkValue(selected.getImgUrl()))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // A body that is not JSON falls to the catch block and shows the
                            // generic failure toast.
                            JSONObject obj = new JSONObject(response);
                            // The server's message is shown for every parsed reply, success or
                            // not; a missing resMsg becomes an empty string.
                            Toast.makeText(mContext, obj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                            // optString turns a numeric res into its text, so the code matches
                            // whether it arrives as a number or as a string.
                            if ("9009".equals(obj.optString("res"))) {
                                dismiss();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, R.string.common_reward_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error and failure both leave the dialog open with the selection kept, so
                        // the user can tap send again.
                        Toast.makeText(mContext, R.string.common_reward_failed, Toast.LENGTH_SHORT).show();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(mContext, R.string.common_reward_failed, Toast.LENGTH_SHORT).show();
                    }
                })
                .build()
                .post();
    }

}
