/*
 * Channel and column management screen built from three grids and a ColumnFragment. onCreate finds
 * the views, sizes the status spacer, attaches the fragment, wires the listeners and the RxBus
 * subscription, and then requests the channel lists and the area list. Each reply refills
 * channelList, otherList or diquList in place and notifies that list's adapter. Channels move
 * between my channels (DragAdapter) and the further ones by taps, and within my channels by long
 * press and drop, and each change ends in setShowDropItem(true). The public static onedit flag
 * carries the edit state, and txt_edit toggles it and reloads the column fragment.
 */
package com.calnolor.framework.core.business.main.activitys.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.electric.network.utils.StatusBarUtil;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.constant.Event;
import com.calnolor.framework.core.business.constant.RxBus;
import com.calnolor.framework.core.business.main.activitys.subscribe.adapter.DiquGridviewAdapter;
import com.calnolor.framework.core.business.main.activitys.subscribe.adapter.DragAdapter;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道与栏目管理页：我的频道（长按拖动排序，编辑模式下点击移除）、更多频道（点击添加）、
 * 我的订阅栏目（编辑模式下可增删订阅）和地区栏目。
 */
public class NewSubscribeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Edit mode of the column grids: while true a column tap toggles its subscription and the
     * grid shows the add/remove icons; otherwise a tap opens the column's article list.
     */
    public static boolean onedit = false;

    /**
     * The node whose children are the columns the logged-in user subscribes to.
     */
    private static final String MY_SUBSCRIBE_NODE_ID = "351";
    /**
     * The first three channels are fixed (DragAdapter greys them out) and take no part in sorting.
     */
    private static final int FIXED_CHANNELS = 3;

    /**
     * Spacer view at the top that initStatusView sizes to the status bar height.
     */
    private View viewStatus;
    private LinearLayout layBack;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtEdit;
    private GridView channelGrid;
    private GridView otherGrid;
    private GridView diquGrid;
    /**
     * Holds channelList itself, so the list is changed in place and the adapter notified.
     */
    private DragAdapter dragAdapter;
    /**
     * Backed directly by otherList; taps move entries between this list and the drag adapter.
     */
    private ArrayAdapter<JSONObject> otherAdapter;
    private DiquGridviewAdapter diquAdapter;
    private ColumnFragment columnFragment;
    private List<JSONObject> channelList = new ArrayList<>();
    /**
     * Channels of the home tab the device does not show (the server's otherChannel).
     */
    private List<JSONObject> otherList = new ArrayList<>();
    private List<JSONObject> diquList = new ArrayList<>();
    /**
     * Position picked up by a long press, -1 while nothing is being dragged.
     */
    private int dragPosition = -1;
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_new);
        // The flag is static and outlives any one page, so it is reset here so that a new page
        // always starts outside edit mode.
        onedit = false;
        initFindView();
        initStatusView();
        initColumnFragment();
        initListener();
        initRxBus();
        // The two requests are independent, and either reply may arrive first.
        loadChannels();
        loadAreas();
    }

    private void initFindView() {
        viewStatus = findViewById(R.id.view_status);
        layBack = findViewById(R.id.lay_back);
        txtTitle = findViewById(R.id.txt_title);
        txtEdit = findViewById(R.id.txt_edit);
        channelGrid = findViewById(R.id.channel_gridview);
        otherGrid = findViewById(R.id.other_gridview);
        diquGrid = findViewById(R.id.diqu_gridview);
        txtTitle.setText("频道管理");
        txtEdit.setText("编辑");
        dragAdapter = new DragAdapter(mActivity, channelList);
        channelGrid.setAdapter(dragAdapter);
        otherAdapter = new ArrayAdapter<JSONObject>(mActivity, R.layout.channel_item, R.id.text_item, otherList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter's own binding writes each item's toString, the whole JSON text, so
                // the label is overwritten with its "name".
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.text_item)).setText(getItem(position).optString("name"));
                return view;
            }
        };
        otherGrid.setAdapter(otherAdapter);
        diquAdapter = new DiquGridviewAdapter(mActivity, diquList);
        diquGrid.setAdapter(diquAdapter);
    }

    private void initStatusView() {
        StatusBarUtil.setColor(this, mActivity.getResources().getColor(R.color.sys_background));
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null, true);
        StatusBarUtil.setLightMode(mActivity);
        // Making the spacer as tall as the status bar keeps the page content below the translucent
        // bar.
        ViewGroup.LayoutParams viewParam = viewStatus.getLayoutParams();
        viewParam.height = Utils.getStatusBarHeight(mActivity);
        viewStatus.setLayoutParams(viewParam);
    }

    /**
     * The subscribed columns, with the "+" cell at the end that leads to SubscribeActivity.
     */
    private void initColumnFragment() {
        columnFragment = new ColumnFragment();
        Bundle bundle = new Bundle();
        bundle.putString("nodeId", MY_SUBSCRIBE_NODE_ID);
        columnFragment.setArguments(bundle);
        columnFragment.setSubscribe(true);
        // replace leaves a single column fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.column_container, columnFragment).commit();
    }

    private void initListener() {
        layBack.setOnClickListener(this);
        txtEdit.setOnClickListener(this);
        // While editing, a tap takes a channel (not one of the fixed ones) out of my channels; a tap
        // on a further channel adds it at the end. Either way the new list is saved as after a drag.
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With FIXED_CHANNELS at 3, taps on positions 0 to 2 do nothing, and outside edit
                // mode no tap here does anything.
                if (!onedit || position < FIXED_CHANNELS) {
                    return;
                }
                // The channel is read and copied to the further list before the adapter drops that
                // position.
                otherList.add(dragAdapter.getItem(position));
                otherAdapter.notifyDataSetChanged();
                dragAdapter.setRemove(position);
                dragAdapter.remove();
                dragAdapter.setShowDropItem(true);
            }
        });
        otherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // remove returns the tapped channel, which is appended to my channels; this grid
                // does not check onedit, so it also works outside edit mode.
                dragAdapter.addItem(otherList.remove(position));
                otherAdapter.notifyDataSetChanged();
                dragAdapter.setShowDropItem(true);
            }
        });
        // A long press picks a channel up; lifting the finger over another sortable channel moves
        // it there.
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < FIXED_CHANNELS) {
                    // Returning false lets the press of a fixed channel go on as a normal one, and
                    // no drag starts.
                    return false;
                }
                dragPosition = position;
                // The selected look marks the picked channel until the grid is redrawn.
                view.setSelected(true);
                return true;
            }
        });
        channelGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Only a lift or a cancel while a channel is picked is handled; every other event
                // passes straight through.
                if (dragPosition < 0 || (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)) {
                    return false;
                }
                // pointToPosition gives INVALID_POSITION (-1) outside any cell, which fails the
                // check below.
                int dropPosition = channelGrid.pointToPosition((int) event.getX(), (int) event.getY());
                int from = dragPosition;
                // Cleared first, so every lift or cancel ends the drag whether or not the channel
                // moves.
                dragPosition = -1;
                // For example, picked at 5 and dropped on 3 gives exchange(5, 3); a drop on 1,
                // back on 5, outside the grid, or a cancel leaves the order unchanged.
                if (action == MotionEvent.ACTION_UP && dropPosition >= FIXED_CHANNELS && dropPosition != from) {
                    dragAdapter.exchange(from, dropPosition);
                    // Saves the new order locally and on the server, and flags the index page
                    // to rebuild its tabs.
                    dragAdapter.setShowDropItem(true);
                } else {
                    // Redrawing clears the selected look of the picked channel.
                    dragAdapter.notifyDataSetChanged();
                }
                // Always false, so the grid's own touch handling still receives the event.
                return false;
            }
        });
    }

    /**
     * 260: a subscription changed, reload the subscribed columns; 277: the "+" cell was tapped.
     */
    private void initRxBus() {
        compositeDisposable = new CompositeDisposable();
        // Kept in the composite so that onDestroy can end the subscription.
        compositeDisposable.add(RxBus.getDefault()
                .register(Event.class)
                .filter(new Predicate<Event>() {
                    @Override
                    public boolean test(Event event) throws Exception {
                        // Every other Event type is dropped before it is switched to the main
                        // thread.
                        return event.what == Event.EVENT_TYPE_SUB_SCRIBEL_SUCCESS
                                || event.what == Event.EVENT_TYPE_ADD_SUBSCRIBE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        if (event.what == Event.EVENT_TYPE_ADD_SUBSCRIBE) {
                            startActivity(new Intent(mActivity, SubscribeActivity.class));
                        } else {
                            // The only other event let through is a changed subscription, which
                            // reloads the column fragment.
                            columnFragment.rest();
                        }
                    }
                }));
    }

    /**
     * The user's channels in the order the index page shows them, and the ones that can be added.
     */
    private void loadChannels() {
        RestClient.builder()
                .url("/portal/resources/v1/channel.jsp")
                .params("nodeId", "350")
                .params("imei", FrameWorkPreference.getCustomAppProfile("deviceId"))
                .loader(mActivity, null)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Clearing and refilling keeps the same list objects the adapters
                            // hold; the lists are replaced without checking a result code.
                            channelList.clear();
                            channelList.addAll(Utils.getJsonArrayList(json.optJSONArray("commonChannel")));
                            dragAdapter.notifyDataSetChanged();
                            otherList.clear();
                            otherList.addAll(Utils.getJsonArrayList(json.optJSONArray("otherChannel")));
                            otherAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .post();
    }

    private void loadAreas() {
        RestClient.builder()
                .url("/portal/resources/v1/areaList.jsp")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Areas are replaced only on "0000"; otherwise the previous ones stay.
                            if ("0000".equals(json.optString("resultCode"))) {
                                diquList.clear();
                                diquList.addAll(Utils.getJsonArrayList(json.optJSONArray("areaList")));
                                diquAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.txt_edit) {
            // Flipping the shared flag changes how taps in the column grids behave from then on.
            onedit = !onedit;
            txtEdit.setText(onedit ? "完成" : "编辑");
            // Reloading redraws the grid with or without the add/remove icons.
            columnFragment.rest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset so that nothing else reading the flag sees edit mode after this page is gone.
        onedit = false;
        if (compositeDisposable != null) {
            // Clearing disposes the subscription, so later bus events no longer start
            // SubscribeActivity or reload the fragment.
            compositeDisposable.clear();
        }
    }
}
