/*
 * Stand-in for the platform's client library: a set of named values.
 */
package com.seldevia.fc.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class DfProperties implements IDfProperties
{
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String name, Object value) { values.put(name, value); }
}
