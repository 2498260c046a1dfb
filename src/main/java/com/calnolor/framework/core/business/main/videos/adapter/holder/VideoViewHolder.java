/*
 * Binds one video or live entry of a RecyclerView list into a card: an embedded player sized to a
 * 16:9 frame at full screen width, description, time, reply and like counts, and a collapsible
 * description area. bindData is the entry point. It loads the thumbnail, sets up the player and
 * its share fields, and fills the text views from the JSON entry. It then installs click listeners
 * that open a detail screen, toggle the description, start playback or send a like. Those
 * listeners capture the JSON object passed in, and a successful like writes "ispraise" back into
 * it, so the liked state carries over to later clicks. Play and like events are reported through
 * logRecord, which maps the list type to a content-type code.
 */
package com.calnolor.framework.core.business.main.videos.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.roundview.RoundTextView;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.util.AppUtils;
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
import com.calnolor.player.source.Video;
import com.calnolor.player.video.WDTVideoViewCard;
import com.calnolor.framework.core.business.main.videos.VideoFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public TextView time;
    public TextView info;
    public TextView comment;
    public TextView fabulous;
    public LinearLayout line_layout;
    public RoundTextView status;
    public RoundTextView author;
    private ImageView iconPic;
    /**
     * Set on each bind and read later by logRecord to get the app version code, so it must be
     * assigned before any listener can fire.
     */
    private Context mContext;
    private ImageView extend;
    public RelativeLayout extend_lay;
    private WDTVideoViewCard mVideoPlayer;
    /**
     * List type of the current row, overwritten on every bind; it controls the live status badge
     * and the cont_type sent by logRecord. The default 0 maps to "201" there.
     */
    private int mType = 0;


    /**
     * Views are looked up only when isViewUrl is true; otherwise every view field stays null.
     */
    public VideoViewHolder(View itemView, boolean isViewUrl) {
        super(itemView);
        if (isViewUrl) {
            mVideoPlayer = (WDTVideoViewCard) itemView.findViewById(R.id.nice_video_player);
            ViewGroup.LayoutParams para = mVideoPlayer.getLayoutParams();
            para.width = itemView.getResources().getDisplayMetrics().widthPixels;
            // Height follows width at 9/16 and is truncated to int, e.g. a 1080 px wide screen
            // gives 1080 * 9 / 16 = 607.5, stored as 607.
            para.height = (int) (para.width * 9f / 16);
            mVideoPlayer.setLayoutParams(para);
            iconPic = (ImageView) itemView.findViewById(R.id.icon_pic);
            info = (TextView) itemView.findViewById(R.id.info);
            time = (TextView) itemView.findViewById(R.id.time);
            comment = (TextView) itemView.findViewById(R.id.comment);
            fabulous = (TextView) itemView.findViewById(R.id.fabulous);
            line_layout = (LinearLayout) itemView.findViewById(R.id.line_layout);
            status = (RoundTextView) itemView.findViewById(R.id.status);
            author = (RoundTextView) itemView.findViewById(R.id.author);
            extend_lay = (RelativeLayout) itemView.findViewById(R.id.extend_lay);
            extend = (ImageView) itemView.findViewById(R.id.extend);

        }
    }

    /**
     * Call on every rebind of a recycled holder. The listeners set here replace earlier ones and
     * capture this row's jsonObject, type and context. initVideoPlayer runs before
     * initOnClickSkip, so the listeners that initOnClickSkip puts on the player's thumb and start
     * views are the ones left in place after binding.
     */
    public void bindData(Video video, JSONObject jsonObject, int type, Context context, GoodView mGoodView) {
        this.mType = type;
        this.mContext = context;
        GlideUtils.loadBitmap(itemView.getContext(), mVideoPlayer.getThumb(), video.getImageUrl(), R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg);
        initVideoPlayer(video, jsonObject);
        // A missing "ispraise" counts as not liked, so the plain like icon is shown.
        Drawable likeImage = DrawableUtils.getDrawable(context, jsonObject.optBoolean("ispraise", false) ? R.mipmap.icon_give_a_like_selected : R.mipmap.icon_bottom_like);
        fabulous.setCompoundDrawables(likeImage, null, null, null);
        //设置列表
        try {
            // An exception from any step inside this try is printed and the remaining steps are
            // skipped, so that row can end up without some of its click listeners.
            bindDataItem(jsonObject);
            submitLike(context, jsonObject, mGoodView, fabulous);//点赞
            extend_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the description. If it is visible, it is hidden and the deploy icon
                    // is shown; otherwise it is shown with the packup icon. bindDataItem starts
                    // each row in the visible/packup state.
                    if (info != null && info.getVisibility() == View.VISIBLE) {
                        info.setVisibility(View.GONE);
                        if (extend != null) {
                            extend.setImageResource(R.mipmap.button_list_introduce_deploy);
                        }
                    } else {
                        if (info != null) {
                            info.setVisibility(View.VISIBLE);
                        }
                        if (extend != null) {
                            extend.setImageResource(R.mipmap.button_list_introduce_packup);
                        }
                    }
                }
            });
            line_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MINI_VIDEO, VIDEO and INDEX_VIDEO open the video detail screen with contId,
                    // requestURL, imageURL and referer. LIVE opens the live detail screen and
                    // passes prdContId under the "contId" key. Any other type ignores the click.
                    if (type == VideoFragment.MINI_VIDEO || type == VideoFragment.VIDEO
                            || type == VideoFragment.INDEX_VIDEO) {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("contId", jsonObject.optString("contId"));
                        intent.putExtra("url", jsonObject.optString("requestURL"));
                        intent.putExtra("image", jsonObject.optString("imageURL"));
                        intent.putExtra("referer", jsonObject.optString("referer"));
                        context.startActivity(intent);
                    } else if (type == VideoFragment.LIVE) {
                        Intent intent = new Intent(context, LiveDetailActivity.class);
                        intent.putExtra("nodeId", jsonObject.optString("nodeId"));
                        intent.putExtra("contId", jsonObject.optString("prdContId"));
                        intent.putExtra("referer", jsonObject.optString("referer"));
                        context.startActivity(intent);
                    }
                }
            });
            initOnClickSkip(context, jsonObject, type, mVideoPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindDataItem(JSONObject jsonObject) {
        // The status badge appears only for LIVE rows; other types hide it.
        status.setVisibility(mType == VideoFragment.LIVE ? View.VISIBLE : View.GONE);
        if (mType == VideoFragment.LIVE) {
            status.setText(jsonObject.optString("liveStatus"));
            // Red background when liveStatus equals this fixed string, amber for any other value,
            // including an empty one.
            status.setBackgroundColor(Color.parseColor("\u76f4\u64ad\u4e2d".equals(jsonObject.optString("liveStatus")) ? "#ff5e5e" : "#F7AB00"));
        }
        // Recycled holders may still be collapsed from an earlier row, so the description and its
        // icon are reset to expanded on every bind.
        info.setVisibility(View.VISIBLE);
        extend.setImageResource(R.mipmap.button_list_introduce_packup);
        info.setText(jsonObject.optString("shortDesc"));
        time.setText(jsonObject.optString("distribute_time"));
        comment.setText(jsonObject.optString("replys"));
        // The reply count is hidden only when it is exactly "0". A missing field gives an empty
        // string, which stays visible.
        comment.setVisibility("0".equals(jsonObject.optString("replys")) ? View.GONE : View.VISIBLE);
        fabulous.setText(jsonObject.optString("likes"));
        // With no short description there is nothing to expand, so the whole toggle area is
        // hidden.
        extend_lay.setVisibility(jsonObject.optString("shortDesc").length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The posted request carries deviceId, type "1" and the content id as typeId. The click sends
     * nothing once "ispraise" is true, so a row can be liked only once per JSON object.
     */
    private void submitLike(Context context, JSONObject jsonObject, GoodView mGoodView, TextView fabulous) {
        fabulous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!jsonObject.optBoolean("ispraise", false)) {
                    RestClient.builder()
                            .url("/portal/admire/admire")
                            .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                            .params("type", "1")
                            .params("typeId", jsonObject.optString("contId"))
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // Local state changes only when res equals "9009"; any
                                        // other value shows resMsg in a toast and leaves the row
                                        // as it was.
                                        if ("9009".equals(object.optString("res"))) {
                                            // Writing the flag into the captured JSON makes later
                                            // clicks skip the request. A rebind with the same
                                            // object also shows the liked icon.
                                            jsonObject.put("ispraise", true);
                                            // Reports the like with ca 6, using the row's cpId and
                                            // contId.
                                            logRecord(6, jsonObject.optString("cpId"), jsonObject.optString("contId"), TimeUtils.times(Utils.checkValue(jsonObject.optString("statistics_time"))));
                                            Drawable likeImage = DrawableUtils.getDrawable(context, R.mipmap.icon_give_a_like_selected);
                                            fabulous.setCompoundDrawables(likeImage, null, null, null);
                                            mGoodView.setTextInfo("+1", context.getResources().getColor(R.color.rt_txt_color_red), 12);
                                            mGoodView.show(fabulous);
                                            String count = (String) fabulous.getText();
                                            // The shown count is bumped only when the text parses
                                            // as an integer, e.g. "12" becomes "13"; non-numeric
                                            // text such as an empty count is left unchanged.
                                            int id = Utils.isInteger(count) ? Integer.parseInt(count) : -1;
                                            if (id != -1) {
                                                fabulous.setText(String.valueOf(id + 1));
                                            }
                                        } else {
                                            Toast.makeText(context, object.optString("resMsg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .failure(new IFailure() {
                                // Failure and error results change nothing, so "ispraise" stays
                                // false and the next click sends the request again.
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
        });
    }

    /**
     * Thumb clicks follow the same type rules as the line_layout click in bindData. The start
     * button and the mobile start view open the live detail screen for LIVE rows and play in place
     * for every other type.
     */
    private void initOnClickSkip(Context context, JSONObject jsonObject, int type, WDTVideoViewCard mVideoPlayer) {
        //Video控件点击跳转
        mVideoPlayer.getThumb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == VideoFragment.MINI_VIDEO || type == VideoFragment.VIDEO
                        || type == VideoFragment.INDEX_VIDEO) {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("contId", jsonObject.optString("contId"));
                    intent.putExtra("url", jsonObject.optString("requestURL"));
                    intent.putExtra("image", jsonObject.optString("imageURL"));
                    intent.putExtra("referer", jsonObject.optString("referer"));
                    context.startActivity(intent);
                } else if (type == VideoFragment.LIVE) {
                    Intent intent = new Intent(context, LiveDetailActivity.class);
                    intent.putExtra("nodeId", jsonObject.optString("nodeId"));
                    intent.putExtra("contId", jsonObject.optString("prdContId"));
                    intent.putExtra("referer", jsonObject.optString("referer"));
                    context.startActivity(intent);
                }
            }
        });
        mVideoPlayer.getStartButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == VideoFragment.LIVE) {
                    Intent intent = new Intent(context, LiveDetailActivity.class);
                    intent.putExtra("nodeId", jsonObject.optString("nodeId"));
                    intent.putExtra("contId", jsonObject.optString("prdContId"));
                    intent.putExtra("referer", jsonObject.optString("referer"));
                    context.startActivity(intent);
                } else {
                    // Hands the click to the player's own onClick, then reports the event with ca
                    // 1.
                    mVideoPlayer.onClick(v);
                    logRecord(1, jsonObject.optString("cpId"), jsonObject.optString("contId"), TimeUtils.times(Utils.checkValue(jsonObject.optString("statistics_time"))));
                }
            }
        });
        // Same behaviour as the start button, for the player's mobile start view.
        mVideoPlayer.getStartMobileView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == VideoFragment.LIVE) {
                    Intent intent = new Intent(context, LiveDetailActivity.class);
                    intent.putExtra("nodeId", jsonObject.optString("nodeId"));
                    intent.putExtra("contId", jsonObject.optString("prdContId"));
                    intent.putExtra("referer", jsonObject.optString("referer"));
                    context.startActivity(intent);
                } else {
                    mVideoPlayer.onClick(v);
                    logRecord(1, jsonObject.optString("cpId"), jsonObject.optString("contId"), TimeUtils.times(Utils.checkValue(jsonObject.optString("statistics_time"))));
                }

            }
        });
    }

    //分享
    private void initVideoPlayer(Video video, JSONObject jsonObject) {
        // Sets up the player with the video and its title, turns on auto tiny mode and stores the
        // share URL, image and title taken from the JSON entry.
        mVideoPlayer.setUp(video, video.getTitle());
        mVideoPlayer.setAutoTiny(true);
        mVideoPlayer.saveShareURL(jsonObject.optString("shareURL"));
        mVideoPlayer.saveShareImageURL(jsonObject.optString("shareImageURL"));
        mVideoPlayer.saveSharetitle(jsonObject.optString("name"));
        String shareText = jsonObject.optString("shortDesc");
        // An empty short description falls back to a fixed default share text, so the saved share
        // text is never empty.
        if (shareText.length() == 0) {
            shareText = "\u8fbd\u7535\u5934\u6761\uff0c\u4e00\u89e6\u5373\u53d1";
        }
        mVideoPlayer.saveSharetext(shareText);
        jsonObject.optString("videoShowType");
    }

    /**
     * Posts a count record and ignores its result. mType and mContext come from the most recent
     * bind, so the record uses the type and context of the row this holder shows now. nodeId,
     * channelId and deviceId are read from stored app preferences at call time.
     */
    private void logRecord(final int ca, final String cpId, final String contenId, final String disp_time) {
        final String cont_typeValue = getContType(mType);
        final String nodeId = FrameWorkPreference.getCustomAppProfile("report_nodeId");
        final String channelId = FrameWorkPreference.getCustomAppProfile("report_channelId");
        RestClient.builder()
                .url("/portal/logRecord/count")
                .params("cpId", cpId)
                .params("contId", contenId)
                .params("ca", String.valueOf(ca))
                .params("pl", "1")
                .params("uuid", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("n_id", nodeId)
                .params("ch_id", channelId)
                .params("disp_time", disp_time)
                .params("cont_type", cont_typeValue)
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
     * Maps 1 to "203" and 2 to "202"; 3 and every other value, such as the default 0, give "201".
     */
    private String getContType(int paperDetailType) {
        String cont_typeValue;
        switch (paperDetailType) {
            case 1:
                cont_typeValue = "203";
                break;
            case 2:
                cont_typeValue = "202";
                break;
            case 3:
                cont_typeValue = "201";
                break;
            default:
                cont_typeValue = "201";
                break;
        }
        return cont_typeValue;
    }
}
