/*
 * Shows a fixed main menu whose labels come from a string-array resource and pairs each row
 * position with a numeric id from mIds. Because getItemViewType returns the position,
 * onCreateViewHolder builds each holder for one row. It decides there, from the reader's device
 * type, whether the row is enabled and which icon it shows. The selection is one static field on
 * the holder class, shared by all holders and adapter instances. Clicks, long clicks and
 * setSelection write it, and displayItem reads it to highlight a row. Listeners receive the
 * parent's id, the view, the position and the row's id.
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
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.types.DeviceType;

public class MainMenuListAdapter extends RecyclerView.Adapter {

    //region Constant

    private static final String TAG = MainMenuListAdapter.class.getSimpleName();

    /**
     * Row positions; they also serve as view types and as indexes into mList and mIds, so they
     * must match the order of the view_name array.
     */
    public static final int POS_INVENTORY = 0;
    public static final int POS_STORED_DATA = 1;
    public static final int POS_ACCESS_MEMORY = 2;
    public static final int POS_ACCESS_MEMORY_V2 = 3;
    public static final int POS_SEARCH_RFID_TAG = 4;
    public static final int POS_OPTION = 5;

    //endregion

    //region Variable

    private ATEAReader mReader;
    private LayoutInflater mInflater;
    /**
     * One label per row. getItemCount uses this array's length, while getItemId and the click
     * callbacks index mIds by the same position, so this array may not be longer than mIds.
     */
    private String[] mList;
    private int[] mIds;

    private OnListItemClickListener mClickListener;
    private OnListItemLongClickListener mLongClickListener;

    //endregion

    //region Constructor

    public MainMenuListAdapter(Context context, ATEAReader reader) {

        mReader = reader;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mList = context.getResources().getStringArray(R.array.view_name);
        // View ids reported for each menu position
        mIds = new int[]{
                1000,
                1001,
                1002,
                1003,
                1004,
                1005
        };

        mClickListener = null;
        mLongClickListener = null;
    }

    //endregion

    //region Public Method

    public synchronized int getSelectedItem() { return MainMenuListAdapter.MainMenuListViewHolder.getSelectedItem(); }

    /**
     * Maps the shared selection to its id, for example selection 4 gives 1004.
     */
    public synchronized int getSelectedItemId() { return mIds[MainMenuListAdapter.MainMenuListViewHolder.getSelectedItem()]; }

    /**
     * Stores the position without a range check and redraws all rows so the highlight moves at
     * once.
     */
    public synchronized void setSelection(int position) {
        MainMenuListAdapter.MainMenuListViewHolder.setSelectedItem(position);

        notifyDataSetChanged();
    }

    /**
     * Linear search over mIds; for example, indexOf(1003) returns 3, and an id not in the table
     * returns -1.
     */
    public synchronized int indexOf(int id) {
        for(int i = 0; i < mIds.length; i++) {
            if (mIds[i] == id) {
                return i;
            }
        }

        return -1;
    }

    public synchronized String getItem(int position) {
        return mList[position];
    }

    public synchronized void setOnListItemClickListener(OnListItemClickListener listener) {
        mClickListener = listener;
    }

    public synchronized void setOnListItemLongClickListener(OnListItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    //endregion

    //region RecyclerView Implements

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu, parent, false);

        MainMenuListViewHolder vh;

        // Disables only the stored-data row, and only when a reader is present and reports ATS100,
        // ATS200 or ATD100; every other row, and every row when mReader is null, is enabled.
        if ((mReader != null) && ((mReader.getDeviceType() == DeviceType.ATS100) || (mReader.getDeviceType() == DeviceType.ATS200) || (mReader.getDeviceType() == DeviceType.ATD100)) && (viewType == POS_STORED_DATA)) {
            // mList[viewType] works because viewType equals the row position from getItemViewType.
            vh = new MainMenuListViewHolder(view, viewType, mList[viewType], false, this, parent.getId());
        } else {
            vh = new MainMenuListViewHolder(view, viewType, mList[viewType], true, this, parent.getId());
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MainMenuListViewHolder) holder).displayItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mIds[position];
    }

    @Override
    public int getItemCount() {
        synchronized (this) {
            return mList.length;
        }
    }

    /**
     * One view type per position keeps RecyclerView from reusing a holder for a different row,
     * which matters because the icon, label and enabled state are set only in the holder's
     * constructor.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    //endregion

    //region Class

    public interface OnListItemClickListener {
        void onItemClick(int parent, View view, int position, int id);
    }

    public interface OnListItemLongClickListener {
        void onItemLongClick(int parent, View view, int position, int id);
    }

    private static class MainMenuListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private LinearLayout linearLayout;
        private ImageView imgIcon;
        private TextView txtName;

        private int mPosition;
        private int mParentId;
        private View mView;
        private MainMenuListAdapter mAdapter;

        private boolean mIsEnabled;

        /**
         * Static, so there is one selection for the whole class; it is written through the
         * synchronized static setter, which locks on the class object rather than on any adapter.
         */
        private static int mSelectedItem;

        private MainMenuListViewHolder(View itemView, int position, String value, boolean enabled, MainMenuListAdapter adapter, int parentId) {
            super(itemView);

            mAdapter = adapter;

            mIsEnabled = enabled;
            mPosition = -1;
            mView = itemView;
            mParentId = parentId;

            linearLayout = itemView.findViewById(R.id.item_main_menu);
            if (mIsEnabled) {
                linearLayout.setOnClickListener(this);
                linearLayout.setOnLongClickListener(this);
            } else {
                // A disabled row gets no click or long-click handler, so a touch can never make it
                // the selection, though setSelection can still highlight it.
                linearLayout.setClickable(false);
            }

            imgIcon = itemView.findViewById(R.id.menu_icon);
            txtName = itemView.findViewById(R.id.menu_name);

            // Chooses the normal or the disabled drawable for each menu position; a position
            // outside the listed constants keeps the layout's default icon.
            switch (position) {
                case POS_INVENTORY:
                    if (mIsEnabled) {
                        imgIcon.setImageResource(R.drawable.menu_inventory);
                    } else {
                        imgIcon.setImageResource(R.drawable.menu_inventory_disable);
                    }
                    break;
                case POS_STORED_DATA:
                    if (mIsEnabled) {
                        imgIcon.setImageResource(R.drawable.menu_stored_data);
                    } else {
                        imgIcon.setImageResource(R.drawable.menu_stored_data_disable);
                    }
                    break;
                case POS_ACCESS_MEMORY:
                    if (mIsEnabled) {
                        imgIcon.setImageResource(R.drawable.menu_access_memory);
                    } else {
                        imgIcon.setImageResource(R.drawable.menu_access_memory_disable);
                    }
                    break;
                // Access Memory v2 and Search reuse the access-memory icons.
                case POS_ACCESS_MEMORY_V2:
                case POS_SEARCH_RFID_TAG:
                    if (mIsEnabled) {
                        imgIcon.setImageResource(R.drawable.menu_access_memory);
                    } else {
                        imgIcon.setImageResource(R.drawable.menu_access_memory_disable);
                    }
                    break;
                case POS_OPTION:
                    if (mIsEnabled) {
                        imgIcon.setImageResource(R.drawable.menu_option);
                    } else {
                        imgIcon.setImageResource(R.drawable.menu_option_disable);
                    }
                    break;
            }

            txtName.setText(value);

            imgIcon.setEnabled(mIsEnabled);
            txtName.setEnabled(mIsEnabled);
        }

        private void displayItem(int position) {
            // Stored for the click handlers, which report it and use it to index mIds.
            mPosition = position;

            // Only this row's state is updated; other rows change their highlight when they are
            // bound again.
            if (mPosition == mSelectedItem) {
                linearLayout.setSelected(true);
                txtName.setSelected(true);
            } else {
                linearLayout.setSelected(false);
                txtName.setSelected(false);
            }
        }

        public static synchronized int getSelectedItem() { return mSelectedItem; }

        public static synchronized void setSelectedItem(int selection) {
            mSelectedItem = selection;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.item_main_menu) {
                // Writes only the shared selection; rows redraw their highlight when next bound,
                // for example after setSelection.
                MainMenuListViewHolder.setSelectedItem(mPosition);

                if (mAdapter.mClickListener != null) {
                    mAdapter.mClickListener.onItemClick(mParentId, view, mPosition, mAdapter.mIds[mPosition]);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (view.getId() == R.id.item_main_menu) {
                MainMenuListViewHolder.setSelectedItem(mPosition);

                if (mAdapter.mLongClickListener != null) {
                    mAdapter.mLongClickListener.onItemLongClick(mParentId, view, mPosition, mAdapter.mIds[mPosition]);
                }

                // Consuming the long press keeps a click from also firing for the same touch.
                return true;
            }

            return false;
        }
    }

    //endregion
}
