/*
 * Declares a serializable DFC service that adds, updates, fetches and removes the CTS reporting
 * configuration and starts archiving. A configuration is fetched by object id or by session.
 * Archiving starts either from a config object with a CTS instance name or from a config id.
 */
package com.seldevia.services.cts.df.reporting;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * Service to manage the CTS reporting configuration and to start the archiving of CTS jobs.
 */
public interface ICTSReportingConfigService extends IDfService, Serializable
{
    public void addReportingConfig(String theRepositoryName, ICTSReportingConfig theReportingConfig) throws DfException;

    public void updateReportingConfig(ICTSReportingConfig theReportingConfig) throws DfException;

    public ICTSReportingConfig getReportingConfig(String theObjectId) throws DfException;

    public ICTSReportingConfig getReportingConfig(IDfSession theSession) throws DfException;

    public void removeReportingConfig(IDfSession theSession, ICTSReportingConfig theReportingObject) throws DfException;

    public void startArchiving(ICTSReportingConfig theObject, String theCTSInstanceName) throws DfException;

    public void startArchiving(String theConfigId) throws DfException;
}
