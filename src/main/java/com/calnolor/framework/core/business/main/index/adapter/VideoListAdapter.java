/*
 * Shows two parallel lists, Video objects and their JSON info, as rows that each hold an inline
 * player with a description, counters and a like control. The list type mType, compared with
 * VideoTabFragment constants, decides three things: whether the arrow starts visible, whether a
 * live status badge appears, and where taps lead. LIVE rows go to LiveDetailActivity; MINI_VIDEO,
 * VIDEO and INDEX_VIDEO rows go to VideoDetailActivity or play inline. Likes are posted to
 * /portal/admire/admire. Plays and successful likes are reported through logRecord to
 * /portal/logRecord/count. Both lists must stay index-aligned, because the row count comes from
 * the video list alone.
 */
package com.calnolor.framework.core.business.main.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.util.AppUtils;
import com.calnolor.framework.core.business.util.DisplayUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.TimeUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;
import com.calnolor.player.source.Video;
import com.calnolor.player.video.WDTVideoViewCard;
import com.calnolor.framework.core.business.main.index.fragment.VideoTabFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 视频列表的适配器
 */

public class VideoListAdapter extends BaseRecyclerAdapter<VideoListAdapter.VideoViewHolder> {

    private static final String TAG = "VideoListAdapter";
    private Context mContext;
    /**
     * Per-row metadata, read at the same index as mVideoList. It must be at least as long as the
     * video list.
     */
    private List<JSONObject> mInfoList;
    private List<Video> mVideoList;
    /**
     * Given to every holder at bind time. It drives badge visibility, click routing and the
     * reported content type.
     */
    private int mType;

    public VideoListAdapter(Context context, List<Video> videoList, List<JSONObject> infoList, int type) {
        mContext = context;
        mVideoList = videoList;
        mInfoList = infoList;
        mType = type;
    }

