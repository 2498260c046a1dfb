/*
 * Feeds an endlessly scrolling ViewPager of banner posters from a list of JSONObject items.
 * getCount reports Integer.MAX_VALUE, and instantiateItem maps each pager position back onto the
 * list with a modulo. For each page it inflates a fresh view with a title and an image sized to
 * the screen width, and attaches a click handler that marks the item read and opens a screen
 * chosen by dataObjId. destroyItem removes pages from the container. saveState returns null and
 * restoreState does nothing, so no page state is kept.
 */
package com.calnolor.framework.core.business.main.index.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.main.activitys.WebBrowserActivity;
import com.calnolor.framework.core.business.main.activitys.detail.LiveDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.NewsDetailActivity;
import com.calnolor.framework.core.business.main.activitys.news.zhuanti.NewsSpecialActivity;
import com.calnolor.framework.core.business.main.activitys.video.VideoDetailActivity;
import com.calnolor.framework.core.business.main.index.tool.BaseTools;
import com.calnolor.framework.core.business.util.BooleanUtils;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.util.List;

import org.json.JSONObject;

public class NewsBannerAdapter extends PagerAdapter {


    private List<JSONObject> mDataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    /**
     * Screen width from the host Activity, used to size every banner image.
     */
    private int mScreenWidth = 0;


    /**
     * The context is cast to Activity to read the screen width, so it must be an Activity.
     */
    public NewsBannerAdapter(Context context, List<JSONObject> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
        mScreenWidth = BaseTools.getWindowsWidth((Activity) mContext);
    }

    /**
     * Stores the pager and the indicator container, then clears the indicator.
     */
    public void setViewPageAndIndicator(ViewPager viewPager, LinearLayout indicator, TextView txtBannerTitle) {
        mViewPager = viewPager;
        mIndicator = indicator;
        createIndicator();
    }

    /**
     * 创建指示器
     */
    private void createIndicator() {
        // Removes every child of the indicator and adds none.
        mIndicator.removeAllViews();
    }

    @Override
    public int getCount() {
        // The pager treats the banner as practically endless. The real number of items only
        // matters in the modulo inside instantiateItem.
        return Integer.MAX_VALUE;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object returned by instantiateItem is the view itself, so identity is checked
        // with equals.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view added in instantiateItem, so it is cast back and removed.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.item_news_banner, container, false);
        ImageView imgNews = view.findViewById(R.id.news_image);
        TextView txtTitle = view.findViewById(R.id.news_title);

        // A refresh without posters empties the list while this adapter stays on the pager; such
        // a page is left blank.
        if (mDataList.isEmpty()) {
            // Added at index 0, in the same way as a normal page.
            container.addView(view, 0);
            return view;
        }
        // Maps the endless position onto real data, e.g. position 7 with 3 items shows item 1.
        position = position % mDataList.size();

        final JSONObject obj = mDataList.get(position);
        txtTitle.setText(obj.optString("name"));
        final String contId = obj.optString("contId");
        BooleanUtils.isHasRead(contId);

        ViewGroup.LayoutParams params = imgNews.getLayoutParams();
        // With a width of 1080 px the height is 1080 / 1.78, truncated to 606 px.
        params.height = (int) (mScreenWidth / 1.78);  //1.78  宽高比例约为16:9
        params.width = mScreenWidth;
        imgNews.setLayoutParams(params);

        // The image is requested at the same size as the view, with the same placeholder while
        // loading and on error.
        GlideUtils.loadBitmap(mContext, imgNews, obj.optString("imageURL_big"),
                R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg, mScreenWidth, (int) (mScreenWidth / 1.78));

        container.addView(view, 0);// 添加到容器
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are compared as string literals. "3" and any unmatched id both open the news
                // detail screen.
                final String dataObjId = obj.optString("dataObjId");
                final String contId = obj.optString("contId");
                // Marks the item read under its contId before navigating.
                FrameWorkPreference.addCustomAppProfile(contId, contId);
                if ("3".equals(dataObjId)) {
                    //普通新闻
                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    intent.putExtra("contId", obj.optString("contId"));
                    intent.putExtra("url", obj.optString("requestURL"));
                    intent.putExtra("image", obj.optString("imageURL_big"));
                    intent.putExtra("referer", obj.optString("referer"));
                    mContext.startActivity(intent);
                } else if ("4".equals(dataObjId)) {
                    //专题
                    Intent intent = new Intent(mContext, NewsSpecialActivity.class);
                    intent.putExtra("requestURL", obj.optString("requestURL"));
                    mContext.startActivity(intent);
                } else if ("10".equals(dataObjId)) {
                    //直播
                    Intent intent = new Intent(mContext, LiveDetailActivity.class);
                    // Live passes prdContId as contId and the item's contId as nodeId.
                    intent.putExtra("contId", obj.optString("prdContId"));
                    intent.putExtra("nodeId", obj.optString("contId"));
                    mContext.startActivity(intent);
                } else if ("11".equals(dataObjId)) {
                    //web 展示新闻
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("url", obj.optString("requestURL"));
                    intent.putExtra("title", obj.optString("name"));
                    intent.putExtra("shareUrl", obj.optString("requestURL"));
                    intent.putExtra("shareTitle", obj.optString("name"));
                    intent.putExtra("shareText", obj.optString("shortDesc"));
                    intent.putExtra("shareImageurl", obj.optString("imageURL_big"));
                    intent.putExtra("contId", obj.optString("contId"));
                    mContext.startActivity(intent);
                } else if ("5".equals(dataObjId)) {
                    // 视频
                    Intent intent = new Intent(mContext, VideoDetailActivity.class);
                    // Video passes the plain imageURL instead of the large image.
                    intent.putExtra("contId", obj.optString("contId"));
                    intent.putExtra("url", obj.optString("requestURL"));
                    intent.putExtra("image", obj.optString("imageURL"));
                    mContext.startActivity(intent);
                } else {
                    //普通新闻
                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    // The fallback sends the same extras as the "3" branch.
                    intent.putExtra("contId", obj.optString("contId"));
                    intent.putExtra("url", obj.optString("requestURL"));
                    intent.putExtra("image", obj.optString("imageURL_big"));
                    intent.putExtra("referer", obj.optString("referer"));
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }


    /**
     * Left empty on purpose, so the pager's update pass does nothing extra here.
     */
    @Override
    public void startUpdate(@NonNull View container) {

    }


    @Override
    public void finishUpdate(@NonNull View container) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager stores no adapter state across saves.
        return null;
    }


}
