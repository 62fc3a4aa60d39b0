/*
 * Stand-in for the platform's CTS load balancer, working in this process on the transformation server
 * (TransformationServer.render). Sessions: the caller's (initialize(IDfSession)) for its repository, else
 * one of the user named in the configuration for the repository (ServiceConfigManager), else of the request's
 * user, else of the docbase owner. A request answers one RealTimeResponse a source content: for a repository
 * source (sourceObjectId, not file input) one, made from page 0 of the object's primary content; file input is
 * not taken. The result is a rendition of the source object (storeResultInRepo), else a file in the cache folder
 * (or the temporary folder), named with the target format's dos_extension.
 */
package com.emc.documentum.cts.lb;

import com.emc.documentum.cts.common.config.ServiceConfigManager;
import com.emc.documentum.cts.server.TransformationServer;
import com.seldevia.cts.webservices.datamodel.RealTimeRequest;
import com.seldevia.cts.webservices.datamodel.RealTimeResponse;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class LoadBalancer implements ILoadBalancer
{
    private HashMap<String, Properties> repos = new HashMap<>();
    private IDfSession session;

    public void initialize()
    {
        repos = ServiceConfigManager.getInstance().getConfiguredRepos();
        session = null;
    }

    public void initialize(IDfSession session)
    {
        initialize();
        this.session = session;
    }

    public Object handleRequest(RealTimeRequest request) throws DfException
    {
        return handle(request, ServiceConfigManager.getInstance().getCache());
    }

    /** The first host name (in order) of the cts_instance_info objects of the request's repository, or null. */
    public String selectCTSInstance(RealTimeRequest request) throws DfException
    {
        IDfSession s = session(request);
        if (s == null || s.getType("cts_instance_info") == null)
            return null;
        IDfCollection c = new DfQuery("select hostname from cts_instance_info order by hostname")
            .execute(s, IDfQuery.DF_READ_QUERY);
        try {
            while (c.next())
                if (!c.getString("hostname").trim().isEmpty())
                    return c.getString("hostname").trim();
        } finally {
            c.close();
        }
        return null;
    }

    /** Runs the request; result files go to the cache folder (null: the temporary folder). */
    public RealTimeResponse[] handle(RealTimeRequest request, String cacheDir)
    {
        String sourceId = request.getSourceObjectId();
        if (request.isFileInput() || sourceId == null || sourceId.isEmpty())
            return new RealTimeResponse[] {failed("The request names no source in the repository")};
        try {
            return new RealTimeResponse[] {fromRepository(request, cacheDir)};
        } catch (Exception e) {
            return new RealTimeResponse[] {failed(e.getMessage() == null ? e.toString() : e.getMessage())};
        }
    }

    public static RealTimeResponse failed(String error)
    {
        RealTimeResponse response = new RealTimeResponse();
        response.setJobStatus("Failed");
        response.setJobErrorDetails(error);
        return response;
    }

    private static RealTimeResponse completed()
    {
        RealTimeResponse response = new RealTimeResponse();
        response.setJobStatus("Completed");
        return response;
    }

    private RealTimeResponse fromRepository(RealTimeRequest request, String cacheDir) throws Exception
    {
        IDfSession s = session(request);
        if (s == null)
            throw new DfException("No repository for the source " + request.getSourceObjectId());
        String target = targetFormat(request, s);
        DfId sourceId = new DfId(request.getSourceObjectId());
        if (request.isStoreResultInRepo()) {
            TransformationServer.render(s, sourceId, target, null);
            return completed();
        }
        IDfSysObject source = (IDfSysObject) s.getObject(sourceId);
        File file = newFile(cacheDir, source.getObjectName(), extension(s, target));
        source.getFileEx2(file.getPath(), null, 0, null, false);
        RealTimeResponse response = completed();
        response.setTargetFile(file.getPath());
        return response;
    }

    /** The request's target format; with a session, one the repository knows (a dm_format). */
    private static String targetFormat(RealTimeRequest request, IDfSession s) throws DfException
    {
        String target = request.getTargetFormat();
        if (target == null || target.isEmpty())
            throw new DfException("The request names no target format");
        if (s != null && s.getFormat(target) == null)
            throw new DfException("CTS_E_UNKNOWN_FORMAT: unknown target format '" + target + "'");
        return target;
    }

    private static String extension(IDfSession s, String target) throws DfException
    {
        IDfFormat f = s == null ? null : s.getFormat(target);
        String extension = f == null ? "" : f.getString("dos_extension");
        return extension.isEmpty() ? target : extension;
    }

    private static File newFile(String cacheDir, String name, String extension) throws IOException
    {
        File dir = cacheDir == null ? null : new File(cacheDir);
        if (dir != null && !(dir.isDirectory() && dir.canWrite()))
            dir = null;
        String base = name.replaceAll("[^A-Za-z0-9._-]", "_");
        int dot = base.lastIndexOf('.');
        base = dot > 0 ? base.substring(0, dot) : base;
        return File.createTempFile("cts_" + base + "_", "." + extension, dir);
    }

    /**
     * The session for the request's repository (named, else the one of its source object id), or the caller's
     * session when it names none; null when there is neither.
     */
    private IDfSession session(RealTimeRequest request) throws DfException
    {
        String repo = request.getRepositoryName();
        String sourceId = request.getSourceObjectId();
        if ((repo == null || repo.isEmpty()) && sourceId != null && !sourceId.isEmpty())
            repo = DfClient.getLocalClient().getDocbaseNameFromId(new DfId(sourceId));
        if (repo == null || repo.isEmpty())
            return session;
        if (session != null && repo.equalsIgnoreCase(session.getDocbaseName()))
            return session;
        Properties p = repos.get(repo);
        String user = p == null ? null : p.getProperty("user");
        if (user == null || user.isEmpty())
            user = request.getUserName();
        if (user == null || user.isEmpty())
            user = session != null ? session.getLoginUserName() : Docbase.DOCBASE_OWNER;
        return TransformationServer.session(repo, user);
    }
}
