/*
 * Stand-in for the host application's configuration service: a qualifier. It names a scope and gives the
 * scope's value for a context, the parent of a value and its aliases; the service picks configuration
 * elements by them.
 */
package com.seldevia.services.config;

public interface IQualifier
{
    /** The context keys the qualifier reads. */
    String[] getContextNames();

    String getScopeName();

    /** The scope value for the context, or null when the context gives none. */
    String getScopeValue(IContext ctx);

    /** The next broader value, or null at the top. */
    String getParentScopeValue(String scopeValue);

    /** Other values that stand for the same scope value, or null. */
    String[] getAliasScopeValues(String scopeValue);
}
