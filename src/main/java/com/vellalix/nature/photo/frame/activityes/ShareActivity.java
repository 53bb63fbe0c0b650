/*
 * Shows a half-size preview of the image at the "img" path and offers sharing, a store page and a
 * way home. Sharing wraps the file in a FileProvider URI and adds a text line with the app's store
 * link. Home and back both finish with RESULT_OK and restart main in a fresh task. A banner ad
 * fragment is added only when main.isNetworkAvailable reports a network; otherwise its container
 * is hidden.
 */
package com.vellalix.nature.photo.frame.activityes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vellalix.nature.photo.ads.BannerAdFragment;
import com.vellalix.nature.photo.frame.R;

import java.io.File;

public class ShareActivity extends AppCompatActivity {

    String imagePath;
    ImageView previewImage, shareButton,homeButton;
    ImageView backButton;
    Button storeButton;
    private LinearLayout adContainer;



    /**
     * Must run after setContentView, as onCreate does, because every view is looked up here.
     */
    public void initViews() {

        adContainer = findViewById(R.id.adContainer);
        if (main.isNetworkAvailable(this)) {
            getSupportFragmentManager().beginTransaction().add(R.id.adContainer, new BannerAdFragment()).commit();
        }else{
            adContainer.setVisibility(View.GONE);
        }

        imagePath = getIntent().getStringExtra("img");
        previewImage = findViewById(R.id.imageshare);
        storeButton = findViewById(R.id.storebtn);
        backButton = findViewById(R.id.backBTN);
        shareButton = findViewById(R.id.shareBTN);
        homeButton = findViewById(R.id.homeBTN);


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The authority must match the app's declared provider. A path outside the
                // provider's configured folders makes getUriForFile throw.
                Uri contentUri = FileProvider.getUriForFile(ShareActivity.this,
                        ShareActivity.this.getPackageName() + ".provider",
                        new File(imagePath));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I am Happy \n" + "http://play.google.example/store/apps/details?id=" + ShareActivity.this.getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                startActivity(Intent.createChooser(shareIntent, "Select"));
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                // NEW_TASK with CLEAR_TASK removes every activity of the old task, so pressing
                // back from main leaves the app instead of returning here.
                Intent mainIntent = new Intent(ShareActivity.this,main.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ShareActivity.this.startActivity(mainIntent);
                ShareActivity.this.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Glide.with(this)
                .load(imagePath)
                .asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // Integer division halves each side, so a 1080x1920 bitmap is shown at
                        // 540x960. With filter false, scaling is nearest-neighbour.
                        previewImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, false));
                    }
                });





        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("market://details?id=com.lovephotoeditor.love.photo.frame");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // When no app handles market: URIs, ActivityNotFoundException falls back to the
                // web store page.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.lovephotoeditor.love.photo.frame")));
                }


            }
        });

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);
        initViews();
    }

    /**
     * Does the same as the home button: finishes with RESULT_OK and starts main in a cleared task.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        Intent mainIntent = new Intent(this,main.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(mainIntent);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
