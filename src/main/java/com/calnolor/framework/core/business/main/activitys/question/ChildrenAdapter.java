/*
 * Binds the replies under one answer to rows showing avatar, name, relative time, text and like
 * count, with the owner tag and like area hidden. When a reply carries a parent entry with a user
 * name, its text is built as a SpannableString by Utils.getSpannableString and made clickable.
 * Per-row doClick listeners capture the position at bind time. The avatar opens the author's
 * profile, reply opens a SendAnswerDialog feeding commitReply, and the like area calls
 * commitAdmire. Both requests report their outcome through RxBus events and toasts rather than
 * changing the list held here.
 */
package com.calnolor.framework.core.business.main.activitys.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.BaseBean;
import com.calnolor.framework.core.business.bean.ChildrenItem;
import com.calnolor.framework.core.business.bean.ParentReplayBean;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.SendAnswerDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * The constructor keeps the caller's list by reference; AnswerItemAdapter fills that list after
 * setAdapter and then calls notifyDataSetChanged.
 */
public class ChildrenAdapter extends BaseRecyclerAdapter<ChildrenAdapter.ChildrenViewHolder> {

    private static final String TAG = "ChildrenAdapter";
    private Context mContext;
    private List<ChildrenItem> childrenList;
    /**
     * Holds the latest reply dialog; the onSure and onCancel callbacks dismiss whatever dialog
     * this field holds when they fire.
     */
    private SendAnswerDialog dialog;

    public ChildrenAdapter(Context context, List<ChildrenItem> childrenList) {
        mContext = context;
        this.childrenList = childrenList;

    }

    @Override
    public ChildrenViewHolder getViewHolder(View view) {
        // Holders made here pass false, so they skip the lookups and their view fields stay null.
        return new ChildrenViewHolder(view, false);
    }

