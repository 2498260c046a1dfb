/*
 * Binds the nested replies under one comment into RecyclerView rows, each showing avatar, name,
 * relative time and text, and turns a quoted parent reply into a clickable "//@name" link. The
 * list is held by reference, so whoever fills it after construction must call
 * notifyDataSetChanged, as NewsDtailCommentAdapter does. Each bind attaches fresh DoClick
 * listeners that capture the row position. A reply click opens SendDetailCommentDialog, whose
 * confirm hands the text, the reply's commentId and its replyId to replyComment; that method
 * checks login, the mute flag and empty input before posting to /portal/reply/reply. Avatar and
 * name clicks open MyHomeActivity for that user.
 */
package com.calnolor.framework.core.business.main.activitys.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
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
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.news.bean.ChildrenBean;
import com.calnolor.framework.core.business.main.activitys.news.bean.ParentBean;
import com.calnolor.framework.core.business.main.activitys.question.ChildrenAdapter;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.business.widget.SpannableStringClickable;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.List;

public class CommentChildrenAdapter extends BaseRecyclerAdapter<CommentChildrenAdapter.ChildrenViewHolder> {
    private static final String TAG = ChildrenAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Same list object the caller passed in, not a copy: items the caller adds later show up after
     * notifyDataSetChanged, and DoClick reads this list again at click time.
     */
    private List<ChildrenBean> childrenList;
    /**
     * Replaced on every reply click; the dialog callbacks dismiss through this field, so they act
     * on the dialog this adapter created most recently.
     */
    private SendDetailCommentDialog sendDetailCommentDialog;

    /**
     * 构造函数，传入需要的参数
     *
     */
    public CommentChildrenAdapter(Context mContext,List<ChildrenBean> childrenList) {
        this.mContext = mContext;
        this.childrenList=childrenList;
    }

    @Override
    public ChildrenViewHolder getViewHolder(View view) {
        // With isItem false every findViewById is skipped, so all view fields of this holder stay
        // null and it must not reach onBindViewHolder.
        return new ChildrenViewHolder(view, false);
    }

