package com.dalnotia.golfshotlibrary.views;

/**
 * Told when a PickerComponent column settles on an item.
 */
public interface PickerComponentListener {
	/**
	 * @param component The column.
	 * @param itemIndex The index of the selected item in the column.
	 */
	public void onItemSelected(PickerComponent component, int itemIndex);
}
