/*
 * Previews the incoming "text" and lets two horizontal lists restyle it. A tap calls
 * onColorSelected or onBackgroundSelected with the list position, which updates both the preview
 * and the value that Done returns. Colour positions follow the colors array, and background
 * positions follow EditorUtils.textureIds.
 */
package com.vellalix.nature.photo.frame.activityes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.adapters.BackgroundAdapter;
import com.vellalix.nature.photo.frame.adapters.ColorAdapter;
import com.vellalix.nature.photo.frame.utils.EditorUtils;
import com.vellalix.nature.photo.frame.utils.FontTextView;

/**
 * Styles the "text" extra: a colour list colours it, a background list puts a texture behind it.
 * Done returns "text", "color" and "background" (a drawable id, 0 for none).
 */
public class TextActivity extends AppCompatActivity {

    int[] colors = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};
    FontTextView previewText;
    RecyclerView colorList, backgroundList;
    Button doneButton;
    /**
     * With these defaults, Done with no tap returns white text and no background.
     */
    int selectedColor = Color.WHITE;
    int selectedBackground = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        previewText = findViewById(R.id.previewText);
        colorList = findViewById(R.id.color_list);
        backgroundList = findViewById(R.id.background_list);
        doneButton = findViewById(R.id.doneButton);

        previewText.setText(getIntent().getStringExtra("text"));
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // ColorAdapter is given the colors array itself, so its positions match the index that
        // onColorSelected receives.
        colorList.setAdapter(new ColorAdapter(this, colors, false));
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(new BackgroundAdapter(this, EditorUtils.textureIds, true));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The text is read back from the preview, not from the launching intent.
                result.putExtra("text", previewText.getText().toString());
                result.putExtra("color", selectedColor);
                result.putExtra("background", selectedBackground);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * The position indexes colors directly, so position 2 gives Color.RED and a position past the
     * seven entries throws.
     */
    public void onColorSelected(int i) {
        selectedColor = colors[i];
        previewText.setTextColor(selectedColor);
    }

    /**
     * Stores the drawable id itself, so the caller gets an id ready for setBackgroundResource;
     * position 3 yields textureIds[3].
     */
    public void onBackgroundSelected(int i) {
        selectedBackground = EditorUtils.textureIds[i];
        previewText.setBackgroundResource(selectedBackground);
    }
}
