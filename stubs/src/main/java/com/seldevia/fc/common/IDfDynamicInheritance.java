/*
 * Stand-in for the platform's client library: marks a business-object class that may extend the
 * class of the object's type at run time. The stand-in reads nothing from it.
 */
package com.seldevia.fc.common;

public interface IDfDynamicInheritance
{
}
