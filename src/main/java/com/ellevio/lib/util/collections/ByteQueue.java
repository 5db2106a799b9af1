/*
 * A growable circular byte buffer: enqueue writes at mTail, dequeue and remove read from mFront,
 * and both indices wrap modulo the array length. Enqueue keeps one slot unused, so mFront == mTail
 * means empty rather than full; getFreeSize subtracts that slot, and enqueue calls resize whenever
 * the free room is smaller than the incoming length. The peek, find and position methods work on
 * raw buffer indices, so a caller can locate a delimiter with findKey or findPattern, measure with
 * getSize(pos) or findKeyLength, then copy with peek(start, end) or dequeue. Every method is
 * synchronized on the instance.
 */
package com.ellevio.lib.util.collections;

import com.ellevio.lib.util.diagnotics.ATLog;

public class ByteQueue {
	
	
	//====================================================================================
	// CONSTANTS
	//====================================================================================
	
	/** DEBUG */
	private static final int DEBUG	 		= 2;

	/** INFO */
	private static final int INFO	 		= 9;

	/** DEFAULT_QUEUE_SIZE */
	private static final int DEFAULT_QUEUE_SIZE = 8 * 1024;
		
	
	//====================================================================================
	// GLOBAL VARIABLES
	//====================================================================================
	
	/** TAG */
	private static final String TAG = ByteQueue.class.getSimpleName();
	
		
	//====================================================================================
	// PRIVATE VARIABLES
	//====================================================================================
	
	/** Queue data */
	private byte[] mData;
	
	/** Queue front */
	private int mFront;
	
	/** Queue tail */
	private int mTail;
	
	
	//====================================================================================
	// CONSTRUCTOR / DESTRUCTOR
	//====================================================================================
	
	/** ByteQueue */
	public ByteQueue() {
		// Starts with 8192 bytes, of which 8191 can hold data because one slot stays empty.
		mData = new byte[DEFAULT_QUEUE_SIZE];
		mFront = 0;
		mTail = 0;
	}
	
	
	//====================================================================================
	// PUBLIC METHODS
	//====================================================================================

	/** getQueueSize */
	public synchronized int getQueueSize() {
		return mData.length;
	}
	
	/** getPos */
	public synchronized int getPos(int pos) {
		// Wraps a raw index into the buffer, e.g. 8200 becomes 8 with the default 8192-byte array;
		// it does not move mFront or mTail.
		return pos % mData.length;
	}

	/** getFront */
	public synchronized int getFront() {
		return mFront;
	}
	
	/** setFront */
	public synchronized void setFront(int pos) {
		// Moving mFront forward discards bytes without copying them; the position is wrapped
		// modulo the array length first.
		mFront = pos % mData.length;
	}
	
	/** getTail */
	public synchronized int getTail() {
		return mTail;
	}
	
	/** setTail */
	public synchronized void setTail(int pos) {
		// Moving mTail changes how many bytes count as queued; no data is written.
		mTail = pos % mData.length;
	}
	
	/** getSize */
	public synchronized int getSize() {
		return getSize(mFront, mTail);
	}

	/** getSize */
	public synchronized int getSize(int pos) {
		// Counts the bytes from a raw position up to mTail, which suits positions returned by the
		// find methods.
		return getSize(pos, mTail);
	}

	/** getSize */
	public synchronized int getSize(int start, int end) {
		// When start <= end the range is contiguous; equal positions give 0.
		if (start <= end) {
			return end - start;
		} else {
			// The range wraps past the end of the array: with 8192 bytes, start 8000 and end 100
			// give 8192 + 100 - 8000 = 292.
			return mData.length + end - start; 
		}		
	}
	
	/** getFreeSize */
	private synchronized int getFreeSize() {
		// The extra -1 keeps one slot empty, so a queue holding length - 1 bytes reports no free
		// room and a full queue is never mistaken for an empty one.
		return mData.length - getSize() - 1;
	}
	
	/** clear */
	public synchronized void clear() {
		// Only resets the indices; the array keeps its current, possibly enlarged, length and the
		// old bytes stay in it.
		mFront = 0;
		mTail = 0;
	}
	
	/** enqueue */
	public synchronized int enqueue(byte[] data) throws Exception {
		return enqueue(data, 0, data.length);
	}
	
	/** enqueue */
	public synchronized int enqueue(byte[] data, int len) throws Exception {
		return enqueue(data, 0, len);
	}

