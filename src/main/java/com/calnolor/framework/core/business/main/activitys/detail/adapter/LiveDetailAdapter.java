/*
 * Binds LiveTabBean items into RecyclerView rows showing time, title and the item's HTML body. For
 * each bind, a worker thread turns the body into a Spanned with Html.fromHtml, downloading each
 * embedded image through getImageFromNetwork and scaling it to the content view's width. A Handler
 * made on the binding thread brings the result back and sets it only if the holder still shows the
 * same item. It then stretches the side line to the row's measured height.
 */
package com.calnolor.framework.core.business.main.activitys.detail.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.bean.LiveTabBean;
import com.calnolor.framework.core.business.util.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class LiveDetailAdapter extends BaseRecyclerAdapter<LiveDetailAdapter.ViewHolder> {
    private List<LiveTabBean> mDataList;
    private Context mContext;

    public LiveDetailAdapter(Context context, List<LiveTabBean> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders built here look up no child views, while onBindViewHolder writes to those
        // fields, so binding relies on holders from onCreateViewHolder.
        return new ViewHolder(view,false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.live_detail_item, parent, false);
        return new ViewHolder(itemView,true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, boolean isItem) {
        final LiveTabBean finalObj = mDataList.get(position);
        if (finalObj!=null) {
            holder.time.setText(Utils.checkValue(finalObj.getDistributeTime()));
            holder.live_card_title.setText(Utils.checkValue(finalObj.getName()));

            final TextView content = holder.content;
            final RelativeLayout rootLayout = holder.rl;
            final View lineView = holder.vw;
            final ViewHolder boundHolder = holder;
            // Records which item this holder now shows; the Handler compares against it by
            // reference before writing text.
            holder.boundItem = finalObj;

            // Created on the binding thread, which for RecyclerView is the main thread, so
            // handleMessage runs there and may touch views.
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0x101 && boundHolder.boundItem == finalObj) {//message what 等于0x101
                        content.setText((CharSequence) msg.obj);
                    }
                    // Runs even when the text was discarded. measure(0, 0) passes UNSPECIFIED
                    // specs, so the row reports its natural height, which becomes the line view's
                    // minimum height so the line spans the row.
                    rootLayout.measure(0, 0);
                    lineView.setMinimumHeight(rootLayout.getMeasuredHeight());
                }
            };

            // A new thread per bind; text from an earlier position's thread is ignored once the
            // holder has been rebound to another item.
            new Thread(new Runnable() {
                // Taken from the message pool when the Runnable is built on the binding thread,
                // then filled and sent once from the worker.
                Message msg = Message.obtain();//创建Message

                @Override
                public void run() {
                    //用于异步加载远程图片
                    Html.ImageGetter imgGetter = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            // The download blocks the calling thread, which is why fromHtml runs
                            // on the worker rather than the main thread.
                            Drawable drawable = getImageFromNetwork(source);
                            if (drawable != null) {
                                int w = drawable.getIntrinsicWidth();//原始宽度
                                int h = drawable.getIntrinsicHeight();
                                int win_w = content.getWidth();//控件宽
                                // Keeps the aspect ratio at the view's width: an 800 x 400 image
                                // in a 1000 px wide view gets 1000 * 400 / 800 = 500 px. If the
                                // view has not been laid out yet, getWidth is 0 and the image gets
                                // zero size.
                                int win_h = win_w * h / w;//计算等比缩放后的高
                                drawable.setBounds(0, 0, win_w, win_h);
                            }
                            return drawable;
                        }
                    };

                    // fromHtml calls imgGetter for each img tag while parsing, so all downloads
                    // finish before the message is sent.
                    Spanned spanned = Html.fromHtml(finalObj.getMainBody(), imgGetter, null);//加载图片
                    msg.what = 0x101;//what等于0x101
                    msg.obj = spanned;//内容的spanned对象
                    mHandler.sendMessage(msg);
                }
            }).start();

        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as no items.
        return mDataList == null ? 0 : mDataList.size();
    }


    private class DoClick  implements  View.OnClickListener {
        private List<LiveTabBean> list;
        private int position;
        public DoClick(List<LiveTabBean> content,int position){
            this.list = content;
            this.position = position;
        }
        @Override
        public void onClick(View v) {

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView content;
        private TextView live_card_title;
        private RelativeLayout rl;
        private View vw;
        /**
         * Typed Object so that whatever item was last bound can be compared by reference in the
         * Handler.
         */
        private Object boundItem;

        public ViewHolder(View itemView,boolean isItem) {
            super(itemView);
            if(isItem) {
                time = (TextView) itemView.findViewById(R.id.live_card_time);
                content = (TextView) itemView.findViewById(R.id.live_card_content);
                live_card_title = (TextView) itemView.findViewById(R.id.live_card_title);
                rl = itemView.findViewById(R.id.item_relative_layout);
                vw = itemView.findViewById(R.id.view_line);
            }
        }
    }

    /**
     * 从网络上获取图片，如果是jpg,png等地址返回的是Drawable
     * @param url 图片地址
     * @return 获取失败时为null
     */
    Drawable getImageFromNetwork(String url) {
        // Returns null on any failure: a malformed URL leaves aryURI null, so openConnection
        // throws NullPointerException, which the broad catch below absorbs along with network and
        // decode errors.
        Drawable drawable = null;
        URL aryURI = null;
        try {
            aryURI = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) aryURI.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            // createFromStream decodes the whole response and yields null when the body is not a
            // decodable image.
            drawable = Drawable.createFromStream(in, null);
            in.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return drawable;
    }
}
