package com.dalnotia.golfshotlibrary.views;

/**
 * Told when an item of one of a PickerView's columns is selected.
 */
public interface PickerViewListener {
	/**
	 * @param pickerView The picker.
	 * @param componentIndex The index of the column, -1 for a column no longer in the picker.
	 * @param itemIndex The index of the selected item in that column.
	 */
	public void onItemSelected(PickerView pickerView, int componentIndex, int itemIndex);
}
