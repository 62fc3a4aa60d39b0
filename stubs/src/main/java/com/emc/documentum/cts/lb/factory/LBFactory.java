/*
 * Stand-in for the platform's CTS load-balancer factory: each call gives a new load balancer working on
 * the transformation server of this process.
 */
package com.emc.documentum.cts.lb.factory;

import com.emc.documentum.cts.lb.ILoadBalancer;
import com.emc.documentum.cts.lb.LoadBalancer;

public final class LBFactory
{
    private LBFactory()
    {
    }

    public static ILoadBalancer getLoadBalancerInstance()
    {
        return new LoadBalancer();
    }
}
