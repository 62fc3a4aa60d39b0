/*
 * Stand-in for the host application's configuration service: an element of the configuration.
 */
package com.seldevia.services.config;

import java.util.Iterator;

public interface IConfigElement
{
    /** The child elements of that name, in order. */
    Iterator<IConfigElement> getChildElements(String name);

    /** The text of the element. */
    String getValue();
}
