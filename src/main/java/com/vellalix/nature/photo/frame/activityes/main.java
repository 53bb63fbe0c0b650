/*
 * A home screen that lets the user take a camera photo or pick a gallery image, crop it with
 * UCrop, and pass the result to EffectActivityFromEffect for editing. onActivityResult routes
 * results by request code: 111 for the camera, 222 for the picker, UCrop.REQUEST_CROP for the
 * cropper and 2 for the editor. Each source image's bitmap is stored on the application's Global
 * object before cropping. The crop is copied into EditorUtils.outputDir under a timestamped name
 * before the editor opens. Two fields carry state between calls: photoUri is written by
 * createImageFile before the camera starts and read on result 111, and tempFileName is set by
 * cropImage and read later by copyAndOpenEffect, so a crop must always start before its output is
 * copied. Gallery picking waits for an interstitial ad to fail or be dismissed.
 */
package com.vellalix.nature.photo.frame.activityes;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.utils.EditorUtils;
import com.vellalix.nature.photo.frame.utils.FileUtils;
import com.vellalix.nature.photo.frame.utils.Global;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class main extends AppCompatActivity {

    /**
     * Set in onCreate from getApplication(), so it is non-null once setupViews runs; the camera
     * path stores its decoded bitmap here.
     */
    Global appGlobal;
    ImageView cameraView, galleryView, shareView, rateView;
    /**
     * Set from the picker result and read again inside the asynchronous Glide callback to build
     * the crop source URI.
     */
    File selectedFile;
    /**
     * Holds "file:" followed by the absolute path of the file the camera writes to; on result 111
     * it is parsed back into that path.
     */
    String photoUri;
    Bitmap bitmap;
    /**
     * Rewritten by every cropImage call; copyAndOpenEffect names its output file with the most
     * recent value.
     */
    String tempFileName;
    private Button moreAppsButton;

    /**
     * Replaced with a new instance on each gallery tap, and the listener callbacks read this
     * field.
     */
    private InterstitialAd interstitialAd;


    /**
     * Ensures the output directory exists, picks the name for the later copy and starts UCrop. The
     * crop always goes to the same cache file, so each crop overwrites the previous one, and UCrop
     * reports back through onActivityResult with UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {

        File cropDir = new File(EditorUtils.outputDir);
        if (!cropDir.exists()) cropDir.mkdirs();
        Calendar c = Calendar.getInstance();
        // Timestamped so successive edits do not collide, e.g. a clock reading of 1700000000000
        // gives "image1700000000000.png".
        tempFileName = "image" + c.getTimeInMillis() + ".png";
        String cropFileName = "SampleCropImage" + ".png";
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));

        // start(main.this) delivers the crop result to this activity rather than to a fragment.
        UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), cropFileName)))
                .withOptions(options)
                .start(main.this);
    }

    private void dismissDialog(final AlertDialog dialog) {
        dialog.dismiss();
    }


    /**
     * Returns false when there is no ConnectivityManager or no active network, and true only when
     * the active network reports itself connected.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) {
            return false;
        }
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only in that case and
     * only when no rationale should be shown, i.e. the permission was never asked for or was
     * denied permanently. checkSelfPermission needs API 23, which onCreate checks before calling
     * requestAppPermissions.
     */
    @SuppressLint("NewApi")
    private boolean collectPermission(List<String> permissionsListCollection, String permissionName) {
        if (checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            permissionsListCollection.add(permissionName);
            if (!shouldShowRequestPermissionRationale(permissionName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only file-scheme URIs are copied. A failed copy shows the exception's message as a toast,
     * and a null or non-file URI shows the generic error.
     */
    private void handleCroppedUri(Uri resultUri) {
        String errorMessage;
        if (resultUri != null && resultUri.getScheme().equals("file")) {
            try {
                copyAndOpenEffect(resultUri);
                return;
            } catch (Exception e) {
                errorMessage = e.getMessage();
            }
        } else {
            errorMessage = getString(R.string.toast_unexpected_error);
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

    }

    /**
     * Sends the user to the launcher in a new task, then finishes this activity with RESULT_OK.
     */
    private void exitToHome(AlertDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows UCrop's error message in a long toast when the result carries one, and otherwise a
     * short generic toast.
     */
    private void showCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        Toast msg;
        if (cropError != null) {
            msg = Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG);
        } else {
            msg = Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT);
        }
        msg.show();
    }

    /**
     * Copies UCrop's cache output to EditorUtils.outputDir/tempFileName, asks the media scanner to
     * index it and opens the editor. Both streams are closed by try-with-resources before the
     * broadcasts and the launch.
     */
    private void copyAndOpenEffect(Uri resultUri) throws IOException {

        File cropImage = new File(EditorUtils.outputDir, tempFileName);

        // Deleting first means a stale file with the same name never keeps bytes past the new
        // copy's length.
        if (cropImage.exists()) {
            cropImage.delete();
        }
        try (FileInputStream fis = new FileInputStream(new File(resultUri.getPath()));
             FileOutputStream fos = new FileOutputStream(cropImage)) {

            FileChannel src = fis.getChannel();
            FileChannel dest = fos.getChannel();
            // One channel transfer from position 0 over the source's full size.
            src.transferTo(0, src.size(), dest);
        }

        Intent intent1;
        // From KitKat on, a scan request is sent for the storage root; on older releases a
        // media-mounted broadcast is sent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent1 = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent1.setData(Uri.parse("file://"
                    + Environment.getExternalStorageDirectory()));
        } else {
            intent1 = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory()));
        }
        sendBroadcast(intent1);

        // A second scan request targets the copied file itself.
        intent1 = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent1.setData(Uri.fromFile(cropImage));
        sendBroadcast(intent1);

        // Request code 2: when the editor returns RESULT_OK with no data, onActivityResult
        // finishes this activity too.
        Intent i = new Intent(this, EffectActivityFromEffect.class);
        i.putExtra("img", EditorUtils.outputDir + tempFileName);
        i.putExtra("fromFrame", false);
        startActivityForResult(i, 2);

    }

    private void handleCropOutput(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            handleCroppedUri(resultUri);
        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when no installed app handles image capture. A failure to create the file
     * returns quietly, so callers only see IOException from elsewhere.
     */
    private void openCamera() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if(photoFile == null){
                    return;
                }
            } catch (IOException ex) {
                return;
            }

            // The URI names photoFile, whose path createImageFile kept in photoUri for
            // onActivityResult. The authority must match the FileProvider's declared authority.
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",
                    photoFile);

            // Read and write are granted to every activity matching the intent because the chooser
            // may pick any of them, and the camera app must write into the content URI.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // With EXTRA_OUTPUT the full-size photo goes to photoFile, so result 111 reads the
            // image from photoUri and ignores the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, 111);
        }
    }

    private File createImageFile() throws IOException {

        // DCIM/Camera is made first when missing. createTempFile throws IOException if the file
        // cannot be created there; openCamera then returns without starting the camera.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        File image = File.createTempFile("temp", ".jpg",new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
        // For example, an image at /sdcard/DCIM/Camera/temp1.jpg gives
        // "file:/sdcard/DCIM/Camera/temp1.jpg", whose Uri path is the original absolute path.
        photoUri = "file:" + image.getAbsolutePath();

        return image;


    }
    /**
     * Collects whichever of read storage, write storage and camera are not yet granted and
     * requests them together with code 124. When all three are granted the list is empty and no
     * request is made.
     */
    @SuppressLint("NewApi")
    private void requestAppPermissions() {
        List<String> permissionsList = new ArrayList<String>();
        List<String> pnsNotAllowed = new ArrayList<String>();
        if (!collectPermission(permissionsList, permission.READ_EXTERNAL_STORAGE))
            pnsNotAllowed.add("Read Storage");
        if (!collectPermission(permissionsList, permission.WRITE_EXTERNAL_STORAGE))
            pnsNotAllowed.add("Write Storage");
        if (!collectPermission(permissionsList, permission.CAMERA))
            pnsNotAllowed.add("Camera");

        // Both branches send the same list with request code 124.
        if(permissionsList.size() > 0) {
            if(pnsNotAllowed.size() > 0) {
                requestPermissions(permissionsList.toArray(
                        new String[permissionsList.size()]), 124);
            } else
                requestPermissions(permissionsList.toArray(
                        new String[permissionsList.size()]), 124);
        }

    }

    /**
     * Adds the banner fragment and wires the four image views and the more-apps button.
     * moreAppsButton must already be assigned, as onCreate does just before this call, or the
     * listener setup throws NullPointerException.
     */
    public void setupViews() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ad_container, new com.vellalix.nature.photo.ads.BannerAdFragment())
                .commit();

        cameraView = findViewById(R.id.cameraView);
        galleryView = findViewById(R.id.galleryView);
        shareView = findViewById(R.id.shareView);
        rateView = findViewById(R.id.rateView);


        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // openCamera handles file-creation failures itself, so this catch only logs
                    // other IOExceptions.
                    openCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after the ad flow finishes.
                showAdsThenPickImage();

            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure building or launching the share chooser is swallowed, so the tap
                // simply does nothing.
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT ,getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"+"https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + " \n\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch(Exception e) {  }
            }
        });

        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's scheme first; if no activity handles it,
                // ActivityNotFoundException falls back to the web listing, and that second launch
                // is not caught.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the rate button, but with a fixed package id instead of this
                // app's own.
                Uri uri = Uri.parse("market://details?id=com.lovephotoeditor.love.photo.frame");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.lovephotoeditor.love.photo.frame")));
                }
            }
        });
    }


    /**
     * Buttons are created with null listeners and get their own listeners after show(), because
     * getButton returns the buttons only once the dialog is shown. A custom button listener stops
     * automatic dismissal, so each handler closes the dialog itself: the positive button ("No")
     * only dismisses, and the negative one ("Exit") leaves to the home screen.
     */
    public void showExitDialog() {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage("Save change before close app?");
        dialog.setPositiveButton("No", null);
        dialog.setNegativeButton("Exit", null);
        final AlertDialog mDialog = dialog.create();
        mDialog.show();
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(mDialog);
                    }
                });
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitToHome(mDialog);
                    }
                });
    }


    /**
     * Shows a progress dialog, creates and loads a new interstitial, and lets its callbacks decide
     * when the image picker opens. loadAd returns at once, and the listener runs later.
     */
    public void showAdsThenPickImage(){

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads showing..");
        progressDialog.show();

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_add_id));
        // The picker (request 222) opens only from onError and from onInterstitialDismissed. The
        // other callbacks only close the progress dialog.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // The ad is shown as soon as it loads; the picker waits for
                // onInterstitialDismissed.
                interstitialAd.show();
                progressDialog.dismiss();

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                progressDialog.dismiss();
                // Picks from external images, wrapped in a chooser, with request code 222.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), 222);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                progressDialog.dismiss();
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                progressDialog.dismiss();
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                progressDialog.dismiss();
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                progressDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), 222);
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Only RESULT_OK results are routed by request code. RESULT_ERROR is checked separately so
     * that crop failures reach showCropError with their data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){

            // The photo is read from photoUri because the camera wrote to the EXTRA_OUTPUT file.
            if(requestCode == 111){
                try
                {
                    Uri imageUri = Uri.parse(photoUri);
                    File file=new File(imageUri.getPath());
                    try {
                        // Opening and closing a stream checks the file is there; when it is not,
                        // the method returns without scanning or cropping.
                        new FileInputStream(file).close();
                    } catch (FileNotFoundException e) {
                        return;
                    }
                    // The scan lets the gallery list the new photo; the completion callback does
                    // nothing.
                    MediaScannerConnection.scanFile(main.this,new String[] {imageUri.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    System.err.println("Image Path =====>"+imageUri);

                    Uri uri = Uri.fromFile(file);

                    if(file.exists())
                    {

                        // If decoding returns null, getWidth throws and the outer catch only logs
                        // it, so no crop starts. The identity matrix applies no rotation or
                        // scaling.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        Matrix matrix = new Matrix();
                        appGlobal.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));

                    }else
                    {

                        Toast.makeText(getApplicationContext(),"Problem in file",Toast.LENGTH_LONG).show();

                    }

                    // Cropping starts even after the "Problem in file" toast.
                    cropImage(uri);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            else if(requestCode == 222){

                Uri uri = data.getData();

                try{
                    // The picked URI is turned into a File through FileUtils.getFile; exceptions
                    // here are only logged.
                    selectedFile = FileUtils.getFile(this, uri);

                    // Glide decodes asynchronously. The callback stores the bitmap on Global and
                    // then starts the crop, and exceptions thrown inside it are not caught by this
                    // try.
                    Glide.with(this)
                            .load(selectedFile)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                    ((Global) getApplication()).setBitmap(resource);
                                    Uri uri = Uri.fromFile(selectedFile);
                                    cropImage(uri);
                                }
                            });
                }catch(Exception e){
                    e.printStackTrace();
                }

            }else if(requestCode == UCrop.REQUEST_CROP){
                // UCrop's successful result carries the output URI in data.
                handleCropOutput(data);
            } else if(requestCode == 2 && null == data){
                setResult(RESULT_OK);
                finish();
            }
        }

        if(resultCode == UCrop.RESULT_ERROR){
            showCropError(data);
        }
    }

    /**
     * Back never finishes directly; it always goes through the exit dialog.
     */
    @Override
    public void onBackPressed() {

        showExitDialog();
    }

    /**
     * requestWindowFeature must run before setContentView or Android throws. appGlobal and
     * moreAppsButton are assigned before setupViews reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        appGlobal = ((Global) getApplication());
        moreAppsButton = findViewById(R.id.moreAppsButton);

        setupViews();
        // Runtime permission requests exist only from API 23 (M), matching the NewApi suppressions
        // on the permission helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAppPermissions();

        }
    }

}
