/*
 * Binds a list of news items, each a JSONObject, into rows of a RecyclerView for the refresh-view
 * library's adapter. Each row layout holds a small-image variant and a large-image variant, and
 * the saved readMode flag, read once in the constructor, picks which one is shown.
 * onBindViewHolder passes each item to onBindViewData, which calls setNewsImage, addItemData and
 * initVideoUi in turn. A click on a row marks it read in preferences, switches its title to the
 * read text style and opens a detail screen chosen by the item's dataObjId. The dataObjId field is
 * overwritten on every bind and is read again by initVideoUi.
 */
package com.calnolor.framework.core.business.main.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.NewsSpecialActivity;
import com.calnolor.framework.core.business.main.activitys.search.HighlightTextView;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.util.BooleanUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.ListUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.UiUtils;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.util.FrameWorkLogger;

import java.util.List;

import org.json.JSONObject;

/**
 * Extends the pull-to-refresh library's BaseRecyclerAdapter, whose create and bind callbacks carry
 * an isItem flag and whose getAdapterItemCount gives the number of data rows.
 */
public class NewsAdapter extends BaseRecyclerAdapter<NewsAdapter.NewsViewHolder> {


    private final static String TAG = "NewsAdapter";
    protected Context mContext;
    /**
     * Stored as passed in, with no copy. Null entries are allowed, and binding skips them.
     */
    protected List<JSONObject> mDataList;

    // 阅读模式，true表示大图模式，false表示小图模式
    protected boolean readMode;


    /**
     * -1 and 0 in video_duration both mean there is no length to show, and initVideoUi hides the
     * duration labels for either one.
     */
    private static final int VIDEO_DEFAULT_ONE = -1;

    private static final int VIDEO_DEFAULT_TWO = 0;

    /**
     * Overwritten on each bind, so afterwards it holds the type of the row bound last, not of any
     * particular row.
     */
    protected String dataObjId;


    // 屏幕宽度
    protected int mScreenWidth;

    /**
     * The context is cast to Activity to read the screen width, so a non-Activity context fails
     * here with a ClassCastException.
     */
    public NewsAdapter(Context context, List<JSONObject> dataList) {
        mContext = context;
        mDataList = dataList;
        // 获取个性化中的阅读模式
        readMode = FrameWorkPreference.getAppFlag("readMode");
        // 获取屏幕宽度
        mScreenWidth = BaseTools.getWindowsWidth((Activity) context);
    }