    @Override
    public VideoViewHolder getViewHolder(View view) {
        return new VideoViewHolder(view, false);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View holder = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_video, parent, false);
        // bindData later sets lay_arrow visibility again from shortDesc, so this creation-time
        // choice lasts only until the first bind.
        if (mType == VideoTabFragment.MINI_VIDEO) {
            holder.findViewById(R.id.lay_arrow).setVisibility(View.GONE);
        } else {
            holder.findViewById(R.id.lay_arrow).setVisibility(View.VISIBLE);
        }
        return new VideoViewHolder(holder, true);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position, boolean isItem) {

        // Both lists are read at the same position, so a shorter info list throws here for the
        // trailing rows.
        holder.bindData(mVideoList.get(position), mInfoList.get(position), mType, mContext);
    }

    @Override
    public int getAdapterItemCount() {
        // Only the video list sets the row count; a null video list means no rows.
        return mVideoList == null ? 0 : mVideoList.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        WDTVideoViewCard mVideoPlayer;
        RoundTextView rtvStatus;
        RoundTextView rtvAuthor;
        ImageView imgIcon;
        LinearLayout layInfo;
        TextView txtInfo;
        TextView txtTime;
        TextView txtMsgNum;
        TextView txtPraiseNum;
        LinearLayout rlArrow;
        ImageView imgArrow;

        TextView txtAdd;

        /**
         * Loaded again on every successful like and kept on the holder so the +1 badge can run it.
         */
        Animation animation;

        /**
         * The click listeners read this field when a click happens, not when the listener is made.
         * Every bind overwrites it.
         */
        private int mType = 0;

        /**
         * With itemClick false no views are looked up and the player is not resized. Only inflated
         * holders are usable.
         */
        VideoViewHolder(View itemView, boolean itemClick) {
            super(itemView);
            if (itemClick) {
                mVideoPlayer = (WDTVideoViewCard) itemView.findViewById(R.id.tv_video);
                // The player is sized to the full screen width with a 16:9 height. For example,
                // 1080 px wide gives 1080 * 9 / 16 = 607.5, truncated to 607 px high.
                ViewGroup.LayoutParams layoutParams = mVideoPlayer.getLayoutParams();
                layoutParams.width = itemView.getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = (int) (layoutParams.width * 9.0f / 16.0f);
                mVideoPlayer.setLayoutParams(layoutParams);
                rtvStatus = (RoundTextView) itemView.findViewById(R.id.rtv_status);
                rtvAuthor = (RoundTextView) itemView.findViewById(R.id.rtv_author);
                imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
                layInfo = (LinearLayout) itemView.findViewById(R.id.lay_info);
                txtInfo = (TextView) itemView.findViewById(R.id.txt_info);
                txtTime = (TextView) itemView.findViewById(R.id.txt_time);
                txtMsgNum = (TextView) itemView.findViewById(R.id.txt_msg_num);
                txtPraiseNum = (TextView) itemView.findViewById(R.id.txt_praise_num);
                rlArrow = (LinearLayout) itemView.findViewById(R.id.lay_arrow);
                imgArrow = (ImageView) itemView.findViewById(R.id.img_arrow);
                txtAdd = (TextView) itemView.findViewById(R.id.txt_add);
            }
        }

        /**
         * Fills the player, share data, like icon and text views, then installs the click
         * handlers. The handlers capture info and the context, so they act on the entry bound most
         * recently.
         */
        void bindData(final Video video, final JSONObject info, int type, final Context mContext) {
            mType = type;
            // The cover image is loaded into the player's own thumbnail view, with the big
            // placeholder for loading and on error.
            GlideUtils.loadBitmap(itemView.getContext(), mVideoPlayer.getThumb(), video.getImageUrl(), R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg);
            mVideoPlayer.setUp(video, video.getTitle());
            mVideoPlayer.setAutoTiny(true);

            // Share data is stored on the player: the URL, the image, a title taken from "name",
            // and a text.
            mVideoPlayer.saveShareURL(info.optString("shareURL"));
            mVideoPlayer.saveShareImageURL(info.optString("shareImageURL"));
            mVideoPlayer.saveSharetitle(info.optString("name"));
            String shortDesc=info.optString("shortDesc");
            // A missing or empty shortDesc gives an empty string, which is replaced by the fixed
            // fallback text. This applies to the share text only; txtInfo below still shows the
            // raw value.
            if(shortDesc.length()==0){
                shortDesc="辽电头条，一触即发";
            }
            mVideoPlayer.saveSharetext(shortDesc);

            info.optString("videoShowType");

            // 点赞图标
            if(info.optBoolean("like",false)){
                //设置必须加上不然图片大小不改变
                Drawable drawable= mContext.getResources().getDrawable(R.mipmap.icon_list_zan_blue);
                // The 12 dp square is turned into pixels for the current screen density before the
                // icon is attached.
                drawable.setBounds(0,0, DisplayUtils.dip2px(mContext,12),DisplayUtils.dip2px(mContext,12));
                // The icon sits to the left of the like count. The blue or plain version follows
                // the entry's like flag.
                txtPraiseNum.setCompoundDrawables(drawable,null,null,null);
            }else{
                //设置必须加上不然图片大小不改变
                Drawable drawable= mContext.getResources().getDrawable(R.mipmap.icon_list_zan);
                drawable.setBounds(0,0, DisplayUtils.dip2px(mContext,12),DisplayUtils.dip2px(mContext,12));
                txtPraiseNum.setCompoundDrawables(drawable,null,null,null);

            }

            // Any exception below skips the remaining setup, so a recycled row can keep listeners
            // and texts from its earlier entry.
            try {
                // The status badge appears only in LIVE lists. It turns red when liveStatus equals
                // the literal compared below, and amber for any other value, including an empty
                // one.
                if (mType == VideoTabFragment.LIVE) {
                    rtvStatus.setVisibility(View.VISIBLE);
                    rtvStatus.setText(info.optString("liveStatus"));
                    if ("直播中".equals(info.optString("liveStatus"))) {
                        rtvStatus.setBackgroundColor(Color.parseColor("#ff5e5e"));
                    } else {
                        rtvStatus.setBackgroundColor(Color.parseColor("#F7AB00"));
                    }
                } else {
                    rtvStatus.setVisibility(View.GONE);
                }
                txtInfo.setText(info.optString("shortDesc"));
                txtTime.setText(info.optString("distribute_time"));
                txtMsgNum.setText(info.optString("replys"));
                // The reply count is hidden only when it is exactly "0". A missing value gives ""
                // and the empty view stays visible.
                if ("0".equals(info.optString("replys"))) {
                    txtMsgNum.setVisibility(View.GONE);
                } else {
                    txtMsgNum.setVisibility(View.VISIBLE);
                }
                txtPraiseNum.setText(info.optString("likes"));
                //判断有没有简介 如果length=0 隐藏
                if(info.optString("shortDesc").length()==0){
                    // With no description there is nothing to expand, so the toggle row is hidden.
                    rlArrow.setVisibility(View.GONE);
                }else{
                    rlArrow.setVisibility(View.VISIBLE);
                }

                // A tap acts only while the entry's like flag is false. The flag is set to true in
                // the JSON before the request, so later taps and rebinds of this entry count as
                // liked whatever the server answers.
                txtPraiseNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (! info.optBoolean("like",false)){

                                info.put("like",true);
                                // Sends the device id from preferences, a fixed type "1" and the
                                // entry's contId as typeId.
                                RestClient.builder()
                                        .url("/portal/admire/admire")
                                        .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                                        .params("type", "1")
                                        .params("typeId", info.optString("contId"))
                                        .success(new ISuccess() {
                                            @Override
                                            public void onSuccess(String response) {
                                                try {
                                                    animation = AnimationUtils.loadAnimation(mContext, R.anim.anime_add1);


                                                    JSONObject obj = new JSONObject(response);
                                                    // Only a res value of "9009" counts as success. Any
                                                    // other value shows the server's resMsg in a toast
                                                    // and leaves the icon and count unchanged.
                                                    if ("9009".equals(obj.optString("res"))) {

                                                        // Reports action code 6 for this entry. The display
                                                        // time comes from statistics_time passed through
                                                        // Utils.checkValue and TimeUtils.times.
                                                        logRecord(6, info.optString("cpId"),info.optString("contId"), TimeUtils.times(Utils.checkValue(info.optString("statistics_time"))));
                                                        txtAdd.setVisibility(View.VISIBLE);
                                                        txtAdd.startAnimation(animation);

                                                        // The +1 label is hidden again 1000 ms after it
                                                        // appears.
                                                        new Handler().postDelayed(new Runnable() {
                                                            public void run() {
                                                                txtAdd.setVisibility(View.GONE);
                                                            }
                                                        }, 1000);

                                                        // The icon switches to the blue version right away,
                                                        // with the same 12 dp bounds used at bind time.
                                                        Drawable drawable= mContext.getResources().getDrawable(R.mipmap.icon_list_zan_blue);
                                                        drawable.setBounds(0,0, DisplayUtils.dip2px(mContext,12),DisplayUtils.dip2px(mContext,12));
                                                        txtPraiseNum.setCompoundDrawables(drawable,null,null,null);

                                                        // The -1 sentinel means the shown count is not an
                                                        // integer. For example, "12" becomes "13", while
                                                        // non-integer text is left as it is.
                                                        String praiseNumText = (String) txtPraiseNum.getText();
                                                        int praiseNum = -1;
                                                        if (Utils.isInteger(praiseNumText)) {
                                                            praiseNum = Integer.parseInt(praiseNumText);
                                                        }
                                                        if (praiseNum != -1) {
                                                            txtPraiseNum.setText(String.valueOf(++praiseNum));
                                                        }
                                                    } else {
                                                        Toast.makeText(mContext, obj.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                                    }


                                                } catch (JSONException e) {
                                                    e.printStackTrace();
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
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Tapping the arrow switches the description between shown and hidden and swaps
                // the arrow image to match. A hidden or absent description is treated as collapsed
                // and gets shown.
                rlArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (txtInfo != null
                                && txtInfo.getVisibility() == View.VISIBLE) {
                            txtInfo.setVisibility(View.GONE);
                            if (imgArrow != null) {
                                imgArrow.setImageResource(R.mipmap.button_list_introduce_deploy);
                            }
                        } else {
                            txtInfo.setVisibility(View.VISIBLE);
                            if (imgArrow != null) {
                                imgArrow.setImageResource(R.mipmap.button_list_introduce_packup);
                            }
                        }
                    }
                });
                // Tapping the info area opens VideoDetailActivity for MINI_VIDEO, VIDEO and
                // INDEX_VIDEO lists, and LiveDetailActivity for LIVE lists. Any other type does
                // nothing. Live rows send prdContId as contId, while video rows send contId with
                // requestURL and imageURL.
                layInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mType != VideoTabFragment.MINI_VIDEO && mType != VideoTabFragment.VIDEO
                                && mType != VideoTabFragment.INDEX_VIDEO) {
                            if (mType == VideoTabFragment.LIVE) {
                                Intent intent = new Intent(mContext, LiveDetailActivity.class);
                                intent.putExtra("nodeId", info.optString("nodeId"));
                                intent.putExtra("contId", info.optString("prdContId"));
                                intent.putExtra("referer", info.optString("referer"));

                                mContext.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(mContext, VideoDetailActivity.class);
                            intent.putExtra("contId", info.optString("contId"));
                            intent.putExtra("url", info.optString("requestURL"));
                            intent.putExtra("image", info.optString("imageURL"));
                            intent.putExtra("referer", info.optString("referer"));
                            mContext.startActivity(intent);
                        }
                    }
                });

                // A failure here skips only the three player listeners; the outer setup has
                // already finished.
                try {


                    // The thumbnail uses the same routing as the info area, so tapping the cover
                    // opens a detail page instead of playing inline.
                    mVideoPlayer.getThumb().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mType != VideoTabFragment.MINI_VIDEO && mType != VideoTabFragment.VIDEO
                                    && mType != VideoTabFragment.INDEX_VIDEO) {
                                if (mType == VideoTabFragment.LIVE) {
                                    Intent intent = new Intent(mContext, LiveDetailActivity.class);
                                    intent.putExtra("nodeId", info.optString("nodeId"));
                                    intent.putExtra("contId", info.optString("prdContId"));
                                    intent.putExtra("referer", info.optString("referer"));

                                    mContext.startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                                intent.putExtra("contId", info.optString("contId"));
                                intent.putExtra("url", info.optString("requestURL"));
                                intent.putExtra("image", info.optString("imageURL"));
                                intent.putExtra("referer", info.optString("referer"));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                    // In LIVE lists the start button opens the live page. In every other list it
                    // passes the click to the player and reports action code 1.
                    mVideoPlayer.getStartButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mType == VideoTabFragment.LIVE) {
                                        Intent intent = new Intent(mContext, LiveDetailActivity.class);
                                        intent.putExtra("nodeId", info.optString("nodeId"));
                                        intent.putExtra("contId", info.optString("prdContId"));
                                        intent.putExtra("referer", info.optString("referer"));
                                        mContext.startActivity(intent);
                                    } else {
                                        mVideoPlayer.onClick(v);
                                        logRecord(1, info.optString("cpId"),info.optString("contId"), TimeUtils.times(Utils.checkValue(info.optString("statistics_time"))));
                                    }

                                }
                            }
                    );
                    // The view shown on a mobile connection follows the start button's rules: the
                    // live page for LIVE, otherwise inline playback plus a code 1 report.
                    mVideoPlayer.getStartMobileView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mType == VideoTabFragment.LIVE) {
                                Intent intent = new Intent(mContext, LiveDetailActivity.class);
                                intent.putExtra("nodeId", info.optString("nodeId"));
                                intent.putExtra("contId", info.optString("prdContId"));
                                intent.putExtra("referer", info.optString("referer"));

                                mContext.startActivity(intent);
                            } else {
                                mVideoPlayer.onClick(v);
                                logRecord(1, info.optString("cpId"),info.optString("contId"), TimeUtils.times(Utils.checkValue(info.optString("statistics_time"))));
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //上报统计记录
        private void logRecord(int ca,String cpId,String contId,String disp_time){

            String cont_type =getContType(mType);
            String n_id= FrameWorkPreference.getCustomAppProfile( "report_nodeId");
            String ch_id= FrameWorkPreference.getCustomAppProfile( "report_channelId");
            RestClient.builder()
                    .url("/portal/logRecord/count")
                    .params("cpId", cpId)
                    .params("contId", contId)
                    .params("ca", String.valueOf(ca))
                    .params("pl", "1")
                    .params("uuid", FrameWorkPreference.getCustomAppProfile("deviceId"))
                    .params("n_id", n_id)
                    .params("ch_id", ch_id)
                    .params("disp_time",disp_time)
                    .params("cont_type", cont_type)
                    .params("vType", AppUtils.getVersionCode(mContext))
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {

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
         * Maps the list type to the cont_type sent with each record: LIVE gives "203", MINI_VIDEO
         * gives "202", and every other type, VIDEO included, gives "201".
         */
        private String getContType(int type){
            switch(type){
                case VideoTabFragment.LIVE:
                    return "203";
                case VideoTabFragment.MINI_VIDEO:
                    return "202";
                case VideoTabFragment.VIDEO:
                    return "201";
                default:
                    return "201";
            }
        }
    }
}
