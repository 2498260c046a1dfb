package com.calnolor.framework.core.business.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnolor.framework.core.business.bean.ParentReplayBean;
import com.calnolor.framework.core.business.main.mine.MyHomeActivity;
import com.calnolor.framework.core.business.widget.SpannableStringClickable;
import com.calnolor.framework.core.util.file.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Assorted static helpers used across the screens: value checks, JSON lists, device and client
 * checks, and small view helpers.
 */
public class Utils {

    /**
     * Matched with matches(), so the whole string must fit: no plus sign, no spaces and no length
     * limit.
     */
    private static final Pattern INTEGER = Pattern.compile("-?\\d+");

    /**
     * Text for display: null, and the "null" that optString gives for a JSON null, become "".
     */
    public static String checkValue(String value) {
        // A text that really is "null" is blanked too.
        if (value == null || "null".equals(value)) {
            return "";
        }
        return value;
    }

    public static boolean collectionIsEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for an optional minus sign followed by digits only, such as "12" or an epoch "1700000000000".
     */
    public static boolean isInteger(String value) {
        return value != null && INTEGER.matcher(value).matches();
    }

    /**
     * The object elements of the array in a new, changeable list; a null array gives an empty list.
     */
    public static List<JSONObject> getJsonArrayList(JSONArray array) {
        // Never null, and always a fresh list the caller owns.
        List<JSONObject> list = new ArrayList<>();
        Utility.addJSONArray2List(array, list);
        return list;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 where the system defines no status_bar_height.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * This app's versionCode, sent with reports and page requests.
     */
    public static int getVerCode(Context context) {
        return AppUtils.getVersionCode(context);
    }

    /**
     * The device's ANDROID_ID, which the server turns into this install's deviceId; "" if the
     * system has none.
     */
    public static String getPhoneId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * A phone number with its middle four digits hidden: "13812345678" gives "138****5678". Numbers
     * shorter than 11 digits are returned as they are.
     */
    public static String getStarMobile(String mobile) {
        // Null comes back as null. The cut is fixed at positions 3 to 6, so a 14-character number
        // keeps its first 3 and last 7 characters.
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    public static int getTextWidth(Paint paint, String text) {
        // Rounded up so the measured width never clips a fractional pixel.
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * The height of one line drawn with its glyph tops at y=0, as QrCodeUtil draws it (baseline
     * at leading minus ascent).
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative: ascent -28, descent 7 and leading 0 give 35.
        return fm.leading - fm.ascent + fm.descent;
    }

    public static boolean checkInstallApp(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package exists. From Android 11 a package not declared
            // in the manifest's queries also counts as missing.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        return checkInstallApp(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return checkInstallApp(context, "com.tencent.mobileqq");
    }

    public static boolean isWeiboAvilible(Context context) {
        return checkInstallApp(context, "com.sina.weibo");
    }

    /**
     * Asks for the storage permissions that sharing images needs, if they are not granted yet.
     */
    public static void openDynamicPermissions(Activity activity, int requestCode) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are requested; when both are granted no request is made and
            // no permission result callback follows.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Opens the soft keyboard for the field. Safe to call from any thread: the request is posted
     * to the field's own thread.
     */
    public static void openInputIM(Context context, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // requestFocus comes first because showSoftInput acts only on the focused view; posting
        // lets the field be attached first.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void setTextViewUnderline(TextView textView) {
        // setFlags replaces every paint flag, so anti-aliasing is set again along with the
        // underline; any other flags are dropped.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.invalidate();
    }

    /**
     * Loads the share image in the background and keeps it as the share thumbnail
     * (FileUtil.getBitmap); an empty URL clears the kept image so no earlier page's image is used.
     */
    public static void downloadShareImg(Context context, String imageUrl) {
        // Cleared before anything else so a failed or empty load leaves no earlier image behind.
        FileUtil.setBitmap(null);
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Glide loads off the main thread and delivers the bitmap on it; with an Activity context
        // the request ends when that Activity is destroyed.
        Glide.with(context).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                FileUtil.setBitmap(resource);
            }
        });
    }

    /**
     * A reply's text followed by the answer it replies to, "desc//@name : parentDesc", with
     * "//@name " a link to that user's home page.
     */
    public static SpannableString getSpannableString(final Context context, String desc, final ParentReplayBean parent) {
        // parent must not be null; a null user name shows as "null".
        String link = "//@" + parent.getUserName() + " ";
        String text = checkValue(desc) + link + ": " + checkValue(parent.getDesc());
        // Offsets use the same checkValue text, so the span covers exactly "//@name ": desc "ab"
        // and name "cd" give 2 to 8.
        int start = checkValue(desc).length();
        int end = start + link.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new SpannableStringClickable(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyHomeActivity.class);
                intent.putExtra("toType", "2");
                intent.putExtra("toUserId", parent.getUserId());
                context.startActivity(intent);
            }
        }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
