package com.seldevia.services.workflow.common;

import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Holds and utility class that helps deal with versions (software etc) with some
 * convenience.
 * 
 */
public class SoftwareVersion {

   public static final int COMPARISON_DEPTH_MAJOR = 0;
   public static final int COMPARISON_DEPTH_MINOR = 1;
   public static final int COMPARISON_DEPTH_MAINTENANCE = 2;
   public static final int COMPARISON_DEPTH_UPDATE = 3;

   private static final String VERSION_DELIMITER = ".";

   private String m_major = null; // major version
   private String m_minor = null; // minor version
   private String m_maintenance = null; // maintenance version
   private String m_update = null; // update (installation) version

   public SoftwareVersion(String version) {

      StringTokenizer tokenizer = new StringTokenizer(version, VERSION_DELIMITER);

      if (tokenizer.hasMoreTokens()) {

         m_major = (String) tokenizer.nextElement();

         if (tokenizer.hasMoreTokens()) {

            m_minor = (String) tokenizer.nextElement();

            if (tokenizer.hasMoreTokens()) {

               m_maintenance = (String) tokenizer.nextElement();

               if (tokenizer.hasMoreTokens()) {

                  m_update = (String) tokenizer.nextElement();
               }
            }
         }
      }
   }

   public String getMajor() {
      return m_major;
   }

   public void setMajor(String major) {
      m_major = major;
   }

   public String getMinor() {
      return m_minor;
   }

   public void setMinor(String minor) {
      m_minor = minor;
   }

   public String getMaintenance() {
      return m_maintenance;
   }

   public void setMaintenance(String maintenance) {
      m_maintenance = maintenance;
   }

   public String getUpdate() {
      return m_update;
   }

   public void setUpdate(String update) {
      m_update = update;
   }

   /**
    * Returns formatted version info.
    * 
    * @return formatted version info.
    */
   public String getFormatted() {

      // Output stops at the first null part, so a later part set through a setter after a null one
      // is not shown. The result is null when major is null.
      String formatted = null;

      if (m_major == null) {

         formatted = null;

      } else {

         if (m_minor == null) {

            formatted = m_major;

         } else {

            if (m_maintenance == null) {

               formatted = m_major + VERSION_DELIMITER + m_minor;

            } else {

               if (m_update == null) {

                  formatted = m_major + VERSION_DELIMITER + m_minor + VERSION_DELIMITER + m_maintenance;

               } else {

                  formatted = m_major + VERSION_DELIMITER + m_minor + VERSION_DELIMITER + m_maintenance + VERSION_DELIMITER +
                        m_update;
               }
            }
         }
      }

      return formatted;
   }

   /**
    * This method will compare this software version object with another by looking 
    * across each part of the version (major, minor, and so forth). It will handle strings 
    * that have non-numeric characters as part of version string (i.e. 5.4SP1 compared to 
    * 5.4SP2. When encountering non-numeric characters, the comparison of those parts is
    * based on the return of <code>String.compareTo()</code>. The text will be compared
    * and results returned.
    * 
    * @param versionToCompareWith - version object to compare with
    * @return 0 if versions are identical;
    *         negative if this version precedes the version passed as a parameter;
    *         positive if this version is after the version passed as parameter.
    */
   public int compareTo(SoftwareVersion versionToCompareWith) {

      return compareTo(versionToCompareWith, COMPARISON_DEPTH_UPDATE);
   }

   /**
    * Compares this software version object with another to the depth specified.
    * 
    * @param versionToCompareWith - version object to compare with
    * @param comparisonDepth - depth to compare <code>SoftwareVersion</code>.
    *                          Use one of <code>SoftwareVersion COMPARISON_DEPTH_?</code>
    *                          attributes.
    * @return 0 if versions are identical to the depth specified;
    *         negative if this version preceeds the version passed as a parameter;
    *         positive if this version is after the version passed as parameter.
    */
   public int compareTo(SoftwareVersion versionToCompareWith, int comparisonDepth) {

      int result = compareVersionLevel(m_major, versionToCompareWith.getMajor());

      if (result == 0 && comparisonDepth > COMPARISON_DEPTH_MAJOR) {

         result = compareVersionLevel(m_minor, versionToCompareWith.getMinor());

         if (result == 0 && comparisonDepth > COMPARISON_DEPTH_MINOR) {

            result = compareVersionLevel(m_maintenance, versionToCompareWith.getMaintenance());

            if (result == 0 && comparisonDepth > COMPARISON_DEPTH_MAINTENANCE) {

               result = compareVersionLevel(m_update, versionToCompareWith.getUpdate());
            }
         }
      }

      return result;
   }

   /**
    * Compare version levels (major, minor, and so forth) of version.
    * 
    * @param thisVersionLevel - compare this
    * @param compareToVersionLevel - with this, returning negative if this
    *            version precedes the other; positive and zero results have usual
    *            meaning.
    * @return -1, 0 or 1 for numeric levels; otherwise the comparison of the
    *         leading numbers, or of the remaining text if those are equal.
    */
   private int compareVersionLevel(String thisVersionLevel, String compareToVersionLevel) {

      int result = 0;

      try {

         // A null or blank level counts as zero. BigInteger accepts any length of digits, so long
         // levels do not overflow.
         BigInteger thisLevel = thisVersionLevel == null || thisVersionLevel.trim().length() == 0 ? BigInteger.ZERO : new BigInteger(thisVersionLevel);
         BigInteger compareToLevel = compareToVersionLevel == null || compareToVersionLevel.trim().length() == 0 ? BigInteger.ZERO : new BigInteger(compareToVersionLevel);

         result = thisLevel.compareTo(compareToLevel);

         if (result != 0) { // ignore difference, just do -1 or +1

            result = result <= 0 ? -1 : +1;
         }

      } catch (NumberFormatException nfe) { // non-numeric level, split off leading digits

         boolean versionChanged = true;
         int pos = 0;
         int len = 0;
         char c = '0';

         // A null level becomes empty text. Null against "SP1" therefore compares 0 with 0, then
         // "" with "SP1", which is negative.
         thisVersionLevel = thisVersionLevel == null ? "" : thisVersionLevel; //$NON-NLS-1$
         compareToVersionLevel = compareToVersionLevel == null ? "" : compareToVersionLevel; //$NON-NLS-1$

         len = thisVersionLevel.length();
         while (pos < len && versionChanged) {

            c = thisVersionLevel.charAt(pos);

            versionChanged = (c >= '0' && c <= '9');

            if (versionChanged) {

               ++pos;
            }
         }

         // This is the index of the first non-digit, or the length when the level is all digits.
         // The recursive call below gets only digits or empty text, so it cannot reach this branch
         // again.
         int thisPos = pos;

         versionChanged = true;
         pos = 0;
         len = compareToVersionLevel.length();

         while (pos < len && versionChanged) {

            c = compareToVersionLevel.charAt(pos);

            versionChanged = (c >= '0' && c <= '9');

            if (versionChanged) {

               ++pos;
            }
         }

         int compareToPos = pos;

         result = compareVersionLevel(thisVersionLevel.substring(0, thisPos), compareToVersionLevel.substring(0, compareToPos));

         if (result == 0) { // numbers equal, compare the remaining text

            // This result is whatever String.compareTo returns, not just -1 or +1.
            result = thisVersionLevel.substring(thisPos, thisVersionLevel.length()).compareTo(compareToVersionLevel.substring(compareToPos, compareToVersionLevel.length()));
         }
      }

      return result;
   }
}
