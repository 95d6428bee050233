/*
 * Reads the picture behind the incoming Uri, crops it to a centred square no wider than 640 pixels
 * and shows it as a preview. The bar's complete button writes that square to a cache JPEG and
 * uploads it. Fields carry state between the steps: clip fills mClipped in onCreate, and upload
 * reads it. The upload callback stores the returned address in mImageUrl just before
 * onUpdateSuccess reads it for the result. A failure in either the write or the upload only shows
 * a toast and keeps the screen open for another try.
 */
package com.belderix.bta.page.mine.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.user.interfaces.IClipImageActivityImp;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * Cuts the picture of the "uri" extra to its centre square, uploads it and returns the uploaded
 * image's address as the "uri" string extra.
 */
public class ClipImageActivity extends BaseActivity implements IClipImageActivityImp {

    private static final int MAX_SIZE = 640;
    private Bitmap mClipped;
    private String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        MxUINavigationBar navigationBar = new MxUINavigationBar(this);
        navigationBar.setTitle(R.string.page_me_change_avatar);
        setNavigationBack(navigationBar);
        navigationBar.addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.account_complete), view -> upload()));
        root.addView(navigationBar);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // If the picture cannot be read, the activity closes without calling setResult, so the
        // caller receives RESULT_CANCELED.
        mClipped = clip((Uri) getIntent().getParcelableExtra("uri"));
        if (mClipped == null) {
            finish();
            return;
        }
        imageView.setImageBitmap(mClipped);
    }

    /**
     * The centre square of the picture, at most MAX_SIZE pixels wide; null if it can't be read.
     */
    private Bitmap clip(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // Example: a 1200x800 picture gives size 800 and offset (200, 0), and the 800 square
            // is then scaled down to 640x640. A 500x300 picture gives size 300 and offset (100,
            // 0), and its square stays 300x300.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            return size > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void upload() {
        // The same cache file is overwritten on every attempt.
        File file = new File(getCacheDir(), "clip_avatar.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            mClipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            onUpdateError(e.getMessage());
            // This returns before showProgress, so a failed write never leaves a progress
            // indicator on screen.
            return;
        }
        showProgress();
        MXIlopHelper.INSTANCE.uploadImage(file, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                disProgress();
                // The address must be stored before onUpdateSuccess, because that method puts
                // mImageUrl into the result Intent.
                mImageUrl = data;
                onUpdateSuccess();
            }

            @Override
            public void onFail(int code, String message) {
                disProgress();
                onUpdateError(message);
            }
        });
    }

    @Override
    public void onUpdateSuccess() {
        // The result comes back under the same "uri" key as the input, but as a String address
        // rather than a Uri.
        setResult(RESULT_OK, new Intent().putExtra("uri", mImageUrl));
        finish();
    }

    @Override
    public void onUpdateError(String message) {
        ToastUtils.INSTANCE.showSingleToast(message);
    }
}
