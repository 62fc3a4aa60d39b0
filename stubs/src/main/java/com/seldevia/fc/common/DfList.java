/*
 * Stand-in for the platform's client library: an ordered list of values.
 */
package com.seldevia.fc.common;

import java.util.ArrayList;
import java.util.List;

public class DfList implements IDfList
{
    private final List<Object> items = new ArrayList<>();

    public int getCount() { return items.size(); }

    public Object get(int index) { return items.get(index); }

    public void append(Object value) { items.add(value); }

    public void appendString(String value) { items.add(value); }

    public String getString(int index) { return items.get(index) == null ? null : items.get(index).toString(); }

    public void remove(int index) { items.remove(index); }

    public String toString() { return items.toString(); }
}
