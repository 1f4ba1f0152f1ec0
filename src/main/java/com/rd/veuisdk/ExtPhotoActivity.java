/*
 * Renders the typed line of text centred on a 1280x720 bitmap filled with the colour picked in the
 * horizontal colour list, saves it as a JPEG and returns its path as the result. The colour list's
 * click handler updates backgroundColor, and save reads it when the sure button is pressed;
 * nothing is drawn before then. The text colour is chosen from the background's brightness. A
 * failed save keeps the screen open.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.veuisdk.callback.OnItemClickListener;
import com.rd.veuisdk.demo.zishuo.adapter.TextColorAdapter;
import com.rd.veuisdk.utils.DialogToastUtils;
import com.rd.veuisdk.utils.FileNameUtils;

import app.device.BitmapUtils;

/**
 * 文字图片：在所选底色上写一行字，存为图片，路径以"extra_media_list"返回
 */
public class ExtPhotoActivity extends AppCompatActivity {
    public static final String EXTRA_MEDIA = "extra_media_list";
    /**
     * Output size in pixels; the text size and the centre point are derived from them.
     */
    private static final int WIDTH = 1280, HEIGHT = 720;

    private EditText textInput;
    private TextColorAdapter colorAdapter;
    /**
     * Until a colour is tapped the picture is black, with white text.
     */
    private int backgroundColor = Color.BLACK;

    /**
     * context must be an Activity because it is cast; the result arrives in its onActivityResult
     * under requestCode.
     */
    public static void startForResult(Context context, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, ExtPhotoActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_photo);
        textInput = findViewById(R.id.etExtPhotoText);
        RecyclerView colors = findViewById(R.id.rvExtPhotoColor);
        colors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new TextColorAdapter(this, 1);
        colorAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String item) {
                colorAdapter.setSelectedPosition(position);
                // item is the colour string of the tapped cell; Color.parseColor throws on text it
                // cannot read.
                backgroundColor = Color.parseColor(item);
            }
        });
        colors.setAdapter(colorAdapter);
        findViewById(R.id.btnExtPhotoSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The words are drawn centred, in the colour that reads on the chosen background.
     */
    private void save() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 720 / 8 gives text 90 pixels high.
        paint.setTextSize(HEIGHT / 8f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The channel sum runs from 0 to 765, and above 384 counts as light: white (765) gets
        // black text, pure red (255) gets white text.
        boolean light = Color.red(backgroundColor) + Color.green(backgroundColor) + Color.blue(backgroundColor) > 384;
        paint.setColor(light ? Color.BLACK : Color.WHITE);
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down by half the glyph box: with ascent -80 and descent 20 the baseline is 360 + 30 =
        // 390.
        new Canvas(bitmap).drawText(textInput.getText().toString(), WIDTH / 2f,
                HEIGHT / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        String path = FileNameUtils.getTempFilePath("ext_photo", "jpg");
        // JPEG quality 100; the bitmap is recycled right after, whether or not the write
        // succeeded, as nothing uses it again.
        boolean saved = BitmapUtils.saveBitmap(bitmap, 100, path);
        bitmap.recycle();
        if (!saved) {
            DialogToastUtils.showToastById(this, 0, R.string.ext_photo_failed, 0);
            return;
        }
        // The path goes back under EXTRA_MEDIA, the key that SelectMediaActivity2 and
        // VideoEditActivity read too.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA, path));
        finish();
    }
}