    @Override
    public ChildrenViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView adds the
        // row itself.
        View viewHolder = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_children,
                parent, false);
        return new ChildrenViewHolder(viewHolder, true);
    }

    /** 重写的方法，此处相当于BaseAdapter的getView */
    @Override
    public void onBindViewHolder(ChildrenViewHolder holder, int position, boolean isItem) {
        // Binds by position into childrenList; a null entry leaves the holder untouched, so a
        // recycled view keeps the previous row's avatar, text and listeners.
        final ChildrenBean item = childrenList.get(position);
        if(item!=null){
            String imgUrl = Utils.checkValue(item.getUserUploadfile());
            //自身头像
            GlideUtils.loadCropCircleTransformBitmap(mContext, holder.imgIcon, imgUrl,
                    R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
            holder.txtName.setText(Utils.checkValue(item.getUserName()));
            // The owner badge and the like block are hidden for every nested reply.
            holder.txtPerson.setVisibility(View.GONE);
            holder.layLike.setVisibility(View.GONE);
            // The raw value is shown first and is always replaced by one of the branches below: an
            // integer string is treated as a timestamp, and anything else is parsed with the
            // pattern yyyy-MM-dd HH:mm:ss.
            holder.txtTime.setText(item.getCreateTime());
            if(Utils.isInteger(item.getCreateTime())){
                String timeStr = TimeUtils.timestampToLogic(Long.valueOf(item.getCreateTime()));
                holder.txtTime.setText(timeStr);
            }else {
                String formatTime = TimeUtils.timeToLogic(item.getCreateTime(),"yyyy-MM-dd HH:mm:ss");
                holder.txtTime.setText(formatTime);
            }
            holder.txtContent.setText(Utils.checkValue(item.getDesc()));
            // Text outcomes: with no parent the plain desc is shown; if the first parent has no
            // user name the plain desc is shown again; otherwise the clickable span from
            // getSpannableString is shown. The string built just below is always overwritten by
            // one of the inner branches.
            if(item.getParent() == null || Utils.collectionIsEmpty(item.getParent())){
                holder.txtContent.setText(Utils.checkValue(item.getDesc()));
            }else{
                String content = item.getDesc()+" //@"+item.getParent().get(0).getUserName()+":"+item.getParent().get(0).getDesc();
                holder.txtContent.setText(content);
                ParentBean parentBean = item.getParent().get(0);
                if(parentBean==null || TextUtils.isEmpty(parentBean.getUserName())){
                    holder.txtContent.setText(Utils.checkValue(item.getDesc()));
                }else {
                    SpannableString spannable = getSpannableString(mContext, item.getDesc(), parentBean);
                    holder.txtContent.setText(spannable);
                    // LinkMovementMethod makes the TextView dispatch touches to its spans, which
                    // the "@name" click needs; it is not reset in the other branches, so a
                    // recycled row keeps it.
                    holder.txtContent.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            holder.txtNum.setText(Utils.checkValue(""+item.getAdmireNum()));
            // Each listener snapshots position at bind time, so the list must be rebound after
            // items are inserted or removed for clicks to reach the right entry.
            holder.txtReply.setOnClickListener(new DoClick(childrenList,position));
            holder.layLike.setOnClickListener(new DoClick(childrenList,position));
            holder.imgIcon.setOnClickListener(new DoClick(childrenList,position));
            holder.txtName.setOnClickListener(new DoClick(childrenList,position));
        }
    }

    /** 填写的方法，此处相当于BaseAdapter的getItemCount */
    @Override
    public int getAdapterItemCount() {
        // A null list reports zero rows instead of failing.
        return childrenList == null ? 0 : childrenList.size();
    }

    /**
     * Holds one row's child views; they are looked up only when isItem is true, otherwise every
     * field stays null.
     */
    public class ChildrenViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView txtName;
        private RoundTextView txtPerson;
        private TextView txtContent;
        private TextView txtReply;
        private LinearLayout layLike;
        private ImageView imgLike;
        private TextView txtNum;
        private TextView txtTime;

        public ChildrenViewHolder(View view, boolean isItem) {
            super(view);
            if(isItem) {
                imgIcon = (ImageView) view.findViewById(R.id.img_icon);
                txtName = (TextView) view.findViewById(R.id.txt_name);
                txtPerson = (RoundTextView) view.findViewById(R.id.txt_person);
                txtContent = (TextView) view.findViewById(R.id.txt_content);
                txtReply = (TextView) view.findViewById(R.id.txt_reply);
                layLike = (LinearLayout) view.findViewById(R.id.lay_like);
                imgLike = (ImageView) view.findViewById(R.id.img_like);
                txtNum = (TextView) view.findViewById(R.id.txt_num);
                txtTime = (TextView) view.findViewById(R.id.txt_time);
            }
        }
    }

    /**
     * Handles one row's clicks by view id: the reply text opens the reply dialog, avatar and name
     * open the user's home page, and any other id does nothing. The entry is fetched from the list
     * at click time, so an entry replaced since binding is the one used.
     */
    private class DoClick implements View.OnClickListener {
        private List<ChildrenBean> childrenList;
        private int position;

        DoClick(List<ChildrenBean> childrenList, int position) {
            this.childrenList = childrenList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.txt_reply) {
                        // The dialog is titled with the author of the reply being answered. On
                        // confirm it closes first, then casts the content to String (so the dialog
                        // must pass a String) and sends it with this reply's commentId, plus its
                        // replyId as parentId.
                        sendDetailCommentDialog = new SendDetailCommentDialog(mContext, childrenList.get(position).getUserName(), new OnBtnClickListener() {
                            @Override
                            public void onSure(Object content) {
                                sendDetailCommentDialog.dismiss();
                                String desc = (String) content;
                                String commentId = Utils.checkValue(childrenList.get(position).getCommentId());
                                String parentId = Utils.checkValue(childrenList.get(position).getReplyId());
                                replyComment(commentId, desc, parentId);
                            }

                            @Override
                            public void onCancel() {
                                sendDetailCommentDialog.dismiss();
                            }
                        });
                    sendDetailCommentDialog.show();
            } else if (id == R.id.img_icon || id == R.id.txt_name) {
                    ChildrenBean bean = childrenList.get(position);
                    Intent intent = new Intent(mContext, MyHomeActivity.class);
                    // Opens MyHomeActivity with the extras toType "2" and toUserId set to this
                    // reply's author.
                    intent.putExtra("toType", "2");
                    intent.putExtra("toUserId", bean.getUserId());
                    mContext.startActivity(intent);
            }
        }
    }

    /**
     * 回复评论
     * @param commentId
     * @param parentId
     */
    private void replyComment(String commentId,String desc,String parentId) {
        // Guards run in order: if not logged in, a toast shows and LoginActivity opens; if the
        // isSpeech profile value is "1", a muted toast shows; if the text is blank after trim, an
        // empty-input toast shows. Only then is the POST sent, with a loader on mContext. Login is
        // checked here, after the dialog was filled in, not when it opens.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort("请登录后操作");
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return;
        }
        if (FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")){
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        if(desc.trim().equals("")){
            ToastUtils.showShort("输入内容为空");
        } else {
            //后台
            RestClient.builder()
                    .url("/portal/reply/reply")
                    .params("commentId", commentId)
                    .params("desc", desc)
                    .params("parentId", parentId)
                    .loader(mContext, null)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            // The response is mapped to BaseBean. On code 9009,
                            // EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS is posted on RxBus for its
                            // subscribers; both branches show the server's resMsg.
                            BaseBean baseBean = FrameWorkCore.getJsonObject(response, BaseBean.class);
                            if(baseBean.getRes() == 9009 ){
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS));
                                ToastUtils.showShort(baseBean.getResMsg());
                            }else {
                                ToastUtils.showShort(baseBean.getResMsg());
                            }
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // Transport failure and server error share one toast; no other state
                            // changes.
                            ToastUtils.showShort("回复失败，请稍后重试");
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            ToastUtils.showShort("回复失败，请稍后重试");
                        }
                    })
                    .build()
                    .post();
        }
    }

    /**
     * 点赞处理
     * @param answer
     */
    private void commitAdmire(ChildrenItem answer){
        //后台
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("typeId", Utils.checkValue(answer.getAnswerId()))
                .params("type","3")
                .loader(mContext, null)
                .success(new ISuccess() {
                    // commitAdmire posts the device id, the answer's answerId as typeId and type
                    // "3" to /portal/admire/admire. On code 9009 it posts
                    // EVENT_TYPE_ADMIRE_SUCCESS; otherwise it posts EVENT_TYPE_ADMIRE_FAILURE and
                    // shows the server message. The failure and error callbacks below are empty,
                    // so network problems stay silent.
                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = FrameWorkCore.getJsonObject(response, BaseBean.class);
                        if(baseBean.getRes() == 9009 ){
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_ADMIRE_SUCCESS));
                        }else {
                            RxBus.getDefault().post(new Event(Event.EVENT_TYPE_ADMIRE_FAILURE));
                            ToastUtils.showShort(baseBean.getResMsg());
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
     * 返回带可点击“@用户名”的SpannableString，点击跳转到该用户主页
     */
    private SpannableString getSpannableString(final Context context , String userName, final ParentBean parentBean){
        //原文
        String strPinlunOn = userName+"//@"+parentBean.getUserName()+" : "+parentBean.getDesc();
        // The span starts 2 characters before '@' to include the "//" prefix. It ends one past the
        // start of " : ". For "hi//@bob : ok", '@' is at 4, so the span covers 2..9, which is
        // "//@bob ". Both offsets are computed from the lengths of the parts, so '@' or " : "
        // inside the reply text does not move the span.
        int startAt = String.valueOf(userName).length();
        // String.valueOf keeps these offsets in step with the concatenation above even when a part
        // is null, since both render null as "null". The first parameter receives the reply text
        // (item.getDesc()) from onBindViewHolder.
        int endAt = startAt + 3 + String.valueOf(parentBean.getUserName()).length() + 1;
        SpannableString ss = new SpannableString(strPinlunOn);
        // Clicking the span opens MyHomeActivity with toType "2" and the quoted parent's userId.
        SpannableStringClickable commentSpan_at = new SpannableStringClickable(context,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyHomeActivity.class);
                intent.putExtra("toType", "2");
                intent.putExtra("toUserId", parentBean.getUserId());
                context.startActivity(intent);
            }
        });
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its ends; only the
        // "//@name " range is clickable, while the reply and the quoted text are not.
        ss.setSpan(commentSpan_at, startAt, endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
