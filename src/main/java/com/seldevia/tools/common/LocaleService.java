package com.seldevia.tools.common;

import java.util.Locale;

/**
 * The locale the tools work in (labels are compared in it).
 *
 */
public class LocaleService
{
    /**
     * Returns the locale of the tools: the default locale of the JVM.
     *
     * @return the default locale
     */
    public static Locale getLocale()
    {
        // Read on every call, so a later Locale.setDefault takes effect.
        return Locale.getDefault();
    }
}
