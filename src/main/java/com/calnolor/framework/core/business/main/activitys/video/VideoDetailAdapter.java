/*
 * Shows the comments under a video as a RecyclerView list, with a nested list of replies inside
 * each row. onBindViewHolder fills a row from a CommentBean and gives its reply, like, avatar and
 * name views a DoClick listener that holds the comment list and the row position. A reply tap
 * opens SendDetailCommentDialog, whose confirm calls replyComment to post to the reply endpoint. A
 * like tap calls addZan to post to the admire endpoint. The like TextView's tag holds a Boolean
 * "already liked" flag, which is written in binding and in addZan and read in DoClick, so a liked
 * comment sends no second request.
 */
package com.calnolor.framework.core.business.main.activitys.video;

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
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.diaolog.SendDetailCommentDialog;
import com.calnolor.framework.core.business.listener.OnBtnClickListener;
import com.calnolor.framework.core.business.main.activitys.news.adapter.CommentChildrenAdapter;
import com.calnolor.framework.core.business.main.activitys.news.bean.ChildrenBean;
import com.calnolor.framework.core.business.main.activitys.news.bean.CommentBean;
import com.calnolor.framework.core.business.main.index.refresh.LineItemDecoration;
import com.calnolor.framework.core.business.main.login.LoginActivity;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.util.DrawableUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows built by onCreateViewHolder pass isItem true and get their child views resolved; holders
 * made by getViewHolder do not.
 */
