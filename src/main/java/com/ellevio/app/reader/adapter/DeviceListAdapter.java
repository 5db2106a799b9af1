/*
 * Backs a RecyclerView with the readers held by an ATEAReaderManager, one row per reader, where
 * the row count and each row come from that manager on every call. Binding reads the reader's
 * transport and shows its device type, connection type, name and address. It also shows either a
 * state icon on the "more" button or a progress bar, depending on the transport state. An
 * adapter-wide enabled flag is pushed onto each row's button at bind time. Taps on the button and
 * long presses on the row are passed to listeners with the RecyclerView's id and the row position.
 */
package com.ellevio.app.reader.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.device.ATEAReaderManager;
import com.ellevio.app.reader.util.ResUtil;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.transport.ATransport;

public class DeviceListAdapter extends RecyclerView.Adapter {

    private static final String TAG = DeviceListAdapter.class.getSimpleName();
    private static final int INFO = 3;

    /**
     * Used by the view holders to load the button backgrounds.
     */
    private Context mContext;
    private ATEAReaderManager mReaders;
    private OnListClickListener mClickListener;
    private OnListLongClickListener mLongClickListener;
    /**
     * Applied to every row's button on bind; it starts as true.
     */
    private boolean mIsEnabled;

    public DeviceListAdapter( Context context, ATEAReaderManager readers ) {

        mContext = context;
        mReaders = readers;
        mClickListener = null;
        mLongClickListener = null;
        mIsEnabled = true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_list_device, parent, false );
        // The adapter is passed in so the holder can reach mContext. The listeners are captured
        // now, so listeners set later do not reach existing holders.
        return new DeviceListViewHolder( view, mClickListener, mLongClickListener, this, parent.getId() );

    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {

        DeviceListViewHolder device = (DeviceListViewHolder)holder;
        // The transport is read fresh on each bind, so a state change shows up after the row is
        // rebound.
        device.display(position, mReaders.get(position).getTransport());
        device.setEnabled( mIsEnabled );
    }

    public ATEAReader getItem(int position) {

        return mReaders.get(position);
    }

    @Override
    public int getItemCount() {

        return mReaders.count();
    }

    /**
     * Rebinds all rows so that each one picks up the new enabled state.
     */
    public void setEnabled( boolean enable )
    {
        mIsEnabled = enable;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener( final OnListClickListener l ) {

        mClickListener = l;
    }

    public void setOnItemLongClickListener( final OnListLongClickListener l ) {

        mLongClickListener = l;
    }

    public interface OnListClickListener {

        public void onItemClick( int parentId, View view, int position );
    }

    public interface OnListLongClickListener {

        public void onItemLongClick( int parentId, View view, int position );
    }

    private static class DeviceListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private DeviceListAdapter mAdapter;
        private OnListClickListener mClickListener;
        private OnListLongClickListener mLongClickListener;

        private int mParentId;
        private int mPosition;

        private LinearLayout linearItemListDevice;
        private ImageView imgDevType;
        private ImageView imgConnType;
        private TextView txtDevName;
        private TextView txtAddress;
        private Button btnMore;
        private ProgressBar prgMore;

        /**
         * The button always gets this holder as its click handler. The row gets a long-press
         * handler only if a long-click listener was present at creation.
         */
        public DeviceListViewHolder( View view, OnListClickListener clickListener, OnListLongClickListener longClickListener, DeviceListAdapter adapter, int parentId ) {

            super(view);

            mPosition = -1;
            mAdapter = adapter;
            mParentId = parentId;

            linearItemListDevice = (LinearLayout) view.findViewById(R.id.item_list_device );

            if( longClickListener != null ) {
                linearItemListDevice.setOnLongClickListener( this );
            }

            imgDevType = (ImageView)view.findViewById(R.id.device_type);
            imgConnType = (ImageView)view.findViewById(R.id.connect_type);
            txtDevName = (TextView)view.findViewById(R.id.device_name);
            txtAddress = (TextView)view.findViewById(R.id.device_address);
            btnMore = (Button)view.findViewById(R.id.action_more);
            btnMore.setOnClickListener(this);
            prgMore = (ProgressBar)view.findViewById(R.id.progress_more);

            mClickListener = clickListener;
            mLongClickListener = longClickListener;

        }

        /**
         * A press on any view other than the row returns false and is not consumed.
         */
        @Override
        public boolean onLongClick(View v) {

            if( v.getId() != R.id.item_list_device ) {
                return false;
            }
            // Notifies the item long clicked
            if( mLongClickListener != null ) {
                mLongClickListener.onItemLongClick( mParentId, v, mPosition );
            }
            return true;
        }

        /**
         * Connected and Disconnected both show the button, with a background chosen by connection
         * type: the plain icon when connected and the disabled icon when disconnected. Only
         * Bluetooth, USB and BluetoothLe set a background. Any other state hides the button and
         * shows the progress bar in its place.
         */
        public void display(int position, ATransport transport) {

            mPosition = position;
            imgDevType.setImageResource(ResUtil.getProductImage(transport.getDeviceType()));
            imgConnType.setImageResource(ResUtil.getConnectTypeImage(transport.getConnectType()));
            txtDevName.setText(transport.getDeviceName());
            txtAddress.setText(transport.getAddress());

            switch( transport.getState() ) {
                case Disconnected:
                    prgMore.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);
                    switch( transport.getConnectType() ) {
                        case Bluetooth:
                            btnMore.setBackground( mAdapter.mContext.getDrawable(R.drawable.ic_connect_type_bluetooth_disabled ) );
                            break;
                        case USB:
                            btnMore.setBackground( mAdapter.mContext.getDrawable(R.drawable.ic_connect_type_usb_disabled ) );
                            break;
                        case BluetoothLe:
                            btnMore.setBackground( mAdapter.mContext.getDrawable(R.drawable.ic_connect_type_ble_disabled ) );
                            break;
                    }
                    break;
                case Connected:
                    prgMore.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);
                    switch( transport.getConnectType() ) {
                        case Bluetooth:
                            btnMore.setBackground( mAdapter.mContext.getDrawable(R.drawable.ic_connect_type_bluetooth ) );
                            break;
                        case USB:
                            btnMore.setBackground( mAdapter.mContext.getDrawable(R.drawable.ic_connect_type_usb ) );
                            break;
                        case BluetoothLe:
                            btnMore.setBackground( mAdapter.mContext.getDrawable(R.drawable.ic_connect_type_ble ) );
                            break;
                    }
                    break;
                default:
                    prgMore.setVisibility(View.VISIBLE);
                    btnMore.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Only the button is affected; the row's long press keeps working.
         */
        public void setEnabled( boolean enable )
        {
            btnMore.setEnabled( enable );
        }

        /**
         * Returns the name last set by display; the position argument plays no part in the result.
         */
        public String getDeviceName( int position ) {

            return txtDevName.getText().toString();
        }

        /**
         * Both cases report the same event, so the listener tells them apart by the view's id.
         */
        @Override
        public void onClick(View v) {

            switch( v.getId() ) {
                case R.id.action_more:
                    // Notifies the more button clicked
                    if( mClickListener != null) {
                        mClickListener.onItemClick(mParentId, v, mPosition);
                    }
                    break;
                case R.id.item_list_device:
                    // Notifies the list item clicked
                    if( mClickListener != null) {
                        mClickListener.onItemClick(mParentId, v, mPosition);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
