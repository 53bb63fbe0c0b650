/*
 * Shows the picture from the "img" extra under a changeable frame image, lets the user take or
 * pick a new picture, and saves a snapshot of the composed view. A new picture goes from
 * onActivityResult to handleImageResult, which stores a bitmap in the shared Global application
 * state and then sends the file to the uCrop screen. The crop result comes back through
 * handleCropResult, and copyCroppedImage copies it to EditorUtils.outputDir and hands it to
 * EffectActivityFromEffect. Order matters: createImageFile sets tempFilePath before the camera
 * result reads it, and cropImage sets imageFileName before copyCroppedImage uses it. Saving goes
 * through captureEditedBitmap and SaveImageTask, which then opens PhotoEditActivity.
 */
package com.vellalix.nature.photo.frame.activityes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.adapters.FilterAdapter;
import com.vellalix.nature.photo.frame.utils.EditorUtils;
import com.vellalix.nature.photo.frame.utils.FileUtils;
import com.vellalix.nature.photo.frame.utils.Global;
import com.vellalix.nature.photo.frame.utils.ImageTouchListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements FilterAdapter.FilterListener so the effect list can report the chosen row back
 * through onFilterSelected.
 */
public class SetFrameEffectActivity extends AppCompatActivity implements FilterAdapter.FilterListener
{

