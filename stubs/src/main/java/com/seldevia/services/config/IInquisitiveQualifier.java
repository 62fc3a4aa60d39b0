/*
 * Stand-in for the host application's configuration service: a qualifier told the values of its scope that
 * the configuration holds.
 */
package com.seldevia.services.config;

import java.util.List;

public interface IInquisitiveQualifier
{
    void onAddScopeValues(List<String> values);
}
