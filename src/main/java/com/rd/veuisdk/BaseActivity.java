/*
 * Base activity that adds a short typed view lookup, toast helpers and a flag telling whether the
 * screen is in the foreground.
 */
package com.rd.veuisdk;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rd.veuisdk.utils.DialogToastUtils;

/**
 * 编辑SDK界面的基类：查找视图、提示、界面是否在前台
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * 界面标题
     */
    protected String mStrActivityPageName;
    /**
     * 界面在前台(onResume之后、onPause之前)
     */
    protected boolean isRunning = false;

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is assigned.
        return (T) findViewById(id);
    }

    /**
     * 设置某个TextView的文字
     */
    protected void setText(int id, int resId) {
        ((TextView) findViewById(id)).setText(resId);
    }

    public void onToast(String msg) {
        DialogToastUtils.showToast(this, "", msg, 0);
    }

    public void onToast(int resId) {
        onToast(getString(resId));
    }

    /**
     * 布局中android:onClick="clickView"的视图的点击，由子类处理
     */
    public void clickView(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after the system's resume work and cleared in onPause before its pause work, so it
        // is true only while the screen is fully resumed.
        isRunning = true;
    }

    @Override
    protected void onPause() {
        isRunning = false;
        super.onPause();
    }
}
