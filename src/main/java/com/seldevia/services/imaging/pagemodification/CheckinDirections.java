package com.seldevia.services.imaging.pagemodification;

/**
 * This enum enumerates the valid options for checking in the modified
 * content.
 *
 */
public enum CheckinDirections
{
   /**
    * Modify methods return the same object ID for SaveAsCurrentVersion, and the new version's ID
    * for the others.
    */
   SaveAsCurrentVersion, CreateMinorVersion, CreateMajorVersion;
}
