/*
 * Marks a profile-aware document that can also record temporary file paths.
 */
package com.seldevia.services.irm;

public interface IIRMDocument extends IIRMProfileAware
{
    public abstract void addTemporaryFile(String filePath);
}
