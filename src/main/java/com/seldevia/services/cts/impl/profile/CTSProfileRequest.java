/*
 * Holds the criteria for looking up media profiles and turns any ICTSProfileRequest into a DQL
 * query over dm_media_profile. Callers fill the request through the setters, addFilter and
 * addCategory. Leaf filters named VirtualDocOnly or Visibility are not stored but folded into the
 * virtualDocOnlyMode and publicOnly fields, while other filters accumulate in a list. requestToDQL
 * then reads only the request's getters, turns each set criterion into one clause and joins them
 * with AND. Quoted values pass through escapeQuotes before they enter the query text.
 */
package com.seldevia.services.cts.impl.profile;

import com.seldevia.services.cts.df.profile.ICTSProfileQueryFilter;
import com.seldevia.services.cts.df.profile.ICTSProfileRequest;
import com.seldevia.services.dam.impl.transform.ProfileService;

import java.util.ArrayList;

public class CTSProfileRequest
implements ICTSProfileRequest
{
    protected static final String PS_IN_OPERATOR = "IN";
    protected static final String PS_EQUAL_OPERATOR = "=";
    protected String profileId = null;
    protected String profileName = null;
    protected String profileLabel = null;
    protected String sourceFormat = null;
    protected String targetFormat = null;
    protected String objectType = null;
    /**
     * When true, the query requires a Visibility filter whose value is Public at the same
     * repeating position.
     */
    protected boolean publicOnly = false;
    /**
     * requestToDQL reads 2 as "must have a VirtualDocOnly filter", 1 as "must not have one", and
     * any other value, including the default 0, as no constraint.
     */
    protected int virtualDocOnlyMode = 0;
    /**
     * Stays null until the first filter is stored, so getFilters can return null rather than an
     * empty array; VirtualDocOnly and Visibility leaf filters never land here.
     */
    protected ArrayList filters = null;


    public String getProfileId()
    {
        return profileId;
    }



    public void setProfileId(String profileId)
    {
        this.profileId = profileId;
    }



    public String getProfileName()
    {
        return profileName;
    }



    public void setProfileName(String profileName)
    {
        this.profileName = profileName;
    }



    public String getProfileLabel()
    {
        return profileLabel;
    }



    public void setProfileLabel(String label)
    {
        this.profileLabel = label;
    }



    public String getSourceFormat()
    {
        return sourceFormat;
    }



    public void setSourceFormat(String sourceFormat)
    {
        this.sourceFormat = sourceFormat;
    }



    public String getTargetFormat()
    {
        return targetFormat;
    }



    public void setTargetFormat(String targetFormat)
    {
        this.targetFormat = targetFormat;
    }



    public String getObjectType()
    {
        return objectType;
    }



    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }



    public boolean getPublicOnly()
    {
        return publicOnly;
    }



    public void setPublicOnly(boolean publicOnly)
    {
        this.publicOnly = publicOnly;
    }



    public int getVirtualDocOnlyMode()
    {
        return virtualDocOnlyMode;
    }



    public void setVirtualDocOnlyMode(int virtualDocOnlyMode)
    {
        this.virtualDocOnlyMode = virtualDocOnlyMode;
    }



    public ICTSProfileQueryFilter[] getFilters()
    {
        // Builds a new array on each call, so replacing its elements does not change the stored
        // list.
        return filters == null ? null : (ICTSProfileQueryFilter[])filters.toArray(new ICTSProfileQueryFilter[filters.size()]);
    }



    public void addCategory(String category)
    {
        // The category string itself becomes the value, under the name ProfileService gives for
        // it, so it follows the same merge-or-create path as any named filter.
        addFilter(ProfileService.getFilterNameForCategory(category), category);
    }



    public void addFilter(String filterName, String filterValue)
    {
        // An existing leaf filter with the same name just gains another value; only when none
        // exists does createFilter decide whether the pair becomes a field setting or a new "="
        // filter.
        ICTSProfileQueryFilter filter = getFilter(filterName);
        if(filter == null)
        {
            createFilter(filterName, filterValue);
        } else
        {
            filter.addQueryFilterValue(filterValue);
        }
    }



    protected ICTSProfileQueryFilter getFilter(String filterName)
    {
        ICTSProfileQueryFilter filter = null;
        if(filters != null)
        {
            // Stops at the first match. Only leaf filters (type 1) are compared, so names inside
            // composite filters are never found, and two null names count as equal.
            for(int i = 0; i < filters.size() && filter == null; i++)
            {
                ICTSProfileQueryFilter pf = (ICTSProfileQueryFilter)filters.get(i);
                if(pf.getQueryFilterType() == 1 && (filterName == null && pf.getQueryFilterName() == null || filterName != null && filterName.equals(pf.getQueryFilterName())))
                    filter = pf;
            }

        }
        return filter;
    }



    public void createFilter(String filterName, String filterValue)
    {
        // VirtualDocOnly sets mode 2 whatever the value. Visibility sets publicOnly true only for
        // exactly "Public", so a later non-Public value turns it back off.
        if("VirtualDocOnly".equals(filterName))
            setVirtualDocOnlyMode(2);
        else
        if("Visibility".equals(filterName))
            setPublicOnly("Public".equals(filterValue));
        else
            addFilter(new CTSProfileQueryFilter(filterName, "=", filterValue));
    }



    public void addFilter(ICTSProfileQueryFilter queryFilter)
    {
        // A null filter is ignored. Only leaf filters are checked for the special names; a
        // composite filter is stored even if it contains them.
        if(queryFilter != null)
            if(queryFilter.getQueryFilterType() == 1 && "VirtualDocOnly".equals(queryFilter.getQueryFilterName()))
                setVirtualDocOnlyMode(2);
            else
            if(queryFilter.getQueryFilterType() == 1 && "Visibility".equals(queryFilter.getQueryFilterName()))
                setPublicOnly("Public".equals(queryFilter.getQueryFilterValue()));
            else
            {
                if(filters == null)
                    filters = new ArrayList();
                // There is no duplicate check, so adding the same filter twice puts its clause
                // into the query twice.
                filters.add(queryFilter);
            }
    }



    /**
     * Uses only interface getters, so it works for any ICTSProfileRequest. Example: profileName
     * "A'b" and nothing else gives "SELECT r_object_id FROM dm_media_profile WHERE object_name =
     * 'A''b' AND NOT ANY filter_names = 'ObjectType' ORDER BY title".
     */
    public static String requestToDQL(ICTSProfileRequest request)
    {
        StringBuffer sbWhere = new StringBuffer();
        if(request.getProfileId() != null)
            appendWhereClause(sbWhere, (new StringBuilder()).append("r_object_id = '").append(escapeQuotes(request.getProfileId())).append("'").toString());
        if(request.getProfileName() != null)
            appendWhereClause(sbWhere, (new StringBuilder()).append("object_name = '").append(escapeQuotes(request.getProfileName())).append("'").toString());
        if(request.getProfileLabel() != null)
            appendWhereClause(sbWhere, (new StringBuilder()).append("title = '").append(escapeQuotes(request.getProfileLabel())).append("'").toString());
        // With both formats given, one ANY group requires a single repeating position to pair that
        // source with that target; separate ANY clauses would accept matches at different
        // positions.
        if(request.getSourceFormat() != null && request.getTargetFormat() != null)
            appendWhereClause(sbWhere, (new StringBuilder()).append("ANY (source_formats='").append(escapeQuotes(request.getSourceFormat())).append("' AND target_formats='").append(escapeQuotes(request.getTargetFormat())).append("')").toString());
        else
        if(request.getSourceFormat() != null)
            appendWhereClause(sbWhere, (new StringBuilder()).append("ANY source_formats='").append(escapeQuotes(request.getSourceFormat())).append("'").toString());
        else
        if(request.getTargetFormat() != null)
            appendWhereClause(sbWhere, (new StringBuilder()).append("ANY target_formats='").append(escapeQuotes(request.getTargetFormat())).append("'").toString());
        if(request.getPublicOnly())
            appendWhereClause(sbWhere, "ANY (filter_names='Visibility' AND filter_values='Public')");
        int virtualDocOnlyMode = request.getVirtualDocOnlyMode();
        // Mode 2 passes a non-null value and mode 1 a null one, which filterToClause turns into
        // the ANY and NOT ANY forms.
        if(virtualDocOnlyMode == 2)
            appendWhereClause(sbWhere, filterToClause("VirtualDocOnly", null, "VirtualDocOnly"));
        else
        if(virtualDocOnlyMode == 1)
            appendWhereClause(sbWhere, filterToClause("VirtualDocOnly", null, null));
        // Added even with no object type set, because getObjectTypeClause then still returns a
        // clause that excludes profiles bound to an object type; so the WHERE part is never empty
        // here.
        appendWhereClause(sbWhere, getObjectTypeClause(request.getObjectType()));
        ICTSProfileQueryFilter filters[] = request.getFilters();
        if(filters != null && filters.length > 0)
        {
            for(int i = 0; i < filters.length; i++)
                appendWhereClause(sbWhere, filterToWHClause(filters[i]));

        }
        String dql = "SELECT r_object_id FROM dm_media_profile";
        if(sbWhere.length() > 0)
            dql = (new StringBuilder()).append(dql).append(" WHERE ").append(sbWhere.toString()).append(" ORDER BY title").toString();
        return dql;
    }



    // Doubles single quotes so a value cannot end a DQL string literal
    protected static String escapeQuotes(String value)
    {
        // A null value stays null; "it's" becomes "it''s".
        return value == null ? null : value.replace("'", "''");
    }



    protected static void appendWhereClause(StringBuffer sbWhere, String clause)
    {
        // Null or empty clauses are dropped, and " AND " goes only between clauses, never before
        // the first.
        if(clause != null && clause.length() > 0)
        {
            if(sbWhere.length() > 0)
                sbWhere.append(" AND ");
            sbWhere.append(clause);
        }
    }



    protected static String filterToWHClause(ICTSProfileQueryFilter queryFilter)
    {
        String clause;
        // Type 1 is a leaf with name, operator and value; any other type is treated as two
        // sub-filters joined by the filter's operator, recursing to any depth.
        if(queryFilter.getQueryFilterType() == 1)
        {
            clause = filterToClause(queryFilter.getQueryFilterName(), queryFilter.getQueryOperator(), queryFilter.getQueryFilterValue());
        } else
        {
            String firstClause = filterToWHClause(queryFilter.getFirstFilter());
            String secondClause = filterToWHClause(queryFilter.getSecondFilter());
            // The operator is inserted as given with no added spaces, so first "A", second "B" and
            // operator "OR" give "(A)OR(B)".
            clause = (new StringBuilder()).append("(").append(firstClause).append(")").append(queryFilter.getQueryOperator()).append("(").append(secondClause).append(")").toString();
        }
        return clause;
    }



    protected static String filterToClause(String filterName, String operator, Object filterValue)
    {
        String filterClause;
        // An ObjectType filter using IN with one string value reuses the supertype match from
        // getObjectTypeClause instead of a plain value test.
        if("ObjectType".equals(filterName) && "IN".equalsIgnoreCase(operator) && (filterValue instanceof String))
        {
            filterClause = getObjectTypeClause((String)filterValue);
        } else
        if("VirtualDocOnly".equals(filterName))
        {
            // Only presence matters: any non-null value requires the VirtualDocOnly name, null
            // forbids it.
            if(filterValue == null)
                filterClause = "NOT ANY filter_names = 'VirtualDocOnly'";
            else
                filterClause = "ANY filter_names = 'VirtualDocOnly'";
        } else
        if(filterValue instanceof String[])
        {
            String values[] = (String[])(String[])filterValue;
            StringBuffer sbBuf = new StringBuffer("(");
            for(int i = 0; i < values.length; i++)
            {
                if(i > 0)
                    sbBuf.append(',');
                sbBuf.append('\'').append(escapeQuotes(values[i])).append('\'');
            }

            sbBuf.append(')');
            // On a list, "=" becomes IN and "!=" or "<>" becomes NOT IN; other operators are kept.
            // Example: name "Quality", "=", {"High","Low"} gives "ANY (filter_names = 'Quality'
            // AND filter_values IN('High','Low'))".
            if("=".equals(operator))
                operator = "IN";
            else
            if("!=".equals(operator) || "<>".equals(operator))
                operator = "NOT IN";
            // With no name, the list is matched against the values of any filter, whatever its
            // name.
            if(filterName == null)
                filterClause = (new StringBuilder()).append("ANY filter_values ").append(operator).append(sbBuf.toString()).toString();
            else
                filterClause = (new StringBuilder()).append("ANY (filter_names = '").append(escapeQuotes(filterName)).append("' AND filter_values ").append(operator).append(sbBuf.toString()).append(")").toString();
        } else
        if(filterName == null)
            filterClause = (new StringBuilder()).append("ANY filter_values = '").append(escapeQuotes(String.valueOf(filterValue))).append("'").toString();
        else
            filterClause = (new StringBuilder()).append("ANY (filter_names = '").append(escapeQuotes(filterName)).append("' AND filter_values ").append(operator).append("'").append(escapeQuotes(filterValue.toString())).append("')").toString();
        // For a single value, a missing name always tests equality and ignores the operator, while
        // a named filter writes the operator straight before the quoted value, so "=" and "x" give
        // "filter_values ='x'".
        return filterClause;
    }



    protected static String getObjectTypeClause(String objectType)
    {
        String whClause;
        // A non-empty type accepts profiles with no ObjectType filter, or whose ObjectType value
        // is one of the r_supertype entries dmi_type_info holds for that type name; null or empty
        // accepts only profiles without an ObjectType filter.
        if(objectType != null && objectType.length() > 0)
            whClause = (new StringBuilder()).append("(NOT ANY filter_names = 'ObjectType' OR ANY (filter_names = 'ObjectType' AND filter_values IN (SELECT r_supertype FROM dmi_type_info WHERE r_type_name ='").append(escapeQuotes(objectType)).append("')))").toString();
        else
            whClause = "NOT ANY filter_names = 'ObjectType'";
        return whClause;
    }
}
