/*
 * Groups cities under a heading for a sectioned list, where position 0 is the heading and later
 * positions map to cities.
 */
package com.wellarel.hotel.bean;

import java.util.ArrayList;
import java.util.List;

public class CityCategory {

    private String              mCategoryName;
    private List<CityInfo> mCategoryItem = new ArrayList<CityInfo>();

    public CityCategory(String categoryName) {
        this.mCategoryName = categoryName;
    }

    public String getCategoryName() {
        return mCategoryName;
    }


    public void addItem(CityInfo item) {
        mCategoryItem.add(item);
    }

    /**
     * Position 0 returns the name string and position n returns city n-1; with two cities,
     * positions 1 and 2 give the cities and 3 throws.
     */
    public Object getItem(int pPosition) {
        return pPosition == 0 ? mCategoryName : mCategoryItem.get(pPosition - 1);
    }

    /**
     * Counts the heading too, so an empty category still reports 1.
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }
    
    /**
     * Returns the backing list itself, so changes made through it alter this category.
     */
    public List<CityInfo> getItem(){
    	return mCategoryItem;
    }
}
