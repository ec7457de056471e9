/*
 * Shows one conversation between the user saved in preferences and a receiver given in the
 * fragment arguments, and lets the user send text with an optional photo. chatListTask loads the
 * messages and receiver details by HTTP POST into a single-column RecyclerView. A handler started
 * in onResume and stopped in onPause repeats that load every five seconds through chatListTask2.
 * The attachment button checks camera and storage permissions and then opens a bottom dialog; the
 * camera or gallery photo comes back in onActivityResult, is shrunk by compressImage, and its path
 * is kept in imageAddress1. SendMessageTask posts the text and that path in the background, clears
 * both once the server reports success, and reloads; chat_arraylist is the single list that both
 * loaders and the adapter share.
 */
package com.fenvedex.bargain.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.adapters.ChattingAdapter;
import com.fenvedex.bargain.parser.Chatting_Details;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.fenvedex.bargain.utils.General;
import com.fenvedex.bargain.utils.UserFunction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment handles clicks for its own buttons and for the buttons inside both selector
 * dialogs, and it receives the EasyPermissions callbacks. Its state sits in fields that the
 * network callbacks, picker results and send task all read and write.
 */
public class ChattingFragment extends Fragment implements View.OnClickListener,EasyPermissions.PermissionCallbacks{
    ImageView receiverImg;
    TextView lblReceiverName;
    EditText msgEdit;
    Button sendBtn,attachmentBtn,backBtn;
    RelativeLayout bottomLayout;
    RecyclerView chatting_recyclerView;
    /**
     * user_Id and language come from the "Bargain" preferences and receiver_Id from the arguments;
     * each request posts the two ids, and each error path checks language.
     */
    String user_Id,language,receiver_Id;
    ChattingAdapter chatListAdapter;
    NestedScrollView nsv;
    NestedScrollView nestedScrollView;
    /**
     * Holds only the row parsed last; both loaders overwrite it on every loop pass before adding
     * it to chat_arraylist.
     */
    Chatting_Details chatListDetails;
    /**
     * Both loaders clear and refill this same instance instead of replacing it, so an adapter
     * built over it sees the new rows after notifyDataSetChanged.
     */
    ArrayList<Chatting_Details> chat_arraylist = new ArrayList<>();
    /**
     * Created on the first showLoading call and shown again on later calls.
     */
    Dialog dlgLoading = null;
    Bundle savedInstanceState;
    Dialog media_dialog,video_dialog;
    private static final int REQUEST_CODE = 101;
    private static final int REQUEST_STORAGE_PERMISSION = 0;
    Button btn_choose_gallery, btn_take_photo,btn_cancel;
    Button btn_take_video,btn_choose_video_gallery,btn_video_cancel;
    File videoFile;
    /**
     * The photo being attached. It is set to a fresh path before the camera starts, and set to the
     * picked item's path on a gallery pick; compressImage then points it at the smaller copy.
     */
    File file;
    /**
     * A new name is generated for each gallery pick in onActivityResult, before compressImage(2)
     * writes the smaller copy under it.
     */
    String fileName;
    /**
     * Empty until a photo is picked or taken. It goes with the next message sent and is cleared
     * with the text box once the server has taken that message.
     */
    String imageAddress1 = "";
    String videoAddress1 = "";

    /**
     * Created with the fragment on the main thread, so the polling runnable, and the chatListTask2
     * calls it makes, run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Reassigned on each onResume. The poll reposts whatever this field holds, and onPause removes
     * it through the same reference.
     */
    Runnable runnable;
    /**
     * Polling interval in milliseconds: the first refresh comes 5000 ms after onResume, and each
     * later one 5000 ms after the previous run.
     */
    int apiDelayed = 5000;

    public ChattingFragment() {

    }

