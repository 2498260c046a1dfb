/*
 * Swipeable pager over a list of picture addresses that opens at a requested index and shows a
 * "current/total" label updated on each page change. onCreate reads and copies the list, attaches
 * the adapter and the listener, and then jumps to the start index. The adapter builds one
 * full-size image view per page on demand and removes it when the pager discards the page.
 */
package com.calnolor.framework.core.business.main.activitys.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.GlideUtils;

import java.util.ArrayList;

/**
 * Full-screen gallery of an article's pictures. Extra "b" is a Bundle with "imglist" (the picture
 * addresses) and "position" (the one to open at). A tap on a picture closes the gallery.
 */
public class ImgPreviewActivity extends AppCompatActivity {

    private ArrayList<String> imgList;
    private TextView txtIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);
        Bundle b = getIntent().getBundleExtra("b");
        int position = 0;
        // Without the bundle the gallery opens empty at position 0.
        if (b != null) {
            imgList = b.getStringArrayList("imglist");
            position = b.getInt("position", 0);
        }
        // A copy, so clearing the caller's static list does not empty this gallery.
        imgList = imgList == null ? new ArrayList<String>() : new ArrayList<>(imgList);

        txtIndex = (TextView) findViewById(R.id.txt_img_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_img_preview);
        viewPager.setAdapter(new ImgAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range start index is ignored and the pager stays on the first page. For
        // example, position 5 with 3 pictures opens picture 1.
        if (position >= 0 && position < imgList.size()) {
            viewPager.setCurrentItem(position, false);
        }
        // Called directly because staying on page 0 fires no page change, which would leave the
        // label unset.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Example: page index 2 of 5 pictures shows "3/5". An empty list shows nothing.
        txtIndex.setText(imgList.isEmpty() ? "" : (position + 1) + "/" + imgList.size());
    }

    private class ImgAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the copied list, so the count stays fixed while the gallery is open.
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own image view, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImgPreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The same placeholder is used while loading and on a load error.
            GlideUtils.loadBitmap(ImgPreviewActivity.this, imageView, imgList.get(position),
                    R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Called when the pager lets a page go off screen, so only nearby pages keep views.
            container.removeView((View) object);
        }
    }
}
