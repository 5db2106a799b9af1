/*
 * Keeps a list of discovered devices, each with a connection type, name and address, and shows it
 * in a RecyclerView with one row per device. Callers fill it through add and clear, and
 * RecyclerView reads it through getItemCount and onBindViewHolder. Every access to the list holds
 * the adapter's own lock. Each row's view holder remembers the position it was last bound to. On a
 * click it reports that position, with the parent RecyclerView's id, to the listener given at
 * construction.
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

public class DeviceListBluetoothAdapter extends RecyclerView.Adapter {

    //region Constant

    private static final int INFO = 3;
    private static final String TAG = DeviceListBluetoothAdapter.class.getSimpleName();

    //endregion

    //region Variable

    private Context mContext;
    /**
     * Backing list in insertion order, guarded by this adapter's monitor, which the synchronized
     * methods and blocks below all share.
     */
    private ArrayList<DeviceItem> mList;
    /**
     * Captured once; with a null listener, rows never register a click handler.
     */
    private OnListClickListener mListener;

    //endregion

    //region Constructor

    public DeviceListBluetoothAdapter(Context context, OnListClickListener listener) {
        mContext = context;
        mList = new ArrayList<>();
        mListener = listener;
    }

    //endregion

    //region Public Method

    public synchronized void add(@NonNull ConnectType type, @NonNull String name, @NonNull String address) {

        DeviceItem item = new DeviceItem(type, name, address);

        // ArrayList.contains compares with DeviceItem.equals, so a device already listed is
        // ignored and no refresh is triggered.
        if (mList.contains(item)) {
            return;
        }

        mList.add(item);

        // Redraws every row, since the adapter does not report which position was inserted.
        notifyDataSetChanged();
    }

    public synchronized void clear() {
        mList.clear();

        notifyDataSetChanged();
    }

    public DeviceItem getItem(int position) {
        synchronized (this) {
            // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1, for
            // example after clear.
            return mList.get(position);
        }
    }

    //endregion

    //region RecyclerView.Adapter

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_device_bluetooth, parent, false);

        // The parent's id is stored in each holder so the listener can tell which list a click
        // came from when several lists share it.
        DeviceListViewHolder vh =
                new DeviceListViewHolder(view, mListener, parent.getId());

        ATLog.i(TAG, INFO, "INFO. onCreateViewHolder() - getId[%d]", parent.getId());

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceItem item;
        // Copies the item out under the lock so that display runs without holding it.
        synchronized (this) {
            item = mList.get(position);
        }
        ((DeviceListViewHolder) holder).display(item, position);
    }

    @Override
    public int getItemCount() {
        synchronized (this) {
            return mList.size();
        }
    }

    //endregion

    //region Class

    public interface OnListClickListener {
        void onItemClick(int parent, View view, int position);
    }

    /**
     * Static, so it keeps no reference to the adapter; the listener is handed in through the
     * constructor.
     */
    private static class DeviceListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private LinearLayout linearLayout;
        private ImageView imgType;
        private TextView txtName;
        private TextView txtAddress;

        /**
         * Position from the latest bind, -1 until display runs; clicks report this value.
         */
        private int mPosition;
        private int mParentId;

        private final OnListClickListener mClickListener;

        private DeviceListViewHolder(View itemView, OnListClickListener listener, int parentId) {
            super(itemView);

            mPosition = -1;
            mParentId = parentId;

            linearLayout = itemView.findViewById(R.id.item_device_bluetooth);

            if (listener != null) {
                linearLayout.setOnClickListener(this);
            }
            mClickListener = listener;

            imgType = itemView.findViewById(R.id.device_type);
            txtName = itemView.findViewById(R.id.device_name);
            txtAddress = itemView.findViewById(R.id.device_address);
        }

        private void display(DeviceItem item, int position) {
            // A null type, name or address leaves that view as it last was on this recycled row.
            if ((item.getType() != null)) {
                imgType.setImageResource(ResUtil.getProductImage(item.getType()));
            }

            if (item.getName() != null) {
                txtName.setText(item.getName());
            }

            if (item.getAddress() != null) {
                txtAddress.setText(item.getAddress());
            }

            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Only the row's root layout is registered, so the id check matches on every
            // registered click; the log line below runs for all clicks.
            if (view.getId() == R.id.item_device_bluetooth) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(mParentId, view, mPosition);
                }
            }

            ATLog.i(TAG, INFO, "INFO. DeviceListViewHolder.$onItemClick(%d, %d, %d)",
                    mParentId,
                    view.getId(),
                    mPosition);
        }
    }

    //endregion
}
