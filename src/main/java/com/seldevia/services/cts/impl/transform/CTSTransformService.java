/*
 * Implements a transformation service with two paths: queued jobs that are submitted and then
 * polled until they finish, and real-time requests routed through a load balancer to a
 * transformation instance. Queued calls create add-job and get-job services from the local client
 * using this service's session manager, adjust the request, submit it and sleep between status
 * checks. Real-time calls classify the request by source and destination. They then hand it to an
 * in-process load balancer, post it as a serialized object to a remote one, or ask the remote one
 * for an instance and send the request straight there. A static per-repository availability flag
 * is shared by all service objects, and helpers cover session release, temporary cache lookup and
 * downloading a URL into a local temp file.
 */
package com.seldevia.services.cts.impl.transform;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.cts.webservices.datamodel.RealTimeRequest;
import com.seldevia.cts.webservices.datamodel.RealTimeResponse;
import com.seldevia.cts.webservices.datamodel.RealTimeSourceContent;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.cts.df.realtime.IRealTimeRequest;
import com.seldevia.services.cts.df.realtime.IRealTimeResponse;
import com.seldevia.services.cts.df.transform.ICTSAddJobService;
import com.seldevia.services.cts.df.transform.ICTSGetJobService;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.cts.df.transform.ICTSResponse;
import com.seldevia.services.cts.df.transform.ICTSTransformService;
import com.emc.documentum.cts.common.config.ServiceConfigManager;
import com.emc.documentum.cts.lb.ILoadBalancer;
import com.emc.documentum.cts.lb.factory.LBFactory;
import com.emc.documentum.cts.lb.utils.LBRemoteCTS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;

