/*
 * Static file and stream helpers for the message archive code: reading a whole file into bytes,
 * writing bytes to a file, creating directories, draining a stream or URL into a byte array, and
 * wrapping bytes or text in a ByteArrayOutputStream. I/O failures in these helpers become a
 * MessageArchiveException through MailMessageUtil.convertToMessageArchiveException, with a
 * bracketed error code in the message. Failures while closing a stream are only logged at debug
 * level and never change the result.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.message.MessageArchiveException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IOUtil {

     public static final String DEFAULT_ENCODING = "UTF-8";

     /**
      * The buffer is sized from File.length() cast to int and filled by one read call; a missing
      * file has length 0 and then fails on opening with the EX_FILE_NOT_FOUND message.
      */
     public static byte[] readFileContentAsBinary(String strXMLMsgFileLoc) throws MessageArchiveException {

         File f = new File(strXMLMsgFileLoc);
         byte[] data = new byte[(int) f.length()];
        // read it in for good measure
         FileInputStream fis = null;
         try {
             fis =
               new FileInputStream(f);
             fis.read(data);
         } catch (FileNotFoundException e) {
             throw MailMessageUtil.convertToMessageArchiveException("MessageArchiveException::[EX_FILE_NOT_FOUND]error: failed to read/write from the resource", e);
         } catch (IOException e) {
             throw MailMessageUtil.convertToMessageArchiveException("MessageArchiveException::[EX_FILE_READ_FAILED]error: failed to read from the resource", e);
         } finally {
             // Close errors are dropped after debug logging, so the data already read is still
             // returned.
             if (null != fis) {
                 try {
                     fis.close();
                 } catch (IOException e) {
                     if (DfLogger.getLogger(IOUtil.class).isDebugEnabled())
                       DfLogger.getLogger(IOUtil.class).debug("Unable to close stream", e);
                 }
             }
         }
         return data;
     }


     /**
      * Creates or truncates the file at fileLoc; a null content array fails in the size log with a
      * NullPointerException, which is not wrapped.
      */
     public static void writeContentToFileSystem(byte[] content, String fileLoc) throws MessageArchiveException {

         FileOutputStream fos = null;
         BufferedOutputStream bos = null;

         try {
             DfLogger.getLogger(IOUtil.class).info("data size: " + content.length );
             fos = new FileOutputStream(fileLoc);
             bos = new BufferedOutputStream(fos);
             bos.write(content);
             bos.flush();
         } catch (FileNotFoundException e) {
             throw MailMessageUtil.convertToMessageArchiveException("MessageArchiveException::[EX_FILE_NOT_FOUND]error: failed to read/write from the resource", e);
         } catch (IOException e) {
             throw MailMessageUtil.convertToMessageArchiveException("MessageArchiveException::[EX_FILE_WRITE_FAILED]error: failed to write to the resource", e);
         } finally {
            // The buffered stream is closed first so its buffer reaches fos; the second block
            // closes fos directly, which covers the case where bos was never created.
            try {
                if (null != bos)
                 bos.close();
            } catch (IOException e) {
                if (DfLogger.getLogger(IOUtil.class).isDebugEnabled())
                    DfLogger.getLogger(IOUtil.class).debug("Unable to close stream", e);
            }

            try {
                if (null != fos)
                    fos.close();
            } catch (IOException e) {
                if (DfLogger.getLogger(IOUtil.class).isDebugEnabled())
                    DfLogger.getLogger(IOUtil.class).debug("Unable to close stream", e);
            }
         }
     }

    /**
     * mkdirs also creates missing parent directories; its boolean result is ignored, so an
     * existing directory and a failed creation both return silently.
     */
    public static void checkAndCreateDir(String absolutePath) {
          File recDir = null;
          recDir = new File(absolutePath);
          recDir.mkdirs();
    }


    /**
     * Copies in 8192-byte chunks until read returns -1; the stream is left open for the caller to
     * close.
     */
    public static byte[] toByteArray(InputStream is) throws MessageArchiveException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] buffer = new byte[8192];

        int n = 0;
        try {
            while (-1 != (n = is.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw MailMessageUtil.convertToMessageArchiveException
                ("MessageArchiveException::[EX_STREAM_TO_BYTE_FAILED]error: failed to convert given binary stream to binary array", e);
        }
        return output.toByteArray();
    }

    /**
     * An IOException from openStream is wrapped here, while read errors are wrapped inside the
     * InputStream overload with the same message.
     */
    public static byte[] toByteArray(URL emcmfFile) throws MessageArchiveException {
        try {
        return toByteArray(emcmfFile.openStream());
        } catch (IOException e) {
            throw MailMessageUtil.convertToMessageArchiveException("MessageArchiveException::[EX_STREAM_TO_BYTE_FAILED]error: failed to convert given binary stream to binary array", e);
        }
    }

    public static ByteArrayOutputStream toByteArrayOutputStream(byte[] sb) throws MessageArchiveException {
        // Presized to the array length, so the write needs no growth.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(sb.length);
        try {
              baos.write(sb);
          } catch(IOException e) {
               throw MailMessageUtil.convertToMessageArchiveException("MessageArchiveException::[EX_BYTE_TO_STREAM_FAILED]error: failed to convert given byte array to " +
                       " stream", e);
        }
        return baos;
    }

    public static ByteArrayOutputStream toByteArrayOutputStream(StringBuffer sb) throws MessageArchiveException  {
        return toByteArrayOutputStream(sb.toString());
    }


    public static ByteArrayOutputStream toByteArrayOutputStream(String sb) throws MessageArchiveException  {
        ByteArrayOutputStream outputStream= new ByteArrayOutputStream();
        try {
            // getBytes() uses the platform default charset, not DEFAULT_ENCODING, so the bytes
            // depend on the JVM's settings.
            outputStream.write(sb.getBytes());
        } catch(IOException e) {
            throw MailMessageUtil.convertToMessageArchiveException("MessageArchiveException::[EX_STRING_TO_STREAM_FAILED]error: failed to convert given string to " +
                  "stream", e);
        }
        return outputStream;

    }



}
