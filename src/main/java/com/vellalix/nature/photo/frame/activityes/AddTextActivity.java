/*
 * Shows a text-entry screen over a blurred copy of the image whose path arrives in the "img"
 * extra, and returns the typed text to the caller as the "text" result. onCreate hides the overlay
 * layout and then calls initViews. initViews decodes and blurs the image, focuses the input,
 * forces the soft keyboard open and wires the two buttons. Close finishes without setting a
 * result, so the caller sees RESULT_CANCELED. Check hides the keyboard and returns RESULT_OK.
 */
package com.vellalix.nature.photo.frame.activityes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellalix.nature.photo.frame.R;

public class AddTextActivity extends AppCompatActivity {
    ImageView blurredView;
    ImageView closeButton;
    ImageView doneButton;
    String imagePath;
    FrameLayout overlayLayout;
    EditText textInput;

    /**
     * Returns null when decoding produced no bitmap. Otherwise the blur reads the source through
     * tmpIn and writes into tmpOut, and copyTo moves those pixels into outputBitmap. Element.U8_4
     * matches bitmaps with four bytes per pixel, such as ARGB_8888.
     */
    public Bitmap blurBitmap(Bitmap image) {
        if (image == null)
            return null;

        Bitmap outputBitmap = Bitmap.createBitmap(image);
        RenderScript renderScript = RenderScript.create(this);

        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

        //Intrinsic Gausian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25, so 18.0f is inside that
        // range.
        theIntrinsic.setRadius(18.0f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Every RenderScript object is destroyed once the pixels are copied out, so no native
        // resources outlive the call. The returned bitmap does not depend on them.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        return outputBitmap;

    }

    public void initViews() {
        // decodeFile returns null for a missing or unreadable path. blurBitmap passes that null
        // through, and the view is left without an image.
        this.imagePath = getIntent().getStringExtra("img");
        this.blurredView = findViewById(R.id.bluredView);
        this.blurredView.setImageBitmap(blurBitmap(BitmapFactory.decodeFile(this.imagePath)));


        this.textInput = findViewById(R.id.edt_input);
        // Focus is requested before the forced keyboard toggle, so typing goes straight into this
        // field.
        this.textInput.requestFocus();
        this.textInput.setEnabled(true);
        this.textInput.setVisibility(View.VISIBLE);
        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        closeButton = findViewById(R.id.img_close);
        doneButton = findViewById(R.id.img_check);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) textInput.getContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);

                Intent returnIntent = new Intent();
                // An empty input is replaced with the app name, so the caller receives a "text"
                // extra in both cases.
                if (textInput.getText().length() > 0) {
                    returnIntent.putExtra("text", textInput.getText().toString());
                } else {
                    returnIntent.putExtra("text", getResources().getString(R.string.app_name));

                }
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);

        overlayLayout = findViewById(R.id.overlay_view);

        overlayLayout.setVisibility(View.GONE);


        initViews();
    }
}
