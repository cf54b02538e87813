/*
 * Downloads content over HttpURLConnection through one shared instance. openUrlConnection returns
 * a raw response stream, and flushInputStream and downloadIpefFile drain such a stream into a byte
 * array or a file. openHttpUrlConnectionWithTimeout prepares a resumable download: it sends a
 * Range request from the partial file's length, positions a RandomAccessFile at the offset the
 * server reports, and returns both in a ConnectionObject. On a client-error status it falls back
 * to OpenConnectionForClientError, which deletes the partial file and restarts from byte zero.
 * getResponseCode logs every status and returns it unchanged.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.os.Build;

import com.zendanor.android.commons.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

public class BookstoreHttpClient {
    private URL mUrl;



    /**
     * Lazily created singleton; downloadIpefFile reads this field directly, so getInstance must
     * have run before that method is used.
     */
    public static BookstoreHttpClient mBookstoreHttpClient = null;
    private BookstoreHttpClient() {

    }

    /**
     * Synchronized so that two first callers cannot both create an instance.
     */
    public static synchronized BookstoreHttpClient getInstance() {
        if (mBookstoreHttpClient == null) {
            mBookstoreHttpClient = new BookstoreHttpClient();
        } 
        return mBookstoreHttpClient;
    }

    /**
     * Returns the body stream of a GET that follows redirects, or null when the URL is malformed
     * or when connecting or reading the status fails; the caller owns the returned stream and must
     * close it.
     */
    public InputStream openUrlConnection(String url) {
        if(Logger.isDebugLevel()) Logger.debug(getClass(), "Downloading  url=" + url);
        InputStream inputStream = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            // This static setter changes redirect handling for every HttpURLConnection created
            // afterward in the process, not only for this one.
            HttpURLConnection.setFollowRedirects(true);
            conn.connect();
            int responseCode=getResponseCode(conn);

            if(responseCode!=1)
            {
                inputStream= conn.getInputStream();

            }
            else
            {
                return null;
            }                                   
        } catch (MalformedURLException e) {
            Logger.debug(getClass(), "URL not proper =" + url);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.debug(getClass(), "Exception occured while fetching - url=" + url);
            e.printStackTrace();
        }
        return inputStream;
    }

    @SuppressWarnings("unused")
    private String checkURLRedirect(HttpURLConnection conn) {
        String redirectUrl = conn.getHeaderField("Location");
        return redirectUrl;
    }

    /**
     * Reads the status code, maps the common ones to a label for the debug log, and returns the
     * raw code; any code not listed is logged with a null label.
     */
    private int getResponseCode(HttpURLConnection conn) throws IOException {
        Logger.debug(getClass(), "getResponseCode::http response code"+conn.getResponseCode());
        int errorCode=conn.getResponseCode();
        String httpResponse=null;
        switch(errorCode)
        {
        case HttpURLConnection.HTTP_ACCEPTED:
        {
            httpResponse="HTTP_ACCEPTED";
            break;
        }
        case HttpURLConnection.HTTP_OK:
        {
            httpResponse="HTTPOK";
            break;
        }
        case HttpURLConnection.HTTP_NO_CONTENT:
        {   
            httpResponse="HTTP_NO_CONTENT";
            break;
        }
        case HttpURLConnection.HTTP_BAD_REQUEST:
        {
            httpResponse="HTTP_BAD_REQUEST";
            break;
        }
        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
        {   
            httpResponse="HTTP_CLIENT_TIMEOUT";
            break;
        }
        case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
        {
            httpResponse="HTTP_ENTITY_TOO_LARGE";
            break;
        }
        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
        {
            httpResponse="HTTP_GATEWAY_TIMEOUT";
            break;
        }
        case HttpURLConnection.HTTP_GONE:
        {
            httpResponse="HTTP_GONE";
            break;
        }
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
        {
            httpResponse="HTTP_GATEWAY_TIMEOUT";
            break;
        }
        case HttpURLConnection.HTTP_NOT_FOUND:
        {
            httpResponse="HTTP_NOT_FOUND";
            break;
        }
        }
        printResponseError(errorCode,httpResponse);
        return errorCode;
    }

    private void printResponseError(int errorCode, String errorMessage)
    {
        Logger.debug(getClass(), "Http response is :: "+  errorMessage +" errorCode "+errorCode);
    }



    /**
     * Reads the whole stream into memory one byte at a time and closes it; returns null if any
     * exception occurs, because the empty catch leaves byteArray unset.
     */
    public synchronized byte[] flushInputStream(InputStream in) {
        byte[] byteArray = null;                       
        try {
            InputStream inputStream = new FlushedInputStream(in);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();                
            int current = 0;

            while ((current = inputStream.read()) != -1) {
                baos.write((byte) current);
            }			
            baos.flush();
            baos.close();
            inputStream.close();
            byteArray = baos.toByteArray();                
            if(Logger.isDebugLevel()) Logger.debug(getClass(), "Image Downloand completed - url=" + mUrl);
        } catch (Exception e) {                
        }
        return byteArray;
    }

    /**
     * Wraps a stream so that skip keeps going until n bytes are skipped or the end of the stream
     * is reached.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // in.skip may return 0 without being at the end of the stream, so reading one byte
                // tells a stall from EOF. For example, with n=10 and a source that returns 0, one
                // byte is read and counted as 1, and the loop retries for the remaining 9.
                if (bytesSkipped == 0L) {
                    int aByte = read();
                    if (aByte < 0) {
                        break;
                    } else {
                        bytesSkipped = 1; 
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Sets a process-wide system property, so it affects all later connections on those older
     * releases.
     */
    public static void disableConnectionReuseIfNecessary() {
        // Turns off keep-alive on versions before Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Prepares, but does not read, a resumable download of url into appMediaPath, using the given
     * connect timeout and a 20-second read timeout. Returns null if setting up the connection or
     * the file fails. On success it returns an object with a null error code, and on a server
     * error an object carrying an error string. Client errors restart the download from scratch.
     */
    public synchronized ConnectionObject openHttpUrlConnectionWithTimeout(String url, int connectTimeOut, String appMediaPath) {
        disableConnectionReuseIfNecessary();
        // Installs a new accept-all cookie store as the process default on every call, discarding
        // cookies from earlier calls.
        java.net.CookieManager manager = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        HttpURLConnection httpUrlConnection = null;
        ConnectionObject connectionObject = null;
        try {
            URL urlLink = new URL(url);
            httpUrlConnection = (HttpURLConnection) urlLink.openConnection();
            HttpURLConnection.setFollowRedirects(true);
            httpUrlConnection.setInstanceFollowRedirects(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(connectTimeOut);
            httpUrlConnection.setReadTimeout(20 * 1000);
            File appFile = new File(appMediaPath);
            Long downloadedFileSize = 0L;
            if (appFile.exists() == true) {
                httpUrlConnection.setAllowUserInteraction(true);
                // Asks for the bytes after what is already on disk; for example, a 500-byte
                // partial file sends bytes=500-.
                httpUrlConnection.setRequestProperty("Range", "bytes=" + appFile.length() + "-");
                String resHeader = httpUrlConnection.getHeaderField("content-range");
                if (resHeader != null) {
                    // substring(6) drops the unit prefix, so a header of bytes 500-999/1000 yields
                    // 500 as the resume offset; a non-numeric start leaves the offset at 0.
                    String rangeStart = resHeader.substring(6).split("-")[0];
                    if (rangeStart.matches("\\d+")) {
                        downloadedFileSize = Long.valueOf(rangeStart);
                    }
                } else if (resHeader == null) {
                    // Without a content-range header the server is not resuming, so the partial
                    // file is removed and the download starts from byte 0.
                    appFile.delete();
                }
            }
            // The content length covers only the requested remainder, so adding the offset gives
            // the full size: 500 returned plus 500 on disk gives 1000.
            long remainingFileSize = httpUrlConnection.getContentLength() + downloadedFileSize;
            RandomAccessFile oSavedFile = new RandomAccessFile(appFile, "rw");
            // Positions writes right after the bytes already saved so that new data appends; the
            // caller owns this file handle and must close it.
            oSavedFile.seek(downloadedFileSize);
            connectionObject = new ConnectionObject(httpUrlConnection, oSavedFile, remainingFileSize, downloadedFileSize);

        } catch (MalformedURLException e1) {
            Logger.debug(getClass(), "URL not proper-::" + url);
            e1.printStackTrace();
            httpUrlConnection = null;
            connectionObject = null;
        } catch (IOException e) {
            Logger.debug(getClass(), "URL not proper-::" + url);
            e.printStackTrace();
            httpUrlConnection = null;
            connectionObject = null;
        } catch (Exception e) {
            e.printStackTrace();
            httpUrlConnection = null;
            connectionObject = null;
        }
        // A null connection here means one of the catches above ran, so null is returned.
        if(httpUrlConnection!=null)
        {
            try {
                httpUrlConnection.connect();
                int responseCode = getResponseCode(httpUrlConnection);
                if(Downloads.isStatusSuccess(responseCode))
                {	
                    Logger.debug(getClass(), "'Response Code:" + responseCode + " No error ");	
                    connectionObject.setErrorCode(null);
                    return connectionObject;                	
                }
                else if(Downloads.isStatusServerError(responseCode))
                {
                    connectionObject.setErrorCode("'Response Code:" + responseCode + " Server error ");
                    // HttpResponseException is an IOException, so the catch below absorbs it and
                    // the object is returned with its server-error string set.
                    throw new HttpResponseException(responseCode,"'Response Code:" + responseCode +" Server error ");
                }	
                else if(Downloads.isStatusClientError(responseCode))
                {
                    connectionObject.setErrorCode("'Response Code:" + responseCode + " Client error ");
                    httpUrlConnection.disconnect();
                    // The partial file is discarded and the request is retried once as a full
                    // download from byte 0.
                    return OpenConnectionForClientError(url, connectTimeOut, appMediaPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }   		    
        }           
        // Reached for server errors, for codes that none of the three checks accept, and after a
        // connect failure; in the last two cases the error code is still null.
        return connectionObject;
    }

    /**
     * Restarts a download from byte 0 after deleting any partial file, sending no Range header.
     * Error statuses are recorded on the returned object, and the thrown HttpResponseException is
     * caught locally, so the caller never sees an exception. Returns null if the URL or the file
     * cannot be opened.
     */
    public synchronized ConnectionObject OpenConnectionForClientError(String url, int connectTimeOut, String appMediaPath) {
        HttpURLConnection httpUrlConnection = null;
        ConnectionObject connectionObject = null;
        int responseCode =0;
        File appFile = new File(appMediaPath);
        if (appFile.exists() == true) {
            appFile.delete();
        }
        try {
            URL urlLink = new URL(url);
            httpUrlConnection = (HttpURLConnection) urlLink.openConnection();
            HttpURLConnection.setFollowRedirects(true);
            httpUrlConnection.setInstanceFollowRedirects(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(connectTimeOut);
            httpUrlConnection.setReadTimeout(20 * 1000);
            Long downloadedFileSize = 0L;
            RandomAccessFile oSavedFile = new RandomAccessFile(appFile, "rw");
            oSavedFile.seek(downloadedFileSize);
            // With no resume offset, the content length alone is both the remaining and the full
            // size.
            connectionObject = new ConnectionObject(httpUrlConnection, oSavedFile, httpUrlConnection.getContentLength() , downloadedFileSize);
            if(httpUrlConnection!=null)
            {
                httpUrlConnection.connect();
                responseCode = getResponseCode(httpUrlConnection);
                if(Downloads.isStatusSuccess(responseCode))
                {	
                    Logger.debug(getClass(), "'Response Code:" + responseCode + " No error ");
                    connectionObject.setErrorCode(null);
                }
                else if(Downloads.isStatusServerError(responseCode))
                {
                    connectionObject.setErrorCode("'Response Code:" + responseCode + " Server error ");
                    throw new HttpResponseException(responseCode,"'Response Code:" + responseCode+" Server error ");
                }
                else if(Downloads.isStatusClientError(responseCode))
                {
                    connectionObject.setErrorCode("'Response Code:" + responseCode + " Client error ");
                    throw new HttpResponseException(responseCode,"'Response Code:" + responseCode+" Client error ");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }  
        return connectionObject;
    }

    /**
     * Copies the body of url into file in 8092-byte chunks and returns the file's absolute path,
     * or null if the copy throws.
     */
    public String downloadIpefFile(File file, String url)
    {
        String absoluteFilePath=null;
        InputStream inputStream= null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        byte[] byt = new byte[8092]; 
        int s;

        try
        {
            inputStream = mBookstoreHttpClient.openUrlConnection(url);
            bufferedInputStream = new BufferedInputStream(inputStream, 8092);
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            while (-1 != (s= bufferedInputStream.read(byt, 0, 8092))) {
                bufferedOutputStream.write(byt, 0 ,s);
            }
            absoluteFilePath = file.getAbsolutePath();
        }   
        catch (IOException e) {            
            e.printStackTrace();            
        }     
        finally
        {
            // The raw stream is passed as null because closing the buffered wrapper around it also
            // closes it.
            closeStreams(null,bufferedInputStream ,bufferedOutputStream,fileOutputStream );
        }
        return absoluteFilePath;
    }

    /**
     * Closes the output wrapper before its underlying file stream so that buffered bytes are
     * flushed to disk first; null arguments are skipped.
     */
    private void closeStreams(InputStream inputStream, BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream,
            FileOutputStream fileOutputStream)
    {
        try {
            if(bufferedOutputStream!=null)
            {
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
            if(fileOutputStream!=null)
            {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            if(bufferedInputStream!=null)
                bufferedInputStream.close();
            if(inputStream!=null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