    @Override
    public ChildrenViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Item rows inflate adapter_item_children and pass true so the view fields are looked up.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_children, parent, false);
        return new ChildrenViewHolder(view, true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ChildrenViewHolder holder, final int posit, boolean isItem) {
        // A null entry at posit leaves the recycled row showing its earlier content.
        ChildrenItem answer = childrenList.get(posit);
        if (answer != null) {
            //头像
            String imgUri = Utils.checkValue(answer.getUserUploadfile());
            GlideUtils.loadBitmap(mContext, holder.imgIcon, imgUri, R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
            //昵称
            holder.txtName.setText(Utils.checkValue(answer.getUserName()));
                // Both the owner tag and the like area are hidden for every reply, whatever the
                // item holds.
                holder.txtPerson.setVisibility(View.GONE);
                holder.layLike.setVisibility(View.GONE);
            //时间
            String time = TimeUtils.timeToLogic(answer.getCreateTime(), "yyyy-MM-dd HH:mm:ss");

            holder.txtTime.setText(time);
            //发送文字
            if (answer.getParent() != null){
                if (!Utils.collectionIsEmpty(answer.getParent())){
                    // Only the first parent entry is used, even if the list holds more.
                    ParentReplayBean replayBean = answer.getParent().get(0);
                    // When the parent has no user name, the reply text is shown without a span.
                    if (replayBean != null && !TextUtils.isEmpty(replayBean.getUserName())){
                        //获取Span
                        SpannableString mSpanText = Utils.getSpannableString(mContext, answer.getDesc(), replayBean);
                        //设置Textview
                        holder.txtContent.setText(mSpanText);
                        //为Textview添加点击事件的监听
                        holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }else {
                        holder.txtContent.setText(Utils.checkValue(answer.getDesc()));
                    }
                }else {
                    holder.txtContent.setText(Utils.checkValue(answer.getDesc()));
                }
            }else {
                holder.txtContent.setText(Utils.checkValue(answer.getDesc()));
            }
            //赞
            holder.txtNum.setText(Utils.checkValue(answer.getAdmireNum()+""));
            // New listeners are created on every bind so each captures the current position.
            holder.imgIcon.setOnClickListener(new doClick(childrenList,posit));
            holder.txtReply.setOnClickListener(new doClick(childrenList,posit));
            holder.layLike.setOnClickListener(new doClick(childrenList,posit));
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return childrenList == null ? 0 : childrenList.size();
    }

    private class doClick implements View.OnClickListener {
        /**
         * Each listener keeps its own reference to the list it was bound with, which is the same
         * list the adapter holds.
         */
        private List<ChildrenItem> childrenList;
        private int position;

        public doClick(List<ChildrenItem> childrenItem,int position){
            this.childrenList = childrenItem;
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // A captured position at or past the current list size, e.g. 2 in a list of 2, makes
            // the tap do nothing.
            if (position >= ListUtils.getSize(childrenList)){
                return;
            }
            if (id == R.id.txt_reply){
                dialog = new SendAnswerDialog(mContext, new OnBtnClickListener() {
                    @Override
                    public void onSure(Object content) {
                        dialog.dismiss();
                        // The dialog returns its text as an Object, cast to String before it is
                        // posted.
                        String desc = (String) content;
                        commitReply(childrenList.get(position),desc);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else if (id == R.id.lay_like){
                commitAdmire(childrenList.get(position));
            }else if (id == R.id.img_icon){
                Intent activity = new Intent(mContext, MyHomeActivity.class);
                // Same extras as the answer rows: toType "2" and this reply author's user id.
                activity.putExtra("toType","2");
                activity.putExtra("toUserId",childrenList.get(position).getUserId());
                mContext.startActivity(activity);
            }
        }
    }

    public class ChildrenViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgIcon;
        private TextView txtName;
        private RoundTextView txtPerson;
        private TextView txtContent;
        private TextView txtReply;
        private LinearLayout layLike;
        private ImageView imgLike;
        private TextView txtNum;
        private TextView txtTime;

        public ChildrenViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                imgIcon = (CircleImageView) itemView.findViewById(R.id.img_icon);
                txtName = (TextView) itemView.findViewById(R.id.txt_name);
                txtPerson = (RoundTextView) itemView.findViewById(R.id.txt_person);
                txtContent = (TextView) itemView.findViewById(R.id.txt_content);
                txtReply = (TextView) itemView.findViewById(R.id.txt_reply);
                layLike = (LinearLayout) itemView.findViewById(R.id.lay_like);
                imgLike = (ImageView) itemView.findViewById(R.id.img_like);
                txtNum = (TextView) itemView.findViewById(R.id.txt_num);
                txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            }
        }
    }


    /**
     * 给回复点赞
     * data:
     * * type：3
     * * typeId：answerId
     */
    private void commitAdmire(final ChildrenItem answer){
        // Posts the device id, the reply's answerId as typeId and type "3", with a loader on
        // mContext; the failure and error callbacks do nothing.
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("typeId",Utils.checkValue(answer.getAnswerId()))
                .params("type","3")
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean entity = FrameWorkCore.getJsonObject(response, BaseBean.class);
                        // A res of 9009 only posts EVENT_TYPE_ADMIRE_SUCCESS, with no toast and no
                        // change to the displayed count; any other res posts
                        // EVENT_TYPE_ADMIRE_FAILURE and shows the server message.
                        if (entity.getRes() == 9009) {
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_ADMIRE_SUCCESS));
                        } else {
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_ADMIRE_FAILURE));
                            ToastUtils.showShort(entity.getResMsg());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }


    /**
     * 回复针对回复的写法
     * data:
     * * answerId：答案Id
     * * desc：回复的想法
     * * parentId：被回复的回复Id
     */
    private void commitReply(ChildrenItem item , String desc){
        // As in AnswerItemAdapter, login is checked first and sends logged-out users to
        // LoginActivity, then an isSpeech value of "1" stops the reply with a toast before any
        // request.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            Intent activity = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(activity);
            return;
        }
        if (FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")) {
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        RestClient.builder()
                .url("/portal/replya/reply")
                .params("answerId", Utils.checkValue(item.getAnswerId()))
                .params("desc",desc)
                .params("parentId",Utils.checkValue(item.getReplyaId()))
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean entity = FrameWorkCore.getJsonObject(response, BaseBean.class);
                        if (entity.getRes() == 9009) {
                            // Every outcome is reported by event and toast: a non-9009 res, a
                            // failure and an error all post EVENT_TYPE_REPLY_FAILURE, and the list
                            // held here is not updated.
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_REPLY_SUCCESS));
                            ToastUtils.showShort(entity.getResMsg());
                        } else {
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_REPLY_FAILURE));
                            ToastUtils.showShort(entity.getResMsg());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        RxBus.getDefault().post(new Event(Event.EVENT_TYPE_REPLY_FAILURE));
                        ToastUtils.showShort("回复失败，请稍后重试");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        RxBus.getDefault().post(new Event(Event.EVENT_TYPE_REPLY_FAILURE));
                        ToastUtils.showShort("回复失败，请稍后重试");
                    }
                })
                .build()
                .post();

    }
}
