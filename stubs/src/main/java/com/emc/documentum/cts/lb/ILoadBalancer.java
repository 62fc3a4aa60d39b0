/*
 * Stand-in for the platform's CTS load balancer: it logs in to the repositories of the configuration
 * (initialize()) or uses the caller's session (initialize(IDfSession)), picks a CTS instance of a repository
 * and runs real-time requests on the transformation server; handleRequest answers a RealTimeResponse[].
 */
package com.emc.documentum.cts.lb;

import com.seldevia.cts.webservices.datamodel.RealTimeRequest;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface ILoadBalancer
{
    void initialize() throws DfException;

    void initialize(IDfSession session) throws DfException;

    Object handleRequest(RealTimeRequest request) throws DfException;

    String selectCTSInstance(RealTimeRequest request) throws DfException;
}
