/*
 * Shows one page of a reward list in a grid. Page mIndex of size mPagerSize covers list indices
 * from mIndex * mPagerSize onward, and each position the grid asks about is shifted by that
 * offset. Rows reuse recycled views through a tagged ViewHolder, and each shows the item's name,
 * its coin amount and a circle-cropped image with a loading placeholder.
 */
package com.calnolor.framework.core.business.main.activitys.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.detail.bean.LiveRewardListBean;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.List;

public class LiveGridViewAdapter extends BaseAdapter {

    private Context  context;
    private List<LiveRewardListBean> listData ;
    private LayoutInflater inflater;
    /**
     * Zero-based page number; together with mPagerSize it fixes this adapter's slice of listData.
     */
    private int mIndex;
    private int mPagerSize;

    public LiveGridViewAdapter(Context mContext, List<LiveRewardListBean> data, int pagerIndex, int pagerSize){
        this.context = mContext;
        this.listData = data;
        this.mIndex = pagerIndex;
        this.mPagerSize = pagerSize;
        inflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        // Full pages report mPagerSize and the last page reports what is left. With 10 items and a
        // page size of 8, page 0 gives 8 and page 1 gives 10 - 8 = 2; with 16 items page 1 gives
        // 8, because 16 is not greater than 16. A page index past the data gives zero or less, so
        // only pages that hold items should be built.
        return listData.size() > (mIndex + 1) * mPagerSize ? mPagerSize : listData.size() - mIndex * mPagerSize;

    }

    @Override
    public Object getItem(int position) {
        return listData.get(position+ mIndex * mPagerSize);
    }

    @Override
    public long getItemId(int position) {
        // Ids are indices into the whole list, so they stay distinct across pages.
        return position + mIndex * mPagerSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in its tag is reused.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.live_reward_gridview_item,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.proName = (TextView) convertView.findViewById(R.id.proName);
            viewHolder.imgUrl = (ImageView) convertView.findViewById(R.id.imgUrl);
            viewHolder.proCoinNum = (TextView) convertView.findViewById(R.id.proCoinNum);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LiveRewardListBean bean = listData.get(position + mIndex * mPagerSize);
        viewHolder.proName.setText(bean.getProName());
        viewHolder.proCoinNum.setText(bean.getWattCoin());
        GlideUtils.loadCropCircleTransformBitmap(context,viewHolder.imgUrl,bean.getImgUrl(),R.mipmap.icon_img_loading,R.mipmap.icon_img_loading);
        return convertView;
    }

    class ViewHolder{
        private  TextView proName;
        private  ImageView imgUrl;
        private TextView proCoinNum;

    }
}
