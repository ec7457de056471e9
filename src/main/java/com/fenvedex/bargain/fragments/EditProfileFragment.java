/*
 * Lets the signed-in user change the name, email and picture held on the server. onCreateView
 * builds the view once: it creates the picture source dialog, looks up the views, wires one click
 * listener, shows the stored values and asks the server for the profile, whose answer overwrites
 * the fields. Tapping the picture checks the camera and storage permissions before the source
 * dialog opens. The camera or gallery result reaches onActivityResult, which sets imageAddress and
 * previews the picture. Save validates the form and runs updateProfileTask, which uploads the
 * values, stores them on success and pops the back stack.
 */
package com.fenvedex.bargain.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.fenvedex.bargain.utils.General;
import com.fenvedex.bargain.utils.UserFunction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Edit form for the signed-in user's name, email and picture, opened from the profile screen. The
 * form starts from the stored Name and EmailId and is then filled from the profile on the server.
 * Save sends everything through UserFunction.doProfileUpdate and goes back to the profile.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and returned again on later onCreateView calls, so every view field below
     * keeps pointing at the same widgets.
     */
    View rootView;
    /**
     * language picks between the English and Arabic layout and strings everywhere; user_Id is sent
     * with both the profile request and the update.
     */
    String language, user_Id;
    /**
     * Created on the first showLoading call and then reused, shared by the profile request and the
     * Save upload.
     */
    Dialog dlgLoading = null;
    Context context;

    EditText nameEdit, emailEdit;
    ImageView profileImage;
    Button backBtn, btnSubmit;

    /**
     * The bottom sheet with the camera, gallery and cancel buttons; built before idMappings, which
     * reads its buttons.
     */
    Dialog media_dialog;
    Button btn_take_photo, btn_choose_gallery, btn_cancel;
    /**
     * Shared state between a camera tap and its result. The tap names the target file here, and a
     * gallery result replaces it with the picked picture's file, or null when no path was found.
     */
    File file;

    /**
     * The picture to upload. An empty string keeps the picture already on the server.
     */
    String imageAddress = "";

    private static final int REQUEST_STORAGE_PERMISSION = 0;

    public EditProfileFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for generateMediaDialog and getRealPathFromURI, which need a Context outside the
        // click handlers.
        context = getActivity();

        // Missing keys fall back to "0" for the user and "English" for the language; any language
        // other than "English" takes the Arabic layout and the _ar strings.
        SharedPreferences sp = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sp.getString("UserId", "0");
        language = sp.getString("Language", "English");

        // The view is kept, so the typed values and the chosen picture survive the trip to the
        // camera or the gallery.
        if (rootView == null) {
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.edit_profile_fragment_ar, container, false);
            }
            // Order matters: idMappings reads buttons out of media_dialog, and setOnClickListeners
            // needs every field idMappings sets, so swapping these calls fails with a
            // NullPointerException.
            generateMediaDialog();
            idMappings();
            setOnClickListeners();

            // The stored values show at once; userProfile's answer replaces them when it arrives,
            // and without a connection they stay.
            nameEdit.setText(sp.getString("Name", ""));
            emailEdit.setText(sp.getString("EmailId", ""));
            userProfile();
        }
        return rootView;
    }

    /**
     * Both layouts and the media dialog must define every id looked up here.
     */
    private void idMappings() {
        nameEdit = (EditText) rootView.findViewById(R.id.nameEdit);
        emailEdit = (EditText) rootView.findViewById(R.id.emailEdit);
        profileImage = (ImageView) rootView.findViewById(R.id.profileImage);
        backBtn = (Button) rootView.findViewById(R.id.backBtn);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);

        btn_take_photo = (Button) media_dialog.findViewById(R.id.btn_take_photo);
        btn_choose_gallery = (Button) media_dialog.findViewById(R.id.btn_choose_gallery);
        btn_cancel = (Button) media_dialog.findViewById(R.id.btn_cancel);
    }

    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        btn_choose_gallery.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the form and the dialog buttons, told apart by view id; both layouts
        // must reuse these ids.
        switch (v.getId()) {
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;
            case R.id.profileImage:
                // The source dialog opens only after the permission check passes, either now or on
                // the annotated re-run after a grant.
                permission_for_write_external_storage();
                break;
            case R.id.btn_take_photo:
                // The camera writes into `file`, which onActivityResult (request code 1) reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture folder is created on first use; mkdirs makes every missing parent
                // too.
                if (!new General(getActivity()).dir_exists(General.GET_DEFAULT_CAPTURED_IMAGE_PATH())) {
                    new File(General.GET_DEFAULT_CAPTURED_IMAGE_PATH()).mkdirs();
                }
                // A new time-based name on each tap, so a new capture gets its own file instead of
                // overwriting the last one.
                file = new File(General.GET_DEFAULT_CAPTURED_IMAGE_PATH(), General.GET_DEFAULT_FILE_NAME());
                // The camera app cannot write to a plain file path, so the file is shared through
                // the FileProvider authority; getUriForFile throws when the file lies outside the
                // provider's configured paths.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.fenvedex.bargain.provider", file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, 1);
                media_dialog.dismiss();
                break;
            case R.id.btn_choose_gallery:
                // Request code 2 marks a gallery pick; onActivityResult turns the returned content
                // Uri into a file path.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                media_dialog.dismiss();
                break;
            case R.id.btn_cancel:
                media_dialog.dismiss();
                break;
            case R.id.btnSubmit:
                // Checks run in order and only the first failure is shown.
                if (nameEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.please_enter_your_name));
                    } else {
                        General.showErrorDialog(getActivity(), getString(R.string.please_enter_your_name_ar));
                    }
                } else if (emailEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.please_enter_your_email));
                    } else {
                        General.showErrorDialog(getActivity(), getString(R.string.please_enter_your_email_ar));
                    }
                } else if (!emailEdit.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.please_enter_a_valid_email_id));
                    } else {
                        General.showErrorDialog(getActivity(), getString(R.string.please_enter_a_valid_email_id_ar));
                    }
                } else if (!General.hasConnection(getActivity())) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
                    } else {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
                    }
                } else {
                    // A new task for each Save, since an AsyncTask instance can run only once; it
                    // reads the fields when it is built.
                    new updateProfileTask().execute();
                }
                break;
        }
    }

    /**
     * Fills the form from the server's profile, as the profile screen shows it. A picture chosen
     * meanwhile is not replaced.
     */
    private void userProfile() {
        // Without a connection no request is sent; the form keeps the stored Name and EmailId and
        // the server picture is never loaded.
        if (General.hasConnection(getActivity())) {
            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rp = new RequestParams();
            rp.put("userid", user_Id);

            client.post(BargainUtil.USER_PROFILE_URL, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    // hideLoading runs first so the spinner closes even when the fragment has been
                    // detached before the answer arrived.
                    if (getActivity() == null) {
                        return;
                    }
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);
                    try {
                        JSONObject jObjResponse = new JSONObject(response);
                        // A success of 1 or 0 is read the same way, as an answer holding a "data"
                        // array; any other number shows the error, and a missing or non-numeric
                        // success throws into the catch below.
                        if (jObjResponse.getInt("success") == 1 || jObjResponse.getInt("success") == 0) {
                            JSONArray jsonArray = jObjResponse.getJSONArray("data");
                            // Each entry overwrites the fields, so with several entries the last
                            // one wins, and an empty array leaves the fields unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                nameEdit.setText("" + jsonArray.getJSONObject(i).get("name"));
                                emailEdit.setText("" + jsonArray.getJSONObject(i).get("email"));
                                String image = "" + jsonArray.getJSONObject(i).get("image");
                                // The picture path from the answer is appended to IMAGE_URL; this
                                // load is skipped once the user has picked a picture, so a slow
                                // answer cannot replace the preview.
                                if (imageAddress.equals("")) {
                                    Picasso.with(getActivity()).load(BargainUtil.IMAGE_URL + image)
                                            .placeholder(getActivity().getResources().getDrawable(R.drawable.user_icon))
                                            .transform(new CircleTransform())
                                            .into(profileImage);
                                }
                            }
                        } else {
                            showError();
                        }
                    } catch (JSONException e) {
                        // Also reached when "data" is missing or is not an array.
                        showError();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The spinner closes before the activity check; the error message needs a live
                    // activity.
                    hideLoading();
                    if (getActivity() != null) {
                        showError();
                    }
                }
            });
        } else {
            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    private void showError() {
        if (language.equals("English")) {
            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
        } else {
            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
        }
    }

    private void showLoading() {
        // General.showLoading returns a dialog that is already showing, so only later calls need
        // show().
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        // Assumes showLoading ran first; every caller pairs the two calls.
        dlgLoading.dismiss();
    }

    /**
     * Opens the picture source sheet once the camera and storage permissions are held; EasyPermissions
     * calls it again after they are granted.
     */
    @AfterPermissionGranted(REQUEST_STORAGE_PERMISSION)
    public void permission_for_write_external_storage() {
        // hasPermissions is true only when all three are held; one refusal means requesting again.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            media_dialog.show();
        } else {
            // EasyPermissions shows the rationale and asks; once every permission is granted it
            // calls this method again through the annotation, and that call opens the dialog.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_storage),
                    REQUEST_STORAGE_PERMISSION, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Only results for REQUEST_STORAGE_PERMISSION go to EasyPermissions, which is what
            // triggers the annotated re-run.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Builds the picture source sheet once, full width at the bottom of the screen.
     */
    public void generateMediaDialog() {
        media_dialog = new Dialog(context, R.style.MediaCustomDialog);
        // Inflated with no parent, so the dialog window alone sets its size below.
        View layout = LayoutInflater.from(context).inflate(R.layout.media_selector, null);
        media_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        media_dialog.setContentView(layout);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // The window's own attributes are copied first so that only the width, height and gravity
        // change.
        wmlp.copyFrom(media_dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        media_dialog.getWindow().setAttributes(wmlp);

        media_dialog.setCancelable(true);
        // The transparent window background lets the layout's own shapes show, with no default
        // dialog frame.
        media_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        media_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                media_dialog.dismiss();
            }
        });
    }

    /**
     * Returns the file path the media store gives for a picked picture, or null when it has none.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is asked for; a provider that returns no cursor gives null.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The finally block closes the cursor even when getColumnIndexOrThrow throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Request code 1 is a camera picture written to `file`, 2 a gallery picture. Anything but
     * RESULT_OK keeps the earlier picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves `file` naming a picture that was never written; with
        // imageAddress unchanged, the previous picture still uploads.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            // Both a missing Uri and a Uri without a file path set `file` to null, so the check
            // below skips the preview.
            String path = (data == null || data.getData() == null) ? null : getRealPathFromURI(context, data.getData());
            file = (path == null) ? null : new File(path);
        }
        // For the camera, exists() confirms the app actually wrote the picture; for the gallery,
        // that the path still points at a file.
        if ((requestCode == 1 || requestCode == 2) && file != null && file.exists()) {
            // From here Save uploads this path, and a late profile answer no longer replaces the
            // preview.
            imageAddress = file.getAbsolutePath();
            Picasso.with(getActivity()).load(Uri.fromFile(file))
                    .transform(new CircleTransform())
                    .into(profileImage);
        }
    }

    /**
     * The name and email are read from the form on the main thread when the task is built; the
     * upload runs on a background thread. On success the stored Name and EmailId follow the new
     * values and the profile screen, which reloads on resume, is shown again.
     */
    private class updateProfileTask extends AsyncTask<Void, Void, String> {

        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        /**
         * A snapshot taken when Save is tapped; a picture picked while the upload runs is not
         * sent.
         */
        String image = imageAddress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the spinner is up before the
            // upload starts.
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            // A blocking call, allowed here because doInBackground runs off the main thread.
            String response_from_server = UserFunction.doProfileUpdate(user_Id, name, email, image);
            Log.v("Response", String.valueOf(response_from_server));
            if (response_from_server != null) {
                try {
                    // getString also turns a numeric 1 into "1", so onPostExecute gets the same
                    // text whether the server sends a number or a string.
                    return new JSONObject(response_from_server).getString("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A null status covers both no response and a response that is not valid JSON; both
            // end in showError.
            return null;
        }

        @Override
        protected void onPostExecute(String update_status) {
            super.onPostExecute(update_status);
            // The spinner closes before the activity check, as in the profile request.
            hideLoading();
            if (getActivity() == null) {
                return;
            }
            // "1".equals handles a null status without a NullPointerException and counts any value
            // other than "1" as a failure.
            if ("1".equals(update_status)) {
                SharedPreferences.Editor mEdit = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit();
                mEdit.putString("Name", name);
                mEdit.putString("EmailId", email);
                // commit writes synchronously, so the new Name and EmailId are stored before the
                // back stack pops.
                mEdit.commit();

                // Returns to the screen that opened this form.
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                showError();
            }
        }
    }
}
