/*
 * Shows the full text of one message, reading the title and content from the Intent extras "title"
 * and "content"; the back arrow closes the screen.
 */
package com.calnolor.framework.core.business.main.mine.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.util.UiUtils;

/**
 * 消息详情：显示系统消息或私信的全文。
 * Extras: "title" (the screen title) and "content" (the message text).
 */
public class PrivateMessgeDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_message_detail);
        String title = getIntent().getStringExtra("title");
        // A missing title falls back to message_detail_title. setTitlt casts its view, so tv_title
        // must be a TextView.
        UiUtils.setTitlt(findView(R.id.tv_title), title != null ? title : getString(R.string.message_detail_title));
        TextView txtContent = findView(R.id.txt_message_content);
        txtContent.setText(getIntent().getStringExtra("content"));
        findView(R.id.arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
