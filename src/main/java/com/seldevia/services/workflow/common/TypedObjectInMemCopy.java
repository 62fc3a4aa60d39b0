/*
 * Copies every attribute of a typed object into memory as text when constructed, then answers
 * string reads, value counts, searches and string writes from that copy. Each slot holds a String
 * for a single attribute or a String[] for a repeating one, indexed by attribute position.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.DfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;

// In-memory snapshot of a typed object's attribute values, kept as strings
// (a String for single attributes, a String[] for repeating ones).
class TypedObjectInMemCopy extends DfTypedObject
{

	/**
	 * Each attribute is read once through getString or getRepeatingString, so every type is stored
	 * in its string form.
	 */
	public TypedObjectInMemCopy(DfTypedObject source)
		throws DfException
	{
		super(source);
		int attrCount = source.getAttrCount();
		Object values[] = new Object[attrCount];
		for (int attrIndex = 0; attrIndex < attrCount; attrIndex++)
		{
			IDfAttr attr = source.getAttr(attrIndex);
			String name = attr.getName();
			if (attr.isRepeating())
			{
				int valueCount = source.getValueCount(name);
				String repeatingValues[] = new String[valueCount];
				for (int valueIndex = 0; valueIndex < valueCount; valueIndex++)
					repeatingValues[valueIndex] = source.getRepeatingString(name, valueIndex);

				values[attrIndex] = repeatingValues;
			} else
			{
				values[attrIndex] = source.getString(name);
			}
			// Assigned on every pass; with zero attributes the loop never runs and the field stays
			// null.
			m_attributeValues = values;
		}

	}

	/**
	 * Index 0 on an empty repeating attribute yields "", so it reads like an empty single value;
	 * index 1 on that same 0-length array throws DfException.
	 */
	public String getRepeatingString(String attrName, int index)
		throws DfException
	{
		int attrIndex = findAttrIndexInternal(attrName);
		Object values[] = m_attributeValues;
		Object value = values[attrIndex];
		if (value instanceof String[])
			try
			{
				return ((String[])value)[index];
			}
			catch(IndexOutOfBoundsException e)
			{
				if (index == 0)
					return "";
				throw new DfException(-65533, attrName, Integer.toString(index), null);
			}
		// A single attribute answers only index 0; any other index throws.
		if (index == 0)
			return (String)value;
		else
			throw new DfException(-65533, attrName, Integer.toString(index), null);
	}

	public String getString(String attrName)
		throws DfException
	{
		int attrIndex = findAttrIndexInternal(attrName);
		Object values[] = m_attributeValues;
		Object value = values[attrIndex];
		// For a repeating attribute this returns its first value, or "" when it has none.
		if (value instanceof String)
			return (String)value;
		else
			return getRepeatingString(attrName, 0);
	}

	public int getValueCount(String attrName)
		throws DfException
	{
		int attrIndex = findAttrIndexInternal(attrName);
		Object values[] = m_attributeValues;
		Object value = values[attrIndex];
		// A single attribute counts as 1, and so does a repeating one after setString has replaced
		// its slot.
		if (value instanceof String)
			return 1;
		else
			return ((String[])value).length;
	}

	public void setString(String attrName, String newValue)
		throws DfException
	{
		int attrIndex = findAttrIndexInternal(attrName);
		Object values[] = m_attributeValues;
		// Replaces the whole slot with one String, even for a repeating attribute; a slot of three
		// values becomes one, and findString then checks only that value.
		values[attrIndex] = newValue;
	}

	public int findString(String attrName, String searchValue)
		throws DfException
	{
		int attrIndex = findAttrIndexInternal(attrName);
		Object values[] = m_attributeValues;
		Object value = values[attrIndex];
		if (value instanceof String)
		{
			if (searchValue.equals((String)value))
				return 0;
			else
				return -1;
		} else
		{
			String repeatingValues[] = (String[])value;
			int length = repeatingValues.length;
			for (int valueIndex = 0; valueIndex < length; valueIndex++)
				if (repeatingValues[valueIndex].equals(searchValue))
					return valueIndex;

			return -1;
		}
	}

	private Object m_attributeValues[];
}
