/*
 * Shows the signed-in user's chat conversations in a one-column list and opens a chat screen when
 * a row is tapped. The first onCreateView inflates the layout, sets up the RecyclerView and starts
 * chatListTask, which posts the stored user id to the chat-list endpoint. The response callback
 * parses each row into chat_arraylist, builds a ChatListAdapter over that list and attaches it.
 * The same list answers row clicks. Network, server and parse failures show an error dialog in
 * English or Arabic, chosen by the saved language.
 */
package com.fenvedex.bargain.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.ChatListAdapter;
import com.fenvedex.bargain.parser.Chat_List_Details;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListFragment extends Fragment implements View.OnClickListener{

    RecyclerView chat_list_recyclerView;
    Button btnCancel;
    String user_Id,language;
    View rootView;
    Bundle savedInstanceState;
    /**
     * Created by the first showLoading call and reused by later ones; hideLoading relies on
     * showLoading having run first.
     */
    Dialog dlgLoading = null;
    Context context;
    String add_Id;
    ChatListAdapter chatListAdapter;
    Chat_List_Details chatListDetails;

    /**
     * Parsed rows in server order. The adapter and the row click handler read this same list, so
     * an adapter position indexes straight into it.
     */
    ArrayList<Chat_List_Details> chat_arraylist = new ArrayList<>();

    public ChatListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read on every onCreateView, even when the cached view is reused. Missing preferences
        // fall back to user id "0" and English.
        SharedPreferences settings = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = settings.getString("UserId", "0");
        language = settings.getString("Language", "English");

        // The view is kept across calls, so a return from the back stack reuses it and does not
        // send the request again.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.chat_list_fragment, container, false);

            idMappings();
            setOnClickListeners();

            chatListTask();
        }

        return rootView;
    }

    private void idMappings() {

        btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
        chat_list_recyclerView = (RecyclerView) rootView.findViewById(R.id.chat_list_recyclerView);

        // One span makes the grid behave as a vertical list. The same count goes to the decoration
        // so its column arithmetic matches the layout.
        final int spanCount = 1;
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, spanCount);

        chat_list_recyclerView.setLayoutManager(mLayoutManager);
        // dpToPx turns 10 dp into pixels for the current screen density; see the decoration below
        // for how that spacing is split per item.
        chat_list_recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(10), true));
        chat_list_recyclerView.setItemAnimator(new DefaultItemAnimator());
        chat_list_recyclerView.setNestedScrollingEnabled(false);

    }

    private void setOnClickListeners() {

        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnCancel:
            {
                getActivity().onBackPressed();
            }
            break;
        }
    }

    /**
     * Sends one POST with the user id when a connection is available, otherwise shows the
     * no-internet message. The response is handled on the callback after this method returns.
     */
    private void chatListTask() {

        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("userid",user_Id);

            client.post(BargainUtil.CHAT_LIST_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is dismissed before the isAdded check, so it closes even when the
                    // fragment is no longer attached.
                    hideLoading();
                    // After detach, getActivity and getString cannot be used, so the callback
                    // stops here.
                    if (!isAdded()) return;

                    String response = new String(responseBody);
                    Log.d("onSuccess", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");

                        // Any value of "success" other than 1 counts as a server-side failure and
                        // shows the generic error.
                        if (success == 1) {

                            JSONArray array = jsonObject.getJSONArray("data");

                            for (int i = 0; i < array.length(); i++) {

                                // Concatenating with "" turns any JSON value into text; a JSON
                                // null becomes "null". A missing key throws JSONException, which
                                // jumps to the catch block after earlier rows were already added
                                // to the list.
                                String id = "" + array.getJSONObject(i).get("id");
                                String userId = "" + array.getJSONObject(i).get("userid");
                                String receiverId = "" + array.getJSONObject(i).get("receiverid");
                                String image = "" + array.getJSONObject(i).get("image");
                                String message = "" + array.getJSONObject(i).get("message");
                                String message_type = "" + array.getJSONObject(i).get("message_type");
                                String date = "" + array.getJSONObject(i).get("date");
                                String msgpostedby = "" + array.getJSONObject(i).get("msgpostedby");
                                String readstatus = "" + array.getJSONObject(i).get("readstatus");
                                String receivername = "" + array.getJSONObject(i).get("receivername");
                                String receiverimage = "" + array.getJSONObject(i).get("receiverimage");
                                String msgcount = "" + array.getJSONObject(i).get("msgcount");

                                chatListDetails =  new Chat_List_Details(id,userId,receiverId,image,message,message_type,date,
                                        msgpostedby,readstatus,receivername,receiverimage,msgcount);

                                chat_arraylist.add(chatListDetails);
                            }

                            // The adapter is created only after every row is parsed, so a parse
                            // error leaves the list without an adapter.
                            chatListAdapter = new ChatListAdapter(getActivity(), chat_arraylist);

                            chatListAdapter.setOnClickListener(new ChatListAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {

                                    // Opens the chat with the tapped row's receiver id. replace
                                    // plus addToBackStack lets back return here, and the cast
                                    // requires the host activity to be MainActivity.
                                    Fragment fragment = new ChattingFragment();
                                    Bundle args = new Bundle();
                                    args.putString("ReceiverId", chat_arraylist.get(position).getReceiverId());
                                    fragment.setArguments(args);
                                    ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.content_frame, fragment)
                                            .addToBackStack(null).commit();

                                }
                            });

                            chat_list_recyclerView.setAdapter(chatListAdapter);

                        } else {

                            // Any saved language other than "English" selects the Arabic string.
                            if(language.equals("English"))
                            {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }else
                            {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }

                    } catch (JSONException e) {

                        if(language.equals("English"))
                        {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }else
                        {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    if (!isAdded()) return;

                    if(language.equals("English"))
                    {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }else
                    {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }

                }
            });
        } else {

            if(language.equals("English"))
            {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }else
            {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }



    /**
     * The first call obtains the dialog from General.showLoading; later calls show the same dialog
     * again.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        }else{
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * applyDimension multiplies dp by the screen density and Math.round rounds the result; at
     * density 2.0, 10 dp gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits a fixed spacing among items in a grid. With includeEdge the outer borders get the
     * full spacing too; without it only the gaps between items do.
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
            // Column index from the flat adapter position. With one span every item is in column
            // 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplying before dividing keeps integer precision. For 3 spans and 30 px, the
                // columns get left/right 30/10, 20/20, 10/30, so each inner gap adds up to 30 px.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only first-row items get top spacing; every item gets bottom spacing, so rows
                // are separated once. With one span this gives the first item spacing above and
                // every item spacing on the left, right and bottom.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Outer edges get no spacing. For 3 spans and 30 px, left/right are 0/20, 10/10,
                // 20/0, which still adds up to 30 px between neighbours.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing goes on every row except the first, so it appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
