/*
 * Tallies key or trigger events by their type and state pair and shows one row per distinct pair,
 * with a running count. add either creates a row with count 1 or raises the count of the existing
 * row, which it finds through a map keyed by the joined type and state. The list holds the same
 * item objects in first-seen order for display. Click and long-click listeners are set after
 * construction and read from the adapter at the moment of each click, so listeners set later still
 * reach holders created earlier.
 */
package com.ellevio.app.reader.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevio.app.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class KeyListAdapter extends RecyclerView.Adapter {

    //region Variable

    private ArrayList<TriggerListItem> mList;
    /**
     * Lookup index over mList: each item appears once in both, and clear empties both together so
     * they stay in step.
     */
    private HashMap<String, TriggerListItem> mMap;
    private OnListClickListener mClickListener;
    private OnListLongClickListener mLongClickListener;

    //endregion

    //region Constructor

    public KeyListAdapter(Context context) {
        mList = new ArrayList<>();
        mMap = new HashMap<>();
        mClickListener = null;
        mLongClickListener = null;
    }

    //endregion

    //region Public Method

    public void setOnItemClickListener(OnListClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnListLongClickListener listener) {
        mLongClickListener = listener;
    }

    public synchronized void clear () {
        mList.clear();
        mMap.clear();

        notifyDataSetChanged();
    }

    public synchronized void add (String type, String state){
        // Type and state are joined with no separator; for example, type "F1" with state "Down"
        // gives the key "F1Down".
        String key = String.format(Locale.US, "%s%s", type, state);
        TriggerListItem item = mMap.get(key);

        if (item == null) {
            item = new TriggerListItem(type, state);

            mMap.put(key, item);
            mList.add(item);
        } else {
            // Tracing add("F1","Down") twice: the first call adds a row with count 1, and the
            // second finds the same item and raises its count to 2 without adding a row.
            item.update();
        }

        // Called in both branches, because either a new row or a changed count must be redrawn.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        synchronized (this) {
            // Returns the TriggerListItem typed as Object, since that class is private to the
            // adapter.
            return mList.get(position);
        }
    }

    //endregion

    //region RecyclerView Implements

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key_list, parent, false);

        TriggerListViewHolder vh = new TriggerListViewHolder(view, this, parent.getId());

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TriggerListItem item;
        synchronized (this) {
            item = mList.get(position);
        }
        ((TriggerListViewHolder) holder).display(item, position);
    }

    /**
     * The row index serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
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

    public interface OnListLongClickListener {
        void onItemLongClick(int parent, View view, int position);
    }

    /**
     * Mutable: update changes the count in place, so the list and the map see the change through
     * the same reference.
     */
    private class TriggerListItem {
        private String mType;
        private String mState;
        private int mCount;

        private TriggerListItem(String type, String state) {
            mType = type;
            mState = state;
            mCount = 1;
        }

        public String getType() {
            return mType;
        }

        public String getState() {
            return mState;
        }

        public int getCount() { return mCount; }

        public void update() {
            mCount += 1;
        }

        @Override
        public String toString() {
            // Shows only the state; for example, state "Down" becomes "[Down]".
            return String.format(Locale.US, "[%s]", mState);
        }
    }

    private class TriggerListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private LinearLayout linearLayout;
        private TextView txtType;
        private TextView txtState;
        private TextView txtCount;

        private int mPosition;
        private int mParentId;
        private KeyListAdapter mAdapter;

        private TriggerListViewHolder(View itemView, KeyListAdapter adapter, int parentId) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.item_key_list);
            // Both handlers are always registered; whether anything happens depends on the
            // adapter's listeners at click time.
            linearLayout.setOnClickListener(this);
            linearLayout.setOnLongClickListener(this);

            txtType = itemView.findViewById(R.id.type);
            txtState = itemView.findViewById(R.id.state);
            txtCount = itemView.findViewById(R.id.count);

            mPosition = -1;
            mAdapter = adapter;
            mParentId = parentId;
        }

        public void display(TriggerListItem item, int position) {
            txtType.setText(item.getType());
            txtState.setText(item.getState());
            // The count is formatted with Locale.US so its digits do not vary with the device
            // locale.
            txtCount.setText(String.format(Locale.US, "%d", item.getCount()));

            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.item_key_list) {
                if (mAdapter.mClickListener != null) {
                    mAdapter.mClickListener.onItemClick(mParentId, view, mPosition);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (view.getId() == R.id.item_key_list) {
                if (mAdapter.mLongClickListener != null) {
                    mAdapter.mLongClickListener.onItemLongClick(mParentId, view, mPosition);
                }

                // Returning true consumes the long press even when no long-click listener is set,
                // so a plain click does not also fire.
                return true;
            }

            return false;
        }
    }

    //endregion
}
