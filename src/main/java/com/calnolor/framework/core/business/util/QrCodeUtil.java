/*
 * Renders text and QR codes into bitmaps. The text methods measure or lay out a string with a
 * paint, optionally in the SimSun font from assets, and draw it into a new ARGB_8888 bitmap; the
 * multiline ones first cut the text to about three lines through getEllipsizeString.
 * createQRCodeBitmap encodes content with ZXing, maps each module to a color or a background-image
 * pixel, and passes the result to addLogo when a logo is given. changeBitmap and localMapToBitmap
 * scale or decode a bitmap.
 */
package com.calnolor.framework.core.business.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class QrCodeUtil {
    private static final String TAG = "QrCodeUtil";

    // 单行文字转换 bitmap
    public static Bitmap singleStringToBitmap(String string, Paint paint) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int width = Utils.getTextWidth(paint, string);
        int height = Utils.getTextHeight(paint);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The baseline y is leading minus ascent; ascent is negative, so with ascent -30 and
        // leading 0 the text is drawn 30 pixels down and its glyphs start at the top of the
        // bitmap.
        canvas.drawText(string, 0, fontMetricsInt.leading - fontMetricsInt.ascent, paint);
        canvas.save();
        return bitmap;
    }

    // 单行文字转换 bitmap SimSun
    public static Bitmap singleSongTypeFaceStringToBitmap(Context context, String string, TextPaint paint) {
        // The bitmap size comes from the paint alone, before the SimSun span is added, so the
        // drawn font can be wider or narrower than the space measured for it.
        int width = Utils.getTextWidth(paint, string);
        int height = Utils.getTextHeight(paint);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(string);
        // The SimSun typeface comes from the assets file fonts/SimSun.ttf and spans the whole
        // string.
        builder.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),"fonts/SimSun.ttf")), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StaticLayout layout = new StaticLayout(builder, 0, string.length(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, width);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);

        return bitmap;
    }

    // 多行文字转换 bitmap
    public static Bitmap multilineStringToBitmap(int width, String string, TextPaint paint) {
        // Text is first cut to fit three lines of this width; the bitmap then takes the layout's
        // width and height, so its height grows with the number of wrapped lines.
        string = getEllipsizeString(string, width, paint, 3);

        StaticLayout layout = new StaticLayout(string, 0, string.length(), paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, width);

        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        return bitmap;
    }

    // 多行文字转换 bitmap SimSun
    public static Bitmap multilineSongTypeFaceStringToBitmap(Context context,int width, String string, TextPaint paint) {
        // Trimming is measured with the paint's own font, not SimSun, the same way as in
        // multilineStringToBitmap.
        string = getEllipsizeString(string, width, paint, 3);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(string);
        builder.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),"fonts/SimSun.ttf")), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StaticLayout layout = new StaticLayout(builder, 0, string.length(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, width);

        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));

        return bitmap;
    }

    // 超出 line 行时，显示省略号
    private static String getEllipsizeString(String string, int width, TextPaint paint, int line) {
        // p estimates the line count as total text width over line width, rounded up, assuming
        // every line fills completely; text 350 pixels wide at width 100 gives p = 4, which
        // exceeds 3.
        int p = (int) Math.ceil(paint.measureText(string) / width);
        if (p > line) {
            for (int i = 0; i <= string.length(); i++) {
                // Finds the first prefix wider than width * line pixels (300 in the example) and
                // keeps its first i - 3 characters plus three dots.
                float w = width * line - paint.measureText(string.substring(0, i));
                if (w < 0) {
                    string = string.substring(0, i - 3) + "...";
                    return string;
                }
            }
            string = "";
            return string;
        }
        return string;
    }

    // 缩放图片到指定宽高
    public static Bitmap changeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Each axis scales independently, so the aspect ratio is not kept: 200x100 to 100x100
        // gives 0.5 and 1.0; the final true turns on bitmap filtering.
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 查找本地drawable并生成位图
     */
    public static Bitmap localMapToBitmap(Context context, int drawable_long_id) {
        // BitmapFactory returns null when the resource cannot be decoded as a bitmap, such as a
        // vector drawable.
        return BitmapFactory.decodeResource(context.getResources(), drawable_long_id);
    }

    /**
     * 生成黑色前景、白色背景的二维码
     *
     * @param content   需要编码的内容
     * @param bitmapSize 生成bitmap 的尺寸
     * @param logoBm    二维码中心的Logo图标（可以为null）
     * @param ratio     Logo 图标的大小比例。取值 0 - 1
     * @return 如果 contents 为 null、空字符串、bitmapSize <= 0 会返回null。
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int bitmapSize, @Nullable Bitmap logoBm, float ratio) {
        // Defaults are UTF-8, level H, margin "5", black on white, and no background image.
        return createQRCodeBitmap(content, bitmapSize, "UTF-8", "H", "5", Color.BLACK, Color.WHITE, null, logoBm, ratio);
    }

    /**
     * 生成自定义二维码的Bitmap
     *
     * @param content         需要编码的内容
     * @param bitmapSize       生成bitmap 的尺寸
     * @param characterSet    字符转码格式支持。eg：UTF-8
     * @param errorCorrection 容错级别支持。eg：zxing 4个错误级别：
     *                        L (7%)、
     *                        M (15%)、
     *                        Q (25%)、
     *                        H (30%)
     * @param margin          空白边距支持 取值：0-4
     * @param foregroundColor 二维码前景色
     * @param backgroundColor 二维码背景色
     * @param backgroundBitmap 二维码背景图
     * @param logoBm           二维码中心的Logo图标（可以为null）
     * @param ratio            Logo 图标的大小比例。取值 0 - 1
     * @return 如果 contents 为 null、空字符串、 bitmapSize <= 0 会返回null。
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(
            @Nullable String content,
            int bitmapSize,
            @Nullable String characterSet,
            @Nullable String errorCorrection,
            @Nullable String margin,
            @ColorInt int foregroundColor,
            @ColorInt int backgroundColor,
            @Nullable Bitmap backgroundBitmap,
            @Nullable Bitmap logoBm,
            float ratio) {
        // 处理数据 ： 当内容为空、或者大小<=0 返回 null
        if (TextUtils.isEmpty(content) || bitmapSize <= 0) {
            return null;
        }

        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();

            // 如果设置了字符编码格式
            if (!TextUtils.isEmpty(characterSet)) {
                // Only non-empty settings become hints, so an omitted one leaves ZXing's own
                // default in place.
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }

            // 如果设置了容错级别
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }

            // 如果设置了空白边距
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            // Width and height are both bitmapSize, and the loops below read only columns and rows
            // 0 to bitmapSize - 1.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, bitmapSize, bitmapSize, hints);

            if (backgroundBitmap != null) {
                // Scaled to exactly bitmapSize square, so getPixel(x, y) below stays within
                // bounds.
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, bitmapSize, bitmapSize, false);
            }
            int[] pixels = new int[bitmapSize * bitmapSize];
            for (int y = 0; y < bitmapSize; y++) {
                for (int x = 0; x < bitmapSize; x++) {
                    // Dark modules take the background image's pixel at the same spot, or
                    // foregroundColor; light ones take backgroundColor. Pixels are row-major: with
                    // size 400, x 5 and y 2 go to index 805.
                    if (bitMatrix.get(x, y)) {
                        if (backgroundBitmap != null) {
                            pixels[y * bitmapSize + x] = backgroundBitmap.getPixel(x, y);
                        } else {
                            pixels[y * bitmapSize + x] = foregroundColor;
                        }
                    } else {
                        pixels[y * bitmapSize + x] = backgroundColor;
                    }

                }
            }

            Bitmap qrBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            // The stride equals bitmapSize because each row of the array holds exactly one bitmap
            // row.
            qrBitmap.setPixels(pixels, 0, bitmapSize, 0, 0, bitmapSize, bitmapSize);

            // 中心logo不为 null 时，在二维码中心添加logo。
            if (logoBm != null) {
                return addLogo(qrBitmap, logoBm, ratio);
            }

            return qrBitmap;

        } catch (WriterException e) {
            // An encoding failure is printed and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 在 srcBitmap 图的中心位置添加一个 logo 图
     * <p>
     *
     * @param srcBitmap 需要添加的原始图片
     * @param logoBm    需要添加图片
     * @param ratio     添加图片相对于原始图片的比例（0-1）
     * @return 生成的新的Bitmap
     */
    @Nullable
    private static Bitmap addLogo(@Nullable Bitmap srcBitmap, @Nullable Bitmap logoBm, float ratio) {
        if (srcBitmap == null) {
            return null;
        }

        if (logoBm == null) {
            return srcBitmap;
        }

        //传值不合法时 设置为默认值
        if (ratio < 0F || ratio > 1F) {
            // Out-of-range ratios become 0.2; a ratio of 0 gives scale factors of 0, so the logo
            // is not visible.
            ratio = 0.2F;
        }

        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        int logoWidth = logoBm.getWidth();
        int logoHeight = logoBm.getHeight();

        // 创建画布
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 将原始图画入画布
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // CLEAR empties the new bitmap before the code is copied in at full size.
        canvas.drawBitmap(srcBitmap, 0, 0, null);

        // Logo缩放所需的比例
        float scaleWidth = srcWidth * ratio / logoWidth;
        // Scaling about the center and then drawing the logo centered in unscaled coordinates
        // leaves it centered at ratio of the source size: source 400, logo 100 and ratio 0.2 give
        // scale 0.8, and the logo drawn at 150 to 250 ends up at 160 to 240, which is 80 pixels
        // wide.
        float scaleHeight = srcHeight * ratio / logoHeight;

        // 画布缩放到指定比例
        canvas.scale(scaleWidth, scaleHeight, srcWidth / 2, srcHeight / 2);

        // 在 画布 上绘制 logo
        canvas.drawBitmap(logoBm, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);

        return bitmap;
    }

}
