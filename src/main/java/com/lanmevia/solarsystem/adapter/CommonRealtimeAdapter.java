/*
 * Shows a RecyclerView of name/value pairs read from two parallel lists. A value equal to the
 * marker string signal_title_flag turns that row into a section title. getItemViewType picks the
 * row kind, onCreateViewHolder inflates the matching layout into a ViewHold or ViewHoldTitle, and
 * onBindViewHolder fills the holder according to its class. The row count comes from the values
 * list, so the names list must be at least as long.
 */
package com.lanmevia.solarsystem.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;

import java.util.List;

public class CommonRealtimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Indexed in step with mValues: entry i is the label for value i, or the title text when value
     * i is the marker.
     */
    private List<String> mNames;
    private List<String> mValues;

    private static final int TYPE_OF_TITLE = 0;
    private static final int TYPE_OF_CONTENT = 1;

    public CommonRealtimeAdapter(Context context, @NonNull List<String> names, @NonNull List<String> values) {
        mContext = context;
        mNames = names;
        mValues = values;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, values ["signal_title_flag", "12 V"] give types [0, 1], so row 0 is a title
        // showing names[0] and row 1 a content row; a null value would throw here.
        return mValues.get(position).equals("signal_title_flag") ? TYPE_OF_TITLE : TYPE_OF_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The type is the one getItemViewType returned, so a title holder is only ever created for
        // marker rows.
        if (viewType == TYPE_OF_TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_realtime_title, parent, false);
            holder = new ViewHoldTitle(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_common_realtime, parent, false);
            holder = new ViewHold(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHold) {
            ((ViewHold) holder).mTexContent.setText(mNames.get(position));
            ((ViewHold) holder).mTexValue.setText(mValues.get(position));
            // A value containing the localized alarm_level text paints both cells red. The else
            // branch restores the normal color, because a reused holder would otherwise keep the
            // red from an earlier alarm row.
            if (mValues.get(position).contains((mContext.getString(R.string.alarm_level)))) {
                ((ViewHold) holder).mTexContent.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                ((ViewHold) holder).mTexValue.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            } else {
                ((ViewHold) holder).mTexContent.setTextColor(ContextCompat.getColor(mContext, R.color.connected_message));
                ((ViewHold) holder).mTexValue.setTextColor(ContextCompat.getColor(mContext, R.color.connected_message));
            }
        } else if (holder instanceof ViewHoldTitle) {
            ((ViewHoldTitle) holder).mTexTitle.setText(mNames.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Title rows are counted too, since the marker lives inside the values list.
        return mValues.size();
    }


    /**
     * Holder for content rows, keeping the name and value cells found once at creation.
     */
    private class ViewHold extends RecyclerView.ViewHolder {
        TextView mTexContent;
        TextView mTexValue;

        ViewHold(View itemView) {
            super(itemView);
            mTexContent = (TextView) itemView.findViewById(R.id.realtime_message);
            mTexValue = (TextView) itemView.findViewById(R.id.realtime_data);
        }
    }

    private class ViewHoldTitle extends RecyclerView.ViewHolder {
        TextView mTexTitle;

        ViewHoldTitle(View itemView) {
            super(itemView);
            mTexTitle = (TextView) itemView.findViewById(R.id.realtime_title);
        }
    }
}
