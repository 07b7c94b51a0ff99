/*
 * Runs one HTTP POST on a background thread through AsyncTask. The request body is either a UTF-8
 * string or a file's bytes, and the response is streamed to outputFile or kept in memory.
 * doInBackground records any problem in the failure field and returns the file path or the
 * response text. onPostExecute then reads failure and outputFile on the main thread to pick the
 * listener callback. For in-memory responses it strips the SOAP body and checks its status through
 * DYXML. ListenerWithProgress gets upload percentages through FileEntityWithProgress and
 * OutputStreamWithProgress, or download percentages from byte counts.
 */
package com.zenbevia.holamobile.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Use this class for sending/downloading XML requests. For sending send
 * {@code true} as 4th parameter {@code requestIsPathToFile} and the path to the
 * file.
 */
public class DYSOAPTask extends AsyncTask<Void, Float, String> {
    private static final String LOG_TAG = "DYSOAPTask";
    private static final String CONTENT_TYPE_FORMAT = "application/soap+xml; charset=utf-8; action=\"%s\"";

    private String URL, requestStringOrPath, contentType;
    /**
     * -1 means no failure; any other value is a DYError code set in doInBackground and delivered
     * by onPostExecute.
     */
    private int failure = -1;
    /**
     * When set, the response is saved here and its HTTP status is checked. When null, the response
     * is kept in memory and its SOAP body is checked instead.
     */
    private File outputFile;
    private boolean requestIsPathToFile;
    private Listener downloadOrUploadListener;
    private Object tag;

