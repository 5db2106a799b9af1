package com.ellevio.app.reader.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.adapter.MainMenuListAdapter;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.Locale;

/**
 * The side menu of the main screen: the screens of the reader and its battery level. It sits in
 * the activity's drawer and tells the host activity, an IMainMenuListener, which screen is chosen.
 */
public class MainMenuFragment extends Fragment implements MainMenuListAdapter.OnListItemClickListener {

    private static final String TAG = MainMenuFragment.class.getSimpleName();
    private static final int INFO = 3;

    public interface IMainMenuListener {
        void onMainMenuSelected(int id);
    }

    private IMainMenuListener mListener;
    private MainMenuListAdapter mAdapter;
    private RecyclerView rvMenu;
    private ProgressBar prgBattery;
    private TextView txtBattery;

    private int mSelectId = 1000;
    private int mBatteryLevel = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (IMainMenuListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);

        rvMenu = (RecyclerView) view.findViewById(R.id.main_menu_list);
        prgBattery = (ProgressBar) view.findViewById(R.id.battery_bar);
        txtBattery = (TextView) view.findViewById(R.id.battery_value);
        displayBattery();

        ATLog.i(TAG, INFO, "INFO. onCreateView()");
        return view;
    }

    /**
     * Builds the menu for the reader; the reader decides which entries are enabled.
     */
    public void initMenu(ATEAReader reader) {
        mAdapter = new MainMenuListAdapter(getActivity(), reader);
        mAdapter.setOnListItemClickListener(this);
        rvMenu.setAdapter(mAdapter);

        ATLog.i(TAG, INFO, "INFO. initMenu([%s])", reader);
    }

    /**
     * Selects the entry of the id and tells the host, which switches to its screen.
     */
    public void setSelectMenu(int id) {
        mSelectId = id;
        mAdapter.setSelection(mAdapter.indexOf(id));

        if (mListener != null) {
            mListener.onMainMenuSelected(id);
        }

        ATLog.i(TAG, INFO, "INFO. setSelectMenu(%d)", id);
    }

    public int getSelectMenu() {
        return mSelectId;
    }

    public void setBatteryLevel(int level) {
        mBatteryLevel = level;
        displayBattery();

        ATLog.i(TAG, INFO, "INFO. setBatteryLevel(%d)", level);
    }

    /**
     * Opens the menu when it is closed, and closes it when it is open, at once (no slide).
     */
    public void toggleMenu() {
        DrawerLayout drawer = getDrawer();
        if (drawer == null) {
            return;
        }

        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START, false);
        } else {
            drawer.openDrawer(Gravity.START, false);
        }
    }

    /**
     * Hooks of the host's onPostCreate and onConfigurationChanged: both bring the shown selection
     * and battery level back in step.
     */
    public void onTogglePostCreate(Bundle savedInstanceState) {
        syncState();
    }

    public void onToggleConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onItemClick(int parent, View view, int position, int id) {
        mSelectId = id;
        mAdapter.notifyDataSetChanged();

        DrawerLayout drawer = getDrawer();
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START, false);
        }

        if (mListener != null) {
            mListener.onMainMenuSelected(id);
        }

        ATLog.i(TAG, INFO, "INFO. onItemClick(%d, %d)", position, id);
    }

    private void syncState() {
        if (mAdapter != null) {
            mAdapter.setSelection(mAdapter.indexOf(mSelectId));
        }
        displayBattery();
    }

    private void displayBattery() {
        if (prgBattery == null) {
            return;
        }
        prgBattery.setProgress(mBatteryLevel);
        txtBattery.setText(String.format(Locale.US, "%d %%", mBatteryLevel));
    }

    private DrawerLayout getDrawer() {
        View view = getView();
        if (view == null || !(view.getParent() instanceof DrawerLayout)) {
            return null;
        }
        return (DrawerLayout) view.getParent();
    }
}
