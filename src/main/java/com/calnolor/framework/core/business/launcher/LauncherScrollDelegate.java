/*
 * Runs a first-launch guide made of four swipeable pages, the last of which holds eight toggle
 * tiles and a start button. Each tile's click listener flips its own flag, swaps its image and
 * adds or removes a code in the shared channel string. The start button posts that string with the
 * stored device id and then opens BusinessBottomDelegate. Binding the view also requests a device
 * id if none is stored, refreshes the login status and, when notifications look disabled, builds a
 * dialog that offers to open the system settings.
 */
package com.calnolor.framework.core.business.launcher;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.calnolor.framework.core.app.AccountManager;
import com.calnolor.framework.core.app.IUserChecker;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.adpter.ViewpageAdapter;
import com.calnolor.framework.core.business.main.BusinessBottomDelegate;
import com.calnolor.framework.core.business.util.DialogUtils;
import com.calnolor.framework.core.business.util.Md5Util;
import com.calnolor.framework.core.business.util.Utils;
import com.calnolor.framework.core.delegates.FrameWorkDelegate;
import com.calnolor.framework.core.net.RestClient;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;
import com.calnolor.framework.core.ui.launcher.ILauncherListener;
import com.calnolor.framework.core.ui.launcher.OnLauncherFinishTag;
import com.calnolor.framework.core.ui.launcher.ScrollLauncherTag;
import com.calnolor.framework.core.util.storage.FrameWorkPreference;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements the banner item-click callback, which reacts only when the clicked position
 * equals the last index of launcherImages.
 */
public class LauncherScrollDelegate extends FrameWorkDelegate implements   OnItemClickListener {

    private ViewPager viewpage;
    private ViewpageAdapter viewpageAdapter;

    /**
     * Tiles on the fourth page; each one is paired with the boolean flag of the same prefix
     * declared below.
     */
    private ImageView dw;
    private ImageView kj;
    private ImageView ny;
    private ImageView sj;
    private ImageView fw;
    private ImageView sh;
    private ImageView dj;
    private ImageView ty;

    private ImageView begin;

    private ConvenientBanner<Integer> mConvenientBanner = null;

    /**
     * Nothing in this class adds to this list; onItemClick compares the clicked position against
     * its last index.
     */
    private final ArrayList<Integer> launcherImages = new ArrayList<>();

    /**
     * Remains null unless the host context implements ILauncherListener; see onAttach.
     */
    private ILauncherListener mILauncherListener = null;

    /**
     * Holds the four inflated pages in swipe order; initBanner fills it before handing the adapter
     * to the ViewPager.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Each flag records whether its tile is selected and decides whether the next tap adds or
     * removes that tile's code.
     */
    private boolean dwif =false;
    private boolean kjif =false;
    private boolean nyif =false;
    private boolean sjif =false;
    private boolean fwif =false;
    private boolean shif =false;
    private boolean djif =false;
    private boolean tyif =false;
    /**
     * Comma-terminated list of selected codes, built in tap order; for example, tapping dw and
     * then kj gives "101001,101010,".
     */
    private String channel ="";


    /**
     * Inflates the pages with no parent, wires every listener and attaches the adapter; onBindView
     * calls it first so the fields are set before anything else uses them.
     */
    @SuppressLint("InflateParams")
    private void initBanner() {
        viewpage = mRootView.findViewById(R.id.viewpage);
        viewpageAdapter = new ViewpageAdapter(views);

        LayoutInflater inflater = getLayoutInflater();
        View view1 = inflater.inflate(R.layout.launcher_page1, null);
        final ImageView imageView1 = view1.findViewById(R.id.iamge);
        View view2 = inflater.inflate(R.layout.launcher_page2, null);
        final ImageView imageView2 = view2.findViewById(R.id.iamge);
        View view3 = inflater.inflate(R.layout.launcher_page3, null);
        final ImageView imageView3 = view3.findViewById(R.id.iamge);
        View   view4  = inflater.inflate(R.layout.launcher_page4, null);

        // Only the first three pages get a picture here; the fourth page's images are the tiles
        // themselves.
        imageView1.setImageResource(R.mipmap.page1);
        imageView2.setImageResource(R.mipmap.page2);
        imageView3.setImageResource(R.mipmap.page3);

        dw = view4.findViewById(R.id.dw);
        kj = view4.findViewById(R.id.kj);
        ny = view4.findViewById(R.id.ny);
        sj = view4.findViewById(R.id.sj);
        fw = view4.findViewById(R.id.fw);
        sh = view4.findViewById(R.id.sh);
        dj = view4.findViewById(R.id.dj);
        ty = view4.findViewById(R.id.ty);
        begin = view4.findViewById(R.id.begin);

        // The first-launch flag is stored as soon as the pages are built, so it is already set
        // even if the start button is never tapped.
        FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);

