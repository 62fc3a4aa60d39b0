/*
 * Stand-in for the host application's configuration service: the lookup of configuration elements
 * (what IConfigService.getConfigLookup() gives).
 */
package com.seldevia.services.config;

public interface IConfigLookup
{
    /**
     * The element at the path (element names joined by '.', the first the application's), chosen for the scope
     * values the qualifiers give for the context; null when there is none.
     */
    IConfigElement lookupElement(String path, IContext context);
}
