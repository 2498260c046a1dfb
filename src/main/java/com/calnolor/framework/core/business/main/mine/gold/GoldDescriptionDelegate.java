/*
 * Shows a static screen of rules for earning points. On bind it builds five hard-coded rule
 * strings, looks up the views, and sizes a status-bar placeholder. It then wires the back row and
 * joins the rules into one text block under a title. Tapping the back row pops this delegate off
 * the support delegate stack.
 */
package com.calnolor.framework.core.business.main.mine.gold;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;

import java.util.ArrayList;
import java.util.List;

public class GoldDescriptionDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private static final String TAG = "GoldDescriptionDelegate";
    /**
     * Filled by initData and read only by setTitle, so initData must run first or setTitle would
     * iterate a null list.
     */
    private List<String> rulesList;
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtContent;

    @Override
    public Object setLayout() {
        return R.layout.fragment_description_gold_get;
    }

    @Override
    public void post(Runnable runnable) {

    }

    @Override
    public void onBindView(@Nullable Bundle saveInstanceState, @NonNull View rootView) {
        initView();
    }

    /**
     * Order matters: views must be found before initStatus, initListener and setTitle touch them,
     * and rulesList must exist before setTitle joins it.
     */
    private void initView() {
        initData();
        initFindView();
        initStatus();
        initListener();
        setTitle();
    }

    /**
     * Each entry carries its own number prefix, so the shown numbering is just the insertion order
     * here; setTitle adds no numbering of its own.
     */
    private void initData() {
        rulesList = new ArrayList<>();
        rulesList.add("1."+"用户初始注册即赠送200。");
        rulesList.add("2."+"完善注册资料可获得更多的积分，" +"第一次上传头像+2，" + "第一次修改昵称+2,"+"第一次绑定手机+20。");
        rulesList.add("3."+"参与辽电头条APP活动，系统赠送积分:"+"活动一:"+"电网号或个人发表文章可以获得相应积分奖励:"+"发文章+5,"+"文章被赞+2，"+"文章被收藏+2，"+"文章被分享+10，"+"被评论+2，"+"文章被发布到辽电头条轮播页+20。"+"发直播+20,"+"发布秒拍并被审核通过+10，"+".上传视频+10。 在问答社区发布问题+10，回答问题+10。"+
                "活动二:"+"对他人发表文章的相应动作行为也可以获得积分奖励:"+"阅读浏览一篇文章+5;"+"分享文章+8，"+"评论文章+5,"+"评论被赞+2,"+"第一个评论的人+1,");
        rulesList.add("4."+"用户登录辽电头条APP系统，第一天登录+1,"+"第二天登录+2,"+"第三天登录+3，"+"第四天登录+4,"+"第五天登录+5;"+"之后连续登录每天都只+5。" +"若登录时间中断，则重新开始计分(从1积分开始 累加)。");
        rulesList.add("5."+"根据用户创作内容的在辽电头条后台系统的点击量，系统分别赠与一定数量的积分。阅读量3000-5000 (含) +50，"+"阅读量5001-10000 (含) +100,"+"阅读量10001-50000 (含) + 200，"+"阅读量50001-100000 (含) +400， 阅读量100000 (含)以.上+800。");
    }

    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = (LinearLayout) mRootView.findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) mRootView.findViewById(R.id.txt_title);
        txtContent = (AppCompatTextView) mRootView.findViewById(R.id.txt_gold_instructions_content);
    }

    /**
     * Sets the placeholder view's height to the status bar height, so the content laid out after
     * it starts below the status bar.
     */
    private void initStatus() {
        ViewGroup.LayoutParams params = viewStatus.getLayoutParams();
        params.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(params);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
    }

    private void setTitle() {
        txtTitle.setText(mActivity.getResources().getString(R.string.get_gold_title));
        StringBuilder sb = new StringBuilder();
        // Each rule is followed by a newline, so the five rules give five lines plus one trailing
        // line break.
        for (int i = 0; i < rulesList.size(); i++) {
            sb.append(rulesList.get(i));
            sb.append("\n");
        }
        txtContent.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        // Only the back row is registered with this listener in initListener, so other ids are
        // ignored.
        if (v.getId() == R.id.lay_back) {
            getSupportDelegate().pop();
        }
    }
}
