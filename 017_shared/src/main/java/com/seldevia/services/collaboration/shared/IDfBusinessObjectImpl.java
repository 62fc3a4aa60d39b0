/*
 * Decides whether a server version string is compatible by turning it and a fixed version into
 * weighted numbers and comparing them.
 */
package com.seldevia.services.collaboration.shared;

import java.util.StringTokenizer;

public class IDfBusinessObjectImpl
{
  public static final String VERSION = "7.0.0150.0533";
  public static final String VENDOR = "EMC|Documentum";

  public static boolean isCompatible(String srvVersion)
  {
    // True when the server version is at or below the fixed one; a non-numeric part throws
    // NumberFormatException.
    return parseVersion(srvVersion) <= parseVersion("7.0.0150.0533");
  }

  // Combines up to four dot-separated parts into one weighted number for comparison
  private static long parseVersion(String version)
  {
    long result = 0;
    StringTokenizer st = new StringTokenizer(version, ".");

    if (st.hasMoreTokens())
    {
      result += Integer.valueOf((String)st.nextElement()).intValue() * 100000000L;
      if (st.hasMoreTokens())
      {
        result += Integer.valueOf((String)st.nextElement()).intValue() * 1000000L;
        if (st.hasMoreTokens())
        {
          // For "7.0.0150.0533" the sum is 700000000 + 0 + 150000 + 533 = 700150533.
          result += Integer.valueOf((String)st.nextElement()).intValue() * 1000;
          if (st.hasMoreTokens())
            result += Integer.valueOf((String)st.nextElement()).intValue();
        }
      }
    }
    return result;
  }
}
