/*
 * Screen for sending a private message to the user named by the "toUserId" intent extra. It sets
 * up a titled bar without the search icon, a back button that closes the screen, and a commit
 * button that triggers sending. Sending trims the typed text, refuses an empty message with an
 * inline error, and otherwise posts the recipient and text to /portal/message/send. Only a reply
 * whose result code is 9009 closes the screen; other replies, failures and errors show a toast and
 * leave the text in place for another try.
 */
package com.calnolor.framework.core.business.main.mine.personal;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.bean.BaseBean;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

/**
 * 发送私信
 */

public class SendMessageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlBack;
    private AppCompatTextView txtTitle;
    private AppCompatImageView imgSearch;
    private MaterialEditText metContent;
    private RoundTextView rvCommit;
    /**
     * Read once from the intent in initView; if the extra is absent this stays null and is sent as
     * is.
     */
    private String toUserId;
    private static final String TAG = "SendMessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_send);
        initView();
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.arrow_back);
        txtTitle = (AppCompatTextView) findViewById(R.id.tv_title);
        imgSearch = (AppCompatImageView) findViewById(R.id.search_icon);
        metContent = (MaterialEditText) findViewById(R.id.met_content);
        rvCommit = (RoundTextView) findViewById(R.id.rv_commit);
        txtTitle.setText("私信");
        imgSearch.setVisibility(View.GONE);
        // Both clickable views route to this activity's onClick, which tells them apart by view
        // id.
        rlBack.setOnClickListener(this);
        rvCommit.setOnClickListener(this);
        toUserId = getIntent().getStringExtra("toUserId");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rv_commit) {
            sendMessage();
        } else if (id == R.id.arrow_back) {
            finish();
        }
    }

    private void sendMessage() {
        // Trimming means input made only of spaces counts as empty, so "   " shows the error and
        // makes no request.
        if (metContent.getText().toString().trim().equals("")) {
            metContent.setError("请输入内容!");
        } else {
            // Clears an error left by an earlier empty attempt before the request goes out.
            metContent.setError(null);
            RestClient.builder()
                    .url("/portal/message/send")
                    .params("toUserId", toUserId)
                    .params("message", metContent.getText().toString().trim())
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            BaseBean bean = FrameWorkCore.getJsonObject(response, BaseBean.class);
                            // Either way the server's message is shown, but only code 9009 also
                            // closes the screen; any other code keeps the typed text for a retry.
                            if (bean.getRes() == 9009) {
                                ToastUtils.showShort(bean.getResMsg());
                                finish();
                            } else {
                                ToastUtils.showShort(bean.getResMsg());
                            }
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // The failure callback shows a "data failed to load" message, while
                            // the error callback below, which receives a code and message, shows a
                            // fixed "request failed, response timed out" text and ignores both.
                            ToastUtils.showShort("数据加载失败");
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            ToastUtils.showShort("请求失败，响应超时");
                        }
                    })
                    .build()
                    .post();
        }
    }
}
