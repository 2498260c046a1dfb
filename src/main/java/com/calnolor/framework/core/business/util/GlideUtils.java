/*
 * Loads images from URL strings into ImageViews through Glide, varying placeholder, error image,
 * size, circular crop and GIF handling. Every method that takes a view throws
 * IllegalArgumentException when it is null, then builds a RequestOptions and starts a request only
 * if the URL is non-empty. With an empty URL most overloads show the placeholder instead, while
 * the first loadBitmap and loadSimpleTargetBitmap leave the view as it was, and loadSimpleTarget
 * returns null. Most requests use DiskCacheStrategy.DATA, which caches the fetched source data on
 * disk.
 */
package com.calnolor.framework.core.business.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnolor.framework.core.business.main.activitys.news.GlideCircleTransform;

public class GlideUtils {

    //1、加载普通图片
    public static void loadBitmap(final Context context, final ImageView image, String imgurl) {

        if (image == null) {
            throw new IllegalArgumentException("argument error");
        }

        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        // With an empty or null URL nothing is loaded and the view keeps whatever image it already
        // shows, because this overload has no placeholder to fall back to.
        if(!TextUtils.isEmpty(imgurl)) {
            Glide.with(context)
                    .asBitmap()
                    .load(imgurl)
                    .apply(options)
                    .into(image);
        }
    }


    //2、加载普通图片 定义占位图|失败图
    public static void loadBitmap(final Context context, final ImageView image,final String imgurl, int placeResId, int errorResId) {
        if (image == null) {
            throw new IllegalArgumentException("argument error");
        }

        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeResId).error(errorResId);
        if(!TextUtils.isEmpty(imgurl)) {
            Glide.with(context)
                    .asBitmap()
                    .load(imgurl)
                    .apply(options)
                    .into(image);
        }else{
            // An empty URL never reaches Glide, so the placeholder is set directly; the error
            // image is used only when a non-empty URL fails to load.
            image.setImageResource(placeResId);
        }

    }

    //3、加载普通图片 定义占位图|失败图|大小
    public static void loadBitmap(final Context context, final ImageView image, final String imgurl, int placeResId, int errorResId, int width, int height) {

        if (image == null) {
            throw new IllegalArgumentException("argument error");
        }

        // override makes Glide decode at width by height pixels instead of the view's measured
        // size.
        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeResId).error(errorResId).override(width, height);

        if(!TextUtils.isEmpty(imgurl)) {
            Glide.with(context)
                    .asBitmap()
                    .load(imgurl)
                    .apply(options)
                    .into(image);
        }else{
            image.setImageResource(placeResId);
        }

    }

    //4、加载普通图片 定义占位图|失败图 Drawable
    public static void loadBitmap(final Context context, final ImageView image, final String imgurl, Drawable placeDrawable, Drawable errorDrawable) {

        if (image == null) {
            throw new IllegalArgumentException("argument error");
        }

        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeDrawable).error(errorDrawable);
        if (!TextUtils.isEmpty(imgurl)){
            Glide.with(context)
                    .asBitmap()
                    .load(imgurl)
                    .apply(options)
                    .into(image);
        }else{
            image.setImageDrawable(placeDrawable);
        }

    }
    public static void loadGifOrBitmap(final Context context, final ImageView image, final String imgurl, int placeResId, int errorResId) {

        if (image == null) {
            throw new IllegalArgumentException("argument error");
        }
        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeResId).error(errorResId);
        if (!TextUtils.isEmpty(imgurl)) {
                // The GIF test is a plain substring match anywhere in the URL, so "a.gif?v=2"
                // loads as a GIF while "a.GIF" loads as a bitmap; ALL caches both source and
                // decoded results on disk.
                if(imgurl.contains(".gif")){
                        Glide
                                .with(context)
                                .asGif()
                                .load(imgurl)
                                .apply(options)
                                .into(image);
                    }else{
                  Glide.with(context)
                            .asBitmap()
                            .load(imgurl)
                            .apply(options)
                            .into(image);
            }
        }else{
            image.setImageResource(placeResId);
        }

    }






    //5、加载圆形图片 定义占位图|失败图
    public static void loadCropCircleTransformBitmap(final Context context, final ImageView image, final String imgurl, int placeResId, int errorResId) {

        if (image == null) {
            throw new IllegalArgumentException("argument error");
        }

        // The circle transform runs on the loaded bitmap; the placeholder set for an empty URL is
        // shown as is.
        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeResId).error(errorResId).transform(new GlideCircleTransform());
        if(!TextUtils.isEmpty(imgurl)) {

            Glide.with(context)
                    .asBitmap()
                    .load(imgurl)
                    .apply(options)
                    .into(image);
        }else{
            image.setImageResource(placeResId);
        }

    }



    //6、加载普通图片 定义占位图|失败图
    public static RequestBuilder loadSimpleTarget(final Context context, final String imgurl, int placeResId, int errorResId) {



        // Callers get back an unstarted request and must call into() themselves; a null return
        // means the URL was empty, so the result needs a null check.
        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeResId).error(errorResId);

        if(!TextUtils.isEmpty(imgurl)){
           return Glide.with(context)
                    .asBitmap()
                    .load(imgurl)
                    .apply(options);
        }

        return null;

    }


    //7、加载图片并按图片宽高比设置ImageView大小
    public static void loadSimpleTargetBitmap(final Context context, final ImageView imageView, final String imgurl, final int width, final int height, final int dp) {

        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }

        RequestOptions options =new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        if(!TextUtils.isEmpty(imgurl)) {

            // The target receives the bitmap itself instead of Glide filling an ImageView, so the
            // view size can be set from the image before the bitmap is shown.
            SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // The aspect ratio as a fraction: a 300x200 image gives 1.5.
                    float imgWH = (float) resource.getWidth() / resource.getHeight();
                    // Worked example: width 1080 and a dp margin that DisplayUtils.dpToPx turns
                    // into 60 pixels give imageW 1020; a 300x200 bitmap (ratio 1.5) then gives
                    // imageH 680.
                    int imageW = width - DisplayUtils.dpToPx(context, dp);
                    int imageH = (int) (imageW / imgWH);

                    // The view's existing layout params object is changed in place, not replaced.
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.height = imageH;
                    lp.width = imageW;
                    imageView.setImageBitmap(resource);
                }
            };

            Glide.with(context)
                    .asBitmap()
                    .load(imgurl)
                    .apply(options)
                    .into(simpleTarget);
        }
    }




    /**
     * Returns a fresh options object with the same DATA disk caching the loaders here use, so
     * callers can add settings without affecting other requests.
     */
    public static RequestOptions requestOptions(){
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
    }



}
