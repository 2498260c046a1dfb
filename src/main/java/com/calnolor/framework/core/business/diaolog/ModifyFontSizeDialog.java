/*
 * Bottom-sheet style picker with five body font sizes. On open, it labels each radio button in the
 * size it stands for and checks the stored grade, or grade 2 if none is saved. Each change maps
 * the checked id back to its grade, saves it under the shared key, and reports it through onSure.
 * The finish text only calls onCancel, so the caller decides when to dismiss.
 */
package com.calnolor.framework.core.business.diaolog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.FontSizeHelper;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.util.SharePreferencesUtils;

/**
 * Description: 正文字体大小选择窗口。选中一档即存为 "fontSizeGrade" 并回调 onSure(档位)，
 * 窗口保持打开；"完成" 回调 onCancel，由调用方关闭。
 */

public class ModifyFontSizeDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "ModifyFontSizeDialog";
    /**
     * The stored grade key, shared with NewsDetailActivity.
     */
    private static final String KEY_FONT_SIZE_GRADE = "fontSizeGrade";
    /**
     * Array index equals grade: GRADE_IDS[g] is the button for grade g. Reordering these ids would
     * change which grade each button saves.
     */
    private static final int[] GRADE_IDS = {R.id.rb_font_size_0, R.id.rb_font_size_1, R.id.rb_font_size_2,
            R.id.rb_font_size_3, R.id.rb_font_size_4};
    private Context mContext;
    private OnBtnClickListener mOnBtnClickListener;

    public ModifyFontSizeDialog(@NonNull Context context, OnBtnClickListener onBtnClickListener) {
        // Uses the MyDialog style. Width and position are then set in code for a bottom panel.
        super(context, R.style.MyDialog);
        this.mContext = context;
        this.mOnBtnClickListener = onBtnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modify_font_size);
        initDialogStyle();
        initView();
    }

    private void initDialogStyle() {
        Window win = getWindow();
        // Anchored to the bottom of the screen, full width and only as tall as its content.
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        RadioGroup rgFontSize = (RadioGroup) findViewById(R.id.rg_font_size);
        TextView txtFinish = (TextView) findViewById(R.id.txt_font_size_finish);
        // Each choice shows its label in its own size, so the user sees what it gives.
        for (int grade = 0; grade < GRADE_IDS.length; grade++) {
            // The grade loop depends on GRADE_IDS.length matching the buttons in the layout; a
            // missing id makes findViewById return null.
            RadioButton button = (RadioButton) findViewById(GRADE_IDS[grade]);
            button.setText(FontSizeHelper.getFontSizeStr(grade));
            // Sizes are in scale-independent pixels, so the user's system font scale also applies
            // to these labels.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeHelper.getFontSizeByGrade(grade));
        }
        // Defaults to grade 2, the middle of 0 to 4, when nothing has been saved yet.
        int current = SharePreferencesUtils.getInt(mContext, KEY_FONT_SIZE_GRADE, 2);
        // A stored value outside 0 to 4, such as 7, leaves no button checked instead of indexing
        // past the array.
        if (current >= 0 && current < GRADE_IDS.length) {
            rgFontSize.check(GRADE_IDS[current]);
        }
        // Set after the initial check, so opening the dialog reports nothing.
        rgFontSize.setOnCheckedChangeListener(this);
        txtFinish.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button id back to its grade; for example, rb_font_size_3 gives grade 3.
        // An id outside GRADE_IDS, such as the -1 the group reports when it is cleared, matches
        // nothing, so nothing is saved or reported.
        for (int grade = 0; grade < GRADE_IDS.length; grade++) {
            if (GRADE_IDS[grade] == checkedId) {
                // Saved before the callback, so a listener that reads the preference inside onSure
                // already sees the new grade.
                SharePreferencesUtils.putInt(mContext, KEY_FONT_SIZE_GRADE, grade);
                mOnBtnClickListener.onSure(grade);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_font_size_finish) {
            // The dialog does not dismiss itself here. The listener's onCancel must do so.
            mOnBtnClickListener.onCancel();
        }
    }

}
