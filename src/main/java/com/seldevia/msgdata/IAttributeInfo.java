/*
 * Describes one named attribute whose value is an untyped Object, together with an index and a
 * repeating flag.
 */
package com.seldevia.msgdata;

public interface IAttributeInfo
{
  public String getAttributeName();
  public void setAttributeName(String attrName);
  public Object getAttributeValue();
  public void setAttributeValue(Object attrValue);
  public int getIndex();
  public void setIndex(int index);
  public boolean isRepeating();
  public void setRepeating(boolean isRepeating);

}