	/** enqueue */
	public synchronized int enqueue(byte[] data, int offset, int len) throws Exception {
		try {
			// Growing first guarantees at least len free bytes, which every copy below relies on.
			if (getFreeSize() < len) {
				resize(len);
			}
            
			// With mFront <= mTail the free space runs from mTail to the array end and then from 0
			// up to mFront.
			if (mFront <= mTail) {
				// If the data reaches or passes the end it is split: with 8192 bytes, mTail 8100
				// and len 200, 92 bytes go to 8100..8191 and 108 go to 0..107. An exact fit gives
				// a zero-length second copy.
				if (mTail + len >= mData.length) {
					int tail_len = mData.length - mTail;
					
					System.arraycopy(data, offset, mData, mTail, tail_len);
					System.arraycopy(data, offset + tail_len, mData, 0, len - tail_len);
				} else {
					System.arraycopy(data, offset, mData, mTail, len);
				}
			} else {
				// With mFront > mTail the free space is the single gap between them, so one copy
				// suffices.
				System.arraycopy(data, offset, mData, mTail, len);
			}
			
			// mTail moves only after the copies succeed, so a failed copy leaves the queued
			// contents as they were.
			mTail = (mTail + len) % mData.length;			
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. enqueue(%d, %d) - Fialed to enqueue data [%d, %d, %d]", offset, len, mFront, mTail, getSize());
			throw e;
		}
		// Returns the number of queued bytes after the write, the same value getSize would give.
		return mFront <= mTail ? mTail - mFront : (mData.length + mTail) - mFront;
	}
	
	/** dequeue */
	public synchronized int dequeue(byte[] data) throws Exception {
		return dequeue(data, 0, data.length);
	}

	/** dequeue */
	public synchronized int dequeue(byte[] data, int len) throws Exception {
		return dequeue(data, 0, len);
	}
	