    @Override
    public NewsViewHolder getViewHolder(View view) {
        // Builds a holder with isItem false, so none of its view fields are looked up and all of
        // them stay null. Rows built this way must not go through onBindViewData.
        return new NewsViewHolder(view, false);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // One layout holds both the small and the large variant, and binding toggles which one is
        // visible.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_news_item, parent, false);
        return new NewsViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int positions, boolean isItem) {
        int position = positions;
        // The position indexes mDataList directly.
        final JSONObject obj = mDataList.get(position);
        if (obj != null) {
            final String contId = obj.optString("contId");
            // 区分不同类型的新闻
            final String displayType = obj.optString("displayType");

            // 显示图片：true 不显示图片：false
            boolean showImage = displayType.equals("1") ? false : true;
            // 是否已读过该文章
            boolean isRead = BooleanUtils.isHasRead(contId);

            // A missing dataObjId defaults to "0".
            dataObjId = obj.optString("dataObjId", "0");
            // 点击时使用本条目的类型，而不是最后绑定的条目
            final String itemDataObjId = dataObjId;

            // The view is filled before the click listener is attached.
            onBindViewData(showImage, isRead, dataObjId, holder, position, obj);

            // The listener is replaced on each bind, so a recycled view always opens the item it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the title of the visible variant gets the read style, which matches how
                    // binding styles a read item. This happens at once, without waiting for a
                    // rebind.
                    if (!readMode) {


                        FrameWorkLogger.d(TAG, "小图模式-------->" + itemDataObjId);
                        UiUtils.setTextAppearance(holder.txtContentSmall, R.style.SkinTextView_666666);
                    } else {
                        FrameWorkLogger.d(TAG, "大图模式-------->" + itemDataObjId);
                        UiUtils.setTextAppearance(holder.txtContentBig, R.style.SkinTextView_666666);
                    }
                    // Stores the item as read in app preferences, with its contId used as both key
                    // and value.
                    FrameWorkPreference.addCustomAppProfile(contId, contId); // 已读


                    // The checks run in order and the first match wins. An id that matches none of
                    // them gets the read marking and opens nothing.
                    if (BooleanUtils.isDataObjContribution(itemDataObjId) || BooleanUtils.isDataObjSearchContribution(itemDataObjId)) {
                        // 投稿新闻、搜索新闻
                        Intent intent = new Intent(mContext, NewsDetailActivity.class);
                        // The detail screen receives prdContId, not contId, as its content id.
                        intent.putExtra("contId", obj.optString("prdContId"));
                        intent.putExtra("url", obj.optString("requestURL"));
                        intent.putExtra("image", obj.optString("imageURL_big"));
                        intent.putExtra("referer", obj.optString("referer"));
                        mContext.startActivity(intent);
                    } else if (BooleanUtils.isDataObjSpecialTopic(itemDataObjId)) {
                        // 专题新闻
                        Intent intent = new Intent(mContext, NewsSpecialActivity.class);
                        intent.putExtra("requestURL", obj.optString("requestURL"));
                        mContext.startActivity(intent);
                    } else if (BooleanUtils.isDataObjLiving(itemDataObjId)) {
                        // 直播新闻
                        Intent intent = new Intent(mContext, LiveDetailActivity.class);
                        // A live item passes prdContId as contId, and its own contId as nodeId.
                        intent.putExtra("contId", obj.optString("prdContId"));
                        intent.putExtra("nodeId", obj.optString("contId"));
                        mContext.startActivity(intent);
                    } else if (BooleanUtils.isDataObjH5(itemDataObjId)) {
                        // web 展示新闻
                        Intent intent = new Intent(mContext, WebBrowserActivity.class);
                        intent.putExtra("url", obj.optString("requestURL"));
                        intent.putExtra("title", obj.optString("name"));
                        intent.putExtra("shareUrl", obj.optString("requestURL"));
                        intent.putExtra("shareTitle", obj.optString("name"));
                        intent.putExtra("shareText", obj.optString("shortDesc"));
                        intent.putExtra("shareImageurl", obj.optString("imageURL_big"));
                        intent.putExtra("contId", obj.optString("contId"));
                        mContext.startActivity(intent);
                    } else if (BooleanUtils.isDataObjDefault(itemDataObjId)) {
                        // 其他类型新闻
                        Intent intent = new Intent(mContext, NewsDetailActivity.class);
                        intent.putExtra("contId", obj.optString("prdContId"));
                        intent.putExtra("url", obj.optString("requestURL"));
                        intent.putExtra("image", obj.optString("imageURL_big"));
                        intent.putExtra("referer", obj.optString("referer"));
                        mContext.startActivity(intent);
                    } else if (BooleanUtils.isDataObjVod(itemDataObjId)) {
                        // 视频新闻
                        Intent intent = new Intent(mContext, VideoDetailActivity.class);
                        // A video item passes its own contId and the plain imageURL instead of the
                        // large image.
                        intent.putExtra("contId", obj.optString("contId"));
                        intent.putExtra("url", obj.optString("requestURL"));
                        intent.putExtra("image", obj.optString("imageURL"));
                        mContext.startActivity(intent);
                    }
                }
            });

        }
    }

    private void onBindViewData(boolean showImage, boolean isRead, String dataObjId, NewsViewHolder holder,
                                int position, JSONObject obj) {

        // 小图模式
        holder.laySmall.setVisibility(readMode ? View.GONE : View.VISIBLE);
        // 大图模式
        holder.layBig.setVisibility(readMode ? View.VISIBLE : View.GONE);
        // showImage toggles the images in both variants, whatever the mode.
        holder.rlImgSmall.setVisibility(showImage ? View.VISIBLE : View.GONE);
        holder.imgSmall.setVisibility(showImage ? View.VISIBLE : View.GONE);
        holder.imgBig.setVisibility(showImage ? View.VISIBLE : View.GONE);

        if (!ListUtils.isEmpty(mDataList)) {
            // 大图模式，如果是列表的最后一项，则隐藏分割线
            holder.dlBig.setVisibility(position == ListUtils.getSize(mDataList) - 1 ? View.GONE : View.VISIBLE);
        } else {
            holder.dlBig.setVisibility(View.GONE);
        }
        // Images and text are set on every bind, so a recycled holder never keeps the previous
        // item's content.
        setNewsImage(holder, obj);
        addItemData(holder, obj);

        if (!readMode) {
            // A read item gets the read text style and an unread one gets the normal style. Both
            // branches set a style so recycled rows are reset.
            UiUtils.setTextAppearance(holder.txtContentSmall, isRead ? R.style.SkinTextView_666666 : R.style.SkinTextView_000000);
        } else {
            UiUtils.setTextAppearance(holder.txtContentBig, isRead ? R.style.SkinTextView_666666 : R.style.SkinTextView_000000);
        }
        // True when the reply count is "0", which hides both count labels below.
        boolean isShowComment = "0".equals(obj.optString("replys")) || (obj.optString("replys") == null);

        // 无回复的时候，隐藏回复数量
        holder.txtCommentSmall.setVisibility(isShowComment ? View.GONE : View.VISIBLE);
        holder.txtCommentBig.setVisibility(isShowComment ? View.GONE : View.VISIBLE);

        // The parameter holds the same value as the field here, because onBindViewHolder sets the
        // field just before this call.
        initVideoUi(dataObjId, holder, obj);
    }

    private void addItemData(NewsViewHolder holder, JSONObject obj) {
        holder.txtContentSmall.setText(obj.optString("name"));
        holder.txtContentBig.setText(obj.optString("name"));

        // 作者
        holder.txtAuthorSmall.setText(obj.optString("cpName"));
        holder.txtAuthorBig.setText(obj.optString("cpName"));

        // 时间
        holder.txtTimeSmall.setText(obj.optString("distribute_time"));
        holder.txtTimeBig.setText(obj.optString("distribute_time"));

        // 评论
        holder.txtCommentSmall.setText(obj.optString("replys"));
        holder.txtCommentBig.setText(obj.optString("replys"));
    }

    /**
     * 设置新闻图片
     */

    private void setNewsImage(final NewsViewHolder holder, JSONObject data) {
        // The small image uses the same placeholder while loading and on error.
        GlideUtils.loadBitmap(mContext, holder.imgSmall, data.optString("imageURL_small"),
                R.mipmap.placeholder_small_bg, R.mipmap.placeholder_small_bg);
        // The large image is loaded as a bitmap into a custom target so the view can be resized
        // once the bitmap arrives.
        Glide.with(mContext)
                .asBitmap()
                .load(data.optString("imageURL_big"))
                .apply(GlideUtils.requestOptions()
                        .placeholder(R.mipmap.placeholder_small_bg)
                        .error(R.mipmap.placeholder_small_bg))
                .into(new BitmapImageViewTarget(holder.imgBig) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // On load the large view takes the full screen width and a height of width
                        // divided by 2.4, e.g. 1080 px wide gives 450 px tall.
                        ViewGroup.LayoutParams params = holder.imgBig.getLayoutParams();
                        params.height = (int) (mScreenWidth / 2.4);
                        params.width = mScreenWidth;
                        holder.imgBig.setImageBitmap(resource);
                    }
                });
    }

    private void initVideoUi(String dataObjId, NewsViewHolder holder, JSONObject obj) {
        // Live and video items show the play icon in both variants.
        if (BooleanUtils.isDataObjLiving(dataObjId) || BooleanUtils.isDataObjVod(this.dataObjId)) {
            holder.imgVideoSmall.setVisibility(View.VISIBLE);
            holder.imgVideoBig.setVisibility(View.VISIBLE);
            // optLong returns 0 for a missing key, so a missing duration is handled like 0 and the
            // labels are hidden.
            long videoTime = obj.optLong("video_duration");
            // 视频时长为-1或0时不显示
            if (videoTime == VIDEO_DEFAULT_ONE || videoTime == VIDEO_DEFAULT_TWO) {
                holder.txtVideoTimeSmall.setVisibility(View.GONE);
                holder.txtVideoTimeBig.setVisibility(View.GONE);
            } else {
                holder.txtVideoTimeSmall.setVisibility(View.VISIBLE);
                holder.txtVideoTimeBig.setVisibility(View.VISIBLE);
                // The same formatted duration goes to both variants.
                holder.txtVideoTimeSmall.setText(TimeUtils.formatSecondsTime(videoTime));
                holder.txtVideoTimeBig.setText(TimeUtils.formatSecondsTime(videoTime));
            }
        } else {
            // 非视频和直播
            holder.imgVideoSmall.setVisibility(View.GONE);
            holder.imgVideoBig.setVisibility(View.GONE);
            holder.txtVideoTimeSmall.setVisibility(View.GONE);
            holder.txtVideoTimeBig.setVisibility(View.GONE);
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Holds the views of both layout variants so binding can switch between them without inflating
     * again.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout laySmall;
        public RelativeLayout rlImgSmall;
        public ImageView imgSmall;
        public TextView txtVideoTimeSmall;
        public ImageView imgVideoSmall;
        public LinearLayout layTitleSmall;
        public HighlightTextView txtContentSmall;
        public TextView txtAuthorSmall;
        public TextView txtTimeSmall;
        public TextView txtCommentSmall;

        public LinearLayout layBig;
        public ImageView imgBig;
        public TextView txtVideoTimeBig;
        public ImageView imgVideoBig;
        public HighlightTextView txtContentBig;
        public TextView txtAuthorBig;
        public TextView txtTimeBig;
        public TextView txtCommentBig;
        public TextView txtTipBig;
        public View dlBig;

        NewsViewHolder(View view, boolean isItem) {
            super(view);
            // Views are looked up only for real item rows. Other holders keep null fields.
            if (isItem) {
                laySmall = view.findViewById(R.id.lay_small);
                rlImgSmall = view.findViewById(R.id.rl_img_small);
                imgSmall = view.findViewById(R.id.img_small);
                txtVideoTimeSmall = view.findViewById(R.id.txt_video_time_small);
                imgVideoSmall = view.findViewById(R.id.img_video_small);
                layTitleSmall = view.findViewById(R.id.lay_title_small);
                txtContentSmall = view.findViewById(R.id.txt_content_small);
                txtAuthorSmall = view.findViewById(R.id.txt_author_small);
                txtTimeSmall = view.findViewById(R.id.txt_time_small);
                txtCommentSmall = view.findViewById(R.id.txt_comment_small);

                layBig = view.findViewById(R.id.lay_big);
                imgBig = view.findViewById(R.id.img_big);
                txtVideoTimeBig = view.findViewById(R.id.txt_video_time_big);
                imgVideoBig = view.findViewById(R.id.img_video_big);
                txtContentBig = view.findViewById(R.id.txt_content_big);
                txtAuthorBig = view.findViewById(R.id.txt_author_big);
                txtTimeBig = view.findViewById(R.id.txt_time_big);
                txtCommentBig = view.findViewById(R.id.txt_comment_big);
                txtTipBig = view.findViewById(R.id.txt_tip_big);
                dlBig = view.findViewById(R.id.dl_big);
            }
        }
    }
}
