/*
 * Backs a reorderable channel list of JSONObjects, drawing each channel name and blanking rows
 * that stand for a drag or removal in progress. exchange, addItem and remove edit channelList in
 * place and set isListChanged. setRemove only marks a row, so getView blanks it until remove
 * deletes it. setShowDropItem saves the current order to preferences, one "channel"+index slot per
 * entry, posts the order to the node-order endpoint and resets the saved channel index to 0.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.List;

import org.json.JSONObject;

public class DragAdapter extends BaseAdapter {
    private static final String TAG = "DragAdapter";
    public List<JSONObject> channelList;
    /**
     * -1 means no row is marked for removal.
     */
    public int remove_position = -1;
    /**
     * When false, getView blanks the last row.
     */
    boolean isVisible = true;
    private Context context;
    private boolean isItemShow = false;
    /**
     * Set by exchange and cleared by getView once it has drawn the held row, so the blank lasts
     * for one bind.
     */
    private boolean isChanged = false;
    /**
     * Set by every add, exchange and remove, and never reset to false in this class.
     */
    private boolean isListChanged = false;
    private TextView item_text;
    private int holdPosition;

    public DragAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.channelList = list;
    }

    @Override
    public int getCount() {
        return (channelList == null) ? 0 : channelList.size();
    }

    @Override
    public JSONObject getItem(int position) {
        if (channelList != null && channelList.size() != 0) {
            return channelList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call instead of reusing convertView, so the disabled
        // state and colour of the first three rows cannot carry over to other positions.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);

        item_text = (TextView) view.findViewById(R.id.text_item);

        final JSONObject channel = getItem(position);

        item_text.setText(channel.optString("name"));


        // 前三个按钮不可删除
        if (position < 3) {
            // Positions 0, 1 and 2 are disabled and recoloured so they cannot be removed.
            item_text.setEnabled(false);
            item_text.setTextColor(context.getResources().getColor(R.color.textColorThreePrimary));
        }

        // After exchange, the row at the drop position shows as an empty selected slot, unless
        // setShowDropItem(true) has been called.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
            isChanged = false;
        }
        if (!isVisible && (position == -1 + channelList.size())) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
        }
        // A row marked by setRemove keeps its place but shows no text until remove() runs.
        if (remove_position == position) {
            item_text.setText("");
        }

        return view;
    }

    /**
     * 添加频道列表
     */
    public void addItem(JSONObject object) {
        channelList.add(object);
        isListChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 拖动变更频道排序
     */
    public void exchange(int dragPosition, int dropPosition) {
        holdPosition = dropPosition;
        // Trace with [A,B,C,D,E]: dragging 1 to 3 adds B at 4, giving [A,B,C,D,B,E], then removes
        // index 1, giving [A,C,D,B,E]. Dragging 3 to 1 adds D at 1 and removes index 4, giving
        // [A,D,B,C,E]. Equal positions leave the list unchanged.
        JSONObject dragObject = getItem(dragPosition);
        if (dragPosition < dropPosition) {
            channelList.add(dropPosition + 1, dragObject);
            channelList.remove(dragPosition);
        } else {
            channelList.add(dropPosition, dragObject);
            channelList.remove(dragPosition + 1);
        }
        isChanged = true;
        isListChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 获取频道列表
     */
    public List<JSONObject> getChannelList() {
        for (int i = 0; i < channelList.size(); i++) {
            JSONObject object = channelList.get(i);
        }
        // Returns the adapter's own list, so edits by the caller change what the adapter shows.
        return channelList;
    }

    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    public void remove() {
        // setRemove must have set a valid index first; afterwards the mark returns to -1.
        channelList.remove(remove_position);
        remove_position = -1;
        isListChanged = true;
        notifyDataSetChanged();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        // No notifyDataSetChanged here, so the change shows only on the next redraw.
        isVisible = visible;
    }

    public boolean isListChanged() {
        return isListChanged;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
        String orders = "";
        for (int i = 0; i < channelList.size(); i++) {
            // Slot i receives the nodeId at index i.
            FrameWorkPreference.addCustomAppProfile("channel" + i, channelList.get(i).optString("nodeId"));
            // Entries with areaType "1" are sent as 369 instead of their nodeId. For ids 10, 22
            // (areaType "1") and 31, orders becomes "10,369,31,".
            if (channelList.get(i).optString("areaType").equals("1")) {
                orders += "369,";
            } else {
                orders += channelList.get(i).optString("nodeId") + ",";
            }
        }
        // IndexDelegate reads the slots up to its old channel count: a removed channel's slot must not stay behind.
        FrameWorkPreference.addCustomAppProfile("channel" + channelList.size(), "");

        // Cutting off the trailing comma needs at least one channel: an empty list makes
        // substring(0, -1) throw.
        RestClient.builder().url("/portal/node/nodeOrder")  // 同步频道
                .params("imei", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .params("nodes", orders.substring(0, orders.length() - 1))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                    }

                })
                .build()
                .post();

        // Set as soon as the request is queued, without waiting for its reply.
        FrameWorkPreference.setAppFlag("fromChannel", true);
        FrameWorkPreference.addCustomAppProfile("channelIndex", "0");

    }
}
