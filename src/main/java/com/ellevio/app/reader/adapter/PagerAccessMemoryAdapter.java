/*
 * Supplies a pager with up to four memory-access fragments (read, write, lock, kill) for one
 * ATEAReader, building a new fragment each time getItem is asked for a tab index. The reader, the
 * initialize flag and any pending write data are copied into a fragment only when it is created,
 * so the setters must run before the pager requests that page. The most recently built fragment is
 * kept for getCurrentFragment.
 */
package com.ellevio.app.reader.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ellevio.app.reader.activity.view.access.fragment.AccessKillMemory;
import com.ellevio.app.reader.activity.view.access.fragment.AccessLockMemory;
import com.ellevio.app.reader.activity.view.access.fragment.AccessReadMemory;
import com.ellevio.app.reader.activity.view.access.fragment.AccessWriteMemory;
import com.ellevio.lib.reader.ATEAReader;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

public class PagerAccessMemoryAdapter extends FragmentStatePagerAdapter {

	/**
	 * Tab indexes matched in getItem; if the constructor count exceeds four, positions 4 and up
	 * get a null fragment.
	 */
	public static final int POS_READ_MEMORY = 0;
	public static final int POS_WRITE_MEMORY = 1;
	public static final int POS_LOCK_MEMORY = 2;
	public static final int POS_KILL_MEMORY = 3;
	
	// for debugging
	private static String TAG = "PagerAccessMemoryAdapter";
	private static final int INFO = 3;

	private int mTabCount;
	private int mViewPostion;
	private String mWriteData;
	/**
	 * Holds whichever fragment getItem created last, which is not necessarily the page currently
	 * shown.
	 */
	private Fragment mFragmentView = null;
	private boolean mIsInitialize;
	private ArrayList<androidx.fragment.app.Fragment> mList;
	private ATEAReader mReader;

	public PagerAccessMemoryAdapter(FragmentManager fragmentManager, int count, ATEAReader reader) {
		super(fragmentManager);
		this.mTabCount = count;
		this.mViewPostion = 0;
		this.mReader = reader;
		this.mIsInitialize = false;
		this.mWriteData = null;
		
		ATLog.i(TAG, INFO, "INFO. PagerAccessMemoryAdapter() - count[%d]", count);
	}
	
	public void setWriteData(String writeData)	{
		
		mWriteData = writeData;
		ATLog.i(TAG, INFO, "INFO. setWriteData(%s)", writeData);	
	}
	
	public void setInitialize(boolean isInitialize)	{
		
		mIsInitialize = isInitialize;
		ATLog.i(TAG, INFO, "INFO. setInitialize(%s)", isInitialize);	
	}

	public void setViewPostion(int position) {
		
		mViewPostion = position;
		ATLog.i(TAG, INFO, "INFO. setViewPostion(%d)", position);
	}
		
	public Fragment getCurrentFragment() {
		return mFragmentView;
	}

	@Override
	public Fragment getItem(int position) {
			
		ATLog.i(TAG, INFO, "INFO. getItem(%d)", position);
		
		synchronized(this) {
			
			switch (position) {
			
			case POS_READ_MEMORY:
				mFragmentView = new AccessReadMemory(mReader, mIsInitialize);							
				break;
				
			case POS_WRITE_MEMORY:
				mFragmentView = new AccessWriteMemory(mReader, mIsInitialize);
				// Write data is passed only when it is non-null and non-empty, so an empty string
				// leaves the fragment without preset data.
				if (!StringUtil.isNullOrEmpty(mWriteData)) 
					((AccessWriteMemory)mFragmentView).setWriteData(mWriteData);
				break;
				
			case POS_LOCK_MEMORY:
				mFragmentView = new AccessLockMemory(mReader, mIsInitialize);							
				break;
				
			case POS_KILL_MEMORY:
				mFragmentView = new AccessKillMemory(mReader, mIsInitialize);							
				break;
				
			default: 
				mFragmentView = null;
				break;				
			}	
		}	// synchronized	
			
		return mFragmentView;
	}
	
	@Override
	public int getItemPosition(Object object) {

        // All four fragment types report POSITION_UNCHANGED, so the pager keeps existing instances
        // and later setter changes only reach newly created pages; POSITION_NONE is returned only
        // for other objects.
        if (object instanceof AccessReadMemory) {
            return POSITION_UNCHANGED;
        	
        } else if (object instanceof AccessWriteMemory) {
        	return POSITION_UNCHANGED;
        	
        } else if (object instanceof AccessLockMemory) {
        	return POSITION_UNCHANGED;
        	
        } else if(object instanceof AccessKillMemory) {
        	return POSITION_UNCHANGED;
        }

        return POSITION_NONE;
    }

	@Override
	public int getCount() {
		// Fixed at construction and not changed by any method shown here.
		return mTabCount;
	}
}
