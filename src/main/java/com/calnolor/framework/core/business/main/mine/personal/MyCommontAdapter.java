/*
 * Shows one of four kinds of personal history in a RecyclerView, chosen by a single type code for
 * the whole list: 0 article, 1 news, 2 question and answer, 3 comment. The type picks the layout
 * and holder class when rows are created, the fields written when rows are bound, and the detail
 * activity a tap opens. Binding checks the holder's class before casting, so a holder built under
 * one type and bound under another is left unfilled. Exceptions from malformed items are caught in
 * both binding and tap handling, so a bad item shows a partly filled row or ignores the tap
 * instead of crashing.
 */
package com.calnolor.framework.core.business.main.mine.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.bean.QuestionItemBean;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.question.AnswerDetailListActivity;
import com.calnolor.framework.core.business.main.activitys.search.HighlightTextView;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.List;

import org.json.JSONObject;

public class MyCommontAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<JSONObject> mItems;
    /**
     * The one view type for every row, returned by getAdapterItemViewType whatever the position;
     * values outside 0 to 3 have no layout.
     */
    private int mType;

    public MyCommontAdapter(Context mContext, List<JSONObject> items, int type) {
        this.mContext = mContext;
        this.mItems = items;
        this.mType = type;
    }

    /**
     * Later creates and binds read the new value, but holders already built keep the class of the
     * old type and fail the instanceof checks in onBindViewHolder.
     */
    public void setType(int type) {
        this.mType = type;
    }

    public void setData(List<JSONObject> items) {
        this.mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        // Position 0 is passed only because every position yields mType; 2 and 3 share
        // MyViewHolder, and any other value returns null.
        int itemViewType = getAdapterItemViewType(0);
        if (2 == itemViewType || 3 == itemViewType) {
            return new MyViewHolder(view);
        } else if (1 == itemViewType) {
            return new NewsViewHolder(view);
        } else if (itemViewType == 0) {
            return new ArticleViewHolder(view);
        } else
            return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType, boolean isItem) {
        View view = null;
        // Captured once so the click listener below keeps the type in force when this holder was
        // made, even if setType runs later.
        final int vtype = getAdapterItemViewType(0);
        // For a type outside 0 to 3 no layout is inflated and view stays null, which the
        // RecyclerView.ViewHolder constructor rejects with an IllegalArgumentException.
        if (vtype == 0)
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_itemhisarticle, parent, false);
        else if (1 == vtype)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_news, parent, false);
        else if (2 == vtype || 3 == vtype)
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_my_comment, parent, false);
        final RecyclerView.ViewHolder holder;
        // Types 2 and 3 both fall to MyViewHolder over layout_item_my_comment; only the bound text
        // and the tap target differ between them.
        if (1 == vtype)
            holder = new NewsViewHolder(view);
        else if (vtype == 0)
            holder = new ArticleViewHolder(view);
        else
            holder = new MyViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FrameWorkLogger.d("log--", "" + String.valueOf(mItems));
                // The holder position counts the list's header row, so one is taken off to
                // index the items.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                int position = adapterPosition - 1;
                // For example, the first item row sits at adapter position 1 and reads
                // mItems.get(0).
                JSONObject item = mItems.get(position);
                // A failure anywhere in the branches, such as a missing nested object, is
                // swallowed, and no activity starts.
                try {
                    if (3 == vtype) {//评论
                        // Comment rows branch on the "dataobjid" string: "15" opens
                        // NewsDetailActivity with a content.jsp path built from contId, "5" opens
                        // VideoDetailActivity with a DBVideo.jsp path and the image URL, and "6"
                        // opens LiveDetailActivity with nodeId and contId. Any other value does
                        // nothing.
                        if ("15".equals(item.optString("dataobjid"))) {
                            Intent intent = new Intent(mContext, NewsDetailActivity.class);
                            intent.putExtra("contId", item.optString("contId"));
                            intent.putExtra("url", "/portal/resources/v1/content.jsp?contId=" + item.optString("contId"));
                            mContext.startActivity(intent);
                        } else if ("5".equals(item.optString("dataobjid"))) {
                            Intent intent = new Intent(mContext, VideoDetailActivity.class);
                            intent.putExtra("contId", item.optString("contId"));
                            intent.putExtra("url", "/portal/resources/v1/DBVideo.jsp?contId=" + item.optString("contId"));
                            intent.putExtra("image", item.optString("imageURL"));
                            mContext.startActivity(intent);
                        } else if ("6".equals(item.optString("dataobjid"))) {
                            Intent intent = new Intent(mContext, LiveDetailActivity.class);
                            intent.putExtra("nodeId", item.optString("nodeId"));
                            intent.putExtra("contId", item.optString("contId"));
                            mContext.startActivity(intent);
                        }
                    } else if (2 == vtype) {//问答
                        // The nested "questionInfoVO" object is re-serialized and parsed into a
                        // QuestionItemBean, which travels as a Serializable under the "bundle"
                        // key. If that object is absent, optJSONObject gives null, toString
                        // throws, and the catch stops the tap.
                        QuestionItemBean questionItemBean = FrameWorkCore.getJsonObject(item.optJSONObject("questionInfoVO").toString(), QuestionItemBean.class);
                        Bundle mBundle = new Bundle();
                        Intent intent = new Intent(mContext, AnswerDetailListActivity.class);
                        mBundle.putSerializable("bundle", questionItemBean);
                        intent.putExtras(mBundle);
                        mContext.startActivity(intent);
                    } else if (1 == vtype) {//新闻
                        // News rows pass the item's own "requestURL" unchanged, unlike the comment
                        // branch, which builds its path from contId.
                        Intent intent = new Intent(mContext, VideoDetailActivity.class);
                        intent.putExtra("contId", item.optString("contId"));
                        intent.putExtra("url", item.optString("requestURL"));
                        intent.putExtra("image", item.optString("imageURL"));
                        mContext.startActivity(intent);
                    } else if (vtype == 0) {//文章
                        FrameWorkLogger.d("log--", item.optString("contentId"));
                        // Article rows build the content.jsp path with contentId as the query
                        // parameter and send "imageURL_big" as the image.
                        Intent intent = new Intent(mContext, NewsDetailActivity.class);
                        intent.putExtra("contentId", item.optString("contentId"));
                        intent.putExtra("url", "/portal/resources/v1/content.jsp?contentId=" + item.optString("contentId"));
                        intent.putExtra("image", item.optString("imageURL_big"));
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        final JSONObject item = mItems.get(position);
        // The type comes from mType, so every position takes the same branch.
        final int type = getAdapterItemViewType(position);
        // Any exception ends binding for this row, so fields set after the failing step keep
        // whatever the recycled view showed before.
        try {
            if (3 == type) {//评论
                if (holder instanceof MyViewHolder) {
                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                    // createTime is handed to TimeUtils.timeToLogic together with the pattern it
                    // is written in, and the result is shown as the time.
                    myViewHolder.tv_time.setText(com.calnolor.framework.core.business.util.TimeUtils.timeToLogic(item.optString("createTime"), "yyyy-MM-dd HH:mm:ss"));
                    myViewHolder.tv_praise.setText(item.optString("admireNum"));
                    myViewHolder.tv_commentcontent.setText(item.optString("desc"));
                    myViewHolder.tv_content.setText(item.optString("contName"));
                    // Fixed label for comment rows ("posted a comment"); question rows use
                    // "answered a question" instead.
                    myViewHolder.tv_send.setText("发表评论");
                }
            } else if (2 == type) {//问答
                if (holder instanceof MyViewHolder) {
                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                    myViewHolder.tv_time.setText(com.calnolor.framework.core.business.util.TimeUtils.timeToLogic(item.optString("createTime"), "yyyy-MM-dd HH:mm:ss"));
                    // The praise count is read from the nested questionInfoVO, not from the item
                    // itself. If that object is missing, the NullPointerException skips desc,
                    // questionName and the label for this row.
                    myViewHolder.tv_praise.setText(item.optJSONObject("questionInfoVO").optString("admireNum"));
                    myViewHolder.tv_commentcontent.setText(item.optString("desc"));
                    myViewHolder.tv_content.setText(item.optString("questionName"));
                    myViewHolder.tv_send.setText("回答问题");
                }
            } else if (1 == type) {//新闻
                if (holder instanceof NewsViewHolder) {
                    NewsViewHolder viewHolder = (NewsViewHolder) holder;
                    // Guards against a null element in the list; such a row keeps the views'
                    // previous contents.
                    if (item != null) {

                        viewHolder.newsTitle.setText(item.optString("name"));
                        viewHolder.author.setText(item.optString("cpName"));
                        viewHolder.time.setText(item.optString("distribute_time"));
                        viewHolder.comment.setText(item.optString("replys"));
                        Glide.with(mContext).load(item.optString("imageURL")).apply(GlideUtils.requestOptions().centerCrop()).into(viewHolder.newsImage);
                        // Replaces the listener set in onCreateViewHolder, so a tap on a news row
                        // opens the item captured here at bind time rather than looking it up by
                        // adapter position.
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                                intent.putExtra("contId", item.optString("contId"));
                                intent.putExtra("url", item.optString("requestURL"));
                                intent.putExtra("image", item.optString("imageURL"));
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
            } else if (type == 0) {//文章
                if (holder instanceof ArticleViewHolder) {
                    ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
                    viewHolder.tv_time.setText(item.optString("createTime"));
                    viewHolder.tv_title.setText(item.optString("name"));
                    Glide.with(mContext).load(item.optString("imageSmall"))
                            .apply(GlideUtils.requestOptions().centerCrop())
                            .into(viewHolder.iv_pic);
                    // Replaces the creation-time listener in the same way; this path puts the
                    // contentId value into a contId query parameter.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, NewsDetailActivity.class);
                            intent.putExtra("contentId", item.optString("contentId"));
                            intent.putExtra("url", "/portal/resources/v1/content.jsp?contId=" + item.optString("contentId"));
                            intent.putExtra("image", item.optString("imageURL_big"));
                            mContext.startActivity(intent);
                        }
                    });

                    // Only displayType "1" hides the picture; any other value, including a missing
                    // key, which optString turns into "", shows it.
                    if (item.optString("displayType").equals("1")) {
                        viewHolder.iv_pic.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_pic.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getAdapterItemCount() {
        // Null-safe count, matching the other adapters in this package.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getAdapterItemViewType(int position) {
        return mType;
    }

    /**
     * Shared by comment and question rows; the label, praise count and both text fields are filled
     * differently per type.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_send;
        private TextView tv_time;
        private TextView tv_praise;
        private TextView tv_commentcontent;
        private TextView tv_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_send = itemView.findViewById(R.id.tv_send);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_praise = itemView.findViewById(R.id.tv_praise);
            tv_commentcontent = itemView.findViewById(R.id.tv_commentcontent);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_title;
        ImageView iv_pic;

        ArticleViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }

    /**
     * Holder for news rows; the title is a HighlightTextView but is filled with setText only.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView newsImage;
        HighlightTextView newsTitle;
        TextView author;
        TextView time;
        TextView comment;

        NewsViewHolder(View itemView) {
            super(itemView);
            newsImage = itemView.findViewById(R.id.news_image);
            newsTitle = itemView.findViewById(R.id.news_title);
            author = itemView.findViewById(R.id.author);
            time = itemView.findViewById(R.id.time);
            comment = itemView.findViewById(R.id.comment);
        }
    }
}
