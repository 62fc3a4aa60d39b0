/*
 * Holds a dotted version string split into up to four parts (major, minor, maintenance and update)
 * and compares two versions part by part down to a chosen depth. Each part is compared as a big
 * integer when it parses, with null or blank counting as zero, so "10" sorts above "2". Parts with
 * non-digit text fall back to comparing their leading digits as numbers and then the remaining
 * text. getFormatted rebuilds the dotted string, stopping at the first missing part.
 */
package com.seldevia.services.workflow.common;

import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * A class to manage a release version for the product.
 *
 */
public class SoftwareVersion
{
    public static final int COMPARISON_DEPTH_MAJOR = 0;
    public static final int COMPARISON_DEPTH_MINOR = 1;
    public static final int COMPARISON_DEPTH_MAINTENANCE = 2;
    public static final int COMPARISON_DEPTH_UPDATE = 3;
    private static final String VERSION_DELIMITER = ".";

    private String m_major = null;
    private String m_minor = null;
    private String m_maintenance = null;
    private String m_update = null;

    /**
     * Constructor
     * @param version A string of the form <major>.<minor>.<maintenance>.<update>.
     */
    public SoftwareVersion(String version)
    {
        // StringTokenizer skips empty tokens, so "1..2" gives major "1" and minor "2"; tokens
        // after the fourth are ignored, and parts that get no token stay null.
        StringTokenizer st = new StringTokenizer(version, VERSION_DELIMITER);

        if(st.hasMoreTokens()) {
            m_major = (String)st.nextElement();
            if(st.hasMoreTokens()) {
                m_minor = (String)st.nextElement();
                if(st.hasMoreTokens()) {
                    m_maintenance = (String)st.nextElement();
                    if(st.hasMoreTokens()) m_update = (String)st.nextElement();
                }
            }
        }
    }

    public String getMajor()
    {
        return m_major;
    }

    public void setMajor(String major)
    {
        m_major = major;
    }

    public String getMinor()
    {
        return m_minor;
    }

    public void setMinor(String minor)
    {
        m_minor = minor;
    }

    public String getMaintenance()
    {
        return m_maintenance;
    }

    public void setMaintenance(String maintenance)
    {
        m_maintenance = maintenance;
    }

    public String getUpdate()
    {
        return m_update;
    }

    public void setUpdate(String update)
    {
        m_update = update;
    }

    /**
     * Gives back a formatted string
     * @return the version parts joined by dots, or null if there is no major part
     */
    public String getFormatted()
    {
        // A part set after a null one is dropped: major "6", minor "5", maintenance null and
        // update "4" format as "6.5".
        String formatted;

        // Trim off the end if nothing more is available.
        if(m_major == null) {
            formatted = null;
        } else if(m_minor == null)                 {
            formatted = m_major;
        } else if(m_maintenance == null)                 {
            formatted = new StringBuffer().append(m_major)
                .append(VERSION_DELIMITER).append(m_minor).toString();
        } else if(m_update == null)                 {
            formatted = new StringBuffer().append(m_major)
                .append(VERSION_DELIMITER).append(m_minor).append(VERSION_DELIMITER)
                .append(m_maintenance).toString();
        } else {
            formatted = new StringBuffer().append(m_major)
                .append(VERSION_DELIMITER).append(m_minor).append(VERSION_DELIMITER)
                .append(m_maintenance).append(VERSION_DELIMITER).append(m_update).toString();
        }

        return (formatted);
    }

    /**
     * Compares across all four parts.
     */
    public int compareTo(SoftwareVersion version)
    {
        return compareTo(version, COMPARISON_DEPTH_UPDATE);
    }

    public int compareTo(SoftwareVersion version, int depth)
    {
        int majorDiff = compareVersionLevel(m_major, version.getMajor());

        // A level is compared only when all higher levels tie and depth reaches it; for example,
        // 6.5.1 against 6.5.2 gives 0 at COMPARISON_DEPTH_MINOR and -1 at the default depth.
        if (majorDiff == 0 && depth > COMPARISON_DEPTH_MAJOR)
        {
            int minorDiff = compareVersionLevel(m_minor, version.getMinor());
            if (minorDiff == 0 && depth > COMPARISON_DEPTH_MINOR) {
                int maintenanceDiff = compareVersionLevel(m_maintenance, version.getMaintenance());
                if (maintenanceDiff == 0 && depth > COMPARISON_DEPTH_MAINTENANCE) {
                    int updateDiff = compareVersionLevel(m_update, version.getUpdate());
                    return updateDiff;
                } else {
                    return maintenanceDiff;
                }
            } else {
                return minorDiff;
            }
        }
        else
        {
            return majorDiff;
        }
    }

	/**
	 * Returns -1, 0 or 1 on the numeric path; on the text fallback the result is a
	 * String.compareTo difference, whose sign is what carries the ordering.
	 */
	private int compareVersionLevel(String version1, String version2)
	{
		try
		{
			BigInteger v1 = BigInteger.ZERO;
			BigInteger v2 = BigInteger.ZERO;

			// Null or blank parts count as zero, so "1.0" and "1" compare equal.
			if (version1 != null && version1.trim().length() > 0)
				v1 = new BigInteger(version1);

			if (version2 != null && version2.trim().length() > 0)
				v2 = new BigInteger(version2);

			int delta = v1.compareTo(v2);

			if (delta != 0)
				delta = (delta > 0) ? 1 : -1;

			return delta;

		}
		catch (NumberFormatException e)
		{
			// one of the strings is not a plain integer:
			// compare the leading numeric parts first,
			// then the remaining parts as strings

			if (version1 == null) version1 = "";
			if (version2 == null) version2 = "";

			int index;
			int len1 = version1.length();
			// Finds where the leading digits of each part end; for example, "12sp1" gives start1 =
			// 2.
			for (index = 0; index < len1; index++)
			{
				char c = version1.charAt(index);
				if (c < '0' || c > '9')
					break;
			}
			int len2;
			int start1 = index;
			len2 = version2.length();

			for (index = 0; index < len2; index++)
			{
				char c = version2.charAt(index);
				if (c < '0' || c > '9')
					break;
			}
			int start2 = index;

			int delta;

			// Both prefixes hold only digits or are empty, so this recursive call always takes the
			// numeric path. For example, "12sp1" against "9" compares 12 with 9 and returns 1,
			// while "5a" against "5b" ties on 5 and then "a" compared with "b" gives -1.
			delta = compareVersionLevel(version1.substring(0, start1), version2.substring(0, start2));
			if (delta==0)
			{
				delta = version1.substring(start1, len1).compareTo(version2.substring(start2, len2));
			}
			return delta;
		}
	}


}
