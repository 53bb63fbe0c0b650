/*
 * Previews GPUImage filters on the image at the "img" path and writes the filtered result back
 * over that same file. initViews loads the image into the GPUImageView and builds a filter grid
 * whose picks pass through applyFilter. A save starts from the menu or the exit dialog and goes
 * through showInterstitialAd, whose callbacks call saveImage. GPUImageView then stores the image
 * in Pictures and calls onPictureSaved, which copies the bytes over imagePath, deletes that
 * gallery entry, requests media scans and opens SetFrameEffectActivity with the path. Back shows a
 * dialog, while the toolbar's up arrow leaves directly.
 */
package com.vellalix.nature.photo.frame.activityes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.vellalix.nature.photo.ads.BannerAdFragment;
import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.utils.FilterUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EffectActivityFromEffect extends AppCompatActivity implements GPUImageView.OnPictureSavedListener {

    String imagePath;

    Toolbar toolbar;
    LinearLayout bottomLayout;
    AVLoadingIndicatorView loadingIndicator;
    boolean fromFrame = false;
    private LinearLayout fragmentContainer;

    private GridView filterGrid;

    private InterstitialAd interstitialAd;

    private GPUImageView gpuImageView;

    /**
     * Last filter handed to the view. applyFilter compares its class with each new pick.
     */
    private GPUImageFilter currentFilter;

    private FilterUtils.FilterWrapper filterWrapper;

    /**
     * Replaces the filter only when none is set yet or when the new one has a different class.
     * Picking the same filter type twice keeps the existing instance. A null filter gets through
     * only while currentFilter is still null.
     */
    private void applyFilter(GPUImageFilter filter) {
        if (this.currentFilter == null || (filter != null && !this.currentFilter.getClass().equals(filter.getClass()))) {
            this.currentFilter = filter;
            this.gpuImageView.setFilter(this.currentFilter);
            this.filterWrapper = new FilterUtils.FilterWrapper(this.currentFilter);
        }
    }

    private void onSaveClicked(AlertDialog dialog) {
        // Starts the same save as the menu item; the dialog stays open.
        loadingIndicator.show();
        showInterstitialAd();
    }

    /**
     * Leaves without saving. It opens main with the new-task flag, reports RESULT_OK to the
     * activity that started this one, and finishes.
     */
    private void discardAndExit(AlertDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(this, main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPictureSaved(Uri uri) {

        // GPUImageView calls this after saveToPictures has stored the image at uri. The bytes are
        // copied in 1024-byte chunks over imagePath, and any old file there is deleted first.
        Log.e("real path from uri", "" + uri.getPath());

        InputStream in = null;
        OutputStream out = null;
        File file = new File(imagePath);
        if (file.exists())
            file.delete();

        byte[] buffer = new byte[1024];
        int offset;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            // read returns -1 at end of stream, which ends the loop. A return of 0 would also stop
            // it.
            while ((offset = in.read(buffer)) > 0) {
                out.write(buffer, 0, offset);
            }
        } catch (Exception e) {
            // The saved entry at uri is kept, and this screen stays open.
            loadingIndicator.hide();
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
            return;
        } finally {

            // Both streams are closed whether the copy finished or failed. A close error is only
            // printed.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

        // Runs only after a successful copy. It removes the gallery entry that saveToPictures
        // created, so the result remains at imagePath.
        getApplicationContext().getContentResolver().delete(uri, null, null);

        Intent intent;

        // KITKAT and newer get a scan request for the storage root. Older versions get the
        // media-mounted broadcast for the same root instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
        }

        sendBroadcast(intent);

        // A second scan targets the written file itself, so the new image appears in media
        // queries.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        loadingIndicator.hide();
        // The PIPIMAGEAPP folder inside Pictures. File.delete removes a directory only when it is
        // empty.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "PIPIMAGEAPP");
        if (dir.exists()) {
            dir.delete();
        }
        // Both branches open SetFrameEffectActivity, so fromFrame does not change where the flow
        // goes.
        if (fromFrame) {
            intent = new Intent(this, SetFrameEffectActivity.class);
        } else {
            intent = new Intent(this, SetFrameEffectActivity.class);
        }

        // The next screen reads the same "img" extra, which now points to the filtered image.
        intent.putExtra("img", imagePath);
        startActivity(intent);
    }

    public void initViews() {
        this.fragmentContainer = findViewById(R.id.banner_container);
        // The banner fragment is added only when main reports a network. Otherwise its container
        // is set to GONE and takes no space.
        if (main.isNetworkAvailable(EffectActivityFromEffect.this)) {
            getSupportFragmentManager().beginTransaction().add(R.id.banner_container, new BannerAdFragment()).commit();
        } else {
            fragmentContainer.setVisibility(View.GONE);
        }
        imagePath = getIntent().getStringExtra("img");

        fromFrame = getIntent().getBooleanExtra("fromFrame", false);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Filters");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the base onBackPressed and skips this class's override, so the up arrow
                // leaves without the save dialog.
                EffectActivityFromEffect.super.onBackPressed();
            }
        });

        this.gpuImageView = findViewById(R.id.img_container);

        bottomLayout = findViewById(R.id.bottom_layout);
        loadingIndicator = findViewById(R.id.indicator);

        filterGrid = findViewById(R.id.grid_filters);

        this.gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // The image is loaded straight from the file path. The filter grid receives the same path.
        this.gpuImageView.setImage(new File(this.imagePath));
        FilterUtils.setupFilterGrid(this, this.filterGrid, this.imagePath, new FilterUtils.FilterCallback() {
            @Override
            public void onFilterSelected(GPUImageFilter filter) {
                applyFilter(filter);
                // requestRender redraws the view even when applyFilter kept the previous filter.
                gpuImageView.requestRender();
            }
        });

    }

    /**
     * Builds a pass-through filter. The vertex shader forwards position and texture coordinates,
     * and the fragment shader samples the input texture unchanged. currentFilter is not updated,
     * so a later applyFilter still compares against the filter set before.
     */
    public void applyDefaultFilter() {
        GPUImageFilter defaultFilter = new GPUImageFilter("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",

                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
        gpuImageView.setFilter(defaultFilter);

    }

    /**
     * Deletes any file at imagePath, then asks GPUImageView to save the filtered image into the
     * "PIPIMAGEAPP" folder under the same file name. This activity is the listener, so a finished
     * save arrives in onPictureSaved.
     */
    public void saveImage() {
        File destFile = new File(imagePath);
        if (destFile.exists()) {
            destFile.delete();
        }
        gpuImageView.saveToPictures("PIPIMAGEAPP", destFile.getName(), EffectActivityFromEffect.this);
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Save change before close app?");
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Back", null);
        // Button listeners are attached only after show(), because getButton returns null before
        // the dialog is shown. Listeners set this way do not dismiss the dialog by themselves.
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked(dialog);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardAndExit(dialog);
            }
        });
    }

    /**
     * Saving is tied to the ad. saveImage runs from onError and from onInterstitialDismissed, so an
     * ad that fails to load still leads to a save.
     */
    public void showInterstitialAd() {
        // The progress dialog covers the time the ad takes to load. Every callback below dismisses
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads showing..");
        progressDialog.show();
        // A new ad object is created for each save request and replaces the previous one in the
        // field.
        this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown as soon as it loads. The save waits for onInterstitialDismissed.
                interstitialAd.show();
                progressDialog.dismiss();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                progressDialog.dismiss();
                saveImage();
            }

            @Override
            public void onAdClicked(Ad ad) {
                progressDialog.dismiss();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                progressDialog.dismiss();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                progressDialog.dismiss();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                progressDialog.dismiss();
                saveImage();
            }
        });
        this.interstitialAd.loadAd();
    }

    /**
     * Handles only request code 2 with RESULT_OK. It passes RESULT_OK up, adds "iseffect" true
     * when the child returned data, and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("iseffect", true);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the save-or-discard dialog instead of leaving directly.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_activity_from_effect);

        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than save opens SetFrameEffectActivity with no extras.
        if (item.getItemId() == R.id.img_save) {
            loadingIndicator.show();
            showInterstitialAd();

        } else {
            startActivity(new Intent(this, SetFrameEffectActivity.class));
        }

        return true;
    }
}