	/** dequeue */
	public synchronized int dequeue(byte[] data, int offset, int len) throws Exception {
        // An empty queue returns 0 without touching the destination.
        if (mFront == mTail) {
        	return 0;
        }

        // Reads at most what is queued, so the return value may be less than len.
        int size = Math.min(getSize(), len);		
		try {
			if (mFront < mTail) { 
				System.arraycopy(mData, mFront, data, offset, size);
			} else if (mFront > mTail) {
				// In the wrapped state the read is split only when it runs past the array end;
				// e.g. mFront 8100 and size 200 with 8192 bytes copies 92 bytes, then 108 from
				// index 0.
				if (mFront + size > mData.length) {
					int tail_len = mData.length - mFront;
					
					System.arraycopy(mData, mFront, data, offset, tail_len);
					System.arraycopy(mData, 0, data, offset + tail_len, size - tail_len);
				} else {
					System.arraycopy(mData, mFront, data, offset, size);
				}				
			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. dequeue(%d, %d) - Failed to dequeue data [%d, %d, %d]", offset, len, mFront, mTail, getSize());
			throw e;
		}
		// mFront advances only after a successful copy; if the destination is too small the
		// exception leaves the queue unchanged.
		mFront = (mFront + size) % mData.length;
		return size;
	}
		
	/** peek */
	public synchronized int peek() {
		return peek(mFront);
	}
	
	/** peek */
	public synchronized int peek(int pos) {
		// Reads any raw slot, queued or not; the byte is sign-extended, so 0xFF is returned as -1.
		return mData[pos % mData.length];
	}

	/** peek */
	public synchronized byte[] peek(int start, int end) {
        // An empty queue yields null, as does start == end after wrapping, since neither copy
        // branch then runs.
        if (mFront == mTail) {
        	return null;
        }
		
        byte[] data = null;     
		start = start % mData.length;
		end = end % mData.length;

      	// The copy length is the smaller of the start..end distance and the queued size; mFront
      	// does not move, so the bytes stay queued.
      	int queue_size = getSize();
      	int data_size = getSize(start, end);
		
		try {
			if (start < end) {
				data = new byte[queue_size > data_size ? data_size : queue_size];
				System.arraycopy(mData, start, data, 0, data.length);
			} else if (start > end) {
				data = new byte[queue_size > data_size ? data_size : queue_size];

				// Same split as dequeue when the range wraps past the array end.
				if (start + data.length > mData.length) {
					int tail_len = mData.length - start;
					
					System.arraycopy(mData, start, data, 0, tail_len);
					System.arraycopy(mData, 0, data, tail_len, data.length - tail_len);					
				} else {
					System.arraycopy(mData, start, data, 0, data.length);
				}
			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. peek(%d, %d) - Failed to dequeue data [%d, %d, %d]", start, end, mFront, mTail, getSize());
			// Any copy failure is logged and reported as null rather than thrown.
			data = null;
		}
		return data;
	}
	
	/** remove */
	public synchronized void remove() {
        if (mFront == mTail) {
        	return;
        }
        // Drops exactly one byte from the front, or does nothing when empty.
        mFront = (mFront + 1) % mData.length;
	}
	
	/** findKey */
	public synchronized int findKey(int key) {
		return findKey(mFront, key);
	}
	
	/** findKey */
	public synchronized int findKey(int start, int key) {
        if (mFront == mTail) {
        	return -1;
        }

		start = start % mData.length;
		
		// The scan runs from start to mTail; when start is not below mTail the end is lifted by
		// one array length so the loop crosses the wrap point, e.g. start 8000 and mTail 100 scan
		// 8000..8191 then 0..99.
		int end = start < mTail ? mTail : mTail + mData.length;
		for (int i = start; i < end; i++) {
			// Compares the signed byte with the int key, so a byte 0xFF matches -1, not 255.
			if (mData[i % mData.length] == key) {
				// Returns the raw buffer index of the first match, usable with peek, getSize(pos)
				// or setFront.
				return i % mData.length;
			}
		}
		return -1;
	}
	
	/** findPattern */
	public synchronized int findPattern(byte[] key) {
		return findPattern(mFront, key);
	}
	
	/** findPattern */
	public synchronized int findPattern(int start, byte[] key) {
        if (mFront == mTail) {
        	return -1;
        }

		start = start % mData.length;
		
		int end = start < mTail ? mTail : mTail + mData.length;
		// Stops key.length - 1 positions early so a match must lie wholly before mTail.
		end = end - key.length + 1;  
		for (int i = start; i < end; i++) {
			boolean found = true;
			for (int j = 0 ; j < key.length; j++) {
				if (mData[(i + j) % mData.length] != key[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				// The index returned is that of the first pattern byte.
				return i % mData.length;
			}
		}
		return -1;		
	}

	/** findKeyLength */
	public synchronized int findKeyLength(int key) {
		return findKeyLength(mFront, key);
	}
	
	/** findKeyLength */
	public synchronized int findKeyLength(int start, int key) {
        if (mFront == mTail) {
        	return -1;
        }

		start = start % mData.length;
		
		int len = 0;
		int end = start < mTail ? mTail : mTail + mData.length;
		for (int i = start; i < end; i++) {
			len++;
			if (mData[i % mData.length] == key) {
				// Counts bytes from start through the key inclusive: a key two bytes after start
				// gives 3, so dequeuing that many also takes the key.
				return len;
			}
		}
		return -1;
	}
	
	/** findPatternLength */
	public synchronized int findPatternLength(byte[] key) {
		return findPatternLength(mFront, key);
	}
	
	/** findPatternLength */
	public synchronized int findPatternLength(int start, byte[] key) {
        if (mFront == mTail) {
        	return -1;
        }

		start = start % mData.length;
		
		int len = 0;
		int end = start < mTail ? mTail : mTail + mData.length;
		end = end - key.length + 1;  
		for (int i = start; i < end; i++) {
			boolean found = true;
			for (int j = 0 ; j < key.length; j++) {
				if (mData[(i + j) % mData.length] != key[j]) {
					found = false;
					break;
				}
			}
			// len counts the candidate start positions tried, so the result is the distance to the
			// first pattern byte plus one and excludes the rest of the pattern; a pattern starting
			// two bytes after start gives 3.
			len++;
			if (found) {
				return len;
			}
		}
		return -1;		
	}			
	

	//====================================================================================
	// PRIVATE METHODS
	//====================================================================================
	
	/** resize */
	private synchronized void resize(int len) throws Exception {
		// A full queue has no free space; only the shortfall beyond it needs new room
		int free = getFreeSize();
		// Growth is a whole multiple of the current length. With a length of 8192, 100 free and
		// len 250, size is ((250 - 100) / 8192 + 1) * 8192 = 8192, so the new buffer holds 16384 bytes.
		int size = ((len - free) / mData.length + 1) * mData.length;		
		byte[] buffer = new byte[mData.length + size];
		
		try {
			if (mFront < mTail) {
				// Contiguous data keeps its indices in the larger array, so mFront and mTail stay
				// valid.
				System.arraycopy(mData, mFront, buffer, mFront, mTail - mFront);			
			} else if (mFront > mTail) {
				// When wrapped, the part from 0 to mTail stays put and the part from mFront to the
				// old end moves to the end of the new array, so the added room becomes part of the
				// gap between mTail and mFront.
				System.arraycopy(mData, 0, buffer, 0, mTail);
				System.arraycopy(mData, mFront, buffer, mFront + size, mData.length - mFront);
				// mFront shifts by the added size to follow its moved segment.
				mFront = mFront + size;
			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. resize(%d) - Failed to resize queue [%d, %d, %d]", len, mFront, mTail, getSize());
			throw e;
		}
		// The new array replaces the old one only after both copies succeed.
		mData = buffer;
	}
}
