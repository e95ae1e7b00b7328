package com.dalnotia.golfshotlibrary.layout;

import android.view.View;

/**
 * Callbacks through which an ObjectListAdapter binds its rows and filters its items. T is the item
 * type and H the view holder type of one row.
 */
public interface IObjectListAdapterConnector<T, H> {

	/**
	 * Fills the row view with the item's data.
	 * @param view The root view of the row layout.
	 * @param data The item shown in the row.
	 * @param viewHolder The holder returned earlier for this view, or null for a freshly inflated
	 * row.
	 * @param position The item's position in the list as shown.
	 * @return The holder to keep for this view; the adapter stores it as the view's tag.
	 */
	public H bindHolder(View view, T data, H viewHolder, int position);

	/**
	 * Tells whether the item stays in the list for the filter text. Not asked for an empty
	 * constraint, which keeps every item.
	 */
	public boolean matchesFilter(T item, CharSequence constraint);

}
