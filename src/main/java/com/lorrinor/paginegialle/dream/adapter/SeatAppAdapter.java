/*
 * Shows a list of apps in a RecyclerView. Each row has an icon, a title, a description and a
 * button labelled open or install, depending on whether the app's package can be launched on this
 * device. Button taps, including touches the row forwards to the button, are reported to an
 * optional AdapterView.OnItemClickListener with the row position.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.model.SeatApp;

import java.util.List;

public class SeatAppAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private final List<SeatApp> mAppList;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public SeatAppAdapter(Context context, List<SeatApp> list) {
        mContext = context;
        mAppList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflates with the parent for layout params but does not attach, because RecyclerView
        // attaches the row itself.
        return new SeatAppViewHolder(LayoutInflater.from(mContext).inflate(R.layout.component_seat_app, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final PackageManager manager = mContext.getPackageManager();
        final SeatApp item = getItem(position);
        // Null when no launchable activity exists for the package, for example when the app is not
        // installed; the button then reads install_now.
        final Intent launchIntent = manager.getLaunchIntentForPackage(item.packageString);

        SeatAppViewHolder holder = (SeatAppViewHolder) viewHolder;
        holder.button.setText(launchIntent != null ? R.string.open_now : R.string.install_now);
        holder.title.setText(item.titleRes);
        holder.icon.setImageResource(item.iconRes);
        holder.description.setText(item.descriptionRes);
    }

    public SeatApp getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    /**
     * Optional; without it, taps are ignored.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class SeatAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Button button;
        private final ImageView icon;
        private final TextView title;
        private final TextView description;

        public SeatAppViewHolder(View view) {
            super(view);
            button = (Button) view.findViewById(R.id.seatapp_button);
            icon = (ImageView) view.findViewById(R.id.seatapp_ico);
            title = (TextView) view.findViewById(R.id.seatapp_label);
            description = (TextView) view.findViewById(R.id.seatapp_description);
            button.setOnClickListener(this);

            // Delegates touches within the row's hit rect, read at construction time, to the
            // button so the whole row acts as the button.
            Rect itemRect = new Rect();
            view.getHitRect(itemRect);
            TouchDelegate touchDelegate = new TouchDelegate(itemRect, button);
            view.setTouchDelegate(touchDelegate);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than captured at bind, so it stays correct
            // after items move. NO_POSITION, for example while the row is being removed, is
            // skipped.
            final int position = getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // The parent argument is null because there is no AdapterView.
                mOnItemClickListener.onItemClick(null, v, position, getItemId());
            }
        }
    }
}
