/*
 * Builds the sign-in screen, posts a sign request when the view is bound, and shows the outcome.
 * onBindView runs setup in a fixed order that ends with loadData, whose RestClient callbacks route
 * into onSignInSuccess or onSignInFailed. Both outcomes set the score, label and tip texts, store
 * the sign state in AccountManager and post Event 4097 on RxBus. They also fill the content view
 * with the fixed list of points rules.
 */
package com.calnolor.framework.core.business.sign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.player.util.FrameWorkLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
public class SignInDelegate extends FrameWorkDelegate implements View.OnClickListener {

    private static final String TAG = "SignInDelegate";
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txSignNum;
    private AppCompatTextView txtSinContent;
    private AppCompatTextView txtSignTip;
    private AppCompatTextView txtDate;
    private AppCompatTextView txtContent;
    /**
     * Filled once in initData; setSignRulesContent joins it for display.
     */
    private List<String> rulesList;


    public SignInDelegate() {
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_sign_in;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

        initView();
    }

    private void initView() {
        // initData runs first so rulesList exists before any response reads it, and initFindView
        // must precede the steps that touch views; loadData comes last because its callbacks write
        // to those views.
        initData();
        initFindView();
        initStatus();
        initListener();
        setTitle();
        loadData();
    }

    private void initData() {
        rulesList = new ArrayList<>();
        rulesList.add("1.用户初始注册即赠送200。");
        rulesList.add("2.完善注册资料可获得更多的积分，第一次上传头像+2，第一次修改昵称+2,第一次绑定手机+20。");
        rulesList.add("3.参与辽电头条APP活动，系统赠送积分:活动一:电网号或个人发表文章可以获得相应积分奖励:发文章+5,文章被赞+2，文章被收藏+2，文章被分享+10，被评论+2，文章被发布到辽电头条轮播页+20。发直播+20,发布秒拍并被审核通过+10，.上传视频+10。 在问答社区发布问题+10，回答问题+10。活动二:对他人发表文章的相应动作行为也可以获得积分奖励:阅读浏览一篇文章+5;分享文章+8，评论文章+5,评论被赞+2,第一个评论的人+1,");
        rulesList.add("4.用户登录辽电头条APP系统，第一天登录+1,第二天登录+2,第三天登录+3，第四天登录+4,第五天登录+5;之后连续登录每天都只+5。若登录时间中断，则重新开始计分(从1积分开始 累加)。");
        rulesList.add("5.根据用户创作内容的在辽电头条后台系统的点击量，系统分别赠与一定数量的积分。阅读量3000-5000 (含) +50，阅读量5001-10000 (含) +100,阅读量10001-50000 (含) + 200，阅读量50001-100000 (含) +400， 阅读量100000 (含)以.上+800。");
    }

    @SuppressLint("WrongViewCast")
    private void initFindView() {
        viewStatus = mRootView.findViewById(R.id.view_status);
        layBack = (LinearLayout) mRootView.findViewById(R.id.lay_back);
        txtTitle = (AppCompatTextView) mRootView.findViewById(R.id.txt_title);
        txSignNum = (AppCompatTextView) mRootView.findViewById(R.id.txt_sign_num);
        txtSinContent = (AppCompatTextView) mRootView.findViewById(R.id.txt_sin_content);
        txtSignTip = (AppCompatTextView) mRootView.findViewById(R.id.txt_sign_tip);
        txtDate = (AppCompatTextView) mRootView.findViewById(R.id.txt_date);
        txtContent = (AppCompatTextView) mRootView.findViewById(R.id.txt_content);
    }

    private void initStatus() {
        ViewGroup.LayoutParams layoutParams = viewStatus.getLayoutParams();
        // Sizes the view_status placeholder to the status bar height reported by Utils.
        layoutParams.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(layoutParams);
    }

    private void initListener() {
        layBack.setOnClickListener(this);
    }

    private void setTitle() {
        txtTitle.setText(mActivity.getResources().getString(R.string.sign_in));
        // Shows today's date in the TimeUtils month format, computed once at bind time.
        txtDate.setText(TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_MONTH_CHINESE));
    }

    @Override
    public void post(Runnable runnable) {
    }

    private void loadData() {
        // The map holds a single entry and is passed to Md5Util, whose output forms the query
        // string after "?".
        Map<String, String> map = new HashMap<>(16);
        // The one-argument URLEncoder.encode uses the platform default charset; "1" is unchanged
        // by encoding.
        map.put("type", URLEncoder.encode("1"));

        RestClient.builder()
                .url("/portal/account/sign?" + Md5Util.getRequestSignUrl(map))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        onSignInSuccess(response);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Server errors pass their message here, while network failures below pass
                        // an empty string.
                        onSignInFailed(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        onSignInFailed("");
                    }
                })
                .build()
                .post();
    }

    /**
     * Clears the score, shows a fixed failure tip and rebuilds the rules text.
     */
    private void onSignInFailed(String msg) {
        txSignNum.setText("");
        txtSinContent.setText("我的金币");
        txtSignTip.setText("签到失败");
        setSignRulesContent();
        // The sign state is cleared and event 4097 is posted, so listeners redraw.
        AccountManager.setSignState(false);
        RxBus.getDefault().post(new Event(4097));
    }


    private void onSignInSuccess(String response) {
        FrameWorkLogger.json(TAG, response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String res = jsonObject.optString("res");
            String resMsg = jsonObject.optString("resMsg");
            JSONObject obj = jsonObject.optJSONObject("obj");
            // Only res "1214" counts as signed in; any other value, including a missing res read
            // as "" by optString, goes to the failure path with resMsg.
            if ("1214".equals(res)) {
                // optString gives "" when score is absent, and a missing obj also shows an empty
                // score.
                txSignNum.setText(obj != null ? obj.optString("score") : "");
                txtSinContent.setText("我的金币");
                txtSignTip.setText("签到成功");
                AccountManager.setSignState(true);
                RxBus.getDefault().post(new Event(4097));
            } else {
                onSignInFailed(resMsg);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON shows the same failure state.
            onSignInFailed(mActivity.getResources().getString(R.string.json_error));
            e.printStackTrace();
        }
        // Runs after every branch, so the rules text is set even when the failure path has already
        // set it.
        setSignRulesContent();
    }


    private void setSignRulesContent() {
        StringBuilder builder = new StringBuilder();
        for (String item : rulesList) {
            // Every rule, the last included, is followed by a newline: rules "a" and "b" give
            // "a\nb\n".
            builder.append(item).append("\n");
        }
        txtContent.setText(builder.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lay_back) {
            // Back closes this screen through the support delegate's pop.
            getSupportDelegate().pop();
        }
    }
}
