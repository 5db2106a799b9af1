/*
 * Base RecyclerView adapter that routes view-holder creation and binding to abstract methods a
 * subclass implements. RecyclerView calls onCreateViewHolder and onBindViewHolder, which pass
 * straight through to createViewHolderList and bindViewHolderList. Click and long-click listeners
 * are collected in lists that subclasses can read, because the lists are protected.
 */
package com.ellevio.app.reader.adapter.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Subclasses implement creation, binding and their own item count. Listener registration and the
 * adapter callbacks live here.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter {

    /******************************************************************************************
     * Interface Implement
     ******************************************************************************************/

    public interface OnListClickListener {
        /**
         * Receives two views and the adapter position. Both views are passed as they are, so which
         * view is which depends on the subclass that fires the event.
         */
        void onItemClick(View view, View v, int position);
    }

    public interface OnListLongClickListener {
        void onItemLongClick(View view, View v, int position);
    }

    /******************************************************************************************
     * Member Variable(s)
     ******************************************************************************************/

    protected ArrayList<OnListClickListener> mClickListener = new ArrayList<>();

    /**
     * Kept separate from the click list so long-click and click handlers can be registered
     * independently.
     */
    protected ArrayList<OnListLongClickListener> mLongClickListener = new ArrayList<>();

    /******************************************************************************************
     * Constructors
     ******************************************************************************************/

    public BaseListAdapter() {
    }

    /******************************************************************************************
     * Override Method(s)
     ******************************************************************************************/

    public int getItemCount() {
        return 0;
    }

    /**
     * Called from onCreateViewHolder with the same parent and view type. It must not return null
     * because of the NonNull contract.
     */
    @NonNull
    public abstract RecyclerView.ViewHolder createViewHolderList(@NonNull ViewGroup v, int i);
    public abstract void bindViewHolderList(@NonNull RecyclerView.ViewHolder v, int i);
    public abstract int getItemCountList();

    /******************************************************************************************
     * Public Method(s)
     ******************************************************************************************/

    public void setOnClickLitener(OnListClickListener listener) {
        mClickListener.add(listener);
    }

    public void setOnLongClickLitener(OnListLongClickListener listener) {
        mLongClickListener.add(listener);
    }

    /******************************************************************************************
     * RecyclerView.Adapter Override Method(s)
     ******************************************************************************************/

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup v, int i) {
        // Pure delegation, so the view-type value i reaches the subclass unchanged.
        return createViewHolderList(v, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder v, int i) {

        // Passes the holder and position through without any listener wiring, so attaching click
        // handling is left to the subclass.
        bindViewHolderList(v, i);
    }
}
