/*
 * An ArrayList of StoredData entries, each pairing a DataType with a data string. StoredData is a
 * non-static inner class, so each entry must be created through a StoredDataList instance.
 */
package com.ellevio.lib.reader.params;

import com.ellevio.lib.reader.types.DataType;

import java.util.ArrayList;
import java.util.Locale;

public class StoredDataList extends ArrayList<StoredDataList.StoredData> {
	private static final long serialVersionUID = 1L;

	public class StoredData {
		private DataType mType;
		private String mData;
		
		public StoredData() {
			mType = DataType.Unknown;
			mData = "";
		}
		
		public StoredData(DataType type, String data) {
			mType = type;
			mData = data;
		}
		
		public DataType getType() {
			return mType;
		}
		public void setType(DataType mType) {
			this.mType = mType;
		}
		public String getData() {
			return mData;
		}
		public void setData(String mData) {
			this.mData = mData;
		}

		@Override
		public String toString() {
			// A Tag entry holding 1234 prints as "Tag, [1234]".
			return String.format(Locale.US, "%s, [%s]", mType, mData);
		}
	}
}
