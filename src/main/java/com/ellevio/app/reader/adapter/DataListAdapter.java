/*
 * Keeps a deduplicated, ordered list of RFID tag reads and barcode reads for a RecyclerView. Each
 * add builds a string key and looks it up in mMap: a new key appends a fresh item to mList, and a
 * repeated key updates that item and bumps its count. The display flags (PC, ASCII, RSSI, TID)
 * live on the adapter and are read directly by the view holder's display when a row binds.
 * Mutators, getItemCount and onBindViewHolder all synchronize on the adapter instance. Row clicks
 * are forwarded to listeners with the RecyclerView's id and the bound position.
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
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DataListAdapter extends RecyclerView.Adapter {

    /**
     * Values stored in DataListItem.mDataType; they choose between the tag layout and the barcode
     * layout in display.
     */
    public static final int DATATYPE_RFID = 0;
    public static final int DATATYPE_BARCODE = 1;

    private static final String TAG = DataListAdapter.class.getSimpleName();
    private static final int INFO = 7;

    /**
     * Rows in first-seen order; the adapter position is an index into this list.
     */
    private ArrayList<DataListItem> mList = new ArrayList<DataListItem>();
    /**
     * Scratch list used only while setDisplayEPCAsciiString rebuilds mList.
     */
    private ArrayList<DataListItem> mListTemp = new ArrayList<DataListItem>();
    /**
     * Lookup from the dedup key to the same item object held in mList, so an update through the
     * map changes the shown row.
     */
    private HashMap<String, DataListItem> mMap = new HashMap<String, DataListItem>();

    /**
     * These flags are volatile because the view holder reads them without taking the adapter lock.
     */
    private volatile boolean mIsDisplayPc = true;
    private volatile boolean mIsDisplayEpcAsciiString;
    private volatile boolean mIsReportRssi =false;
    private volatile boolean mIsReportTid =false;

    private OnListClickListener mClickListener = null;
    private OnListLongClickListener mLongClickListener = null;


    /**
     * The context argument is not stored or used.
     */
    public DataListAdapter(Context context) {

    }

    public synchronized void setOnItemClickListener( final OnListClickListener l ) {

        mClickListener = l;
    }

    public synchronized void setOnItemLongClickListener( final OnListLongClickListener l ) {

        mLongClickListener = l;
    }

    /**
     * Both the list and the map must be emptied together, or a later read of a cleared tag would
     * update an item that is no longer shown.
     */
    public synchronized void clear() {

        mList.clear();
        mMap.clear();

        notifyDataSetChanged();
        ATLog.i(TAG,INFO,"INFO. clear()");
    }

    /**
     * Tag read without a frequency; that field stays 0.0 on new items and is left unchanged on
     * repeats.
     */
    public synchronized void add(String data, String ext, double rssi, double phase) {

        // The key is built from the raw data before any ASCII conversion, so the same tag lands on
        // one entry whatever the display mode. With data "E200" and ext "01", the key is "E20001";
        // a null ext is formatted as the text "null".
        String key = String.format( Locale.US, "%s%s", data, ext );
        if (mIsDisplayEpcAsciiString){
            data = StringUtil.toAscii(data);
        }
        DataListItem item = mMap.get(key);
        if( item == null ) {
            item = new DataListItem(data, ext, rssi, phase);
            mMap.put( key, item );
            mList.add( item );
        }
        else {
            // A repeat read overwrites RSSI and phase with the latest values and adds one to the
            // count.
            item.update(rssi,phase);
        }


        // Every read triggers a full rebind of all rows.
        notifyDataSetChanged();
    }

    /**
     * Same dedup path as the four-argument add, but it also stores or refreshes the frequency.
     */
    public synchronized void add(String data, String ext, double rssi, double phase , double frequency) {

        String key = String.format( Locale.US, "%s%s", data, ext );
        if (mIsDisplayEpcAsciiString){
            data = StringUtil.toAscii(data);
        }
        DataListItem item = mMap.get(key);
        if( item == null ) {
            item = new DataListItem(data, ext, rssi, phase,frequency);
            mMap.put( key, item );
            mList.add( item );
        }
        else {
            item.update(rssi,phase,frequency);
        }

        notifyDataSetChanged();
    }

    /**
     * Barcode read; the key joins the type's string form, ext and data, and no ASCII conversion
     * applies.
     */
    public synchronized void add(BarcodeType type, String ext, String data ) {

        String key = String.format( Locale.US, "%s%s%s", type, ext, data );

        DataListItem item = mMap.get( key );
        if( item == null ) {
            item = new DataListItem( type, ext, data );
            mMap.put( key, item );
            mList.add( item );
        }
        else {
            // For barcodes only the count changes on a repeat.
            item.update();
        }
        notifyDataSetChanged();
    }

    public synchronized void setDisplayPC( boolean displayPC )
    {
        mIsDisplayPc = displayPC;
        notifyDataSetChanged();
    }

    /**
     * Converts the stored text of every RFID item between hex and ASCII when the mode actually
     * changes. Otherwise it only rebinds.
     */
    public synchronized void setDisplayEPCAsciiString(boolean displayAsciiString){

        if (mIsDisplayEpcAsciiString != displayAsciiString) {
            mListTemp.clear();

            // UI change
            for (int i = 0; i < mList.size(); i++) {
                DataListItem item = mList.get(i);
                if (item.mDataType == DATATYPE_RFID) {
                    // The flag still holds the old mode here, so true means the items are
                    // currently ASCII and go back to hex.
                    if (mIsDisplayEpcAsciiString) {
                        item.mData = StringUtil.toHex(item.mData);
                    } else {
                        item.mData = StringUtil.toAscii(item.mData);
                    }
                }
                // Barcode items are carried over unchanged, which keeps their positions.
                mListTemp.add(item);
            }

            // Data change
            mList.clear();
            // The clone is a shallow copy, so the converted items are the same objects mMap holds
            // and later updates still reach them.
            mList =  (ArrayList<DataListItem>)mListTemp.clone();

        }
        mIsDisplayEpcAsciiString = displayAsciiString;
        notifyDataSetChanged();
    }

    public synchronized void setReportRssi(boolean reportRssi){

        mIsReportRssi = reportRssi;
        notifyDataSetChanged();
    }
    public synchronized void setReportTid(boolean reportTid){

        mIsReportTid = reportTid;
        notifyDataSetChanged();
    }
    /**
     * Returns the text as a row shows it, using the same trimming rules as display. With
     * mIsDisplayPc false, the leading 2 characters are dropped in ASCII mode and the leading 4 in
     * hex mode. For example, hex "3000E280" returns "E280". Strings no longer than the cut are
     * returned whole. Barcode data is always returned as stored.
     */
    public synchronized String getData( int position ) {

        if (mList.get(position).getDataType() == DATATYPE_RFID) {
            if (mIsDisplayEpcAsciiString) {
                if (mIsDisplayPc) {
                    return mList.get(position).getData();
                } else {
                    if (mList.get(position).getData().length() > 2) {
                        return mList.get(position).getData().substring(2);
                    } else {
                        return mList.get(position).getData();
                    }
                }
            } else {
                if (mIsDisplayPc) {
                    return mList.get(position).getData();
                } else {
                    if (mList.get(position).getData().length() > 4) {
                        return mList.get(position).getData().substring(4);
                    } else {
                        return mList.get(position).getData();
                    }
                }
            }
        }else {
                return mList.get(position).getData();
        }

    }

    public synchronized int getDataType(int position){

        return mList.get(position).getDataType();
    }

    public synchronized int getDataCount(int index) {

        return mList.get(index).getCount();
    }

    /**
     * Returns the live item object, not a copy. Changes made to it show up on the next rebind.
     */
    public DataListItem getItem(int position) {

        synchronized( this ) {
            return mList.get( position );
        }
    }

    public synchronized boolean isEmpty() {

        return mList.isEmpty();
    }

    /**
     * The listeners are captured when the holder is created. Setting a listener after rows exist
     * does not reach those holders.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_data_list, parent, false );
        return new DataListViewHolder( view, mClickListener, mLongClickListener, parent.getId() );

    }

    /**
     * Only the item lookup happens under the lock. The view updates run outside it.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        DataListItem data;
        synchronized( this ) {
            data = mList.get( position );
        }
        ((DataListViewHolder)holder).display(this,data, position);
    }

    @Override
    public int getItemCount() {

        synchronized( this ) {
            return mList.size();
        }
    }

    /**
     * The id is simply the current index, so it changes if rows shift.
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * parentId is the id of the RecyclerView that created the holder, which lets one listener
     * serve several lists.
     */
    public interface OnListClickListener {

        public void onItemClick( int parentId, View view, int position );
    }

    public interface OnListLongClickListener {

        public void onItemLongClick( int parentId, View view, int position );
    }

    /**
     * A single read entry. mCount starts at 1 and rises by one for each repeated read of the same
     * key.
     */
    private class DataListItem {

        private int mDataType;
        private String mData;
        private String mExt;
        private double mRssi;
        private double mPhase;
        private double mFrequency;
        private BarcodeType mType;
        private int mCount;

        private DataListItem( String data, String ext, double rssi, double phase ) {

            mDataType = DATATYPE_RFID;
            mData = data;
            mExt = ext;
            mRssi = rssi;
            mPhase = phase;
            mFrequency = 0.0;
            mType = BarcodeType.Unknown;
            mCount = 1;
        }

        private DataListItem( String data, String ext, double rssi, double phase ,double frequency ) {

            mDataType = DATATYPE_RFID;
            mData = data;
            mExt = ext;
            mRssi = rssi;
            mPhase = phase;
            mFrequency = frequency;
            mType = BarcodeType.Unknown;
            mCount = 1;

        }

        /**
         * Barcode entry; mFrequency is left at its default of 0.0, and the RSSI and phase fields
         * are unused.
         */
        private DataListItem( BarcodeType type, String ext, String data ) {

            mDataType = DATATYPE_BARCODE;
            mData = data;
            mExt = ext;
            mRssi = 0.0;
            mPhase = 0.0;
            mType = type;
            mCount = 1;
        }

        public int getDataType(){return mDataType;}

        public String getData() {

            return mData;
        }

        public String getExt() { return mExt; }

        public double getRssi() {

            return mRssi;
        }

        public double getPhase() {

            return mPhase;
        }

        public double getFrequency() {

            return mFrequency;
        }

        public BarcodeType getBarcodeType() {

            return mType;
        }

        public int getCount() {

            return mCount;
        }

        public void update() {

            mCount++;
        }
        public void update( double rssi, double phase ) {

            mRssi = rssi;
            mPhase = phase;
            mCount++;
        }

        public void update( double rssi, double phase,double frequency) {

            mRssi = rssi;
            mPhase = phase;
            mFrequency = frequency;
            mCount++;
        }

        /**
         * RFID items print data, ext, RSSI, phase and frequency; barcode items print type, ext and
         * data.
         */
        public String toString() {

            if(mDataType == DATATYPE_RFID){
                return String.format(Locale.US, "[%s], [%s], %.2f, %.2f, %.3f", mData, mExt, mRssi, mPhase,mFrequency);
            }
            else{
                return String.format(Locale.US, "%s, [%s], [%s]", mType, mExt, mData);
            }
        }
    }

    /**
     * Static so that holders keep no hidden reference to the adapter; display receives the adapter
     * explicitly to read its flags.
     */
    private static class DataListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private OnListClickListener mClickListener;
        private OnListLongClickListener mLongClickListener;



        // view holder
        private LinearLayout lineraLayout;
        private ImageView imgType;
        private LinearLayout layoutBarcodeItem;
        private TextView txtCodeType;
        private TextView txtCodeId;
        private TextView txtData;
        private TextView txtTid;
        private LinearLayout layoutTagItem;
        private TextView txtRssi;
        private TextView txtPhase;
        private TextView txtFrequency;
        private TextView txtCount;



        private int mParentId;
        /**
         * -1 until display runs, so a click before the first bind reports -1.
         */
        private int mPosition;

        /**
         * Click handling is registered on the row layout only when the matching listener is
         * non-null at creation.
         */
        private DataListViewHolder ( View itemView, OnListClickListener clickListener, OnListLongClickListener longclickListener, int parentId ) {

            super(itemView);
            lineraLayout = (LinearLayout)itemView.findViewById(R.id.item_data_list);
            if (clickListener != null) {
               lineraLayout.setOnClickListener( this );
            }

            if( longclickListener != null ) {
                lineraLayout.setOnLongClickListener( this );
            }

            imgType = (ImageView)itemView.findViewById(R.id.data_type);
            layoutBarcodeItem = (LinearLayout)itemView.findViewById(R.id.barcode_item);
            txtCodeType = (TextView)itemView.findViewById(R.id.code_type);
            txtCodeId = (TextView)itemView.findViewById(R.id.code_id);
            txtData = (TextView)itemView.findViewById(R.id.data);
            txtTid = (TextView)itemView.findViewById(R.id.tid_value);
            layoutTagItem = (LinearLayout)itemView.findViewById(R.id.tag_item);
            txtRssi = (TextView) itemView.findViewById(R.id.rssi);
            txtPhase = (TextView) itemView.findViewById(R.id.phase);
            txtFrequency =(TextView) itemView.findViewById(R.id.frequency);
            txtCount = (TextView)itemView.findViewById(R.id.count);
            mPosition = -1;
            mClickListener = clickListener;
            mLongClickListener = longclickListener;
            mParentId = parentId;
        }

        @Override
        public void onClick(View v) {

            switch( v.getId() ) {
                case R.id.item_data_list:
                    // Notifies the item clicked
                    if( mClickListener != null) {
                        mClickListener.onItemClick(mParentId, v, mPosition);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Returning true consumes the long press, so no ordinary click follows it.
         */
        @Override
        public boolean onLongClick(View v) {

            if( v.getId() != R.id.item_data_list ) {
                return false;
            }
            // Notifies the item long clicked
            if( mLongClickListener != null ) {
                mLongClickListener.onItemLongClick( mParentId, v, mPosition );
            }
            return true;
        }

        /**
         * Both branches set the visibility of every optional section, because a recycled holder
         * may last have shown the other data type. A null item leaves the views unchanged.
         */
        public void display( DataListAdapter adapter, DataListItem item, int position) {

            mPosition = position;
            if (item != null) {

                if (item.getDataType() == DATATYPE_RFID) {

                    imgType.setImageResource(R.drawable.ic_method_rfid);
                    layoutBarcodeItem.setVisibility(View.GONE);

                    // Display EPC as ascii String or hex String
                    if (adapter.mIsDisplayEpcAsciiString) {
                        txtData.setText(adapter.mIsDisplayPc ? item.getData() : (item.getData().length() > 2) ? item.getData().substring(2) : item.getData());
                    } else {
                        txtData.setText(adapter.mIsDisplayPc ? item.getData() : (item.getData().length() > 4) ? item.getData().substring(4) : item.getData());
                    }
                    // The TID line shows the item's ext value.
                    if(adapter.mIsReportTid){
                        txtTid.setVisibility(View.VISIBLE);
                        txtTid.setText(item.getExt());
                    }else{
                        txtTid.setVisibility(View.GONE);
                    }
                    // RSSI, phase and frequency are shown or hidden together as one block.
                    if(adapter.mIsReportRssi){
                        layoutTagItem.setVisibility(View.VISIBLE);
                        txtRssi.setText(String.format(Locale.US,"%.2f dB", item.getRssi()));
                        txtPhase.setText(String.format(Locale.US,"%.2f °", item.getPhase()));
                        txtFrequency.setText(String.format(Locale.US,"%.3f MHz", item.getFrequency()));
                    }else{
                        layoutTagItem.setVisibility(View.GONE);
                    }


                } else {
                    // Barcode rows show the type and ext in their own fields and hide all tag-only
                    // views.
                    imgType.setImageResource(R.drawable.ic_method_barcode);
                    layoutBarcodeItem.setVisibility(View.VISIBLE);
                    txtTid.setVisibility(View.GONE);
                    layoutTagItem.setVisibility(View.GONE);
                    txtData.setText(item.getData());
                    txtCodeType.setText(item.getBarcodeType().toString());
                    txtCodeId.setText(item.getExt());
                }
                // The count is shown for both data types.
                txtCount.setText(String.format(Locale.US, "%d", item.getCount()));
            }
        }
    }
}
