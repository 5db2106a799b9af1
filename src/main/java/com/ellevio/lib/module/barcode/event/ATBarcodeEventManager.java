/*
 * Delivers barcode read results to a listener on the Android main thread. generateBarcodeReadData
 * packs its arguments into a ReadBarcodeEventArgs and posts it to a Handler bound to the main
 * looper. The handler callback then passes it to onReadBarcode, which hands it only to the most
 * recently added listener. The listener list is shared between the caller's thread and the main
 * thread, and add, remove and clear lock on the manager.
 */
package com.ellevio.lib.module.barcode.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevio.lib.module.barcode.ATBarcode;
import com.ellevio.lib.module.barcode.types.BarcodeType;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;
import java.util.Locale;

public class ATBarcodeEventManager {

	private static final String TAG = ATBarcodeEventManager.class.getSimpleName();

	private static final int EVENT_READ_BARCODE = 2000;

	/**
	 * Returning false for any other message code lets the Handler fall back to its own
	 * handleMessage.
	 */
	private Handler.Callback mEventCallback = new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			boolean result = false;

			switch (msg.what) {
			
			case EVENT_READ_BARCODE:
				onReadBarcode((ReadBarcodeEventArgs) msg.obj);
				result = true;
				break;

			}

			return result;

		}

	};

	private ArrayList<IATBarcodeEventListener> mListeners;
	private Handler mHandler;

	public ATBarcodeEventManager() {

		mListeners = new ArrayList<IATBarcodeEventListener>();
		mHandler = new Handler(Looper.getMainLooper(), mEventCallback);

	}

	/**
	 * After destroy the list is null, so events are dropped and add, remove and clear will throw.
	 */
	public void destroy() {

		if (mListeners == null) {
			return;
		}

		if (mListeners != null) {
			mListeners.clear();
			mListeners = null;
		}

	}

	public synchronized void addListener(IATBarcodeEventListener listener) {
		mListeners.add(listener);
	}

	public synchronized void removeListener(IATBarcodeEventListener listener) {
		mListeners.remove(listener);
	}

	public synchronized void clear() {
		mListeners.clear();
	}

	public void generateBarcodeReadData(ATBarcode barcode, BarcodeType type, String codeId, String data, Object params) {

		// This check runs only at post time; if the listener is removed before the main thread
		// runs the message, onReadBarcode drops the event instead.
		if (mListeners == null || mListeners.isEmpty()) {
			return;
		}

		ReadBarcodeEventArgs args = new ReadBarcodeEventArgs(barcode, type, codeId, data, params);
		mHandler.sendMessage(mHandler.obtainMessage(EVENT_READ_BARCODE, args));

	}

	/**
	 * Returns null both after destroy and when the list is empty, for example size 0 gives index
	 * -1.
	 */
	private IATBarcodeEventListener getLastListener() {

		int index = (mListeners == null) ? -1 : mListeners.size() - 1;
		if (index < 0) {
			return null;
		}

		return mListeners.get(index);

	}

	private void onReadBarcode(ReadBarcodeEventArgs args) {

		IATBarcodeEventListener listener = getLastListener();
		if (listener == null) {
			return;
		}

		// A listener exception is logged with the event arguments and swallowed, so it does not
		// propagate into the Handler on the main thread.
		try {

			listener.onBarcodeReadData(args.Barcode, args.Type, args.CodeId, args.Data, args.Params);

		} catch (Exception ex) {

			ATLog.e(TAG, ex, "ERROR. onReaderReadBarcode([%s])", args);

		}

	}

	private class ReadBarcodeEventArgs {

		private final ATBarcode Barcode;
		private final BarcodeType Type;
		private final String CodeId;
		private final String Data;
		private final Object Params;

		protected ReadBarcodeEventArgs(ATBarcode barcode, BarcodeType type, String codeId, String data, Object params) {

			Barcode = barcode;
			Type = type;
			CodeId = codeId;
			Data = data;
			Params = params;

		}

		public String toString() {
			return String.format(Locale.US, "[%s], %s, [%s], [%s], [%s]", Barcode, Type, CodeId, Data, (Params == null) ? "NULL" : Params);
		}

	}

}
