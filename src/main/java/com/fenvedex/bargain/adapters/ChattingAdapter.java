/*
 * Shows the messages of one conversation. Each row holds a sender half and a receiver half, and
 * only one of them is visible. onBindViewHolder compares the message's user id with its poster id
 * as strings to pick the half, then fills both halves with the same message and date. It loads the
 * picture into whichever half it has just made visible, so the visibility must be set before the
 * image target is read. Taps are reported to a ClickListener by adapter position. The caller's
 * list is shown and edited in place through add and remove.
 */
package com.fenvedex.bargain.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.parser.Chatting_Details;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChattingAdapter extends RecyclerView.Adapter<ChattingAdapter.ViewHolder> {

    /**
     * Each ChattingAdapter has its own listener, set by setOnClickListener.
     */
    private ClickListener clickListener;
    int row_index;
    Context mContext;
    ArrayList<Chatting_Details> mList;

    public void setOnClickListener(ChattingAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ArrayList<Chatting_Details> mDataset;
    /**
     * Copy of the messages taken in the constructor. add and remove change only the shown list.
     */
    private ArrayList<Chatting_Details> arraylist;

    public void add(int position, Chatting_Details item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(Chatting_Details item) {
        // The message must be present. A miss gives index -1, and ArrayList.remove(-1) throws
        // IndexOutOfBoundsException.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    public ChattingAdapter(Activity mActivity, ArrayList<Chatting_Details> mList) {

        this.mContext = mActivity;
        this.mList = mList;
        this.mDataset = mList;
        this.arraylist = new ArrayList<Chatting_Details>();
        this.arraylist.addAll(mList);
    }

    @Override
    public ChattingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lvitem_chatmsg, parent, false);

        ChattingAdapter.ViewHolder vh = new ChattingAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ChattingAdapter.ViewHolder holder, final int position) {

        // Own messages use the sender layout, others the receiver layout
        if (mList.get(position).getUserId().equals("" + mList.get(position).getMsgPostedBy())) {
            // getMsgPostedBy is turned into a string with "" + before the comparison. User id "12"
            // with poster 12 gives "12".equals("12") and shows the sender half, while poster 7
            // shows the receiver half. Both visibilities are set on every bind because a reused
            // holder keeps the state of its last row.
            holder.receiverLayout.setVisibility(View.GONE);
            holder.senderLayout.setVisibility(View.VISIBLE);
        } else {
            holder.receiverLayout.setVisibility(View.VISIBLE);
            holder.senderLayout.setVisibility(View.GONE);
        }
        // The hidden half is filled too, so neither half keeps text from a recycled row. The name
        // labels are set to empty text on every bind.
        holder.lblReceiverName.setText("");
        holder.lblReceiverMsg.setText(mList.get(position).getMessage());
        holder.lblReceiverTime.setText(mList.get(position).getDate());

        holder.lblSenderName.setText("");
        holder.lblSenderMsg.setText(mList.get(position).getMessage());
        holder.lblSenderTime.setText(mList.get(position).getDate());

        // The image goes into the half that is shown, with user_icon shown while it loads.
        Picasso.with(mContext)
                .load(BargainUtil.IMAGE_URL + mList.get(position).getImage())
                .placeholder(R.drawable.user_icon)
                .transform(new CircleTransform())
                .into(holder.senderLayout.getVisibility() == View.VISIBLE ? holder.senderImg : holder.receiverImg);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts every message in the shared list, including any added later through add.
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public ImageView receiverImg, senderImg;
        public LinearLayout receiverLayout, senderLayout;
        public TextView lblReceiverName, lblReceiverMsg, lblReceiverTime, lblSenderName, lblSenderMsg, lblSenderTime;

        public ViewHolder(View v) {
            super(v);


            // Both image views are looked up once here. Each bind loads into only one of them, so
            // the hidden one can still hold the picture of a row bound earlier.
            receiverImg = (ImageView) v.findViewById(R.id.receiverImg);
            senderImg = (ImageView) v.findViewById(R.id.senderImg);
            receiverLayout = (LinearLayout) v.findViewById(R.id.receiverLayout);
            senderLayout = (LinearLayout) v.findViewById(R.id.senderLayout);
            lblReceiverName = v.findViewById(R.id.lblReceiverName);
            lblReceiverMsg = v.findViewById(R.id.lblReceiverMsg);
            lblReceiverTime = v.findViewById(R.id.lblReceiverTime);
            lblSenderName = v.findViewById(R.id.lblSenderName);
            lblSenderMsg = v.findViewById(R.id.lblSenderMsg);
            lblSenderTime = v.findViewById(R.id.lblSenderTime);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener must already be set. The position can be RecyclerView.NO_POSITION
            // during a pending update.
            clickListener.OnItemClick(getAdapterPosition(), v);
        }
    }

    public interface ClickListener {
        public void OnItemClick(int position, View v);
    }
}
