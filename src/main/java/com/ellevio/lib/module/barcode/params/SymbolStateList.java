/*
 * Holds an ordered list of barcode types, each paired with an on or off flag, which callers read
 * and change by position. Index-based accessors throw for an index outside 0 to getCount() - 1.
 */
package com.ellevio.lib.module.barcode.params;

import com.ellevio.lib.module.barcode.types.BarcodeType;

import java.util.ArrayList;

public class SymbolStateList {

	private static final String TAG = SymbolStateList.class.getSimpleName();

	private static final int INFO = 5;

	private ArrayList<BarcodeParamItem> mTable;

	public SymbolStateList() {

		mTable = new ArrayList<BarcodeParamItem>();

	}

	public synchronized int getCount() {
		return mTable.size();
	}

	public synchronized BarcodeType getType(int index) {
		return mTable.get(index).mType;
	}

	public synchronized boolean getUsed(int index) {
		return mTable.get(index).mIsUsed;
	}

	public void setUsed(int index, boolean value) {
		mTable.get(index).mIsUsed = value;
	}

	public synchronized void clear() {
		mTable.clear();
	}

	public synchronized void add(BarcodeType type, boolean isUsed) {
		mTable.add(new BarcodeParamItem(type, isUsed));
	}

	/**
	 * Copies item references, not the items themselves, so after addAll both lists share them and
	 * setUsed through either list changes the flag seen by both.
	 */
	public synchronized void addAll(SymbolStateList value) {
		mTable.addAll(value.mTable);
	}

	private class BarcodeParamItem {

		protected BarcodeType mType;
		protected boolean mIsUsed;

		private BarcodeParamItem(BarcodeType type, boolean isUsed) {

			mType = type;
			mIsUsed = isUsed;

		}

	}

}
