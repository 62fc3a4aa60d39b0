package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfileQueryFilter;

import java.util.ArrayList;

/**
 * A node of a query filter tree. Type 1 is a clause (name, operator, one or more values), and type
 * 2 joins two sub-filters with an operator. The operands are untyped Objects, so the accessors
 * check the type before casting.
 */
public class CTSProfileQueryFilter implements ICTSProfileQueryFilter {
    /**
     * Join constructor - used when one of the operands in a join
     * is itself another join or a clause
     * @param firstFilter the first operand of this clause
     * @param operator the operator used to link the above two operands
     * @param secondFilter the second operand of this clause
     */
    public CTSProfileQueryFilter(ICTSProfileQueryFilter firstFilter, String operator,
            ICTSProfileQueryFilter secondFilter) {
        this.queryFilterType = 2;
        this.operator = operator;
        this.firstOperand = firstFilter;
        this.secondOperand = secondFilter;
    }

    /**
     * Clause constructor - used when both the operands
     * are simple filters (i.e. EQUAL, STARTS_WITH, etc)
     * @param filterName the name of the filter
     * @param operator the operator used to link the filter name and the filter value
     * @param filterValue string containing the filter value
     */
    public CTSProfileQueryFilter(String filterName, String operator, String filterValue) {
        this.queryFilterType = 1;
        this.operator = operator;
        // For a clause, the first operand holds the name and the second a single String, which
        // becomes a list once more values are added.
        this.firstOperand = filterName;
        this.secondOperand = filterValue;
    }

    /**
     * Returns the type of query filter
     * @return 1 for a clause, 2 for a join
     */
    public int getQueryFilterType() {
        return queryFilterType;
    }

    /**
     * Filter operator accessor
     * @return the filter operator used to join the operands
     */
    public String getQueryOperator() {
        return operator;
    }

    /**
     * Accessor to the name of the filter attribute for the clause
     * @return the name of the filter clause
     */
    public String getQueryFilterName() {
        // Returns null for a join.
        return (String)((queryFilterType == 1) ? firstOperand : null);
    }

    /**
     * Accessor to the value of the filter attribute of the clause
     * @return an array or single filter value
     */
    public Object getQueryFilterValue() {
        // A single value comes back as a String. After more values are added it comes back as a
        // new String[] copy; returns null for a join.
        Object filterValue = null;

        if (queryFilterType == 1) {
            if ( secondOperand instanceof ArrayList ) {
                filterValue = ((ArrayList)secondOperand).toArray(
                        new String [((ArrayList)secondOperand).size()]);
            } else {
                filterValue = secondOperand;
            }
        }

        return filterValue;
    }

    /**
     * appends the given value to the list of values of the current filter clause.
     * @param filterValue the filter value to add
     */
    public void addQueryFilterValue(String filterValue) {
        // Joins ignore this call. Duplicates are skipped, compared with equals, so case matters.
        // The first new value turns the single String into a list: "a" plus "b" gives ["a","b"],
        // and adding "a" again changes nothing.
        if (queryFilterType == 1) {
            if ( secondOperand instanceof ArrayList ) {
                if (!((ArrayList)secondOperand).contains(filterValue)) {
                    ((ArrayList)secondOperand).add(filterValue);
                }
            } else if (!secondOperand.equals(filterValue)) {
                ArrayList newValue = new ArrayList();
                newValue.add(secondOperand);
                newValue.add(filterValue);
                secondOperand = newValue;
            }
        }
    }

    /**
     * Accessor to the first operand in this join
     * @return either a clause or a join
     */
    public ICTSProfileQueryFilter getFirstFilter() {
        // Returns null for a clause, as does getSecondFilter.
        return (ICTSProfileQueryFilter)((queryFilterType == 2) ? firstOperand : null);
    }

    /**
     * Accessor to the second operand in this join
     * @return either a clause or a join
     */
    public ICTSProfileQueryFilter getSecondFilter() {
        return (ICTSProfileQueryFilter)((queryFilterType == 2) ? secondOperand : null);
    }

    protected int queryFilterType;
    protected String operator;
    protected Object firstOperand;
    protected Object secondOperand;
}
