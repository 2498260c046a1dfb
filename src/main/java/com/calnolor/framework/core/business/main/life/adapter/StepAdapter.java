/*
 * Binds a RecyclerView list of step records, each showing a position number, user name, avatar,
 * step count and like count with a like toggle. A row whose my field is "1" shows its index in a
 * separate label instead of the number column. Tapping the like image posts to the admire endpoint
 * with the stored deviceId, the row's stepId and an action chosen from the image's selected state.
 * On success, both the JSON item and the row's views are flipped and the like count moves by one.
 * Error and failure callbacks leave everything as it was.
 */
package com.calnolor.framework.core.business.main.life.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StepAdapter extends BaseRecyclerAdapter<StepAdapter.NewsViewHolder> {

    protected List<JSONObject> mDataList;
    protected Context mContext;


    public StepAdapter(Context context, List<JSONObject> list) {
        this.mContext = context;
        mDataList = list;
    }

    @Override
    public NewsViewHolder getViewHolder(View view) {
        return new NewsViewHolder(view, false);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.step_listview_item, parent, false);
        return new NewsViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int position, boolean isItem) {
        final JSONObject item = mDataList.get(position);
        // optString returns an empty string for a missing key, so these equals calls never meet
        // null. Anything other than "1" takes the plain branch.
        if (item.optString("my").equals("1")) {
            holder.number.setText(item.optString(""));
            // The index is wrapped in fixed text and shown in its own label, which the other
            // branch hides so recycled rows don't keep it.
            holder.num_text.setText("第" + item.optString("index") + "名");
            holder.num_text.setVisibility(View.VISIBLE);
        } else {
            holder.number.setText(item.optString("index"));
            holder.num_text.setVisibility(View.GONE);
        }
        // These fields are written as text without conversion, so a missing key shows as an empty
        // label.
        holder.name.setText(item.optString("userName"));
        holder.steps.setText(item.optString("stepNum"));
        // A missing or non-integer stepNum counts as 0. Counts above 10000 are orange and 10000
        // or fewer are green.
        if (item.optInt("stepNum") > 10000) {
            holder.steps.setTextColor(Color.parseColor("#EF8C19"));
        } else {
            holder.steps.setTextColor(Color.parseColor("#1DA913"));
        }


        // The image's selected flag mirrors isAdmire. The click handler reads that flag, not the
        // JSON, to decide which action to send.
        holder.zan_number.setText(item.optString("admireNum"));
        if (item.optString("isAdmire").equals("1")) {
            holder.zan_imag.setImageResource(R.mipmap.zan_green);
            holder.zan_imag.setSelected(true);
        } else {
            holder.zan_imag.setImageResource(R.mipmap.zan);
            holder.zan_imag.setSelected(false);
        }

        holder.zan_imag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action is "2" when the image is selected and "1" otherwise. It is fixed when
                // the request is built, so the selected flag seen at tap time decides it.
                RestClient.builder()
                        .url("/portal/admire/admire")
                        .params("deviceId", FrameWorkPreference.getCustomAppProfile("deviceId"))
                        .params("type", "7")
                        .params("typeId", item.optString("stepId"))
                        .params("action", holder.zan_imag.isSelected() ? "2" : "1")
                        .success(new ISuccess() {
                            // The response body is not inspected, so any success callback triggers
                            // the flip.
                            @Override
                            public void onSuccess(String response) {
                                // Flips the state that was sent, not the one in the data; if the
                                // view was rebound to another row in the meantime, that row is
                                // updated instead. The JSON item is updated too, so a rebind
                                // shows the new values.
                                try {
                                    boolean liked = item.optString("isAdmire").equals("1");
                                    item.put("isAdmire", liked ? "0" : "1");
                                    String admireNum = item.optString("admireNum");
                                    if (Utils.isInteger(admireNum)) {
                                        // If admireNum is "12" and the item was liked, it becomes
                                        // "11". If it was not liked, it becomes "13". A
                                        // non-integer value is left as it was.
                                        item.put("admireNum", String.valueOf(Integer.parseInt(admireNum) + (liked ? -1 : 1)));
                                    }
                                } catch (JSONException e) {
                                }
                                // The view side goes by the image's current selected flag and the
                                // text on screen, separately from the JSON update above.
                                if (holder.zan_imag.isSelected()) {
                                    holder.zan_imag.setImageResource(R.mipmap.zan);
                                    holder.zan_imag.setSelected(false);
                                    String number = (String) holder.zan_number.getText();
                                    // -1 marks text that did not parse as an integer. In that case
                                    // the label is left untouched, and only the icon and selected
                                    // flag change.
                                    int count = -1;
                                    if (Utils.isInteger(number)) {
                                        count = Integer.parseInt(number);
                                    }
                                    if (count != -1) {
                                        count--;
                                        // A shown "7" becomes "6" here when a like is removed.
                                        holder.zan_number.setText(String.valueOf(count));
                                    }

                                } else {
                                    holder.zan_imag.setImageResource(R.mipmap.zan_green);
                                    holder.zan_imag.setSelected(true);
                                    String number = (String) holder.zan_number.getText();
                                    int count = -1;
                                    if (Utils.isInteger(number)) {
                                        count = Integer.parseInt(number);
                                    }
                                    if (count != -1) {
                                        count++;
                                        // A shown "7" becomes "8" here when a like is added.
                                        holder.zan_number.setText(String.valueOf(count));
                                    }
                                }

                            }
                        })
                        .error(new IError() {
                            // Nothing was changed before the request, so an error needs no
                            // rollback. The row simply keeps its old state.
                            @Override
                            public void onError(int code, String msg) {

                            }
                        })
                        .failure(new IFailure() {
                            // A failed request likewise leaves the icon, count and JSON item
                            // unchanged.
                            @Override
                            public void onFailure() {

                            }
                        })
                        .build().post();
            }
        });

        // The default head icon is used both while loading and when the avatar URL cannot be
        // loaded.
        GlideUtils.loadBitmap(mContext, holder.icon, item.optString("headImage"), R.mipmap.icon_mine_head, R.mipmap.icon_mine_head);

    }

    @Override
    public int getAdapterItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return mDataList == null ? 0 : mDataList.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView steps;
        public TextView number;
        public TextView name;
        public TextView zan_number, num_text;
        public ImageView zan_imag;
        public CircleImageView icon;

        /**
         * Only data rows look up their child views. Holders from getViewHolder keep every field
         * null and are not meant for onBindViewHolder.
         */
        public NewsViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {

                number = (TextView) itemView.findViewById(R.id.number);
                icon = (CircleImageView) itemView.findViewById(R.id.icon);
                name = (TextView) itemView.findViewById(R.id.name);
                num_text = (TextView) itemView.findViewById(R.id.num_text);
                steps = (TextView) itemView.findViewById(R.id.steps);
                zan_number = (TextView) itemView.findViewById(R.id.zan_number);
                zan_imag = (ImageView) itemView.findViewById(R.id.zan_imag);
            }
        }
    }
}