    public DYSOAPTask(String URL, String contentType,
            String requestStringOrPath, boolean requestIsPathToFile,
            File outputFile, Listener listener, Object tag) {

        this.URL = URL;
        this.requestStringOrPath = requestStringOrPath;
        this.requestIsPathToFile = requestIsPathToFile;
        this.contentType = contentType;
        this.downloadOrUploadListener = listener;
        this.tag = tag;
        this.outputFile = outputFile;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * onProgress is called directly on the background thread, both from the download loop and from
     * the upload stream, not through AsyncTask's publishProgress.
     */
    public interface ListenerWithProgress extends Listener {
        public void onProgress(int percentageComplete);
    }

    /** Receives the result of a {@link DYSOAPTask}. */
    public interface Listener {
        /** Invoked with a failure code when the request failed or the
         * response reports an error. */
        public void onFailed(DYSOAPTask task, int error);

        /** The download or upload completed successfully. 
         * The body is stripped from soap envelope. */
        public void onFinishWithBody(DYSOAPTask task, String body);

        public void onFinishWithFile(DYSOAPTask task, File outputFile);
    }

    @Override
    protected String doInBackground(Void... arg0) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setHttpElementCharset(params, "UTF-8");
        HttpClient client = new DefaultHttpClient(params);
        HttpPost post = new HttpPost(URL);

        boolean listenerWithProgress = (downloadOrUploadListener instanceof ListenerWithProgress);

        // do we have a file to upload or just a string
        if (requestIsPathToFile) {
            File attachment = new File(requestStringOrPath);

            // is the listener one which will tell us about the progress
            if (listenerWithProgress) {
                post.setEntity(new FileEntityWithProgress(attachment,
                        "application/octet-stream",
                        ((ListenerWithProgress) downloadOrUploadListener)));
            } else {
                post.setEntity(new FileEntity(attachment,
                        "application/octet-stream"));
            }
        } else {
            try {
                // An unsupported encoding ends the task at once with ERROR_INPUT and no request
                // sent.
                post.setEntity(new StringEntity(requestStringOrPath, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                failure = DYError.ERROR_INPUT;
                return null;
            }
        }

        // set content-type header
        if (contentType != null)
            post.addHeader("Content-Type", contentType);
        else
            post.addHeader("Content-Type",
                    String.format(CONTENT_TYPE_FORMAT, URL));

        String soap = null;

        try {
            HttpResponse response = client.execute(post);
            // an error status brings an error page, not the file
            if (outputFile != null && response.getStatusLine().getStatusCode() / 100 != 2) {
                failure = DYError.ERROR_SERVER;
                return null;
            }
            HttpEntity entity = response.getEntity();
            // May be negative when the server sends no length, in which case download percentages
            // are skipped below.
            long contentLength = entity.getContentLength();

            // Download progress is reported only for string requests; file uploads report through
            // the entity wrapper instead.
            if (listenerWithProgress && !requestIsPathToFile)
                ((ListenerWithProgress) downloadOrUploadListener)
                        .onProgress(0);

            InputStream is = new BufferedInputStream(entity.getContent());
            OutputStream os;

            // download to file?
            if (outputFile != null)
                os = new FileOutputStream(outputFile);
            else
                // download to memory instead
                os = new ByteArrayOutputStream(2 << 10); // use 2KiB as initial
                                                         // size

            try {
                long totalRead = 0;
                int bytesRead;
                // 2 << 10 is 2048 bytes.
                byte[] chunk = new byte[(2 << 10)]; // 2KiB chunks

                // Cancellation is checked after each read, so a cancelled task stops with partial
                // output, which onPostExecute then ignores.
                while ((bytesRead = is.read(chunk)) != -1 && !isCancelled()) {
                    totalRead += bytesRead;

                    // Example: 1024 bytes read of a 4096-byte response reports 25.
                    if (listenerWithProgress && !requestIsPathToFile
                            && contentLength > 0)
                        ((ListenerWithProgress) downloadOrUploadListener)
                                .onProgress((int) (100 * ((float) totalRead / (float) contentLength)));

                    os.write(chunk, 0, bytesRead);
                }

                os.flush();
                os.close();
                is.close();

            } catch (IOException ioe) {
                // The partial text or path is still assigned below, but the failure code makes
                // onPostExecute report the error instead.
                Log.w(LOG_TAG, "[[ IOEXCEPTION: " + ioe + " ]]");
                // a part of the body or file is no result
                failure = DYError.ERROR_NETWORK;
                os.close();
                is.close();
            }

            if (outputFile != null)
                soap = outputFile.getAbsolutePath();
            else
                soap = ((ByteArrayOutputStream) os).toString("UTF-8");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            failure = DYError.ERROR_NETWORK;
        } catch (IOException e) {
            e.printStackTrace();
            failure = DYError.ERROR_NETWORK;
        }

        return soap;
    }

    @Override
    public void onPostExecute(String soap) {

        // A cancelled task or one without a listener delivers nothing.
        if (isCancelled() || downloadOrUploadListener == null)
            return;


            if (failure == -1) {

                // we downloaded the file to memory or to a file?
                if (outputFile == null) {

                    // the only thing left to do is strip it
                    soap = DYSOAP.bodyFromEnvelope(soap);

                    // check to see if the soap body is good
                    String[] xpath = { "/ResultData[1]/iStatus[1]",
                            "/ResultData/models[1]//iErrorCode" };
                    // valuesAtXPathLocations returns null for a missing node or unparseable XML.
                    // An empty body from bodyFromEnvelope or a missing iStatus therefore also
                    // takes the error branch below.
                    String[] xresults = DYXML.valuesAtXPathLocations(soap,
                            xpath);

                    if (!"0".equals(xresults[0])) {
                        // there was an error
                        try {
                            // Example: iErrorCode 17 gives onFailed(this, 17). A null or
                            // non-numeric code makes parseInt throw and is reported as
                            // ERROR_SERVER.
                            downloadOrUploadListener.onFailed(this,
                                    Integer.parseInt(xresults[1]));
                        } catch (NumberFormatException nfe) {
                            downloadOrUploadListener.onFailed(this, DYError.ERROR_SERVER);
                        }

                    } else
                        // there was no error
                        downloadOrUploadListener.onFinishWithBody(this, soap);

                    // downloaded file
                } else
                    downloadOrUploadListener.onFinishWithFile(this, outputFile);
                // we have a failure code
            } else
                downloadOrUploadListener.onFailed(this, failure);

    }

    /**
     * Takes the expected length from the file's size when the entity is built. It wraps whatever
     * stream the client writes to, so every chunk of the upload passes through the counting
     * stream.
     */
    public class FileEntityWithProgress extends FileEntity {

        private long expectedLength = 0;
        private OutputStreamWithProgress outstream;
        private ListenerWithProgress writeListener;

        public FileEntityWithProgress(File file, String contentType,
                ListenerWithProgress listener) {
            super(file, contentType);
            expectedLength = file.length();
            writeListener = listener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            this.outstream = new OutputStreamWithProgress(outstream,
                    expectedLength, writeListener);
            super.writeTo(this.outstream);
        }
    }

    /**
     * Passes every write through to the wrapped stream, adds the byte count, then reports the
     * running percentage; flush and close are forwarded unchanged.
     */
    public class OutputStreamWithProgress extends OutputStream {

        private long bytesWritten = 0, bytesAvailable = 0;
        private final OutputStream outstream;
        private final ListenerWithProgress writeListener;

        public OutputStreamWithProgress(OutputStream out, long expectedLength,
                ListenerWithProgress listener) {
            outstream = out;
            bytesAvailable = expectedLength;
            writeListener = listener;
        }

        private void publishProgress() {
            // Skips reporting when there is no listener or the expected length is zero, so no
            // percentage is computed against an empty file.
            if (writeListener == null || bytesAvailable == 0)
                return;
            // Example: 3000 bytes written of 12000 reports 25.
            int percentComplete = (int) (100 * ((float) bytesWritten / (float) bytesAvailable));
            writeListener.onProgress(percentComplete);

        }

        @Override
        public void write(int oneByte) throws IOException {
            outstream.write(oneByte);
            bytesWritten++;
            publishProgress();
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            outstream.write(buffer);
            bytesWritten += buffer.length;
            publishProgress();
        }

        @Override
        public void write(byte[] buffer, int offset, int count)
                throws IOException {
            outstream.write(buffer, offset, count);
            bytesWritten += count;
            publishProgress();
        }

        @Override
        public void flush() throws IOException {
            outstream.flush();

        }

        @Override
        public void close() throws IOException {
            outstream.close();

        }
    }
}
