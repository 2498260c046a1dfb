/*
 * Binds each answer in a list to a row showing the author's avatar, name, owner tag, relative
 * time, text, like count and a nested list of replies built by ChildrenAdapter. Every bind
 * attaches fresh doClick listeners that capture the row's position. A tap on the avatar opens the
 * author's profile, a tap on reply opens a SendAnswerDialog whose confirmed text goes to
 * commitReply, and a tap on the like area calls commitAdmire. A successful like changes the
 * AnswerList item in place and rebinds every row, while replies only report their outcome through
 * RxBus events and toasts. The answer list is kept by reference, not copied.
 */
package com.calnolor.framework.core.business.main.activitys.question;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.AnswerList;
import com.calnolor.framework.core.business.bean.BaseBean;
import com.calnolor.framework.core.business.bean.ChildrenItem;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.SendAnswerDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.business.widget.FullyLinearLayoutManager;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AnswerItemAdapter extends BaseRecyclerAdapter<AnswerItemAdapter.AnswerViewHolder> {

    private static final String TAG = "AnswerItemAdapter";
    private Context mContext;
    /**
     * Loaded again from R.anim.admire on each like response and started on the tapped row's
     * txtAnimation.
     */
    private Animation animation; //增加赞的动效
    private List<AnswerList> answerItem;
    /**
     * Holds the most recent reply dialog; its onSure and onCancel callbacks dismiss whatever
     * dialog this field points to when they run, which is the one created by the latest reply tap.
     */
    private SendAnswerDialog replyDialog;
    public AnswerItemAdapter(Context context, List<AnswerList> answerItem) {
        mContext = context;
        this.answerItem = answerItem;
    }

    @Override
    public AnswerViewHolder getViewHolder(View view) {
        // Holders made here pass false, so they skip the view lookups and all their view fields
        // stay null.
        return new AnswerViewHolder(view, false);
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Item rows inflate adapter_item_answer and pass true, which fills the holder's view
        // fields from that layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_answer, parent, false);
        return new AnswerViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, final int posit, boolean isItem) {
        // posit indexes answerItem directly; a null entry leaves the row's views as they were from
        // its previous bind.
        AnswerList answer = answerItem.get(posit);
        if (answer != null) {
            //头像
            String imgUri = Utils.checkValue(answer.getUserUploadfile());
            GlideUtils.loadBitmap(mContext, holder.imgIcon, imgUri, R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
            //昵称
            holder.txtName.setText(Utils.checkValue(answer.getUserName()));
            // The owner tag shows only when the isOwner value equals "1"; any other value, such as
            // "0", hides it and frees its space.
            if (Utils.checkValue(answer.getIsOwner()).equals("1")){
                holder.txtPerson.setVisibility(View.VISIBLE);
            } else {
                holder.txtPerson.setVisibility(View.GONE);
            }
            //时间

            String time = TimeUtils.timeToLogic(Utils.checkValue(answer.getCreateTime()), "yyyy-MM-dd HH:mm:ss");
            holder.txtTime.setText(time);
            //发送文字
            holder.txtContent.setText(Utils.checkValue(answer.getDesc()));
            //赞
            holder.txtNum.setText(Utils.checkValue(answer.getAdmireNum()+""));
            // An item still enabled for liking shows icon_list_zan and keeps the like area
            // clickable; once isEnabled is false the row shows icon_list_zan_blue and the disabled
            // layout ignores further taps.
            holder.imgLike.setImageResource(answer.isEnabled()?R.mipmap.icon_list_zan:R.mipmap.icon_list_zan_blue);
            holder.layLike.setEnabled(answer.isEnabled());
            //recycle
            List<ChildrenItem> childrenItem = new ArrayList<>();
            final ChildrenAdapter childrenAdapter = new ChildrenAdapter(mContext, childrenItem);
            holder.mRecyclerView.setHasFixedSize(true);
            holder.mRecyclerView.setLayoutManager(new FullyLinearLayoutManager(mContext));
            RecyclerView.ItemDecoration itemDecoration = new LineItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.list_divider);
            // A recycled row's nested list keeps the divider it got on its first bind.
            if (holder.mRecyclerView.getItemDecorationCount() == 0) holder.mRecyclerView.addItemDecoration(itemDecoration);
            holder.mRecyclerView.setAdapter(childrenAdapter);
            childrenItem.clear();
            // Replies are copied only when the answer has some; the nested adapter already holds
            // this list, so notifyDataSetChanged tells it the list was filled after setAdapter.
            if (!Utils.collectionIsEmpty(answer.getChildren())){
                childrenItem.addAll(answer.getChildren());
                childrenAdapter.notifyDataSetChanged();
            }

            // Listeners are replaced on every bind so each captures the position it is bound at;
            // only the like listener needs the row's txtAnimation view.
            holder.imgIcon.setOnClickListener(new doClick(answerItem,posit));
            holder.txtReply.setOnClickListener(new doClick(answerItem,posit));
            holder.layLike.setOnClickListener(new doClick(answerItem,posit,holder.txtAnimation));

        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return answerItem == null ? 0 : answerItem.size();
    }

    private class doClick implements View.OnClickListener {
        private List<AnswerList> answerItem ;
        private int position;
        private TextView txtAnimation;

        public doClick(List<AnswerList> answerItem,int position){
            this.answerItem = answerItem;
            this.position = position;
        }

        public doClick(List<AnswerList> answerItem,int position,TextView txtAnimation){
            this.answerItem = answerItem;
            this.position = position;
            this.txtAnimation = txtAnimation;
        }
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The position was captured at bind time, so if the list has since shrunk, for example
            // to 3 items while position is 3, the tap is dropped instead of reading past the end.
            if (position >= ListUtils.getSize(answerItem)){
                return;
            }
            if (id == R.id.lay_like){//喜欢
                commitAdmire(answerItem.get(position),txtAnimation);
            }else if (id == R.id.txt_reply){//回复
                replyDialog = new SendAnswerDialog(mContext, new OnBtnClickListener() {
                    @Override
                    public void onSure(Object content) {
                        replyDialog.dismiss();
                        // The dialog hands back its text as an Object, which is cast to String
                        // before it is sent as the reply body.
                        String result = (String) content;
                        commitReply(answerItem.get(position),result);
                    }

                    @Override
                    public void onCancel() {
                        replyDialog.dismiss();
                    }


                });
                replyDialog.show();
            }else if (id == R.id.img_icon){
                // The profile screen receives toType "2" and the answer author's user id as
                // extras.
                Intent activity = new Intent(mContext, MyHomeActivity.class);
                activity.putExtra("toType","2");
                activity.putExtra("toUserId",answerItem.get(position).getUserId());
                mContext.startActivity(activity);
            }
        }
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgIcon;
        private TextView txtName;
        private RoundTextView txtPerson;
        private TextView txtContent;
        private TextView txtReply;
        private LinearLayout layLike;
        private ImageView imgLike;
        private TextView txtNum;
        private TextView txtTime;
        private RecyclerView mRecyclerView;
        public TextView txtAnimation;

        public AnswerViewHolder(View itemView, boolean isItem) {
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
                mRecyclerView = (RecyclerView) itemView.findViewById(R.id.list);
                txtAnimation = (TextView) itemView.findViewById(R.id.txt_animation);

            }

        }
    }

    /**
     * 给答案点赞
     * data:
     * * type：5 答案
     * * typeId：答案Id
     */
    private void commitAdmire(final AnswerList answer , final TextView txtAnimation){
        // Sends the device id, the answer id as typeId and type "5" as a POST, with a loader shown
        // on mContext while it runs; the failure and error callbacks leave the row unchanged.
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("typeId",Utils.checkValue(answer.getAnswerId()))
                .params("type","5")
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean entity = FrameWorkCore.getJsonObject(response, BaseBean.class);
                        animation = AnimationUtils.loadAnimation(mContext, R.anim.admire);
                        // A res of 9009 plays the like animation and updates the item; any other
                        // res only shows the server's message.
                        if (entity.getRes() == 9009) {
                            txtAnimation.setVisibility(View.VISIBLE);
                            txtAnimation.startAnimation(animation);
                            // new Handler() posts to the looper of the thread running this
                            // callback; the one-second delay lets the animation play before the
                            // tag is hidden and the item is updated.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    txtAnimation.setVisibility(View.GONE);
                                    // The count and enabled flag change on the shared AnswerList
                                    // object, so a count of 4 becomes 5; the following
                                    // notifyDataSetChanged rebinds every row, which then shows 5,
                                    // the blue icon and a disabled like area.
                                    answer.setAdmireNum(answer.getAdmireNum()+1);
                                    answer.setEnabled(false);
                                    notifyDataSetChanged();
                                }
                            }, 1000);
                            ToastUtils.showShort(entity.getResMsg());
                        } else {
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
     * 回复针对答案的写法
     * data:
     * * answerId：答案Id
     * * desc：回复的想法
     * * parentId：0
     */
    private void commitReply(final AnswerList answer, String content){
        // Login is checked before the mute flag, so a logged-out user is sent to LoginActivity and
        // no request is made.
        if (!AccountManager.getLoginStatus()) {
          ToastUtils.showShort("请登录后操作");
            Intent activity = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(activity);
            return;
        }
        // A stored isSpeech value of "1" blocks the reply with a toast before any request is sent.
        if (FrameWorkPreference.getCustomAppProfile("isSpeech").equals("1")) {
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        RestClient.builder()
                .url("/portal/replya/reply")
                .params("answerId",Utils.checkValue(answer.getAnswerId()))
                .params("desc",content)
                .params("parentId",Integer.valueOf(0))
                .loader(mContext, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean entity = FrameWorkCore.getJsonObject(response, BaseBean.class);
                        if (entity.getRes() == 9009) {
                            // The adapter does not add the reply to its own data; it only posts an
                            // RxBus event and shows a toast, and every non-9009 res, failure and
                            // error is reported as EVENT_TYPE_REPLY_FAILURE.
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
