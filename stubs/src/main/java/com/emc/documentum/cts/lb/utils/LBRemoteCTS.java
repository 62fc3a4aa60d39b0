/*
 * Stand-in for the platform's CTS client of a remote CTS instance. There is no network: the instance is
 * the transformation server of this process. The request is sent as a copy (serialized and read back, as
 * it would travel). The answer is the load balancer's (see LoadBalancer); result files go to the cache folder.
 */
package com.emc.documentum.cts.lb.utils;

import com.emc.documentum.cts.lb.LoadBalancer;
import com.seldevia.cts.webservices.datamodel.RealTimeRequest;
import com.seldevia.cts.webservices.datamodel.RealTimeResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class LBRemoteCTS
{
    private LBRemoteCTS()
    {
    }

    public static RealTimeResponse[] sendRequest(RealTimeRequest request, String instance, String requestType,
                                                 String cacheDir)
    {
        if (instance == null || instance.trim().isEmpty())
            return new RealTimeResponse[] {LoadBalancer.failed("No CTS instance to send the request to")};
        try {
            RealTimeRequest sent = copy(request);
            sent.setCTSInstance(instance);
            LoadBalancer lb = new LoadBalancer();
            lb.initialize();
            return lb.handle(sent, cacheDir);
        } catch (IOException | ClassNotFoundException e) {
            return new RealTimeResponse[] {LoadBalancer.failed("Could not send the request: " + e.getMessage())};
        }
    }

    private static RealTimeRequest copy(RealTimeRequest request) throws IOException, ClassNotFoundException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(request);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (RealTimeRequest) in.readObject();
        }
    }
}
