package com.dalnotia.golfshotlibrary.utility;

/**
 * Hands out the contacts data source. One ContactsContract implementation serves every supported
 * Android version.
 */
public class ContactsDataSourceFactory {

	private static ContactsDataSource sDataSource = null;

	public static ContactsDataSource getDataSource() {
		if (sDataSource == null) {
			sDataSource = new ContactsDataSource();
		}
		return sDataSource;
	}

}
