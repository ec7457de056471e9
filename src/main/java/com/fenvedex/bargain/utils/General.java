package com.fenvedex.bargain.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvedex.bargain.R;

import java.io.File;
import java.util.Date;

/**
 * Helpers shared by the screens: the connection check, the one-button message box, the loading
 * dialog and the names and folder for captured images.
 */
public class General {

    Context context;

    public General(Context context) {
        this.context = context;
    }

    /**
     * True only when the active network is connected. A null context counts as no connection.
     */
    public static boolean hasConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the message with one OK button that only closes it. Callers reach this from network
     * callbacks, so nothing is shown when the screen is already gone.
     */
    public static void showErrorDialog(Context context, String message) {
        if (context == null || isGone(context)) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_alert_dialog_box);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        TextView txMsg = (TextView) dialog.findViewById(R.id.alertMessage);
        txMsg.setText(message);
        TextView txOk = (TextView) dialog.findViewById(R.id.okText);
        txOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns a spinner dialog that is already showing. It cannot be cancelled by the user, so the
     * caller keeps it, dismisses it when its request ends and shows it again for the next one.
     */
    public static Dialog showLoading(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        if (!isGone(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * True for an activity that is finishing or destroyed, where a dialog could not be shown.
     */
    private static boolean isGone(Context context) {
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    /**
     * A new JPEG name from the current time in milliseconds, so two calls in the same millisecond
     * give the same name.
     */
    public static String GET_DEFAULT_FILE_NAME() {
        return "Image" + new Date().getTime() + ".jpg";
    }

    /**
     * The folder for camera pictures. It lies under external storage, which the FileProvider paths
     * cover, and may not exist yet: callers create it when dir_exists says it is missing.
     */
    public static String GET_DEFAULT_CAPTURED_IMAGE_PATH() {
        return Environment.getExternalStorageDirectory() + File.separator + "Bargain" + File.separator + "Images";
    }

    public boolean dir_exists(String path) {
        File dir = new File(path);
        return dir.exists() && dir.isDirectory();
    }
}
