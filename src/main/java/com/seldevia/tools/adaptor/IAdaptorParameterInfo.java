package com.seldevia.tools.adaptor;

/**
 * The description of an input parameter of a forms adaptor (IDctmAdaptor.getInputParameters). Nothing in the build
 * calls a member of it.
 */
public interface IAdaptorParameterInfo
{
}
