package com.wellarel.hotel.component.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count.
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Returns available View for data item
	 * @param index Position data item
	 * @param convertView the old view to reuse
	 * @param parent the parent that this view will eventually be attached to
	 * @return View that represents data item at position
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * Gets View that will be shown if there are no items
     * @param convertView the old view to reuse
     * @param parent the parent that this view will eventually be attached to
     * @return View that will be used if data items are absent
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
