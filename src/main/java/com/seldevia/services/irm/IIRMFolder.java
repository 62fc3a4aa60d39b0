/*
 * Marks a folder as able to carry an IRM profile, adding nothing more.
 */
package com.seldevia.services.irm;

public interface IIRMFolder extends IIRMProfileAware
{
}
