/*
 * Lists USB devices in a RecyclerView, storing every entry with the USB connection type, so
 * callers pass only a name and an address. add skips entries already present, clear empties the
 * list, and both refresh the whole view. List reads take the adapter's lock. Each row holder
 * records the position it was last bound to. On a click it hands that position, with the parent
 * RecyclerView's id, to the listener passed to the constructor.
 */
package com.ellevio.app.reader.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.DeviceItem;
import com.ellevio.app.reader.util.ResUtil;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

public class DeviceListUsbAdapter extends RecyclerView.Adapter {

    //region Constant

    private static final int INFO = 3;
    private static final String TAG = DeviceListUsbAdapter.class.getSimpleName();

    //endregion

    //region Variable

    private ArrayList<DeviceItem> mList = new ArrayList<>();
    private OnListClickListener mListener;

    //endregion

    public DeviceListUsbAdapter(Context context, OnListClickListener listener) {
        mListener = listener;
    }

    //region RecyclerView.Adapter Implements

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_usb, parent, false);

        DeviceListUsbViewHolder vh = new DeviceListUsbViewHolder(view, mListener, parent.getId());

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceItem item;
        // Only the lookup is locked; the views are bound after the lock is released.
        synchronized (this) {
            item = mList.get(position);
        }
        ((DeviceListUsbViewHolder) holder).diplayItem(item, position);
    }

    @Override
    public int getItemCount() {
        synchronized (this) {
            return mList.size();
        }
    }

    //endregion

    //region Public Method

    public synchronized void add(@NonNull String name, @NonNull String address) {
        DeviceItem item = new DeviceItem(ConnectType.USB, name, address);

        // Duplicate detection relies on DeviceItem.equals through ArrayList.contains; a repeat
        // returns before notifyDataSetChanged.
        if (mList.contains(item)) {
            return;
        }

        mList.add(item);

        notifyDataSetChanged();
    }

    public synchronized void clear() {
        mList.clear();

        notifyDataSetChanged();
    }

    public DeviceItem getItem(int position) {
        synchronized (this) {
            return mList.get(position);
        }
    }

    /**
     * The id is the row index, so it names a slot in the list rather than a particular device.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    //endregion

    //region Class

    public interface OnListClickListener {
        void onItemClick(int parent, View view, int position);
    }

    /**
     * Not static, so each holder holds a reference to the enclosing adapter and reads its listener
     * field directly in onClick.
     */
    private class DeviceListUsbViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private LinearLayout linearLayout;
        private ImageView imgType;
        private TextView txtName;
        private TextView txtAddress;

        private int mPosition;
        private int mParentId;

        private View mParent;
        private OnListClickListener mClickListener;

        private DeviceListUsbViewHolder(View itemView, OnListClickListener listener, int parentId) {
            super(itemView);

            mPosition = -1;
            mParentId = parentId;

            linearLayout = itemView.findViewById(R.id.item_device_usb);

            // Without a listener the row layout gets no click handler, so onClick never runs.
            if (listener != null) {
                linearLayout.setOnClickListener(this);
            }
            mClickListener = listener;

            imgType = itemView.findViewById(R.id.device_type);
            txtName = itemView.findViewById(R.id.device_name);
            txtAddress = itemView.findViewById(R.id.device_address);
        }

        /**
         * Sets icon, name and address on every bind, so a recycled row never keeps text from a
         * previous device.
         */
        private void diplayItem(DeviceItem item, int position) {
            imgType.setImageResource(ResUtil.getProductImage(item.getType()));
            txtName.setText(item.getName());
            txtAddress.setText(item.getAddress());

            // Remembered for onClick; stays -1 if the holder is clicked before any bind.
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.item_device_usb) {
                if (mListener != null) {
                    mListener.onItemClick(mParentId, view, mPosition);
                }
            }

            // Logs every click, including ones whose view id did not match the row layout.
            ATLog.i(TAG, INFO, "INFO. DeviceListUsbViewHolder.$onItemClick(%d, %d, %d)",
                    mParentId,
                    view.getId(),
                    mPosition);
        }
    }

    //endregion
}
