/*
 * Signals that an IRM server's certificate is not trusted. It carries the fingerprint and parallel
 * lists of certificate attribute names and values. Callers read attributes by index below
 * getNumAttribs, and getAttributeValue rewrites the validity dates into the user's locale when one
 * is known.
 */
package com.seldevia.services.irm;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class IRMServerUntrustedException extends IRMServerException
{
	public IRMServerUntrustedException(String fingerprint, String commonName,
			ArrayList names, ArrayList values)
	{
		super("IRM_E_SERVER_UNTRUSTED",
				new Object[]
				{ commonName });

		this.m_attribNames = names;
		this.m_attribValues = values;
		this.m_fingerprint = fingerprint;
	}

	/**
	 * Returns the shorter of the two list lengths, so every index below it exists in both lists;
	 * for example, 5 names and 4 values give 4.
	 */
	public int getNumAttribs()
	{
		if (this.m_attribValues.size() < this.m_attribNames.size())
		{
			return this.m_attribValues.size();
		}

		return this.m_attribNames.size();
	}

	public String getAttributeName(int index)
	{
		return (String) this.m_attribNames.get(index);
	}

	/**
	 * index must be below both list sizes, or ArrayList throws IndexOutOfBoundsException.
	 */
	public String getAttributeValue(int index)
	{
		String attName = (String) this.m_attribNames.get(index);
		String attVal = (String) this.m_attribValues.get(index);

		// Certificate validity dates are reformatted for the user's locale when one is known.
		if ((attName.equalsIgnoreCase("Valid From"))
				|| (attName.equalsIgnoreCase("Valid Until")))
		{
			Locale locale = getLocale();

			if (locale != null)
			{
				Date attDate = null;

				// This parser uses the JVM default locale, so the incoming date text must match
				// that locale's day and month names.
				DateFormat inFormatter = new SimpleDateFormat(
						"EEEE, MMMM d, yyyy h:mm:ss aa");

				try
				{
					attDate = inFormatter.parse(attVal);
				} catch (ParseException e)
				{
					// Unparsable dates are shown unchanged rather than failing.
					return attVal;
				}

				if (attDate == null)
				{
					return attVal;
				}

				// Styles 1 and 2 are DateFormat.LONG for the date and DateFormat.MEDIUM for the
				// time.
				DateFormat outFormatter = DateFormat.getDateTimeInstance(1, 2,
						locale);

				attVal = outFormatter.format(attDate);
			}
		}

		return attVal;
	}

	public String getFingerprint()
	{
		return this.m_fingerprint;
	}

	private ArrayList m_attribNames = null;
	private ArrayList m_attribValues = null;
	private String m_fingerprint = null;

	public static final String IRMServerUntrustedMessage = "IRM_E_SERVER_UNTRUSTED";
	private static final String IRM_CERT_DATE_FORMAT = "EEEE, MMMM d, yyyy h:mm:ss aa";
}
