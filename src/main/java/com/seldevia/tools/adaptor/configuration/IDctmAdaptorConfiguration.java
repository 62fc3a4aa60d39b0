package com.seldevia.tools.adaptor.configuration;

/**
 * The configuration of a forms adaptor in a docbase (IDctmAdaptorService). Nothing in the build calls a member of it.
 */
public interface IDctmAdaptorConfiguration
{
}
