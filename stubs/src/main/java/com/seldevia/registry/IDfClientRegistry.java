/*
 * Stand-in for the platform's client library: the local client's registry: where the client puts
 * the files it exports.
 */
package com.seldevia.registry;

import com.seldevia.fc.common.DfException;

public interface IDfClientRegistry
{
    /** The folder exports go to by default (created when missing). */
    String getExportDirectory() throws DfException;
}
