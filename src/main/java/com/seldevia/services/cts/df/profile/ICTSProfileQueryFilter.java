package com.seldevia.services.cts.df.profile;

/**
 * A filter of a profile query: name/operator/value (type 1) or two filters combined (type 2).
 */
public interface ICTSProfileQueryFilter
{
    public int getQueryFilterType();

    public String getQueryOperator();

    public String getQueryFilterName();

    public Object getQueryFilterValue();

    public void addQueryFilterValue(String filterValue);

    /**
     * Used only by a type 2 filter, which joins the first and second filters with the operator.
     */
    public ICTSProfileQueryFilter getFirstFilter();

    public ICTSProfileQueryFilter getSecondFilter();
}