        // Every tile listener follows the same toggle: a selected tile goes back to its plain
        // image and its code is cut from channel, otherwise it gets the blue image and its code is
        // appended. For example, tapping dw twice takes channel from "" to "101001," and back to
        // "".
        dw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dwif){
                    dwif = false;
                    dw.setImageResource(R.mipmap.link_page_yw);
                    // replaceAll takes a regex, but these patterns contain only digits and a
                    // comma, so they match literally.
                    channel = channel.replaceAll("101001,","");
                }else {
                    dwif = true;
                    dw.setImageResource(R.mipmap.link_page_yw_blue);
                    channel = channel + "101001,";
                }
            }
        });
        kj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(kjif){
                    kjif = false;
                    kj.setImageResource(R.mipmap.link_page_tj);
                    channel = channel.replaceAll("101010,","");
                }else {
                    kjif = true;
                    kj.setImageResource(R.mipmap.link_page_tj_blue);
                    channel = channel + "101010,";
                }

            }
        });
        ny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nyif){
                    nyif = false;
                    ny.setImageResource(R.mipmap.link_page_sp);
                    channel = channel.replaceAll("101009,","");
                }else {
                    nyif = true;
                    ny.setImageResource(R.mipmap.link_page_sp_blue);
                    channel = channel + "101009,";
                }

            }
        });
        sj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sjif){
                    sjif = false;
                    sj.setImageResource(R.mipmap.link_page_zt);
                    channel = channel.replaceAll("101008,","");
                }else {
                    sjif = true;
                    sj.setImageResource(R.mipmap.link_page_zt_blue);
                    channel = channel + "101008,";
                }
            }
        });
        fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fwif){
                    fwif = false;
                    fw.setImageResource(R.mipmap.link_page_dw);
                    channel = channel.replaceAll("101003,","");
                }else {
                    fwif = true;
                    fw.setImageResource(R.mipmap.link_page_dw_blue);
                    channel = channel + "101003,";
                }
            }
        });
        sh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shif){
                    shif = false;
                    sh.setImageResource(R.mipmap.link_page_fw);
                    channel = channel.replaceAll("101012,","");
                }else {
                    shif = true;
                    sh.setImageResource(R.mipmap.link_page_fw_blue);
                    channel = channel + "101012,";
                }
            }
        });

        dj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(djif){
                    djif = false;
                    dj.setImageResource(R.mipmap.link_page_sh);
                    channel = channel.replaceAll("101006,","");
                }else {
                    djif = true;
                    dj.setImageResource(R.mipmap.link_page_sh_blue);
                    channel = channel + "101006,";
                }
            }
        });

        ty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tyif){
                    tyif = false;
                    ty.setImageResource(R.mipmap.link_page_rw);
                    channel = channel.replaceAll("101012,","");
                }else {
                    tyif = true;
                    ty.setImageResource(R.mipmap.link_page_rw_blue);
                    channel = channel + "101012,";
                }
            }
        });

        // Sends the selection, if there is any, and moves on at once without waiting for the
        // reply.
        begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tile selected, no request is sent and the button only navigates; this
                // check also keeps the trim below from indexing an empty string.
                if(channel.length()>0){
                    // drop the trailing comma before sending the selection
                    channel = channel.substring(0,channel.length()-1);
                    // Sends the stored deviceId as imei with the trimmed list; for
                    // "101001,101010," the posted channel is "101001,101010". The success callback
                    // ignores the reply.
                    RestClient.builder().url("/portal/logRecord/syncPerfer").params("imei", FrameWorkPreference.getCustomAppProfile("deviceId"))
                            .params("channel",channel)
                            .success(new ISuccess() {
                                @Override
                                public void onSuccess(String response) {

                                }
                            })
                            .build()
                            .post();
                }
                // Runs whether or not a request was sent, and replaces this delegate with
                // BusinessBottomDelegate.
                getSupportDelegate().startWithPop(new BusinessBottomDelegate());
            }
        });

        // Order here sets the swipe order, so the tile page is reached last.
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);


        // The adapter is attached only after all four pages are in the list.
        viewpage.setAdapter(viewpageAdapter);
    }

    /**
     * Takes the launcher listener from the host only when the host implements it; otherwise
     * onItemClick's callbacks skip both the notification and the navigation.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ILauncherListener) {
            mILauncherListener = (ILauncherListener) context;
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.launcher_scroll_viewpage;
    }

    /**
     * The order matters: pages are built first, then the two network requests start, and the
     * notification check runs last.
     */
    @Override
    @SuppressLint("NewApi")
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initBanner();
        // The device-id request is sent only when the stored value has length zero; once
        // getDeviceId saves one, later binds skip it.
        if(FrameWorkPreference.getCustomAppProfile("deviceId").length()<1){
            getDeviceId();
        }
        setSignState();
        // isNotificationEnabled is annotated for KitKat and above; the NewApi suppression on this
        // method covers that call.
        if(!isNotificationEnabled(getContext())){
            // Confirm dismisses the dialog and opens the general system settings screen, not an
            // app-specific page; cancel only dismisses it.
            final Dialog dialog = DialogUtils.creatDialog(getContext(), "通知未开启，是否开启？");
            ((Button) dialog.findViewById(R.id.confirm_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            ((Button) dialog.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Requests a device id keyed by the phone id and saves it only when the reply's res field
     * equals "9007".
     */
    private void getDeviceId() {
        final Map<String, String> params = new HashMap<>(16);
        params.put("phoneId", Utils.getPhoneId(mActivity));
        // The signed query built from params is appended straight to the path, and the request is
        // sent as a POST.
        RestClient.builder()
                .url("/portal/account/deviceId?" + Md5Util.getRequestSignUrl(params))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Any other res value leaves the stored id empty, so onBindView sends
                            // this request again the next time the view is bound.
                            if("9007".equals(obj.optString("res"))){
                                FrameWorkPreference.addCustomAppProfile("deviceId",obj.optString("obj"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    // Failures and errors are ignored; the stored device id stays as it was.
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .post();
    }
    /**
     * Sets the account's login status from the detail endpoint, with an empty parameter map signed
     * the same way as in getDeviceId.
     */
    private void setSignState() {
        final Map<String, String> maps = new HashMap<>(16);
        RestClient.builder()
                .url("/portal/account/detail?" + Md5Util.getRequestSignUrl(maps))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject responObj = new JSONObject(response);
                            // Any parsed reply whose res is not "9007" marks the user as signed
                            // out; a reply that is not valid JSON leaves the status unchanged.
                            if (responObj.optString("res").equals("9007")) {
                                AccountManager.setLoginStatus(true);
                            } else {
                                AccountManager.setLoginStatus(false);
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
    public void post(Runnable runnable) {

    }

    /**
     * Reacts only to the last banner position; every other position is ignored.
     */
    @Override
    public void onItemClick(int position) {
        // launcherImages is never filled in this class, so this is position == -1 unless other code adds
        // items.
        if (position == (launcherImages.size() - 1)) {
            // Stores the same first-launch flag that initBanner already set.
            FrameWorkPreference.setAppFlag(ScrollLauncherTag.HAS_FIRST_LAUNCHER_APP.name(), true);
            //检查用户是否已经登录
            final IUserChecker checker = new IUserChecker() {
                @Override
                public void onSignIn() {
                    if (mILauncherListener != null) {
                        mILauncherListener.onLauncherFinish(OnLauncherFinishTag.SIGNED);
                        getSupportDelegate().startWithPop(new BusinessBottomDelegate());
                    }
                }

                @Override
                public void onNotSignIn() {
                    if (mILauncherListener != null) {
                        mILauncherListener.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED);
                        getSupportDelegate().startWithPop(new BusinessBottomDelegate());
                    }
                }
            };
            // AccountManager decides which callback runs; both report to the listener and open
            // BusinessBottomDelegate, but only when a listener was attached.
            AccountManager.checkAccount(checker);
        }

    }

    /**
     * Returns true only when the app-ops check for posting notifications returns MODE_ALLOWED; any
     * reflection failure counts as disabled.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean isNotificationEnabled(Context context) {

        // On Android O and newer, an overall importance of IMPORTANCE_NONE means blocked, so the
        // method returns early without the app-ops check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE){
                return false;
            }
        }

        // The package name and uid are the two values checkOpNoThrow needs, together with the op
        // code.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // getMethod finds the public checkOpNoThrow(int, int, String) overload through
            // reflection.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored and the op code is read
            // from the class itself.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // The invoke result is unboxed to int and compared with MODE_ALLOWED, so any other
            // mode counts as disabled.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a reflective step threw, for example if the method or the field is not
        // found at runtime.
        return false;
    }
}
