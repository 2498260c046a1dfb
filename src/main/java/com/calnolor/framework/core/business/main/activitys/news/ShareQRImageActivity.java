/*
 * Share screen built from intent extras that opens the system chooser with the title and address
 * as plain text. onCreate fills the views and renders the QR bitmap at a pixel size taken from a
 * dimension resource. The share button notifies the static listener and then starts the chooser,
 * while the close button finishes the screen.
 */
package com.calnolor.framework.core.business.main.activitys.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.framework.core.business.R;
import com.calnolor.framework.core.business.util.GlideUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Share card: the shared item's picture, title and text with a QR code of its address. Extras:
 * "shareURL", "shareImageURL", "title", "text". Sharing the card calls the listener set with
 * {@link #setShareListener} so the caller can count the share.
 */
public class ShareQRImageActivity extends AppCompatActivity implements View.OnClickListener {

    /** Told when the user shares the card. */
    public interface ShareListener {
        void doReport();
    }

    /**
     * Static, so it is set by the caller before this screen starts and remains set after the
     * screen closes.
     */
    private static ShareListener shareListener;

    /**
     * Kept in fields because onClick builds the share text from them.
     */
    private String shareURL;
    private String title;
    private String text;

    public static void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_qr_image);
        shareURL = getIntent().getStringExtra("shareURL");
        String shareImageURL = getIntent().getStringExtra("shareImageURL");
        title = getIntent().getStringExtra("title");
        text = getIntent().getStringExtra("text");

        ImageView imgShare = (ImageView) findViewById(R.id.img_share);
        ImageView imgQrCode = (ImageView) findViewById(R.id.img_qr_code);
        ((TextView) findViewById(R.id.txt_share_title)).setText(title);
        ((TextView) findViewById(R.id.txt_share_text)).setText(text);
        GlideUtils.loadBitmap(this, imgShare, shareImageURL, R.mipmap.placeholder_big_bg, R.mipmap.placeholder_big_bg);
        int size = getResources().getDimensionPixelSize(R.dimen.qr_code_size);
        // With an empty address no QR code is made and the image view keeps whatever the layout
        // gives it.
        Bitmap qr = createQrCode(shareURL, size);
        if (qr != null) {
            imgQrCode.setImageBitmap(qr);
        }
        findViewById(R.id.txt_qr_share).setOnClickListener(this);
        findViewById(R.id.txt_qr_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_qr_share) {
            if (shareListener != null) {
                // The report fires on tapping share, before the chooser opens, whether or not the
                // user completes a share.
                shareListener.doReport();
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            // Example: title "A" and address "u" give "A\nu"; with an empty title the text is the
            // address alone.
            send.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(title) ? "" : title + "\n") + shareURL);
            // Wrapping in a chooser shows the app picker every time instead of reusing a default
            // app.
            startActivity(Intent.createChooser(send, getString(R.string.share_qr_share)));
        } else if (id == R.id.txt_qr_close) {
            finish();
        }
    }

    /** A black-on-white QR code of the given text, or null if there is nothing to encode. */
    private static Bitmap createQrCode(String content, int size) {
        if (TextUtils.isEmpty(content)) return null;
        try {
            // The matrix is requested at exactly size by size, so each matrix cell maps to one
            // pixel below.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are stored row by row: with size 300, cell (10, 2) lands at index
                    // 2*300+10 = 610.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // When encoding fails, null is returned and onCreate leaves the QR view unset.
            return null;
        }
    }
}
