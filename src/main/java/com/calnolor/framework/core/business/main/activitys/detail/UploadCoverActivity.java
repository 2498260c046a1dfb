/*
 * Lets the user choose a live cover by camera or from the gallery, crops it to 16:9 with UCrop,
 * previews it and forwards its path to LivePublishActivity. The two buttons start the camera
 * (request 4) or a picker (request 5). onActivityResult sends either result into UCrop, and hands
 * the crop result to the ON_CROP callback that initView registers. That callback stores the path
 * in tempImageFilePath and loads the preview. The camera Uri travels from takePhoto to
 * onActivityResult through the CameraImageBean singleton, and the Next button only proceeds once a
 * crop has set tempImageFilePath.
 */
package com.calnolor.framework.core.business.main.activitys.detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.appwidget.BaseActivity;
import com.calnolor.framework.core.business.util.BarUtil;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.calnolor.framework.core.ui.camera.CameraImageBean;
import com.calnolor.framework.core.ui.camera.FrameWorkCamera;
import com.calnolor.framework.core.util.callback.CallbackManager;
import com.calnolor.framework.core.util.callback.CallbackType;
import com.calnolor.framework.core.util.callback.IGlobalCallback;
import com.calnolor.framework.core.util.file.FileUtil;
import com.calnolor.player.util.FrameWorkLogger;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//添加封面
public class UploadCoverActivity extends BaseActivity {
    private ImageView back;
    private AppCompatButton photodialog_btn_take;
    private AppCompatButton photodialog_btn_native;
    private AppCompatButton btn_next;
    private ImageView iamge;
    private final int REQUEST_PERMISSION = 0;
    /**
     * Value from the starting intent's "screen" extra, passed on unchanged to LivePublishActivity.
     */
    private String screen;