public class CTSTransformService extends DfService implements
		ICTSTransformService {
	public static final String SBO_VERSION = "1.0";

	public static final String SBO_VENDOR = "(c) Copyright Documentum, Inc. 2007.  All Rights reserved.";

	/**
	 * Maps a repository name to whether its availability query succeeded. It is static, so all
	 * service objects share it, and entries are never removed, so a stored result is reused
	 * instead of querying again.
	 */
	private static final HashMap<String, Boolean> _my_CTS_cache = new HashMap<String, Boolean>(
			17, 1);

	private static final String TRANS_TYPE = "Synchronous";

	private static final int HIGEST_PRIORITY = 9;

	/**
	 * Submits the request as a job, then blocks the calling thread, checking the status every ten
	 * seconds until it leaves Pending, InProgress and Unhandled. Job info is returned only for
	 * Completed or Failed; a null status or any other value gives null. DfExceptions are logged
	 * and rethrown unchanged.
	 */
	public ICTSResponse transform(ICTSRequest theRequest,
			boolean storeResultInRepo) throws DfException {
		String theJobId = null;

		ICTSResponse theResponseObject = null;

		IDfClientX clientX = new DfClientX();

		IDfClient client = clientX.getLocalClient();

		try {
			ICTSAddJobService theAddJobService = (ICTSAddJobService) client
					.newService(ICTSAddJobService.class.getName(),
							getSessionManager());

			if (theRequest != null) {
				// Any nonzero priority is replaced by 9, so a request is submitted at either 0 or
				// 9: priority 3 becomes 9, while 0 stays 0.
				if (theRequest.getPriority() != 0) {
					theRequest.setPriority(9);
				}
				// An absent or empty transformation type defaults to Synchronous; a null request
				// skips this block and reaches addJob unchanged.
				if ((theRequest.getTransformationType() == null)
						|| (theRequest.getTransformationType().equals(""))) {
					theRequest
							.setTransformationType("Synchronous");
				}
			}
			theJobId = theAddJobService.addJob(theRequest);

			ICTSGetJobService theGetJobService = (ICTSGetJobService) client
					.newService(ICTSGetJobService.class.getName(),
							getSessionManager());

			String theStatus;
			// The loop has no round limit; it ends only when the status becomes null or leaves the
			// three waiting values. An interrupted sleep is ignored and polling continues.
			for (theStatus = theGetJobService.getJobStatus(theJobId); (theStatus != null)
					&& ((theStatus.equalsIgnoreCase("Pending"))
							|| (theStatus.equalsIgnoreCase("InProgress")) || (theStatus
							.equalsIgnoreCase("Unhandled")));
					theStatus = theGetJobService.getJobStatus(theJobId)) {
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
				}

			}

			if ((theStatus != null)
					&& ((theStatus.equalsIgnoreCase("Completed")) || (theStatus
							.equalsIgnoreCase("Failed")))) {
				theResponseObject = theGetJobService.getJobInfo(theJobId);
			}
		} catch (DfException e) {
			DfLogger.error(this, "transform failed", null, e);

			throw e;
		}
		return theResponseObject;
	}

	/**
	 * Same submit-and-poll flow as transform, but the sources travel as attachments given by URLs,
	 * and deleteSourceOnCompletion is passed on to the add-job service rather than acted on here.
	 */
	public ICTSResponse transformFilesAsAttachment(ICTSRequest theRequest,
			URL[] theSourceURL, boolean deleteSourceOnCompletion,
			boolean storeResultInRepo, String theTargetFolder)
			throws DfException {
		String theJobId = null;

		ICTSResponse theResponseObject = null;

		IDfClientX clientX = new DfClientX();

		IDfClient client = clientX.getLocalClient();

		try {
			ICTSAddJobService theAddJobService = (ICTSAddJobService) client
					.newService(ICTSAddJobService.class.getName(),
							getSessionManager());

			if (theRequest != null) {
				if (theRequest.getPriority() != 0) {
					theRequest.setPriority(9);
				}
				if ((theRequest.getTransformationType() == null)
						|| (theRequest.getTransformationType().equals(""))) {
					theRequest
							.setTransformationType("Synchronous");
				}
			}
			theJobId = theAddJobService.addJobFilesAsAttachment(theRequest,
					theSourceURL, deleteSourceOnCompletion);

			ICTSGetJobService theGetJobService = (ICTSGetJobService) client
					.newService(ICTSGetJobService.class.getName(),
							getSessionManager());

			String theStatus;
			for (theStatus = theGetJobService.getJobStatus(theJobId); (theStatus != null)
					&& ((theStatus.equalsIgnoreCase("Pending"))
							|| (theStatus.equalsIgnoreCase("InProgress")) || (theStatus
							.equalsIgnoreCase("Unhandled")));
					theStatus = theGetJobService.getJobStatus(theJobId)) {
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
				}

			}

			if ((theStatus != null)
					&& ((theStatus.equalsIgnoreCase("Completed")) || (theStatus
							.equalsIgnoreCase("Failed")))) {
				// storeResultInRepo decides how the finished job is fetched: true reads the job
				// info, and false asks for the output files in theTargetFolder.
				if (storeResultInRepo)
					theResponseObject = theGetJobService.getJobInfo(theJobId);
				else {
					theResponseObject = theGetJobService.getJobFilesAsAttachment(
							theJobId, theTargetFolder);
				}
			}
		} catch (DfException e) {
			DfLogger.error(this, "transformFilesAsAttachment failed", null, e);

			throw e;
		}
		return theResponseObject;
	}

	/**
	 * Judges availability by whether a query on cts_instance_info runs in the session's
	 * repository. The session is released in finally on every path, including the early false
	 * return.
	 */
	public boolean isCTSServiceAvailable(String theDocbaseName)
			throws DfException {
		IDfSession theDfSession = getSession(theDocbaseName);
		try {
			IDfCollection coll = null;
			String strDocbase;

			try {
				strDocbase = theDfSession.getDocbaseName();
			} catch (DfException dfe) {
				DfLogger.warn(this, "Failed to get the repository name ", null,
						dfe);

				// A repository name that can't be read returns false without touching the cache,
				// so a later call tries again.
				return false;
			}

			Boolean bEnabled = (Boolean) _my_CTS_cache.get(strDocbase);
			if (bEnabled == null) {
				try {
					IDfQuery query = new DfQuery();
					query.setDQL("select hostname from cts_instance_info");
					// Rows are never read and the collection is closed at once, so success means
					// the query ran, even if it found zero rows.
					coll = query.execute(theDfSession, IDfQuery.DF_READ_QUERY);
					coll.close();
					bEnabled = Boolean.valueOf(true);
					_my_CTS_cache.put(strDocbase, bEnabled);
				} catch (DfException e) {
					DfLogger.warn(this,
							"Failed to check cts_instance_info", null, e);
					try {
						if (coll != null)
							coll.close();
					} catch (Exception ex) {
					}
					// A failed query stores false, so later calls for this repository return false
					// without querying again.
					bEnabled = Boolean.valueOf(false);
					_my_CTS_cache.put(strDocbase, bEnabled);
				}
			}
			return bEnabled.booleanValue();
		} finally {
			releaseDfSession(theDfSession);
		}
	}

	/**
	 * Fails with a DfException when the repository lacks the dm_transform_request type; otherwise
	 * returns a new object of that type cast to the request interface. The session is released in
	 * finally either way.
	 */
	public ICTSRequest getNewCTSRequest(String theRespositoryName)
			throws DfException {
		IDfSession theDfSession = getSession(theRespositoryName);
		try {
			if (!TransformationUtils.transformRequestTypeExists(theDfSession)) {
				throw new DfException(
						"the dm_transform_request type is missing in the repository");
			}

			return (ICTSRequest) theDfSession.newObject("dm_transform_request");
		} catch (DfException e) {
			DfLogger.error(this, "Failed to create a CTS request", null, e);

			throw e;
		} finally {
			releaseDfSession(theDfSession);
		}
	}

	/**
	 * Release failures are logged as warnings and swallowed, so they never replace the caller's
	 * result or exception; a null session is ignored.
	 */
	private void releaseDfSession(IDfSession theDfSession) {
		try {
			if (theDfSession != null)
				releaseSession(theDfSession);
		} catch (Exception ex) {
			DfLogger.warn(this, "Failed to release the session", null, ex);
		}
	}

	public IRealTimeRequest getNewRealTimeRequest() {
		return new RealTimeRequest();
	}

	/**
	 * Routes a real-time request and never throws: any exception becomes a one-element Failed
	 * response carrying the message. The session is used only to fill a missing user name and to
	 * initialise a local load balancer for repositories absent from the service configuration.
	 */
	public IRealTimeResponse[] transformJob(IRealTimeRequest theRequest,
			IDfSession session) {
		try {
			// The cast accepts only RealTimeRequest; any other implementation ends in the Failed
			// response below.
			RealTimeRequest request = (RealTimeRequest) theRequest;

			String theRequestCategory = getRealTimeRequestCategory(request);
			// Requests without a source object id count as file input; getRequestType later uses
			// this flag to choose between request types 1 and 2.
			if ((theRequestCategory.equals("FILE_IN_FILE_OUT"))
					|| (theRequestCategory.equals("FILE_IN_REPO_OUT")))
				request.setIsFileInput(true);
			else {
				request.setIsFileInput(false);
			}

			ServiceConfigManager mgr = ServiceConfigManager.getInstance();
			if ((session != null)
					&& ((request.getUserName() == null) || (request
							.getUserName().length() == 0))) {
				request.setUserName(session.getLoginUserName());
			}
			// Local handling applies when the LB type is unset or not remote, or when the caller
			// already chose an instance. With a preset instance the inner block is skipped, and
			// the request goes straight to that instance at the end of the method.
			if ((mgr.getLBType() == null)
					|| (!mgr.getLBType().equalsIgnoreCase("remote"))
					|| (request.getCTSInstance() != null)) {
				if (request.getCTSInstance() == null) {
					ILoadBalancer lb = LBFactory.getLoadBalancerInstance();

					HashMap<String, Properties> repos = mgr.getConfiguredRepos();

					// Repositories listed in the configuration initialise the balancer from it;
					// other repositories need the caller's session.
					if (repos.containsKey(request.getRepositoryName()))
						lb.initialize();
					else {
						lb.initialize(session);
					}

					return (IRealTimeResponse[]) lb.handleRequest(request);
				}
			} else {
				// The remote balancer is pinged first. If it doesn't answer, the local balancer is
				// used only for configured repositories, since those are the only ones it can
				// initialise without a session.
				if (!isAvailable(getLBURL(mgr))) {
					HashMap<String, Properties> repos = mgr.getConfiguredRepos();
					if (repos.containsKey(request.getRepositoryName())) {
						DfLogger
								.warn(this,
										"Remote lb is not accessible using local load balancer",
										null, null);

						ILoadBalancer lb = LBFactory.getLoadBalancerInstance();

						lb.initialize();

						return (IRealTimeResponse[]) lb.handleRequest(request);
					}

					return (IRealTimeResponse[]) buildErrorResponse(
							"Specified remote LB is not accessible & local LB cannot invoked as login crendentials are not provided",
							"Failed");
				}

				// sendMode remote forwards the whole request through the balancer, and local only
				// asks it for an instance before sending directly; any other value gives an error
				// response. A null sendMode throws and ends in the catch below.
				if (mgr.getSendMode().equalsIgnoreCase("remote")) {
					return sendRequestRemotely(getLBURL(mgr), request);
				}
				if (mgr.getSendMode().equalsIgnoreCase("local")) {
					String instance = selectCTSInstance(request, session);

					if (instance == null)
						return (IRealTimeResponse[]) buildErrorResponse(
								"No CTS instance could be found to execute the request",
								"Failed");
					request.setCTSInstance(instance);
				} else {
					return (IRealTimeResponse[]) buildErrorResponse("Invalid sendMode: "
							+ mgr.getSendMode(), "Failed");
				}
			}

			// The instance string is parsed as a URL, both for the host comparison in
			// getRequestType and as the send target.
			return (IRealTimeResponse[]) LBRemoteCTS.sendRequest(request,
					request.getCTSInstance(), getRequestType(request,
							request.getCTSInstance()),
					getTempCache(request.getRepositoryName()));
		} catch (Exception e) {
			DfLogger.error(this, "transformJob failed", null, e);

			return (IRealTimeResponse[]) buildErrorResponse("Request failed: " +
					e.getMessage(), "Failed");
		}
	}

	/**
	 * Returns true only if posting the text ping with header reqtype=ping yields a response body
	 * that can be read to its end; the lines are only logged. Any exception, including the
	 * five-second connect timeout or a non-HTTP URL failing the cast, gives false.
	 */
	private boolean isAvailable(String lbURL) {
		try {
			DfLogger.debug(this, " about to ping - " + lbURL, null, null);

			URLConnection connection = new URL(lbURL).openConnection();

			((HttpURLConnection) connection).setRequestMethod("GET");

			connection.setDoOutput(true);

			connection.setDoInput(true);

			connection.setUseCaches(false);

			connection.setConnectTimeout(5000);

			connection.setRequestProperty("Content-Type", "text/plain");

			connection.setRequestProperty("reqtype", "ping");

			PrintStream output = new PrintStream(connection.getOutputStream());

			output.print("ping");

			output.flush();
			output.close();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					DfLogger.debug(this, line, null, null);
				}
			} finally {
				reader.close();
			}

			DfLogger.debug(this, " ping done - " + lbURL, null, null);
		} catch (Exception e) {
			DfLogger.warn(this, "Ping to a remote LB(" + lbURL + ") failed: "
					+ e.toString(), null, null);

			return false;
		}

		return true;
	}

	/**
	 * A missing URL throws here, so the remote branches fail through their callers' catch blocks
	 * instead of continuing with null.
	 */
	private String getLBURL(ServiceConfigManager mgr) throws Exception {
		String sURL = mgr.getLBURL();
		if (sURL == null)
			throw new Exception(
					"If LB type is remote URL must be specified");
		return sURL;
	}

	private RealTimeResponse[] buildErrorResponse(String errorMessage,
			String errorcode) {
		RealTimeResponse response = new RealTimeResponse();

		response.setJobStatus(errorcode);

		response.setJobErrorDetails(errorMessage);

		return new RealTimeResponse[] { response };
	}

	/**
	 * Two facts yield one of four categories: whether a source object id is set (repository input)
	 * and whether results are stored in the repository. For example, no id with storeResultInRepo
	 * false gives FILE_IN_FILE_OUT.
	 */
	private String getRealTimeRequestCategory(RealTimeRequest theRequest) {
		String theReqCategory;

		if (theRequest.getSourceObjectId() != null) {
			if (theRequest.isStoreResultInRepo())
				theReqCategory = "REPO_IN_REPO_OUT";
			else
				theReqCategory = "REPO_IN_FILE_OUT";
		} else {
			if (theRequest.isStoreResultInRepo()) {
				theReqCategory = "FILE_IN_REPO_OUT";
			}else
				theReqCategory = "FILE_IN_FILE_OUT";
		}
		DfLogger
				.info(this, "RealTime Request Category : " + theReqCategory,
						null, null);

		return theReqCategory;
	}

	/**
	 * Picks an instance without sending the request. The local balancer chooses when the LB type
	 * is not remote; otherwise the remote balancer is asked over HTTP. Any exception, checked or
	 * unchecked, is rethrown wrapped in a DfException.
	 */
	public String selectCTSInstance(IRealTimeRequest theRequest, IDfSession session) throws DfException {
        try
        {
          RealTimeRequest request =
            (RealTimeRequest)theRequest;
          ServiceConfigManager mgr = ServiceConfigManager.getInstance();
          if (mgr.getLBType() == null || !mgr.getLBType().equalsIgnoreCase("remote"))
          {
            ILoadBalancer lb = LBFactory.getLoadBalancerInstance();
            HashMap<String,Properties> repos = mgr.getConfiguredRepos();
            if(repos.containsKey(request.getRepositoryName()))            
              lb.initialize();
            else
              lb.initialize(session);
            return lb.selectCTSInstance(request);
          }else
          {          
            return getInstanceRemotely(getLBURL(mgr), request);
          }
        }
        catch(Exception e)
        {
           throw new DfException(e);
        }
    }

	/**
	 * Posts the serialized request with reqtype 0 and reads only the response headers.
	 */
	private String getInstanceRemotely(String LB_URL, RealTimeRequest theRequest)
			throws DfException {
		try {
			DfLogger.debug(this, "Getting the instance from the lb at "
					+ LB_URL, null, null);

			URL url = new URL(LB_URL);

			URLConnection connection = url.openConnection();

			connection.setDoOutput(true);

			connection.setDoInput(true);

			connection.setUseCaches(false);

			connection.setRequestProperty("Content-Type", "text/xml");

			connection.setRequestProperty("reqtype", "0");

			ObjectOutputStream output = new ObjectOutputStream(connection
					.getOutputStream());

			output.writeObject(theRequest);

			output.flush();
			output.close();

			// Reading a header sends the request and waits for the reply. A missing can_execute
			// header counts as success, so the CTS_Instance header is returned (null if absent);
			// any value other than true returns null.
			String LB_Success = connection.getHeaderField("can_execute");
			String return_for_client;
			if ((LB_Success == null)
					|| (LB_Success
							.equalsIgnoreCase(Boolean.TRUE.toString()))) {
				return_for_client = connection.getHeaderField("CTS_Instance");
			} else {
				DfLogger
						.debug(this,
								"Load balancer could not find an instance to execute the request",
								null, null);

				return_for_client = null;
			}

			return return_for_client;
		} catch (Exception e) {
			throw new DfException(e);
		}
	}

	/**
	 * File input bound for another host (type 2) that has a BinaryContent source goes through
	 * LBRemoteCTS with the temp cache. Everything else is posted as a serialized object with
	 * reqtype 1 and answered with a serialized response array.
	 */
	private IRealTimeResponse[] sendRequestRemotely(String LB_URL,
			RealTimeRequest request) throws Exception {
		URL url = new URL(LB_URL);

		String theRequestType = getRequestType(request, LB_URL);
		if (theRequestType.equals("2")) {
			RealTimeSourceContent[] sources = request.getSourceContent();

			// The first BinaryContent source triggers the LBRemoteCTS path; if none matches, the
			// loop falls through to the plain serialized post, even for type 2.
			for (RealTimeSourceContent source : sources) {
				if (source.getContentType().equals("BinaryContent")) {
					return 
							(IRealTimeResponse[]) LBRemoteCTS
							.sendRequest(request, LB_URL, theRequestType,
									getTempCache(request.getRepositoryName()));
				}

			}

		}

		DfLogger.debug(this,
				"Sending the request through lb at " + LB_URL, null, null);

		URLConnection connection = url.openConnection();

		connection.setDoOutput(true);

		connection.setDoInput(true);

		connection.setUseCaches(false);

		connection.setRequestProperty("Content-Type", "text/xml");

		connection.setRequestProperty("reqtype", "1");

		ObjectOutputStream output = new ObjectOutputStream(connection
				.getOutputStream());

		output.writeObject(request);

		output.flush();
		output.close();

		InputStream is = connection.getInputStream();

		ObjectInputStream inputstream = new ObjectInputStream(is);
		// The filter admits RealTimeResponse, which for an array is checked against its element
		// type, and !* rejects every other class, so the stream can only yield response objects.
		inputstream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
				RealTimeResponse.class.getName() + ";!*"));

		return	
				(IRealTimeResponse[]) (RealTimeResponse[]) inputstream.readObject();
	}

	/**
	 * Prefers the cache directory from the service configuration. Otherwise it opens a session to
	 * read dfc.cache.dir from the client configuration and releases it afterwards. Failures become
	 * a DfException that keeps only the original message.
	 */
	private String getTempCache(String theRepositoryName) throws DfException {
		try {
			ServiceConfigManager mgr = ServiceConfigManager.getInstance();

			if (mgr.getCache() != null) {
				return mgr.getCache();
			}
			IDfSession session = getSession(theRepositoryName);
			try {
				IDfTypedObject config = session.getClientConfig();

				return config.getString("dfc.cache.dir");
			} finally {
				releaseDfSession(session);
			}
		} catch (Exception e) {
			throw new DfException("Could not get temporary cache: "
					+ e.getMessage());
		}
	}

	/**
	 * Copies the URL's content into a new temp file and returns it. The file goes into theCache
	 * when that is a writable directory, else into the system temp directory. Returns null if the
	 * file can't be opened for writing, the copy fails, or an IOException occurs.
	 */
	public File getFile(URL theTargetURL, String theCache) {
		String filename = theTargetURL.getFile();
		int extDotIndex = filename.lastIndexOf(".");
		String extension = null;
		String finenameOnly = null;
		// An extension is taken only when the last dot comes after the last path separator.
		// Example: /docs/report.PDF gives extension .pdf (the last dot is at index 12, the last
		// slash at 5) and name report, while /readme gives neither.
		if(filename.indexOf(".")!=-1 && filename.indexOf(".")!=(filename.length()-1)
				&& extDotIndex > Math.max(filename.lastIndexOf(File.separator), filename.lastIndexOf("/")))
		{
			extension = filename.substring(extDotIndex).toLowerCase();
			int index = filename.lastIndexOf(File.separator);
			if (index == -1){
				index = filename.lastIndexOf("/");
			}
			finenameOnly = filename.substring(index+1,extDotIndex);
		}
		// createTempFile rejects prefixes shorter than three characters, so short or missing names
		// get tmp appended: a becomes atmp, and no name becomes tmp. A null extension makes
		// createTempFile use .tmp.
		if (finenameOnly == null || finenameOnly.length() < 3) {
			finenameOnly = (finenameOnly == null ? "" : finenameOnly) + "tmp";
		}

		try {
			InputStream in = theTargetURL.openStream();

			File localFile = null;
			if ((new File(theCache)).isDirectory()
					&& (new File(theCache)).canWrite()) {
				localFile = File
						.createTempFile(finenameOnly, extension, new File(theCache));
			} else {
				localFile = File.createTempFile(finenameOnly, extension, null);
			}

			OutputStream out = null;
			try {
				if (!localFile.isDirectory()) {
					out = new FileOutputStream(localFile);
				}
			} catch (FileNotFoundException e) {
				DfLogger.warn(this, "Unable to create file : "
						+ localFile.getPath() + " - " + e.toString(), null,
						null);
			} catch (IOException e) {
				DfLogger.warn(this, "Unable to create file : "
						+ localFile.getPath() + " - " + e.toString(), null,
						null);
			}
			DfLogger.debug(this, "Downloading ... [" + theTargetURL + "]",
					null, null);
			DfLogger.debug(this, "    To: " + localFile, null, null);
			// The input stream is closed here because downloadFilefile, which would otherwise
			// close it, is never reached.
			if (out == null) {
				localFile.delete();
				in.close();
				return null;
			}
			try {
				// downloadFilefile closes both streams itself; a failed copy arrives as
				// IllegalStateException, and the partial file is deleted.
				downloadFilefile(in, out);
			} catch (IllegalStateException e) {
				localFile.delete();
				return null;
			}
			return localFile;
		} catch (IOException e) {
			DfLogger.error(this, "Unable to download : " + theTargetURL, null,
					e);
		}
		return null;
	}

	/**
	 * Copies in 4096-byte blocks until the end of the stream and closes both streams in finally.
	 * Null arguments return at once without closing either stream.
	 */
	private static void downloadFilefile(InputStream in, OutputStream out) {
		byte[] buffer = new byte[4096];

		if ((in == null) || (out == null)) {
			return;
		}

		try {
			int nbytes;
			while ((nbytes = in.read(buffer)) != -1)
				out.write(buffer, 0, nbytes);
		} catch (IOException e) {
			DfLogger.error(CTSTransformService.class,
					"Failed in downloading the file", null, e);
			// Read and write errors become an unchecked IllegalStateException, so getFile can tell
			// a failed copy from a failed open.
			throw new IllegalStateException("Failed in downloading the file", e);
		} finally {
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				DfLogger.warn(CTSTransformService.class,
						"Failed to clean up the file resources: "
								+ e.toString(), null, null);
			}
		}
	}

	// File input addressed to another host is sent as request type "2"
	private String getRequestType(RealTimeRequest request, String serverURL)
			throws Exception {
		// For file input, a local host name that can't be resolved counts as local. Otherwise the
		// URL host must match the local name (ignoring case) or the local address for type 1.
		String theRequestType;
		if (request.isFileInput()) {
			URL url = new URL(serverURL);
			String theLocalHost = getLocalIHostName();
			String theLocalIp = getLocalIP();

			if ((theLocalHost == null)
					|| (theLocalHost.equalsIgnoreCase(url.getHost()))
					|| (theLocalIp.equals(url.getHost()))) {
				theRequestType = "1";
			} else
				theRequestType = "2";
		} else {
			theRequestType = "1";
		}

		return theRequestType;
	}

	/**
	 * Returns null when the local host can't be resolved; getRequestType then treats the server as
	 * local.
	 */
	private String getLocalIHostName() {
		String hostname = null;
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
		} catch (UnknownHostException e) {
			DfLogger.warn(this, "Failed to get the host name: " + e.toString(),
					null, null);
		}
		return hostname;
	}

	private String getLocalIP() {
		String IP = null;
		try {
			InetAddress addr = InetAddress.getLocalHost();
			IP = addr.getHostAddress();
		} catch (UnknownHostException e) {
			DfLogger.warn(this, "Failed to get the host address: "
					+ e.toString(), null, null);
		}
		return IP;
	}

	/**
	 * Returns the same value as SBO_VERSION.
	 */
	public String getVersion() {
		return "1.0";
	}

	public String getVendorString() {
		return "(c) Copyright Documentum, Inc. 2007.  All Rights reserved.";
	}

	/**
	 * Uses string order, not numeric order: 0.9 and 1.0 are compatible and 1.1 is not. 10.0 is not
	 * compatible either, because '0' sorts after '.'.
	 */
	public boolean isCompatible(String version) {
		if (version.compareTo("1.0") <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Reports support for any feature name, including null.
	 */
	public boolean supportsFeature(String feature) {
		return true;
	}
}