    private ImageView mainImage;
    private ImageView frameBackground;
    private LinearLayout cameraButton, galleryButton, saveButton,filterButton;
    Global globalState;
    /**
     * Set only for a camera capture and read right after decoding, so that a copy can be stored in
     * globalState.
     */
    Bitmap currentBitmap;
    private RelativeLayout canvasContainer;
    private Menu optionsMenu;
    /**
     * Path of the picture being edited. It comes from the "img" extra, is replaced when request 22
     * returns, and is the file that saveBitmap overwrites.
     */
    String imagePath;
    FrameLayout frameContainer;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Kept in a field because the Glide callback needs it to build the crop URI after loading
     * finishes, after handleImageResult has returned.
     */
    File pickedFile;
    private RecyclerView filterList;
    private ArrayList<View> viewList=new ArrayList<>();
    int selectedPosition=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.frame_effect_layout);

        // imagePath must be read before initViews, which decodes it.
        imagePath= getIntent().getStringExtra("img");
        globalState=(Global)getApplication();
        frameContainer = findViewById(R.id.frame);

        initViews();
        setListeners();

    }

    private void initViews( ) {

        selectedPosition=getIntent().getIntExtra("position",0);

        mainImage=this.findViewById(R.id.imageView);
        canvasContainer=findViewById(R.id.canvas_container);
        frameBackground=this.findViewById(R.id.frameImageView);
        filterList = this.findViewById(R.id.filter_list);

        // The effect list scrolls vertically and starts hidden. filterButton shows it, and
        // captureEditedBitmap and onBackPressed hide it again.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // This first adapter is built with true and given the screen size. The filter button later
        // replaces it with one built with false and no screen size.
        FilterAdapter filterAdapter = new FilterAdapter(getApplicationContext(), this,true);
        filterAdapter.setScreenSize(width,height);
        filterList.setAdapter(filterAdapter);

        cameraButton=findViewById(R.id.cameraButton);
        galleryButton=findViewById(R.id.galleryButton);
        saveButton=findViewById(R.id.saveButton);
        filterButton=findViewById(R.id.filterButton);

        loadingIndicator= this.findViewById(R.id.indicator);

        // ARGB_8888 asks for full 32-bit colour. If imagePath is null or cannot be decoded,
        // decodeFile returns null and the image view is left empty.
        BitmapFactory.Options bitOptions = new BitmapFactory.Options();bitOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;

        Bitmap bitmap=BitmapFactory.decodeFile(imagePath,bitOptions);
        mainImage.setImageBitmap(bitmap);
        // The frame always starts on effect1, and onFilterSelected swaps it later.
        frameBackground.setBackgroundResource(R.drawable.effect1);
        mainImage.setOnTouchListener(new ImageTouchListener(getApplicationContext()));
    }


    private void setListeners() {

        // An IOException from openCamera is only logged, and the camera is not opened.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 222 marks a gallery pick when onActivityResult runs.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"),222);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot is taken here on the UI thread because it reads the view's drawing
                // cache. Only the file write runs in the background.
                new SetFrameEffectActivity.SaveImageTask(captureEditedBitmap()).execute();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new adapter is created on each tap, so the list is rebuilt every time it is
                // opened.
                FilterAdapter filterAdapter = new FilterAdapter(getApplicationContext(), SetFrameEffectActivity.this,false);
                filterList.setAdapter(filterAdapter);
                filterList.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns without doing anything when no app handles ACTION_IMAGE_CAPTURE or the temp file
     * cannot be made. Otherwise the camera writes into a FileProvider URI for that file. Each
     * matching camera app gets read and write grants on the URI, and the result comes back as
     * request 111.
     */
    private void openCamera() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = null;
            try {
                file = createImageFile();
                if (file == null)
                    return;
            } catch (IOException ex) {
                // Error occurred while creating the File
                return;
            }

            // The authority is the package name plus ".provider". It must match the provider the
            // app declares, or getUriForFile throws.
            Uri imgUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
            // Grant permissions for all viable camera apps
            List<ResolveInfo> resInfoList = this.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                this.grantUriPermission(packageName, imgUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            startActivityForResult(intent, 111);
        }
    }

    /**
     * Set by createImageFile with a "file:" prefix so that handleImageResult can parse it back
     * into a URI and take its path. It is null until a capture has been started.
     */
    String tempFilePath;

    /**
     * createTempFile inserts a generated part between "temp" and ".jpg", so repeated captures get
     * distinct names. DCIM/Camera is made first when it does not exist.
     */
    private File createImageFile() throws IOException {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
        storageDir.mkdirs();

        File image = File.createTempFile("temp", ".jpg", storageDir);

        tempFilePath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Chosen by cropImage and reused by copyCroppedImage, so a crop result is only copied under
     * the name picked when that crop was started.
     */
    String imageFileName;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            boolean isCamera =requestCode==111;

            // Crop results are checked first and return early, so they never reach the image
            // branches below.
            if (requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP){
                handleCropResult(data);
                return;
            }
            // Request 22 returns from EffectActivityFromEffect with a new "img" path. initViews
            // runs again to decode and show it.
            if (requestCode == 22){
                if(data!= null){
                    imagePath=data.getStringExtra("img");
                    initViews();
                }
            }
             else if (requestCode == 111 || requestCode == 222) {
               handleImageResult(requestCode,data,isCamera);
            }
        }
    }

    /**
     * Both branches store a bitmap in globalState and then start the crop. For the camera, the
     * captured file is tested, scanned into the media store, decoded and copied. For the gallery,
     * the URI is resolved to a file and loaded with Glide, and the crop starts only in the load
     * callback. Any exception ends the method without a message.
     */
    public void handleImageResult(int requestCode, Intent data,boolean isCamera)
    {

    try
    {
        if (requestCode == 111)
        {
            try
            {
                Uri imageUri = Uri.parse(tempFilePath);
                File imageFile = new File(imageUri.getPath());

                try
                {
                    // Opening and closing a stream only tests that the capture file can be read.
                    // FileNotFoundException ends the method before any decoding.
                    new FileInputStream(imageFile).close();
                    MediaScannerConnection.scanFile(this, new String[]{imageUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    System.err.println("Image Path =====>" + imageUri);

                } catch (FileNotFoundException e)
                {

                    return;}

                Uri uri = Uri.fromFile(imageFile);
                if (imageFile.exists()) {
                    currentBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    Matrix matrix = new Matrix();
                    int w=currentBitmap.getWidth();
                    int h=currentBitmap.getHeight();
                    // With an identity matrix and the full width and height, createBitmap gives a
                    // bitmap with the same pixels as the decoded capture.
                    globalState.setBitmap(Bitmap.createBitmap(currentBitmap, 0, 0,w,h, matrix, true));
                }
                else {
                    Toast.makeText(getApplicationContext(),"Problem in file",Toast.LENGTH_LONG).show();
                }
                // The crop starts even when the file was missing and only the toast was shown.
                cropImage(uri);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (requestCode == 222)
        {
            // getData() is the picked content URI. FileUtils turns it into a File so that uCrop
            // can be given a file URI.
            Uri uri = data.getData();
            try
            {
                pickedFile= FileUtils.getFile(this,uri);
                Glide.with(this)
                        .load(pickedFile)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                globalState.setBitmap(bitmap);
                                Uri pickedImageUri= Uri.fromFile(pickedFile);
                                cropImage(pickedImageUri);
                            }
                        });

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    } catch (Exception e)
    {
        return;
    }
    }

    /**
     * Makes sure EditorUtils.outputDir exists and picks the final name: "image", then the current
     * time in milliseconds, then ".png". It then starts uCrop, which writes to SampleCropImage.png
     * in the cache directory. Every crop reuses that one cache file name, and the result returns
     * with REQUEST_CROP.
     */
    private void cropImage(Uri pickedImageUri) {

        File f = new File(EditorUtils.outputDir);
        if(!f.exists()){
            f.mkdirs();
        }
        imageFileName = "image"+ Calendar.getInstance().getTimeInMillis() + ".png";

        String sampleImageName = "SampleCropImage" + ".png";

        com.yalantis.ucrop.UCrop.Options options=new com.yalantis.ucrop.UCrop.Options();options.setToolbarColor(getResources().getColor(R.color.white));
        options.setStatusBarColor(getResources().getColor(R.color.black));options.setActiveWidgetColor(getResources().getColor(R.color.white));
        com.yalantis.ucrop.UCrop.of(pickedImageUri, Uri.fromFile(new File(getCacheDir(), sampleImageName)))
                .withOptions(options)
                .start(this, com.yalantis.ucrop.UCrop.REQUEST_CROP);

    }

    /**
     * The dialog stays open while saving. When the task finishes, it opens PhotoEditActivity.
     */
    private void saveFromDialog(final AlertDialog dialog) {
        new SaveImageTask(captureEditedBitmap()).execute();
    }

    /**
     * RESULT_OK is set even though nothing was saved, and then the screen closes.
     */
    private void discardAndExit(final AlertDialog dialog) {
        dialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Static, so the value is shared by all instances. It is set only after a write succeeds and
     * is read by SaveImageTask to tell PhotoEditActivity which file to open. It stays empty if no
     * save has succeeded yet.
     */
    public static String savedImagePath="";
    /**
     * Writes the bitmap as a JPEG at quality 100 over the file at imagePath, then broadcasts a
     * media scan for it. Any IOException is swallowed, and savedImagePath keeps its old value.
     */
    private void saveBitmap(Bitmap mBitmap) {
        try {

            File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdir();
            }

            FileOutputStream outStream = new FileOutputStream(imagePath);

            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();

            /**
             * To Scan the Picture for
             * Appearing in Gallery
             */
            Intent scanFileIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri picUri = Uri.fromFile(new File(imagePath));
            scanFileIntent.setData(picUri);
            sendBroadcast(scanFileIntent);

            savedImagePath=imagePath;
        } catch (IOException e) {
        }
    }

    /**
     * Only file: URIs are copied. Any other scheme ends in the unexpected-error toast, and a
     * failed copy shows the exception message and logs the URI.
     */
    private void handleFileUri(Uri resultUri) {
        if (resultUri != null && resultUri.getScheme().equals("file")) {
            try {
                copyCroppedImage(resultUri);
            }
            catch(Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("TAG", resultUri.toString(), e);
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the uCrop output to outputDir/imageFileName with a channel transfer, replacing any
     * older file of that name. It then asks the media scanner to pick the file up, passes its path
     * to EffectActivityFromEffect with fromFrame set, and closes this screen.
     */
    private void copyCroppedImage(Uri resultUri) throws IOException {
        File f=new File(EditorUtils.outputDir, imageFileName);
        Log.e("saved path",""+ f.getPath());
        if(f.exists()){
            f.delete();
        }
        try (FileInputStream  inStream  = new FileInputStream  (new File(resultUri.getPath()));
             FileOutputStream outStream = new FileOutputStream (f)) {
            FileChannel inChannel      = inStream .getChannel();
            FileChannel outChannel     = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }

        // From KitKat on, the rescan of the storage root is requested with
        // ACTION_MEDIA_SCANNER_SCAN_FILE. Earlier versions send ACTION_MEDIA_MOUNTED, which newer
        // versions do not let apps broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://"+ Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
        }

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

        Intent intent=new Intent(SetFrameEffectActivity.this,EffectActivityFromEffect.class);
        // The path is built by plain concatenation, so outputDir must end with a separator for
        // this to name the file written above.
        intent.putExtra("img",EditorUtils.outputDir+imageFileName);
        intent.putExtra("fromFrame",true);
        startActivityForResult(intent, 22);
        finish();


        }

    /**
     * A null output URI means uCrop returned no file.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(result);
        if (resultUri != null) {
            handleFileUri(resultUri);
        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.save_menu,menu);
        // Kept so that openEditorWith can reach the save item after a save finishes.
        optionsMenu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()== R.id.img_save){
            // The menu item shows a spinner while saving. openEditorWith puts the icon back.
            item.setActionView(new ProgressBar(this));
            new SetFrameEffectActivity.SaveImageTask(captureEditedBitmap()).execute();
        }
        return true;
    }

    /**
     * position indexes EditorUtils.effectIds, so the adapter must not offer more rows than that
     * array holds.
     */
    @Override
    public void onFilterSelected(int position,boolean selected) {
        frameBackground.setBackgroundResource(EditorUtils.effectIds[position]);
    }


    /**
     * Runs saveBitmap off the UI thread on the snapshot given to the constructor. It shows the
     * loading indicator before starting, and when done it opens PhotoEditActivity with
     * savedImagePath as request 4. The task's result is always null, and openEditorWith does not
     * read it.
     */
    public class SaveImageTask extends AsyncTask<String, Void, Bitmap>
    {

        Bitmap bitmap;

        public SaveImageTask(Bitmap bitmap){
            this.bitmap=bitmap;
        }

        @Override
        protected void onPreExecute() {
            loadingIndicator.show();
        }

        protected Bitmap saveInBackground(String... params) {

            saveBitmap(bitmap);

            return null;
        }

        protected void openEditorWith(Bitmap bitmap) {
            Intent intent = new Intent(SetFrameEffectActivity.this,PhotoEditActivity.class);
            intent.putExtra("img",savedImagePath);
            startActivityForResult(intent,4);
            loadingIndicator.hide();
            optionsMenu.findItem(R.id.img_save).setActionView(null);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return saveInBackground(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            openEditorWith(bitmap);
        }


    }



    /**
     * The buttons get their listeners only after show(), because getButton returns null before the
     * dialog is shown. Replacing each button's click listener takes over from the dialog's own
     * handler, so the dialog no longer closes by itself. Back dismisses it explicitly, and Save
     * leaves it open.
     */
    public void showSaveDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder
                .setMessage("Save change before close app?")
                .setPositiveButton("Save", null)
                .setNegativeButton("Back", null);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFromDialog(dialog);
            }
        });
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardAndExit(dialog);
            }
        });
    }

    /**
     * Hides the effect list, then copies the drawing cache of canvasContainer. createBitmap makes
     * a separate bitmap, so it stays valid after the cache is disabled and released.
     */
    public Bitmap captureEditedBitmap() {
        filterList.setVisibility(View.GONE);
        canvasContainer.setDrawingCacheEnabled(true);
        canvasContainer.buildDrawingCache(true);
        canvasContainer.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(canvasContainer.getDrawingCache());
        canvasContainer.setDrawingCacheEnabled(false); // clear drawing cache
        return bitmap;
    }

    /**
     * Back first closes the effect list when it is open. Only when the list is closed does it ask
     * about saving.
     */
    @Override
    public void onBackPressed() {
        if (filterList.getVisibility() == View.VISIBLE)
        {
            filterList.setVisibility(View.GONE);
        }
        else
        {
            showSaveDialog();
        }
    }
}
