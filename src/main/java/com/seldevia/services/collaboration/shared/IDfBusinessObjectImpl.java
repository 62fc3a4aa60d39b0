/*
 * Decides whether a requested dot-separated version is no newer than the fixed VERSION constant by
 * turning both into one weighted long and comparing them.
 */
package com.seldevia.services.collaboration.shared;

import java.util.StringTokenizer;

public class IDfBusinessObjectImpl {

  public static final String VERSION = "7.1.0000.0125";
  public static final String VENDOR = "EMC|Documentum";

  // Compares a dot-separated version string of up to four parts, e.g. 5.3.0.200
  public static boolean isCompatible(String reqVersion) {
    // Equal versions count as compatible, since the test is less-or-equal.
    return parseVersion(reqVersion) <= parseVersion(VERSION);
  }

  private static long parseVersion(String versionStr) {
    long version = 0;
    StringTokenizer st = new StringTokenizer(versionStr, ".");
    if (st.hasMoreTokens()) {
      version = version + 100000000L * Integer.valueOf((String) st.nextElement()).intValue();
      if (st.hasMoreTokens()) {
        version = version + 1000000L * Integer.valueOf((String) st.nextElement()).intValue();
        if (st.hasMoreTokens()) {
          version = version + 1000 * Integer.valueOf((String) st.nextElement()).intValue();
          if (st.hasMoreTokens()) {
            int v4 = Integer.valueOf((String) st.nextElement()).intValue();
            version = version + v4;
          }
        }
      }
    }
    return version;
  }
}
