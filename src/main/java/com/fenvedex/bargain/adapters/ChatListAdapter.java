/*
 * Shows the user's chat list, one row per conversation with the receiver's name, a message text
 * and the receiver's picture, and reports taps to a ClickListener by adapter position. The
 * caller's list is shown and edited in place. A copy taken in the constructor is the full set that
 * filter searches and restores when the search text is empty.
 */
package com.fenvedex.bargain.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.parser.Chat_List_Details;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    /**
     * Each ChatListAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;
    int row_index;
    Context mContext;
    ArrayList<Chat_List_Details> mList;

    public void setOnClickListener(ChatListAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ArrayList<Chat_List_Details> mDataset;
    /**
     * Full set for filter, copied once when the adapter is built. add and remove do not update it.
     */
    private ArrayList<Chat_List_Details> arraylist;

    public void add(int position, Chat_List_Details item) {
        mDataset.add(position,item);
        notifyItemInserted(position);
    }

    public void remove(Chat_List_Details item) {
        // The item has to be in the list. Otherwise indexOf returns -1 and ArrayList.remove(-1)
        // throws IndexOutOfBoundsException.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public ChatListAdapter(Activity mActivity, ArrayList<Chat_List_Details> mList) {

        this.mContext = mActivity;
        this.mList = mList;
        this.mDataset = mList;
        this.arraylist = new ArrayList<Chat_List_Details>();
        this.arraylist.addAll(mList);
    }

    @Override
    public ChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_item, parent, false);

        ChatListAdapter.ViewHolder vh = new ChatListAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ChatListAdapter.ViewHolder holder, final int position) {

        holder.lblRecipientName.setText(mList.get(position).getReceiverName());
        holder.lblDesc.setText(mList.get(position).getMessage());

        // user_icon stays in the ImageView until the receiver image at IMAGE_URL +
        // getReceiverImage() has loaded. This also covers a reused row that would otherwise show
        // the previous picture.
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL + mList.get(position).getReceiverImage())
                .placeholder(R.drawable.user_icon)
                .transform(new CircleTransform())
                .into(holder.imgPic);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public ImageView imgPic;
        public TextView lblRecipientName,lblDesc;

        public ViewHolder(View v) {
            super(v);

            imgPic = v.findViewById(R.id.imgPic);
            lblRecipientName = v.findViewById(R.id.lblRecipientName);
            lblDesc = v.findViewById(R.id.lblDesc);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setOnClickListener must be called before any tap. The position may be
            // RecyclerView.NO_POSITION while the data is changing.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }

    /**
     * Keeps chats whose receiver name contains the text, ignoring case in the default locale, so
     * "al" keeps "Sally" and "Alan". Only the receiver name is searched, not the message. Empty
     * text puts every row from arraylist back.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        // mList is the caller's list object, so clearing it clears that list too.
        mList.clear();

        if (charText.length() == 0) {
            mList.addAll(arraylist);
        } else {
            for (Chat_List_Details wp : arraylist) {
                if (wp.getReceiverName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mList.add(wp);
                }
            }
        }
        // A full refresh is needed because rows are removed and re-added at positions that are not
        // tracked.
        notifyDataSetChanged();
    }
}
