/*
 * Shows the picture at the "img" path and runs a two-step text chain. The add-text button starts
 * AddTextActivity for request 1, and the text it returns goes on to TextActivity for request 2,
 * whose styled result fills and shows the overlay. Save draws the container, overlay included,
 * over the same file and then passes that path to ShareActivity. Back opens a discard prompt
 * instead of closing at once.
 */
package com.vellalix.nature.photo.frame.activityes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.utils.EditorUtils;
import com.vellalix.nature.photo.frame.utils.FontTextView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor for the framed picture at the "img" path. Text is typed in AddTextActivity (request 1),
 * styled in TextActivity (request 2) and shown over the photo. Save writes photo and text back to
 * the same path and opens ShareActivity.
 */
public class PhotoEditActivity extends AppCompatActivity {

    String imagePath;
    ImageView photoView;
    FontTextView textOverlay;
    RelativeLayout photoContainer;
    Button addTextButton, saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);

        imagePath = getIntent().getStringExtra("img");
        photoContainer = findViewById(R.id.photo_container);
        photoView = findViewById(R.id.photoView);
        textOverlay = findViewById(R.id.textOverlay);
        addTextButton = findViewById(R.id.addTextButton);
        saveButton = findViewById(R.id.saveButton);

        // decodeFile gives null for a missing or undecodable file, which leaves the view empty
        // instead of failing.
        photoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoEditActivity.this, AddTextActivity.class);
                intent.putExtra("img", imagePath);
                startActivityForResult(intent, 1);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing intent ends the chain here, so closing AddTextActivity
        // leaves the overlay as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1) {
            Intent intent = new Intent(this, TextActivity.class);
            // The typed text is passed on unchanged, and the overlay only changes once
            // TextActivity answers.
            intent.putExtra("text", data.getStringExtra("text"));
            startActivityForResult(intent, 2);
        } else if (requestCode == 2) {
            textOverlay.setText(data.getStringExtra("text"));
            // Missing extras fall back to white text and resource 0, and resource 0 clears any
            // background.
            textOverlay.setTextColor(data.getIntExtra("color", Color.WHITE));
            textOverlay.setBackgroundResource(data.getIntExtra("background", 0));
            textOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the photo with its text into a bitmap of the container's size and writes it as JPEG
     * over imagePath.
     */
    private void saveImage() {
        // The bitmap takes the container's laid-out size, so a save before layout, with a zero
        // width or height, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(photoContainer.getWidth(), photoContainer.getHeight(), Bitmap.Config.ARGB_8888);
        // The container is drawn instead of the photo view alone, so the overlay ends up in the
        // saved pixels.
        photoContainer.draw(new Canvas(bitmap));
        try {
            FileOutputStream outStream = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            // On a write failure the error is shown as a toast and ShareActivity is not opened.
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("img", imagePath);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        EditorUtils.confirmDiscard(this);
    }
}
