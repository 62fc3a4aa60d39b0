package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfileFilter;

import java.util.ArrayList;

/**
 * A named filter holding an ordered list of distinct values.
 */
public class CTSProfileFilter implements ICTSProfileFilter {
    /**
     * Filter constructor
     * @param filterName the filter name
     * @param filterValue the filter value
     */
    public CTSProfileFilter(String filterName, String filterValue) {
        this.filterName = filterName;
        // The constructor value is stored without checks, so it may be null or empty, unlike
        // values added later.
        this.filterValues = new ArrayList();
        this.filterValues.add( filterValue );
    }

    /**
     * Filter name accessor
     * @return the filter name
     */
    public String getFilterName() {
        return filterName;
    }

    /**
     * Filter values array accessor
     * @return the filter values
     */
    public String[] getFilterValues() {
        // Returns a new array on each call, so changing it does not change the filter.
        return (String[])filterValues.toArray(new String[filterValues.size()]);
    }


    /**
     * Adds the specified value to the filter filterValues
     * @param filterValue the new filter value
     */
    public void addFilterValue(String filterValue) {
        // Null, empty and already present values are ignored.
        if (filterValue != null && filterValue.length() > 0 && !filterValues.contains(filterValue) ) {
            // A Visibility filter (name compared ignoring case) keeps only the latest value:
            // adding "b" to ["a"] leaves ["b"].
            if ("Visibility".equalsIgnoreCase(filterName)) {
                filterValues.clear();
            }
            filterValues.add( filterValue );
        }
    }

    /**
     * Removes the specified value from the filter filterValues
     * @param filterValue the filter value to remove
     */
    public void removeFilterValue(String filterValue) {
        if (filterValue != null && filterValue.length() > 0) {
            filterValues.remove( filterValue );
        }
    }


    protected String filterName;
    protected ArrayList filterValues;
}