public class VideoDetailAdapter extends BaseRecyclerAdapter<VideoDetailAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This is the caller's list reference, so later changes to it show up here once the adapter is
     * notified.
     */
    private List<CommentBean> mDataList;
    private static final String TAG = "VideoDetailAdapter";
    /**
     * Holds the latest reply dialog; its button callbacks dismiss whatever this field refers to
     * when they run.
     */
    private SendDetailCommentDialog sendDetailCommentDialog;
    /**
     * Lazily loaded and shared by every row once created.
     */
    private Animation zanAnimation;

    public VideoDetailAdapter(Context mContext, List<CommentBean> mDataList) {
        this.mContext = mContext;
        this.mDataList = mDataList;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Passing false makes ViewHolder skip all findViewById calls, so every view field of this
        // holder stays null.
        return new ViewHolder(view, false);
    }

    @Override
    public VideoDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType,
                                                             boolean isItem) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_answer, parent,
                false);
        return new VideoDetailAdapter.ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position,
                                 boolean isItem) {

        // A null entry skips all binding for this position.
        CommentBean bean = mDataList.get(position);
        if (bean != null) {
            String avatar = Utils.checkValue(bean.getUserUploadfile());

            GlideUtils.loadCropCircleTransformBitmap(mContext, holder.imgIcon, avatar,
                    R.mipmap.mine_icon_headimg, R.mipmap.mine_icon_headimg);
            holder.txtName.setText(Utils.checkValue(bean.getUserName()));

            // Only the exact value "1" shows the owner badge; any other value hides it with GONE,
            // which also resets a recycled row that showed it before.
            String isOwner = Utils.checkValue(bean.getIsOwner());

            if ("1".equals(isOwner)) {
                holder.txtPerson.setVisibility(View.VISIBLE);
            } else {
                holder.txtPerson.setVisibility(View.GONE);
            }

            String mTime = TimeUtils.timeToLogic(bean.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            holder.txtTime.setText(mTime);
            holder.txtContent.setText(Utils.checkValue(bean.getDesc()));
            holder.txtLike.setText(Utils.checkValue(String.valueOf(bean.getAdmireNum())));
            // The Boolean stored as the tag is what DoClick checks before liking; a value of "1"
            // gives true, so the tap is ignored.
            boolean admired = "1".equals(bean.getIsAdmire());
            holder.txtLike.setTag(admired);
            holder.txtLike.setCompoundDrawables(DrawableUtils.getDrawable(mContext, admired ? R.mipmap.icon_give_a_like_selected : R.mipmap.icon_bottom_like), null, null, null);

            // Each bind creates a fresh reply list and a CommentChildrenAdapter for it, so a
            // recycled row never shows the replies of the row it held before.
            List<ChildrenBean> childrenList = new ArrayList<>();
            childrenList.clear();

            CommentChildrenAdapter commentChildrenAdapter = new CommentChildrenAdapter(mContext, childrenList);
            holder.mRecyclerView.setHasFixedSize(true);
            holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            LineItemDecoration divider =
                    new LineItemDecoration(mContext, LinearLayout.VERTICAL, R.drawable.list_divider);
            // The holder is reused across binds, so without this check every bind would add one
            // more divider and the spacing would grow.
            if (holder.mRecyclerView.getItemDecorationCount() == 0) {
                holder.mRecyclerView.addItemDecoration(divider);
            }
            holder.mRecyclerView.setAdapter(commentChildrenAdapter);

            // Replies are copied in after setAdapter and then announced with notifyDataSetChanged;
            // with no children the nested list stays empty.
            if (!Utils.collectionIsEmpty(bean.getChildren())) {
                childrenList.addAll(bean.getChildren());
                commentChildrenAdapter.notifyDataSetChanged();
            }


            String isAdmire = bean.getIsAdmire();
            // Listeners are rebuilt on every bind so each one captures the position this holder
            // now shows, not one from an earlier bind.
            holder.txtReply.setOnClickListener(new DoClick(mDataList, position));
            // Only the like listener gets the animation view, through the three-argument
            // constructor.
            holder.txtLike.setOnClickListener(new DoClick(mDataList, position,
                    holder.txtAnimation));
            holder.imgIcon.setOnClickListener(new DoClick(mDataList, position));
            holder.txtName.setOnClickListener(new DoClick(mDataList, position));
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows rather than throwing.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * One listener type for all row controls; onClick picks the action from the clicked view's id
     * and reads the comment at the captured position from the shared list.
     */
    private class DoClick implements View.OnClickListener {
        private List<CommentBean> commentList;
        private int position;
        private TextView txtAnimation;

        public DoClick(List<CommentBean> commentList, int pos, TextView tv) {
            this.commentList = commentList;
            this.position = pos;
            this.txtAnimation = tv;
        }

        public DoClick(List<CommentBean> commentList, int position) {
            this.commentList = commentList;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ids other than reply, like, avatar and name fall through and do nothing.
            int id = v.getId();
            if (id == R.id.txt_reply) {
                // The dialog gets the comment author's name; on confirm it is dismissed first and
                // the text is passed as a String to replyComment, along with this comment's id and
                // parentId "0".
                sendDetailCommentDialog = new SendDetailCommentDialog(mContext,
                        commentList.get(position).getUserName(), new OnBtnClickListener() {
                    @Override
                    public void onSure(Object content) {
                        sendDetailCommentDialog.dismiss();
                        String comment = (String) content;
                        String commentId = commentList.get(position).getCommentId();
                        replyComment(commentId, comment, "0");
                    }

                    @Override
                    public void onCancel() {
                        sendDetailCommentDialog.dismiss();
                    }
                });
                sendDetailCommentDialog.show();
            } else if (id == R.id.txt_like) {
                // Here v is the like view itself, and View.findViewById returns the view when its
                // own id matches, so this lookup gives back v.
                TextView mTxtLike = (TextView) v.findViewById(R.id.txt_like);
                Object tag = mTxtLike.getTag();
                // A missing tag or false starts a like request; true means the comment is already
                // liked, so the tap is ignored.
                if (tag == null || !(boolean) tag) {
                    TextView tv = (TextView) v.findViewById(R.id.txt_num);
                    addZan(commentList.get(position).getCommentId(), mTxtLike);
                }

            } else if (id == R.id.img_icon || id == R.id.txt_name) {
                // Opens the author's home page with toType "2" and the author's user id as
                // toUserId.
                CommentBean CommentBean = commentList.get(position);
                Intent intent = new Intent(mContext, MyHomeActivity.class);
                intent.putExtra("toType", "2");
                intent.putExtra("toUserId", CommentBean.getUserId());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Fields are filled only when isItem is true, so any code using them assumes a holder from
     * onCreateViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon;
        private TextView txtName, txtContent, txtTime, txtAnimation;
        private RoundTextView txtPerson;
        private TextView txtReply, txtLike;
        private LinearLayout layLike;
        private RecyclerView mRecyclerView;

        public ViewHolder(View itemView, final boolean isItem) {
            super(itemView);
            if (isItem) {
                imgIcon =
                        (ImageView) itemView.findViewById(R.id.img_icon);
                txtName = (TextView) itemView.findViewById(R.id.txt_name);
                txtPerson = (RoundTextView)
                        itemView.findViewById(R.id.txt_person);
                txtContent =
                        (TextView) itemView.findViewById(R.id.txt_content);
                txtReply = (TextView) itemView.findViewById(R.id.txt_reply);
                layLike = (LinearLayout) itemView.findViewById(R.id.lay_like);
                txtLike = (TextView) itemView.findViewById(R.id.txt_like);
                txtAnimation = (TextView) itemView.findViewById(R.id.txt_animation);
                txtTime = (TextView) itemView.findViewById(R.id.txt_time);
                mRecyclerView = (RecyclerView) itemView.findViewById(R.id.list);
            }
        }
    }

    private void zanAnimation(final View view) {
        if (zanAnimation == null) {
            zanAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anime_add1);
        }
        view.setVisibility(View.VISIBLE);
        view.startAnimation(zanAnimation);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Allows an optional leading + or -, then digits only: "12" and "-3" match, while "1.5" and
     * "1k" do not.
     */
    private boolean isInteger(String value) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(value).matches();
    }

    /**
     * 回复评论
     *
     * @param commentId 上级评论ID
     * @param comment   评论内容
     * @param parentId  上级回复ID
     */
    private void replyComment(String commentId, String comment, String parentId) {

        // Checks run in order: login, then speech ban, then empty text. A user who is not logged
        // in is sent to LoginActivity and no request is made.
        if (!AccountManager.getLoginStatus()) {
            ToastUtils.showShort(("请登录后操作"));

            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return;
        }

        // A stored profile value of "1" means the user is banned from commenting, so the reply is
        // refused locally.
        String isSpeech = FrameWorkPreference.getCustomAppProfile("isSpeech");

        if (isSpeech.equals("1")) {
            ToastUtils.showShort("您已被禁言！");
            return;
        }
        // Text that is only whitespace counts as empty: "   " trims to "" and is rejected.
        if (comment.trim().equals("")) {
            ToastUtils.showShort("输入内容为空");
            return;
        }

        // On failure or error a toast tells the user the reply was not sent.
        RestClient.builder()
                .url("/portal/reply/reply")
                .params("commentId", commentId)
                .params("desc", comment)
                .params("parentId", parentId)
                .loader(mContext, null)
                .success(new ISuccess() {
                    // The server's res field decides the result; the HTTP call can succeed while
                    // the reply is still rejected.
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // On "9009" the server message is shown and an RxBus event is posted
                            // so subscribers can react to the new reply; any other code only shows
                            // the server's message.
                            if (jsonObject.optString("res").equals("9009")) {
                                ToastUtils.showShort(jsonObject.optString("resMsg"));
                                RxBus.getDefault().post(new Event(Event.EVENT_TYPE_REPLY_OTHER_PERSONE_SUCCESS));
                            } else {
                                ToastUtils.showShort(jsonObject.optString("resMsg"));
                            }
                            LogUtils.d(jsonObject.optString("res"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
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

    //点赞
    private void addZan(String commentId, final TextView txtLike) {

        //点赞类型：2-评论点赞
        RestClient.builder()
                .url("/portal/admire/admire")
                .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("type", "2")
                .params("typeId", commentId)
                .success(new ISuccess() {
                    // On success only the like view passed in is updated; the CommentBean itself
                    // is not changed.
                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // On "9009" the tag is set to true so later taps in DoClick are
                            // ignored, and the icon switches to the selected drawable.
                            if (jsonObject.optString("res").equals("9009")) {
                                txtLike.setTag(true);
                                txtLike.setCompoundDrawables(DrawableUtils.getDrawable(mContext,
                                        R.mipmap.icon_give_a_like_selected), null, null, null);
                                // num stays -1 unless the label parses as an integer, so a
                                // non-numeric label is left as is; for example, "7" becomes "8".
                                int num = -1;
                                String likeNum = (String) txtLike.getText();
                                if (isInteger(likeNum)) {
                                    num = Integer.parseInt(likeNum);
                                }
                                if (num != -1) {
                                    txtLike.setText(String.valueOf(num + 1));
                                }

                            } else {
                                // A non-"9009" result leaves the tag unset, so the user can tap
                                // like again.
                                ToastUtils.showShort(jsonObject.optString("resMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("Json解析异常！");
                        }
                    }
                })
                .failure(new IFailure() {
                    // Failures and errors are silently ignored; the like view keeps its old state
                    // and can be tapped again.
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


}
