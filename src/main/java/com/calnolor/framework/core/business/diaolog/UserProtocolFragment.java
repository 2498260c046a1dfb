/*
 * Shows a consent dialog with a title, a message, cancel and confirm buttons, and two tappable
 * phrases inside the message. newInstance packs the four strings into the fragment arguments, and
 * onCreate reads them back. onCreateView then inflates the layout and keeps the text views,
 * onViewCreated fills them and marks the phrases, and onStart styles the window. Every button and
 * phrase tap is forwarded to the OpenPushNewsCallBack given through setOpenPushNewsCallBack. With
 * no callback set, the taps do nothing and the dialog stays open.
 */
package com.calnolor.framework.core.business.diaolog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.SafeDialogFragment;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.widget.SpannableStringClickable;

public class UserProtocolFragment extends SafeDialogFragment implements View.OnClickListener {
    private String mMessageContent = "";
    private String mCancel = "";
    private String mCertain = "";
    private String mHeaderTitle = "";
    private OpenPushNewsCallBack mOpenPushNewsCallBack;
    TextView mTvPushAdviseCancel;
    TextView mTvPushAdviseCertain;
    TextView mTvPushAdviseContent;
    TextView mTvPushAdviseTitle;

    /**
     * The strings travel in the arguments bundle rather than in fields, so they are still there
     * when the system re-creates the fragment and onCreate reads them again.
     */
    public static UserProtocolFragment newInstance(String content, String cancel, String certain, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("key_message_dialog_content", content);
        bundle.putString("key_message_dialog_title", title);
        bundle.putString("key_message_dialog_certain", certain);
        bundle.putString("key_message_dialog_cancel", cancel);
        UserProtocolFragment messageDialogFragment = new UserProtocolFragment();
        messageDialogFragment.setArguments(bundle);
        return messageDialogFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, so the window has no title bar and the
        // layout's own title view is the only heading.
        setStyle(1, R.style.PaperNormDialog);
        Bundle arguments = getArguments();
        // The content must not be null and must contain both bracketed phrases, because
        // setDataToView calls indexOf on it and marks the matches.
        this.mMessageContent = arguments.getString("key_message_dialog_content");
        this.mCancel = arguments.getString("key_message_dialog_cancel");
        this.mCertain = arguments.getString("key_message_dialog_certain");
        this.mHeaderTitle = arguments.getString("key_message_dialog_title");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This runs after onCreateView has assigned the four TextView fields, which setDataToView
        // writes to; calling it earlier would find them null.
        setDataToView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_user_protocol, viewGroup);
        this.mTvPushAdviseContent = (TextView) inflate.findViewById(R.id.tv_push_advise_content);
        this.mTvPushAdviseCancel = (TextView) inflate.findViewById(R.id.tv_push_advise_cancel);
        this.mTvPushAdviseCertain = (TextView) inflate.findViewById(R.id.tv_push_advise_certain);
        this.mTvPushAdviseTitle = (TextView) inflate.findViewById(R.id.tv_push_advise_title);
        // Both buttons share this fragment as listener, and onClick tells them apart by view id.
        this.mTvPushAdviseCancel.setOnClickListener(this);
        this.mTvPushAdviseCertain.setOnClickListener(this);
        return inflate;
    }

    private void setDataToView() {
        // 标出《隐私政策》和《用户使用协议》两段可点击文字的范围
        int privacyStart = this.mMessageContent.indexOf("《隐");
        int noticeStart = this.mMessageContent.indexOf("《用");
        // The +2 moves the end past the two-character closing marker, because span ends are
        // exclusive.
        int privacyEnd = this.mMessageContent.indexOf("策》") + 2;
        int noticeEnd = this.mMessageContent.indexOf("议》") + 2;
        SpannableString spannableString = getSpannableString(getContext(), privacyStart, privacyEnd, noticeStart, noticeEnd, this.mMessageContent);
        this.mTvPushAdviseContent.setText(spannableString);
        // Without a link movement method the text view does not pass taps to the click spans, and
        // the two phrases would not respond.
        this.mTvPushAdviseContent.setMovementMethod(LinkMovementMethod.getInstance());
        this.mTvPushAdviseTitle.setText(this.mHeaderTitle);
        this.mTvPushAdviseCancel.setText(this.mCancel);
        this.mTvPushAdviseCertain.setText(this.mCertain);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Taps outside the dialog do not close it, so the user has to choose one of the two
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);
        if (window != null) {
            window.setWindowAnimations(getWindowAnimation());
            // A fully transparent background lets the layout's own shape show, instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The padding below then
            // narrows the dialog to the screen width minus 100dp.
            window.setLayout(-1, -2);
            window.getDecorView().setPadding(DisplayUtils.dpToPx(getActivity(), 50), 0, DisplayUtils.dpToPx(getActivity(), 50), 0);
        }
    }

    /**
     * Subclasses can override this to use a different window animation.
     */
    protected int getWindowAnimation() {
        return R.style.push_dialog_animation;
    }

    public void setOpenPushNewsCallBack(OpenPushNewsCallBack openPushNewsCallBack) {
        this.mOpenPushNewsCallBack = openPushNewsCallBack;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_push_advise_cancel) {
            // A tap is ignored unless the dialog is showing and a callback exists. The dialog is
            // dismissed only after the callback has run.
            if (getDialog().isShowing() && this.mOpenPushNewsCallBack != null) {
                this.mOpenPushNewsCallBack.closePushNews();
                dismiss();
            }
        } else if (id == R.id.tv_push_advise_certain && getDialog().isShowing() && this.mOpenPushNewsCallBack != null) {
            // The message text is passed back to the callback on confirm.
            this.mOpenPushNewsCallBack.openPushNews(this.mMessageContent);
            dismiss();
        }
    }

    /**
     * The first two methods answer the buttons, and the last two answer the two tappable phrases.
     */
    public interface OpenPushNewsCallBack {
        void closePushNews();

        void openPushNews(String content);

        void privacyPolicy();

        void userNotice();
    }

    /**
     * Each range gets a click span and a blue color span. The callback field is read at tap time,
     * so a callback set after the spans were built is still used. The flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not marked.
     */
    public SpannableString getSpannableString(Context context, int privacyStart, int privacyEnd, int noticeStart, int noticeEnd, String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new SpannableStringClickable(context, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (UserProtocolFragment.this.mOpenPushNewsCallBack != null) {
                    UserProtocolFragment.this.mOpenPushNewsCallBack.privacyPolicy();
                }
            }
        }), privacyStart, privacyEnd, 33);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), privacyStart, privacyEnd, 33);
        spannableString.setSpan(new SpannableStringClickable(context, new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (UserProtocolFragment.this.mOpenPushNewsCallBack != null) {
                    UserProtocolFragment.this.mOpenPushNewsCallBack.userNotice();
                }
            }
        }), noticeStart, noticeEnd, 33);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), noticeStart, noticeEnd, 33);
        return spannableString;
    }
}
