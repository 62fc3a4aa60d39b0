package com.seldevia.services.cts.df.profile;

/**
 * A named filter of a CTS profile with its values.
 */
public interface ICTSProfileFilter
{
    public String getFilterName();

    public String[] getFilterValues();

    public void addFilterValue(String filterValue);

    public void removeFilterValue(String filterValue);
}
