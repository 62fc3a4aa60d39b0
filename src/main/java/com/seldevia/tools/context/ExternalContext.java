package com.seldevia.tools.context;

/**
 * The context of the caller of a form service (IFormService, IPrintFormService). Nothing in the tree gives it
 * members.
 */
public interface ExternalContext
{
}
