/*
 * Stores a language chosen in the app in private shared preferences and applies it.
 * attachBaseContext wraps a base context in one whose configuration uses that locale, while init
 * changes the locale of a context's resources in place. Both leave things unchanged when the
 * language is empty. The stored string is read as a language tag through Locale.forLanguageTag.
 */
package com.rd.veuisdk.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's own language, stored apart from the device's: applied to the base context before it
 * is attached and to the application's resources. An empty language follows the device.
 */
public class ChangeLanguageHelper {
    private static final String PREFS = "change_language";
    private static final String KEY_LANGUAGE = "app_language";

    public static String getAppLanguage(Context context) {
        // Returns an empty string when nothing has been stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, "");
    }

    public static Context attachBaseContext(Context base, String language) {
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        // Copies the base configuration so only the locale differs in the returned context.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return base.createConfigurationContext(configuration);
    }

    public static void init(Context context) {
        String language = getAppLanguage(context);
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.forLanguageTag(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