    @SuppressLint("StaticFieldLeak")
    public static UploadCoverActivity mActivity;
    /**
     * Path of the cropped cover; it stays empty until the ON_CROP callback runs, and the Next
     * button treats an empty value as no cover chosen.
     */
    private String tempImageFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_cover_main);
        // initView runs before mActivity is set, which works because the callback registered there
        // only reads mActivity later, when a crop finishes.
        initView();
        mActivity = this;
        screen= getIntent().getStringExtra("screen");
        checkpermission();
    }

    private void initView(){
        photodialog_btn_take=findViewById(R.id.photodialog_btn_take);
        photodialog_btn_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        photodialog_btn_native=findViewById(R.id.photodialog_btn_native);
        photodialog_btn_native.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
            }
        });
        btn_next=findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the move to publishing when no cover exists: tempImageFilePath starts
                // empty and only a crop result fills it.
                if (tempImageFilePath.length()==0){
                    Toast.makeText(UploadCoverActivity.this, "请选择封面", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent=new Intent(UploadCoverActivity.this,LivePublishActivity.class);
                intent.putExtra("screen",screen);
                intent.putExtra("fileUrl", tempImageFilePath);
                startActivity(intent);
            }
        });
        iamge=findViewById(R.id.iamge);
        //让封面图按16：9显示
        int win_w= BarUtil.getScreenWidth(UploadCoverActivity.this);
        ViewGroup.LayoutParams layoutParams = iamge.getLayoutParams();
        layoutParams.width = win_w;
        // Multiplying before dividing keeps precision: a 1080 px wide screen gives 1080 * 9 =
        // 9720, then 9720 / 16 = 607 px, with integer division dropping the .5.
        layoutParams.height = win_w * 9/ 16;
        iamge.setLayoutParams(layoutParams);

        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Registered under ON_CROP in the shared CallbackManager; onActivityResult looks it up by
        // the same type when UCrop returns, so this listener is what turns a crop Uri into the
        // stored path and preview. A null Uri leaves the previous cover in place.
        CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
            @Override
            public void executeCallback(@Nullable Uri args) {
                FrameWorkLogger.d("ON_CROP",args);
                if (args != null) {
                    tempImageFilePath = args.getPath();
                    //显示图片
                    GlideUtils.loadBitmap(mActivity,iamge,tempImageFilePath);
                }
            }
        });
    }

    private void checkpermission() {
        // checkSelfPermission exists only from API 23, hence the version guard; older versions
        // grant these permissions at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkReadStorePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> perminssionList = new ArrayList<>();
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                perminssionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkReadStorePermission != PackageManager.PERMISSION_GRANTED) {
                perminssionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // The list only decides whether to ask at all; when either permission is missing, both
            // are requested together.
            if (!perminssionList.isEmpty()) {//尚未同意权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }

        }
    }

    /**
     * Starts the system camera with an output location and records in CameraImageBean where the
     * photo will land, so case 4 of onActivityResult can crop it.
     */
    private void takePhoto() {
        //存放照相后指定的文件名称
        String filename = getPhotoName();
        //跳转到调用系统相机
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This file is only used on the pre-N branch below.
        File file = new File(FileUtil.CAMERA_PHOTO_DIR, filename);
        //7.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //创建一个cv
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            // From Android N onward the camera writes to a content Uri from a new MediaStore row.
            // CameraImageBean gets a file Uri for that row's real path, which the later crop reads
            // and overwrites.
            Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            //获得文件的真实路径
            String path = FileUtil.getRealFilePath(this, uri);
            File fileByPath = FileUtils.getFileByPath(path);
            Uri fromFile = Uri.fromFile(fileByPath);
            CameraImageBean.getInstance().setPath(fromFile);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            //将拍照结果保存至该文件的Uri中
            Uri fromFile = Uri.fromFile(file);
            CameraImageBean.getInstance().setPath(fromFile);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
        }
        // Request code 4 routes the result to the camera branch of onActivityResult.
        this.startActivityForResult(imageCaptureIntent, 4);
    }


    private void pickPhoto() {
        Intent i = new Intent();
        // 打开系统相册
        i.setType("image/*");
        // 说明所选中的产品是可以被打开的，即是为了能正常打开该产品
        i.setAction(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 5 routes the picked content Uri to the gallery branch of onActivityResult;
        // the chooser lets the user pick which app supplies the image.
        this.startActivityForResult(Intent.createChooser(i, "选择获取图片的方式"), 5);
    }

    private String getPhotoName() {
        // Name built from the current time with an IMG prefix and jpg extension.
        return FileUtil.getFileNameByTime("IMG", "jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed activity, including a cancelled crop, ends here and leaves the
        // current cover unchanged.
        if (resultCode != RESULT_OK) {
            //未选择图片
            return;
        }
        switch (requestCode) {
            case 4:
                Uri compressFile = CameraImageBean.getInstance().getPath();
                if (this != null) {
                    // The photo is cropped in place: source and destination are the same Uri, so
                    // the crop overwrites the captured file. The 1600 x 900 cap has the same 16:9
                    // ratio as the crop frame.
                    UCrop.of(compressFile, compressFile)
                            //最大裁剪大小
                            .withMaxResultSize(1600, 900)
                            //裁剪比例
                            .withAspectRatio(16, 9)
                            .start(this);
                }
                break;
            case 5: {
                if (data != null) {
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    options.setCompressionQuality(50);
                    Uri pickPath = data.getData();
                    // Gallery picks are cropped into a new file from createCropFile rather than
                    // back over the picked Uri.
                    String cropPath = FrameWorkCamera.createCropFile().getPath();
                    if (pickPath != null && this != null) {
                        UCrop.of(pickPath, Uri.parse(cropPath))
                                //最大裁剪大小
                                .withMaxResultSize(1600, 900)
                                //裁剪比例
                                .withAspectRatio(16, 9)
                                .start(this);
                    }
                }
                break;
            }
            case UCrop.REQUEST_CROP: {
                //裁剪
                Uri crop = UCrop.getOutput(data);
                IGlobalCallback<Uri> callback = CallbackManager.getInstance().getCallback(CallbackType.ON_CROP);
                // The callback is looked up rather than called directly; this check skips the step
                // when nothing is registered under ON_CROP.
                if (callback != null) {
                    callback.executeCallback(crop);
                }
                break;
            }
            case UCrop.RESULT_ERROR:
                Toast.makeText(this, "剪裁出错", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


}