    /**
     * Kept across onCreateView calls. When the view is requested again, the same tree is returned
     * and neither the setup nor the first load runs again.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                "Bargain", Context.MODE_PRIVATE);
        // With no saved UserId, "0" is posted as the user id.
        user_Id = preferences.getString("UserId", "0");
        // language is compared with exactly "English" throughout; any other value selects the _ar
        // strings.
        language = preferences.getString("Language", "English");

        // getArguments() must be non-null here. Without a ReceiverId, receiver_Id keeps its
        // earlier value.
        if (getArguments().getString("ReceiverId")!=null){
            receiver_Id = getArguments().getString("ReceiverId");
            Log.v("receiver_Id",receiver_Id);
            Log.v("user_Id",user_Id);
        }

        if(rootView == null){
            rootView = inflater.inflate(R.layout.chatting_fragment, container, false);
            // Both dialogs must exist before idMappings, which looks up the photo and video
            // buttons inside them. Listeners can only be attached once idMappings has found every
            // view. chatListTask runs last because its callback writes into the mapped views.
            generateMediaDialog();
            generateVideoDialog();
            idMappings();
            setOnClickListeners();
            chatListTask();
        }
        return rootView;
    }

    private void idMappings(){
        receiverImg = (ImageView) rootView.findViewById(R.id.receiverImg);
        lblReceiverName = (TextView) rootView.findViewById(R.id.lblReceiverName);
        msgEdit = (EditText) rootView.findViewById(R.id.msgEdit);
        sendBtn = (Button) rootView.findViewById(R.id.sendBtn);
        attachmentBtn = (Button) rootView.findViewById(R.id.attachmentBtn);
        backBtn = (Button) rootView.findViewById(R.id.backBtn);
        chatting_recyclerView = (RecyclerView) rootView.findViewById(R.id.chatting_recyclerView);
        chatting_recyclerView.setHasFixedSize(true);
        // A GridLayoutManager with one span lays the messages out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        chatting_recyclerView.setLayoutManager(layoutManager);
        int spanCount = 1;
        int spacing = 10; // dp
        boolean includeEdge = true;
        // 10 dp is turned into pixels for the screen density. With includeEdge and one span, every
        // row gets that gap on both sides and below it, and the first row also gets it above.
        chatting_recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        chatting_recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Scrolling is left to the enclosing NestedScrollView, which focusOnView moves to the
        // bottom.
        chatting_recyclerView.setNestedScrollingEnabled(false);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);

        // These buttons live in the dialogs' layouts rather than in rootView, so each is looked up
        // on its own dialog.
        btn_take_photo = (Button) media_dialog.findViewById(R.id.btn_take_photo);
        btn_choose_gallery = (Button) media_dialog.findViewById(R.id.btn_choose_gallery);
        btn_cancel = (Button) media_dialog.findViewById(R.id.btn_cancel);
        btn_take_video = (Button) video_dialog.findViewById(R.id.btn_take_video);
        btn_choose_video_gallery = (Button) video_dialog.findViewById(R.id.btn_choose_video_gallery);
        btn_video_cancel = (Button) video_dialog.findViewById(R.id.btn_video_cancel);
    }

    private void setOnClickListeners(){
        sendBtn.setOnClickListener(this);
        attachmentBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        btn_take_photo.setOnClickListener(this);
        btn_choose_gallery.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_take_video.setOnClickListener(this);
        btn_choose_video_gallery.setOnClickListener(this);
        btn_video_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_take_photo:
                // The camera writes into `file`, which onActivityResult (request code 1) reads.
                file = new File(General.GET_DEFAULT_CAPTURED_IMAGE_PATH(), General.GET_DEFAULT_FILE_NAME());
                // Creates the image folder if it is missing, so the output path exists before the
                // camera writes to it.
                file.getParentFile().mkdirs();
                // The camera gets a FileProvider content URI for file under this authority, which
                // must match the provider declared for the app. With EXTRA_OUTPUT set, the full
                // photo is written to file instead of coming back in the result intent.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(), "com.fenvedex.bargain.provider", file)), 1);
                media_dialog.dismiss();
                break;
            case R.id.btn_choose_gallery:
                // Request code 2 sends the picked item's URI to the gallery branch of
                // onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                media_dialog.dismiss();
                break;
            case R.id.btn_cancel:
                media_dialog.dismiss();
                break;
            case R.id.sendBtn:
                // Only an empty string is refused, so spaces count as text; a photo can only be
                // sent together with some text.
                if(msgEdit.getText().toString().equals("")){
                    General.showErrorDialog(getActivity(),"Please enter text");
                }else{
                    // A new task is needed each time because an AsyncTask runs only once. Creating
                    // it here also captures the text as it is at the moment of the tap.
                    new SendMessageTask().execute();
                }
                break;
            case R.id.attachmentBtn:
                // Opens the media dialog at once if the permissions are already held; otherwise it
                // opens after they are granted.
                permission_for_write_external_storage();
                break;
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * First load: posts both ids and, on success, rebuilds the list, sets the receiver's name and
     * picture, builds a new adapter and scrolls to the bottom. A success value other than 1, a
     * missing key, or a failed request shows a localized error dialog instead.
     */
    private void chatListTask() {

        if (General.hasConnection(getActivity())) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("userid", user_Id);
            params.put("receiverid", receiver_Id);
            client.post(BargainUtil.CHAT_DETAILS_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response can arrive after the fragment has left its activity; getString
                    // and getActivity would then fail, so the callback stops here.
                    if (!isAdded()) return;
                    String strResponse = new String(responseBody);
                    Log.d("onSuccess", strResponse);
                    try {
                        // JSON Object
                        JSONObject jObj = new JSONObject(strResponse);
                        // getInt also accepts "1" sent as a string. Any other value leads to the
                        // error dialog and leaves the list as it was.
                        if (jObj.getInt("success") == 1) {
                            chat_arraylist.clear();
                            JSONArray chat_details = jObj.getJSONArray("data");
                            for(int i=0; i<chat_details.length();i++){
                                // Concatenating with "" turns any JSON value into text, numbers
                                // included, and a JSON null becomes "null". get throws
                                // JSONException for a missing key, which ends the whole load in
                                // the catch block.
                                String id = "" + chat_details.getJSONObject(i).get("id");
                                String userid = "" + chat_details.getJSONObject(i).get("userid");
                                String receiverid = "" + chat_details.getJSONObject(i).get("receiverid");
                                String image = "" + chat_details.getJSONObject(i).get("image");
                                String message = "" + chat_details.getJSONObject(i).get("message");
                                String message_type = "" + chat_details.getJSONObject(i).get("message_type");
                                String date = "" + chat_details.getJSONObject(i).get("date");
                                String msgpostedby = "" + chat_details.getJSONObject(i).get("msgpostedby");
                                String readstatus = "" + chat_details.getJSONObject(i).get("readstatus");

                                chatListDetails = new Chatting_Details(id,userid,receiverid,image,message,message_type,
                                        date,msgpostedby,readstatus);

                                chat_arraylist.add(chatListDetails);
                            }
                            // getString returns any value as text, so receiverdata is parsed the
                            // same way whether it arrives as a nested object or as a string
                            // holding one.
                            JSONObject receiver_details = new JSONObject(jObj.getString("receiverdata"));

                            String receiverName = receiver_details.getString("receivername");
                            String receiverImage = receiver_details.getString("receiverimage");

                            lblReceiverName.setText(receiverName);
                            // The server sends a relative image name that is appended to
                            // IMAGE_URL. The placeholder shows until the download finishes, and
                            // CircleTransform crops the result to a circle.
                            Picasso.with(getActivity()).load(BargainUtil.IMAGE_URL + receiverImage).placeholder(R.drawable.user_icon)
                                    .transform(new CircleTransform()).into(receiverImg);


                            // A new adapter is built on every full load, always over the same list
                            // instance, which chatListTask2 later notifies.
                            chatListAdapter = new ChattingAdapter(getActivity(),chat_arraylist);
                            chatting_recyclerView.setAdapter(chatListAdapter);
                            // The scroll to the bottom happens on every full load, including the
                            // reload after a send; polls through chatListTask2 leave the scroll
                            // position alone.
                            focusOnView();

                            chatListAdapter.setOnClickListener(new ChattingAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {

                                }
                            });

                        } else {

                            // Error message
                            if (language.equals("English")) {
                                // show message
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            } else {
                                // show message
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON ends here with the same message as a
                        // server-side failure.
                        if (language.equals("English")) {
                            // show message
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        } else {
                            // show message
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Same attachment guard as in onSuccess.
                    if (!isAdded()) return;
                    if (language.equals("English")) {
                        // show message
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    } else {
                        // show message
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            // Without a connection no request is sent; the dialog is the only change on screen.
            if (language.equals("English")) {
                // show message
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                // show message
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * Same request as chatListTask, but it reuses the existing adapter through
     * notifyDataSetChanged. When chatListTask has not created chatListAdapter yet, it creates it
     * over this same chat_arraylist.
     */
    private void chatListTask2() {

        if (General.hasConnection(getActivity())) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("userid", user_Id);
            params.put("receiverid", receiver_Id);
            client.post(BargainUtil.CHAT_DETAILS_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    String strResponse = new String(responseBody);
                    Log.d("onSuccess", strResponse);
                    try {
                        // JSON Object
                        JSONObject jObj = new JSONObject(strResponse);
                        if (jObj.getInt("success") == 1) {
                            // The shared list is emptied only now, just before it is refilled, so
                            // the adapter never shows an emptied list while a poll is on its way or
                            // after one fails, and overlapping polls do not add the messages twice.
                            chat_arraylist.clear();
                            JSONArray chat_details = jObj.getJSONArray("data");
                            for(int i=0; i<chat_details.length();i++){
                                String id = "" + chat_details.getJSONObject(i).get("id");
                                String userid = "" + chat_details.getJSONObject(i).get("userid");
                                String receiverid = "" + chat_details.getJSONObject(i).get("receiverid");
                                String image = "" + chat_details.getJSONObject(i).get("image");
                                String message = "" + chat_details.getJSONObject(i).get("message");
                                String message_type = "" + chat_details.getJSONObject(i).get("message_type");
                                String date = "" + chat_details.getJSONObject(i).get("date");
                                String msgpostedby = "" + chat_details.getJSONObject(i).get("msgpostedby");
                                String readstatus = "" + chat_details.getJSONObject(i).get("readstatus");

                                chatListDetails = new Chatting_Details(id,userid,receiverid,image,message,message_type,
                                        date,msgpostedby,readstatus);

                                chat_arraylist.add(chatListDetails);
                            }

                            JSONObject receiver_details = new JSONObject(jObj.getString("receiverdata"));

                            String receiverName = receiver_details.getString("receivername");
                            String receiverImage = receiver_details.getString("receiverimage");

                            lblReceiverName.setText(receiverName);
                            Picasso.with(getActivity()).load(BargainUtil.IMAGE_URL + receiverImage).placeholder(R.drawable.user_icon)
                                    .transform(new CircleTransform()).into(receiverImg);

                            // The first load may have failed and left no adapter to notify.
                            if (chatListAdapter == null) {
                                chatListAdapter = new ChattingAdapter(getActivity(),chat_arraylist);
                                chatting_recyclerView.setAdapter(chatListAdapter);
                            }
                            // Redraws every row from the refilled list without moving the scroll
                            // position.
                            chatListAdapter.notifyDataSetChanged();

                            chatListAdapter.setOnClickListener(new ChattingAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {

                                }
                            });

                        } else {
                            // Error message
                            if (language.equals("English")) {
                                // show message
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            } else {
                                // show message
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }

                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            // show message
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        } else {
                            // show message
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    if (language.equals("English")) {
                        // show message
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    } else {
                        // show message
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            if (language.equals("English")) {
                // show message
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                // show message
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    private void focusOnView() {
        // The scroll is posted so that it runs after the RecyclerView has laid out the new
        // adapter; scrolling right away would stop at the old content height.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Shows the loading dialog, creating it on first use through General.showLoading.
     */
    private void showLoading() {
        if (dlgLoading == null)
            dlgLoading = General.showLoading(getActivity());
        else
            dlgLoading.show();
    }

    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * Example: 10 dp at density 2.0 gives 20.0, rounded to 20 px; at density 1.5 it gives 15 px.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the chat periodically while the fragment is visible
        handler.postDelayed( runnable = new Runnable() {
            public void run() {
                chatListTask2();

                handler.postDelayed(runnable, apiDelayed);
            }
        }, apiDelayed);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not in the foreground; the next onResume starts a
        // new chain.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick once more when the fragment is destroyed.
        handler.removeCallbacks(runnable);
    }

    /**
     * Storage permissions are required in order to get media files
     */
    @AfterPermissionGranted(REQUEST_STORAGE_PERMISSION)
    public void permission_for_write_external_storage() {
        // All three permissions are needed; if any one is missing, the whole set is requested.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            media_dialog.show();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.permission_storage),
                    REQUEST_STORAGE_PERMISSION, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is forwarded; without forwarding, EasyPermissions would never
        // re-run the annotated method.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // EasyPermissions handles the request result.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs the result; the annotated method is what reopens the dialog after a grant.
        Log.d("Language", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("Language", "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * Item decoration that splits one fixed gap among the columns of a grid; here it is used with
     * a single span.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The item's column within its row.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges included, each column's left and right offsets are set so that every
                // gap, the outer edges included, equals spacing. Example with spanCount 3 and
                // spacing 30: column 0 gets left 30 and right 10, column 1 gets 20 and 20, column
                // 2 gets 10 and 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; every later row is spaced by the bottom gap
                // of the row above it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get 0 and the inner gaps are split between
                // neighbours. With spanCount 3 and spacing 30: column 0 gets left 0 and right 20,
                // column 1 gets 10 and 10, column 2 gets 20 and 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top gap, so nothing is added above the first
                // row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * send_message is read from the text box when the task is constructed on the UI thread, so
     * edits made during the upload are not sent. imageAddress1 is read later, on the background
     * thread. The activity is kept from then too, for the toasts, as the user may leave the chat
     * before the answer.
     */
    private class SendMessageTask extends AsyncTask<File, Void, String>{
        private File f = null;
        String message;
        /**
         * Field initializers run when the task is created in onClick, on the UI thread.
         */
        String send_message = msgEdit.getText().toString();
        Activity activity = getActivity();
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread. It stays null when there is no response or the body is
         * not JSON.
         */
        String update_status;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(File... files) {

            // A null response is treated as the server being unreachable. The parsed "success"
            // value decides in onPostExecute whether the input is cleared.
            String apiResponse = UserFunction.doSendMessage(user_Id,receiver_Id,send_message,imageAddress1);
            Log.v("Response", "" + apiResponse);
            if(apiResponse !=null) {
                try {
                    JSONObject jsonObject = new JSONObject(apiResponse);
                    // getString turns a numeric 1 into "1", which is what onPostExecute compares
                    // against.
                    update_status = jsonObject.getString("success");

                } catch (final JSONException e) {
                    // Toasts must be shown on the UI thread, so the background code posts them
                    // through the activity captured at construction.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });

                }
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Couldn't get data from the server.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The result is always "". onPostExecute clears the input only when "success" is 1,
            // and reloads either way.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Same guard as in the loaders, since the task can finish after the user has left the
            // chat.
            if (!isAdded()) return;
            // The text and picture stay for another try unless the server took the message.
            if ("1".equals(update_status)) {
                msgEdit.setText("");
                imageAddress1 = "";
            }
            // The full load builds a new adapter and scrolls to the bottom, so the sent message
            // comes into view.
            chatListTask();
        }
    }

    /**
     * Builds the photo source sheet once per view: a dialog with no title, stretched to full width
     * and pinned to the bottom, with a transparent window so that only the layout draws.
     */
    public void generateMediaDialog() {

        media_dialog = new Dialog(getActivity(),
                R.style.MediaCustomDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.media_selector, null);
        // requestWindowFeature must come before setContentView; Android throws if the order is
        // reversed.
        media_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        media_dialog.setContentView(layout);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the style's other settings and changes only
        // the size and gravity.
        params.copyFrom(media_dialog.getWindow().getAttributes());
        // Set/change your desired attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        // Set your attributes to the dialog
        media_dialog.getWindow().setAttributes(params);
        // Back presses and taps outside do not close it; the dialog's own buttons dismiss it.
        media_dialog.setCancelable(false);
        media_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        media_dialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        media_dialog.dismiss();
                    }
                });

    }

    /**
     * Built the same way as generateMediaDialog, using the video layout.
     */
    public void generateVideoDialog() {

        video_dialog = new Dialog(getActivity(),
                R.style.MediaCustomDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.video_selector, null);
        video_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        video_dialog.setContentView(layout);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(video_dialog.getWindow().getAttributes());
        // Set/change your desired attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        // Set your attributes to the dialog
        video_dialog.getWindow().setAttributes(params);
        video_dialog.setCancelable(false);
        video_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        video_dialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        video_dialog.dismiss();
                    }
                });

    }

    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public void rotateImage(String imageAddress_str) throws IOException {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageAddress_str, options);
        Bitmap bm = BitmapFactory.decodeFile(imageAddress_str,
                new BitmapFactory.Options());
        int orientation = getCameraPhotoOrientation(getActivity(), Uri.fromFile(file),
                imageAddress_str);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation, bm.getWidth() / 2f, bm.getHeight() / 2f);
        bm = Bitmap
                .createBitmap(bm, 0, 0, options.outWidth, options.outHeight, matrix, true);
        FileOutputStream fOut = new FileOutputStream(imageAddress_str);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();
    }

    /**
     * Reads the EXIF orientation tag and converts it to clockwise degrees for a Matrix. Mirrored,
     * transposed and undefined values give 0, and so does any exception, such as a missing or
     * unreadable file.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri,
                                                String imagePath) {
        int rotate = 0;
        try {

            // Tells content observers of the URI that it changed; this has no effect on the
            // returned value.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Scales the picked or captured photo into a JPEG at quality 40. A camera photo (clickStatus
     * 1) is overwritten; a gallery pick (2) is kept as it is, and the smaller copy goes to the
     * app's images folder under fileName, which `file` then names. If the file can't be decoded,
     * the method returns and the file is left untouched.
     */
    public void compressImage(int clickStatus) {

        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

        Bitmap bmp = null;

        // Decodes at full resolution with default options before scaling.
        bmp = BitmapFactory.decodeFile(file.getAbsolutePath(),btmapOptions);

        ByteArrayOutputStream out= new ByteArrayOutputStream();

        if(bmp==null)
            return;

        float aspectRatio = bmp.getWidth() /
                (float) bmp.getHeight();
        int width = 720;
        int height = 1024;
        // With 720 and 1024, maxRatio is about 0.703, so the else branch runs: width stays 720 and
        // height follows the aspect ratio. A 4000 x 3000 photo (ratio 1.333) becomes 720 x 540,
        // and a 3000 x 4000 one (ratio 0.75) becomes 720 x 960.
        float maxRatio = width/
                (float) height;

        // width and height values are set maintaining aspect ratio
        if (maxRatio > 1.0f) {
            width = (int) (height * aspectRatio);
        } else {
            height = (int) (width / aspectRatio);
        }

        // Filtering gives smoother scaling; an image narrower than 720 pixels is scaled up.
        bmp = Bitmap.createScaledBitmap(bmp,width, height, true);

        // The JPEG bytes are held in memory until they are written below.
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, out);


        try {
            byte[] byteArray = out.toByteArray();
            // file.length() is read from disk, so the two logs show the size before and after the
            // write.
            Log.e("File Size before", file.length()+"");
            if (clickStatus == 2) {
                // A gallery pick gets a new path, so the user's original stays unchanged; the
                // camera case writes over its own capture.
                file = new File(General.GET_DEFAULT_CAPTURED_IMAGE_PATH(), fileName);
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates an existing file, so the camera photo is replaced rather
            // than appended to.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.flush();
            fos.close();
            Log.e("File Size After", file.length()+"");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Expects the provider to return the DATA column; it returns null when there is no cursor, no
     * row or no path. getColumnIndexOrThrow throws IllegalArgumentException if the column is
     * absent. The cursor is closed in finally even when reading throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null,
                    null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getVideoRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null,
                    null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns a different result code and changes nothing, so an
        // earlier attachment stays set.
        if (resultCode == Activity.RESULT_OK) {
            // Code 1 is the camera started from btn_take_photo; file already names the capture.
            if (requestCode == 1) {
                try {
                    if (file != null) {

                        // Overwrites the capture in place, so imageAddress1 below points at the
                        // smaller JPEG.
                        compressImage(1);

                        // The opened stream is not used and is closed at once, but opening it
                        // throws FileNotFoundException for an unreadable file, which skips setting
                        // imageAddress1.
                        getActivity().getContentResolver().openInputStream(Uri.fromFile(file)).close();

                        imageAddress1 = file.getAbsolutePath();
                    }

                } catch (ActivityNotFoundException | IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    Uri selectedImage = data.getData();
                    // Chosen before compressImage(2), which writes the smaller copy under this
                    // name.
                    fileName = General.GET_DEFAULT_FILE_NAME();

                    String path = getRealPathFromURI(getActivity(), selectedImage);
                    // A gallery item without a file path attaches nothing.
                    if (path == null) {
                        return;
                    }
                    file = new File(path);

                    // After this call, file names the compressed copy, or still the original if
                    // decoding failed; whichever path it holds is the one attached.
                    compressImage(2);

                    // This check opens the picked URI, not the compressed copy.
                    getActivity().getContentResolver().openInputStream(
                            data.getData()).close();

                    imageAddress1 = file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else if (requestCode == 3){
                Uri selectedVideo = data.getData();
                fileName = GET_DEFAULT_VIDEO_FILE_NAME();
                videoFile = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
                videoFile = new File(getVideoRealPathFromURI(getActivity(), selectedVideo));

                videoAddress1 = videoFile.getAbsolutePath();
                ThumbnailUtils.createVideoThumbnail(videoAddress1,
                        MediaStore.Images.Thumbnails.MINI_KIND);

            }else if (requestCode == 4){
                Uri selectedVideo = data.getData();
                videoFile = new File(getVideoRealPathFromURI(getActivity(), selectedVideo));
                videoAddress1 = videoFile.getAbsolutePath();
                ThumbnailUtils.createVideoThumbnail(videoAddress1,
                        MediaStore.Images.Thumbnails.MINI_KIND);
            }
        }
    }

    /**
     * Builds the name from epoch milliseconds, so 12345 gives "Video12345.mp4"; two calls within
     * the same millisecond return the same name.
     */
    public static String GET_DEFAULT_VIDEO_FILE_NAME() {
        Date date = new Date();
        return "Video" + date.getTime() + ".mp4";
    }
}
