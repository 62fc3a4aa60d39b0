/*
 * Stand-in for the platform's client library: the local client's registry; there is one.
 */
package com.seldevia.registry;

public final class DfClientRegistry implements IDfClientRegistry
{
    private static final DfClientRegistry LOCAL = new DfClientRegistry();

    private DfClientRegistry() { }

    public static IDfClientRegistry getLocalRegistry()
    {
        return LOCAL;
    }
}
