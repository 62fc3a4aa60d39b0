package com.seldevia.services.message;

import com.seldevia.fc.common.DfException;

import java.io.InputStream;
import java.net.URL;

/**
 * Message Archive service interface.
 * 
 */
public interface IMessageService extends IMessageServiceBase {

	/** Gets message service version.
	 * 
	 * @return
	 */
	public String getVersion();
	
	/**  Imports messages from files. 
	 * - input argument can be a directory or a well defined file
	 * 
	 * @param messageFiles
	 * @param importConfig
	 * @return
	 * @throws DfException
	 */
	public IMessageIdentities importMessageURL( URL messageFiles, IMessageImportConfig importConfig) throws DfException;
	
	/** Import a message from stream.
	 * 
	 * @param messageStream
	 * @param importDF
	 * @return
	 * @throws MessageArchiveException
	 */
	public IMessageIdentities importMessageStream( InputStream messageStream, IMessageImportConfig importDF) throws MessageArchiveException ;
	
	/** Exports a Document object into the serlialized DF_XML message format.
	 * - exports a message into a file, storage (defined in the configuration) 
	 * task started for the given identities
	 * - export options:
	 *   - PROP_INLCUDE_MMD identifying the message meta data export 
	 *   - PROP_INLCUDE_RMD identifying the route user defined data export
	 * 
	 * @param messageIdentities
	 * @param exportDF Date flags containing export options
	 * @return URL Contains the file base path (see also options) with export results
	 * @throws MessageArchiveException
	 */
	public URL exportMessageURL(IMessageIdentities messageIdentities, IMessageExportConfig exportDF) throws MessageArchiveException; 
	
	/** Exports a Document object into the serialized DF_XML message format.
	 * - exports a message into a stream, storage (defined in the configuration) 
	 * task started for the given messgae identities
	 * @param messageIdentities
	 * @param exportDF
	 * @return
	 * @throws MessageArchiveException
	 */
	public InputStream exportMessageStream(IMessageIdentities messageIdentities, IMessageExportConfig exportDF) throws MessageArchiveException;

}
