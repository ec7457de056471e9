package com.fenvedex.bargain.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * Language and keyboard helpers for the activities and fragments.
 */
public class GlobalFunctions {

    Activity activity;

    public GlobalFunctions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Applies the stored "Language" to the activity's resources: "English" gives "en", any other
     * value "ar" (which also makes the layout direction right to left). Must run before
     * setContentView.
     */
    public static void setLanguage(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        String language = sp.getString("Language", "English");

        Locale locale = new Locale(language.equals("English") ? "en" : "ar");
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Same dialog as General.showLoading: already showing and reusable.
     */
    public static Dialog showLoading(Context context) {
        return General.showLoading(context);
    }

    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
