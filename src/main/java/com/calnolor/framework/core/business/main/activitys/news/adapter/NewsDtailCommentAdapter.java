/*
 * Binds the top-level comments of a news detail page. Each row shows avatar, name, an owner badge,
 * time, text, a like count and a nested list of replies drawn by CommentChildrenAdapter. Every
 * bind builds a new child adapter over a fresh list, sets it on the row's inner RecyclerView, then
 * fills that list from the comment's children. Clicks go through DoClick: reply opens
 * SendDetailCommentDialog and ends in replyComment with parentId "0"; like calls addZan, which
 * marks the TextView's tag true and bumps the shown count on code 9009; avatar or name opens
 * MyHomeActivity. Results of both network calls are reported by toast, and successful replies are
 * also broadcast on RxBus.
 */
package com.calnolor.framework.core.business.main.activitys.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.news.bean.ChildrenBean;
import com.calnolor.framework.core.business.main.activitys.news.bean.CommentBean;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.util.DrawableUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.business.widget.GoodView;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDtailCommentAdapter extends BaseRecyclerAdapter<NewsDtailCommentAdapter.CommentViewHolder> {
    private static final String TAG = "NewsDtailCommentAdapter";
    private Context mContext;
    private List<CommentBean> mDataList;
    private SendDetailCommentDialog sendDetailCommentDialog;

    /**
     * One GoodView shared by all rows, used to float the "+1" over whichever like TextView was
     * tapped.
     */
    private GoodView mGoodView;

    /**
     * 构造函数，传入需要的参数
     */
    public NewsDtailCommentAdapter(Context mContext, List<CommentBean> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
        mGoodView = new GoodView(mContext);
    }


    /**
     * Returns customHeaderView, a field that BaseRecyclerAdapter declares, not this class.
     */
    public View getHeadView() {
        return customHeaderView;
    }

    @Override
    public CommentViewHolder getViewHolder(View view) {
        // isItem false skips every lookup, so this holder's view fields stay null.
        return new CommentViewHolder(view, false);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View viewHolder = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_answer,
                parent, false);
        return new CommentViewHolder(viewHolder, true);
    }

    /** 重写的方法，此处相当于BaseAdapter的getView */
    @Override
    public void onBindViewHolder(final CommentViewHolder viewHolder, int position, boolean isItem) {
        // A null entry leaves the holder as it was, including listeners from an earlier binding.
        final CommentBean item = mDataList.get(position);
        if(item!=null){
            String imgUrl = Utils.checkValue(item.getUserUploadfile());
            //自身头像
            GlideUtils.loadCropCircleTransformBitmap(mContext, viewHolder.imgIcon, imgUrl,
                    R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
            viewHolder.txtName.setText(Utils.checkValue(item.getUserName()));
            // The badge shows only when isOwner is exactly "1".
            viewHolder.txtPerson.setVisibility("1".equals(Utils.checkValue(item.getIsOwner())) ? View.VISIBLE : View.GONE);
            // Unlike the child adapter, createTime is always parsed with this pattern; integer
            // timestamps get no separate branch here.
            String formatTime = TimeUtils.timeToLogic(item.getCreateTime(),"yyyy-MM-dd HH:mm:ss");
            viewHolder.txtTime.setText(formatTime);
            viewHolder.txtContent.setText(Utils.checkValue(item.getDesc()));
            //点赞数
            viewHolder.txtLike.setText(Utils.checkValue(String.valueOf(item.getAdmireNum())));
            // Every bind resets the like icon and clears the tag, so a recycled holder never shows
            // another row's liked state. The liked state is not kept in CommentBean, so a row that
            // is bound again shows as not liked and accepts another like tap.
            viewHolder.txtLike.setCompoundDrawables(DrawableUtils.getDrawable(mContext, R.mipmap.icon_bottom_like), null, null, null);
            viewHolder.txtLike.setTag(null);
            //子回复list
            List<ChildrenBean> mRecyclerViewList = new ArrayList<>();
            mRecyclerViewList.clear();
            //创建子回复Adapter适配器
            CommentChildrenAdapter childrenAdapter = new CommentChildrenAdapter(mContext, mRecyclerViewList);
            viewHolder.mRecyclerView.setHasFixedSize(true);
            viewHolder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            //line
            LineItemDecoration mItemDecoration = new LineItemDecoration(mContext, 1, R.drawable.list_divider);
            viewHolder.mRecyclerView.addItemDecoration(mItemDecoration);
            viewHolder.mRecyclerView.setAdapter(childrenAdapter);
            if(!Utils.collectionIsEmpty(item.getChildren())){
                mRecyclerViewList.addAll(item.getChildren());
                childrenAdapter.notifyDataSetChanged();
            }

            // Listeners capture position at bind time and read mDataList again when clicked.
            viewHolder.txtReply.setOnClickListener(new DoClick(mDataList,position));
            viewHolder.txtLike.setOnClickListener(new DoClick(mDataList,position));
            viewHolder.imgIcon.setOnClickListener(new DoClick(mDataList,position));
            viewHolder.txtName.setOnClickListener(new DoClick(mDataList,position));
        }
    }

    /** 填写的方法，此处相当于BaseAdapter的getItemCount */
    @Override
    public int getAdapterItemCount() {
        // A null list reports zero rows instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * mRecyclerView is the inner list of replies; all fields stay null when isItem is false.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView txtName;
        private RoundTextView txtPerson;
        private TextView txtContent;
        private TextView txtReply;
        private TextView txtLike;
        private TextView txtTime;
        private RecyclerView mRecyclerView;

        CommentViewHolder(View viewHolder, boolean isItem) {
            super(viewHolder);
            if(isItem) {
                imgIcon = (ImageView) viewHolder.findViewById(R.id.img_icon);
                txtName = (TextView) viewHolder.findViewById(R.id.txt_name);
                txtPerson = (RoundTextView) viewHolder.findViewById(R.id.txt_person);
                txtContent = (TextView) viewHolder.findViewById(R.id.txt_content);
                txtReply = (TextView) viewHolder.findViewById(R.id.txt_reply);
                txtLike = (TextView) viewHolder.findViewById(R.id.txt_like);
                txtTime = (TextView) viewHolder.findViewById(R.id.txt_time);
                mRecyclerView = (RecyclerView)viewHolder.findViewById(R.id.list);
            }
        }
    }


    /**
     * Routes one row's clicks by view id; ids other than reply, like, avatar and name are ignored.
     */
    private class DoClick implements View.OnClickListener {
        private List<CommentBean> commentList;
        private int position;

        DoClick(List<CommentBean> commentList, int position) {
            this.commentList = commentList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.txt_reply) {
                        // On confirm the dialog closes, then the text goes to replyComment with
                        // this comment's id and the fixed parentId "0", where the child adapter
                        // passes a reply's replyId instead.
                        sendDetailCommentDialog = new SendDetailCommentDialog(mContext, commentList.get(position).getUserName(), new OnBtnClickListener() {
                            @Override
                            public void onSure(Object content) {
                                sendDetailCommentDialog.dismiss();
                                String desc = (String) content;
                                String commentId = commentList.get(position).getCommentId();
                                replyComment(commentId,desc,"0");
                            }

                            @Override
                            public void onCancel() {
                                sendDetailCommentDialog.dismiss();
                            }
                        });
                    sendDetailCommentDialog.show();
            } else if (id == R.id.txt_like) {
                    // v is the like TextView itself, and findViewById checks the view it is called
                    // on first, so this returns v.
                    TextView txtLike = (TextView) v.findViewById(R.id.txt_like);
                    //点赞成功后TextView的tag会被设为true，此时不再重复点赞
                    Object admireTag = txtLike.getTag();
                    // The tag is null until addZan succeeds and true afterwards, so later taps are
                    // ignored. Only a Boolean may be stored there, because the cast unboxes it.
                    if(admireTag==null||!(boolean)admireTag){
                        String CommentId = commentList.get(position).getCommentId();
                        addZan(CommentId, txtLike);
                    }
            } else if (id == R.id.img_icon || id == R.id.txt_name) {
                    CommentBean bean = commentList.get(position);
                    Intent intent = new Intent(mContext, MyHomeActivity.class);
                    intent.putExtra("toType", "2");
                    intent.putExtra("toUserId", bean.getUserId());
                    mContext.startActivity(intent);
            }
        }
    }

    /**
     * 评论点赞
     */
    private void addZan(String CommentId, final TextView txtLike) {
        //后台
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("type", "2")
                .params("typeId", CommentId)
                .success(new ISuccess() {
                    // addZan sends the device id, type "2" and the comment id as typeId, with no
                    // loader and no login check. On code 9009 the handler marks the tag, swaps in
                    // the selected icon, floats a red "+1" sized 10 and increments the shown
                    // count; any other code toasts resMsg.
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String resultCode = responseJson.optString("res");
                            // optString returns "" for a missing key, so a response without res
                            // falls to the else branch.
                            if ("9009".equals(resultCode)){
                                txtLike.setTag(true);
                                txtLike.setCompoundDrawables(DrawableUtils.getDrawable(mContext, R.mipmap.icon_give_a_like_selected), null, null, null);
                                //赞+1动画
                                mGoodView.setTextInfo("+1",mContext.getResources().getColor(R.color.rt_txt_color_red),10);
                                mGoodView.show(txtLike);
                                //列表赞+1
                                String num = (String)txtLike.getText();
                                // -1 marks text that Utils.isInteger rejects, which is then left
                                // unchanged; text "12" becomes "13".
                                int count=-1;
                                if (Utils.isInteger(num)){
                                    count = Integer.parseInt(num);
                                }
                                if(count != -1){
                                    txtLike.setText(String.valueOf(count+1));
                                }
                            }else{
                                ToastUtils.showShort(responseJson.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON only logs and shows a toast; the icon, tag and count
                            // stay as they were.
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
                        }

                    }
                })
                .failure(new IFailure() {
                    // Failure and error are ignored, so the tag stays unset and another tap tries
                    // again.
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
     * 回复评论
     * @param commentId
     * @param parentId
     */
    private void replyComment(String commentId,String desc,String parentId) {
        // Same guard order as the child adapter: login first, then the isSpeech mute flag, then
        // blank text. The POST goes out with a loader on mContext only after all three checks
        // pass.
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
                            try {
                                // Parsed with org.json rather than BaseBean; optString yields ""
                                // for a missing res, so res.equals cannot throw here. On 9009 the
                                // toast comes before the RxBus event.
                                JSONObject personReplyJSON = new JSONObject(response);
                                String res = personReplyJSON.optString("res");
                                if(res.equals("9009")){
                                    ToastUtils.showShort(personReplyJSON.optString("resMsg"));
                                    RxBus.getDefault().post(new Event(Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS));
                                }else {
                                    ToastUtils.showShort(personReplyJSON.optString("resMsg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showShort("Json解析异常！");
                            }

                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // Network failure and server error both show the same retry toast.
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

}
