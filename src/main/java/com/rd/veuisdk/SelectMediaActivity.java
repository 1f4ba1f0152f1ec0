package com.rd.veuisdk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The editor's gallery picker, started by SdkEntry's trim job and the editor hub. Declared so its
 * callers compile and the manifest can register it; the picker's issue gives it its screen.
 */
public class SelectMediaActivity extends AppCompatActivity {
}
