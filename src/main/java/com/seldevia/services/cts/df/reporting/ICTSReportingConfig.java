/*
 * Declares a sysobject subtype that holds CTS reporting settings as getter and setter pairs: a
 * reporting-configured flag, and the archiving monitor interval, flag, status and CTS instance. It
 * also has a purging flag and the archiving interval and data size. Only the last two setters
 * declare DfException.
 */
package com.seldevia.services.cts.df.reporting;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

/**
 * The repository object holding the CTS reporting configuration (archiving and purging settings).
 */
public interface ICTSReportingConfig extends IDfSysObject
{
    public boolean getReportingConfigFlag();

    public void setReportingConfigFlag(boolean hasReportingConfigured);

    public int getArchivingMonitorInterval();

    public void setArchivingMonitorInterval(int theInterval);

    public boolean getArchivingFlag();

    public void setArchivingFlag(boolean archivingFlag);

    public String getArchivingStatus();

    public void setArchivingStatus(String theStatus);

    public String getArchivingCTSInstance();

    public void setArchivingCTSInstance(String theCTSInstance);

    public boolean getPurgingFlag();

    public void setPurgingFlag(boolean purgeFlag);

    public int getArchivingInterval();

    public void setArchivingInterval(int theInterval) throws DfException;

    public int getArchivingDataSize();

    public void setArchivingDataSize(int theDataSize) throws DfException;
}
