/*
 * Runs one HTTP exchange on whatever thread calls run and reports the outcome to an Android
 * Handler as Messages whose obj is an UploadEvent. When a file path is set, it downloads with GET
 * into path + ".temp", resumes from the temp file's size through a Range header, and renames the
 * file to the final path once the received byte count matches. Otherwise it POSTs the request
 * body, then decodes and parses the reply by request code. The setters must be called before run.
 * cancel, called from another thread, sets a volatile flag that performRequest checks at fixed
 * points, and aborts any GET in flight.
 */
package com.bridetra.unrayo.net;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;

import com.bridetra.unrayo.request.ResponseParser;
import com.bridetra.unrayo.tools.DataCodec;
import com.bridetra.unrayo.tools.FileUtil;
import com.bridetra.unrayo.tools.Logger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class NetTask extends BaseNetTask {
    /**
     * When this is null, sendMessage drops every progress, success, failure and cancel event.
     */
    private Handler handler;
    /**
     * Selects how ResponseParser interprets the POST reply, and is written to the log.
     */
    private int requestCode;
    /**
     * A 301 or 302 reply replaces url with the Location value; requestBody is sent as a UTF-8
     * entity and also decoded for the log.
     */
    private String url, requestBody;
    /**
     * A non-null value alone chooses the GET download branch in performRequest, which then forces
     * fileMode to true.
     */
    private String filePath;
    /**
     * Chooses between a .temp file and an in-memory buffer for the output, and decides which event
     * types are sent.
     */
    private boolean fileMode;

    /**
     * Wraps this Runnable with a null result; performRequest calls cancel(true) on it when it
     * stops early, which interrupts the runner only if the task was started through this
     * FutureTask.
     */
    private FutureTask worker;
    // set by cancel() on the caller's thread, read by performRequest on the worker's
    private volatile boolean cancelled;
    /**
     * Only the download GET is stored here, so cancel can abort a blocking GET, while a POST
     * notices cancellation only at its check before execute.
     */
    private volatile HttpGet currentRequest = null;
    /**
     * Stays true until a 200 reply arrives; after that the temp file is opened for overwriting
     * instead of appending.
     */
    private boolean resumable = true;
    /**
     * Limits the retry for status -1 to a single repeat; the counter is never reset, so a second
     * -1 falls through to the generic failure.
     */
    private int retryCount = 0;

    private Logger logger = Logger.getLogger(NetTask.class.getName());

    /**
     * A new task defaults to POST mode and not cancelled.
     */
    public NetTask() {
        fileMode = false;
        cancelled = false;

        worker = new FutureTask(this, null);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void cancel() {
        this.cancelled = true;

        // Copies the field to a local first, so that the worker thread clearing currentRequest
        // between the null check and abort cannot cause a NullPointerException.
        HttpGet request = currentRequest;
        if (request != null) {
            request.abort();
            currentRequest = null;
        }
    }


    @Override
    public void setFilePath(String filePath) {
        // Also turns on file mode, so the event types switch to the download variants.
        this.filePath = filePath;
        this.fileMode = true;
    }

    public void setFileMode(boolean mode) {
        this.fileMode = mode;
    }

    /**
     * Sends the message to the handler, or a message with what = 9 when none is given.
     */
    private void sendMessage(Message msg) {
        // Without a handler nothing is sent, not even the what = 9 message.
        if (handler != null) {
            if (msg == null) {
                Message m = new Message();
                m.what = 9;
                this.handler.sendMessage(m);
            } else {
                this.handler.sendMessage(msg);
            }

        }
    }

    /**
     * Opens the ".temp" file in file mode (appending when resumable), otherwise an in-memory buffer.
     */
    private OutputStream openOutputStream() throws IOException {
        OutputStream output;
        if (fileMode) {
            // Uses the text before the last "/" as the directory; "dir/img.png" creates "dir" and
            // writes "dir/img.png.temp". A path with no "/" makes substring(0, -1) throw.
            File f = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            f.mkdirs();

            // Appending keeps the bytes from earlier runs, so the data that continues the Range
            // request lands after them.
            if (resumable) {
                output = new FileOutputStream(filePath + ".temp", true);
            } else {
                output = new FileOutputStream(filePath + ".temp");
            }
        } else {
            output = new ByteArrayOutputStream();
        }
        return output;
    }

    private void performRequest() {
        // Each call, including the recursive ones for redirects and retries, builds its own
        // client.
        HttpClient client = HttpClientFactory.createHttpClient();

        InputStream in = null;
        OutputStream output = null;


        try {
            // if file mode. create http get method
            HttpRequestBase request;
            HttpResponse response = null;

            if (this.filePath != null) {
                setFileMode(true);
                HttpGet httpGet = HttpClientFactory.createHttpGet(url);
                // Stored before execute so that cancel on another thread can abort the blocking
                // call.
                this.currentRequest = httpGet;
                httpGet.setHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.1.6) Gecko/20091201 Firefox/3.5.6");


                // resume from the size of the partly downloaded file
                if (this.resumable) {
                    // With 4096 bytes already in the temp file, the header is "bytes=4096-" and
                    // the server is asked for the rest.
                    String tmpFile = this.filePath + ".temp";
                    httpGet.setHeader("RANGE", "bytes=" + FileUtil.getFileSize(tmpFile)
                            + "-");
                }

                request = httpGet;


                // On failure the GET is aborted, a 901 failure is sent and the method returns; the
                // finally block still runs, with both streams null.
                try {
                    response = client.execute(request);
                } catch (Exception e) {
                    if (currentRequest != null) {
                        currentRequest.abort();
                        currentRequest = null;
                    }

                    sendFailure("receive data length not equals specify length", 901);

                    worker.cancel(true);

                    return;
                }


            } else {
                HttpPost post = HttpClientFactory.createHttpPost(url);
                // Turns off the wait for a 100 Continue reply, so the body is sent at once.
                post.getParams().setBooleanParameter(
                        "http.protocol.expect-continue", false);
                setFileMode(false);

                post.setEntity(new StringEntity(this.requestBody, "UTF-8"));
                request = post;


                // This is the only cancellation check for POST before sending; once execute
                // starts, cancel cannot interrupt it.
                if (cancelled) {
                    worker.cancel(true);

                    sendCancel("cancel before write data to pipe");


                    return;
                }

                // Tries the same POST up to three times; only the third exception sends a failure,
                // and the earlier ones are discarded.
                try {
                    response = client.execute(request);
                } catch (Exception e) {
                    try {
                        response = client.execute(request);
                    } catch (Exception e1) {
                        try {
                            response = client.execute(request);
                        } catch (Exception e2) {
                            sendFailure("receive data length not equals specify length", 901);

                            worker.cancel(true);

                            return;
                        }

                    }
                }


            }

            // Opened only after a response has arrived. For a resumable download answered 206 it
            // appends to the existing .temp file; a 200 carries the whole file, so it starts anew.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                resumable = false;
            }
            output = openOutputStream();


            int statusCode = response.getStatusLine().getStatusCode();


            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                // Holds -1 when the server gives no length; for a 206 reply it counts only the
                // remaining bytes.
                long contentLength = response.getEntity().getContentLength();
                long curLength = 0;

                in = response.getEntity().getContent();

                byte[] buffer = new byte[1024 * 10];
                int readLength = 0;

                // Example: with 4096 bytes in the temp file and a 206 reply of length 6000,
                // curLength starts at 4096 and the target becomes 10096, so completion is checked
                // against the full file size.
                if (fileMode && resumable) {
                    // 按原有进度开始下载
                    curLength = FileUtil.getFileSize(filePath
                            + ".temp");
                    // 修改生成的content-lenght为总的文件大小
                    contentLength += curLength;
                }

                // Cancellation is checked once per chunk of up to 10 KB, and the chunk just read
                // is discarded without being written.
                while ((readLength = in.read(buffer)) != -1) {
                    if (cancelled) {
                        worker.cancel(true);
                        break;
                    }

                    curLength += readLength;

                    // One progress message per chunk, so a 10 MB download sends about 1024 of
                    // them.
                    if (fileMode) {
                        sendProgress(contentLength, curLength);
                    }

                    output.write(buffer, 0, readLength);
                }


                // A cancelled download leaves its .temp file in place, closed by the finally
                // block, so a later resumable task can continue it.
                if (cancelled) {
                    worker.cancel(true);

                    sendCancel("cancel after read data from pipe");


                    return;
                }

                if (contentLength != -1) {
                    // A short or long read sends failure code 1000 and keeps the temp file;
                    // nothing is renamed.
                    if (curLength != contentLength) {


                        sendFailure("receive data length not equals specify length", 1000);

                        return;
                    } else {
                        byte[] data = null;

                        // POST success passes the buffered bytes to sendSuccess; a download passes
                        // null after renaming .temp to the final path.
                        if (!fileMode) {
                            data = ((ByteArrayOutputStream) output).toByteArray();
                        } else {
                            File file = new File(filePath + ".temp");
                            file.renameTo(new File(filePath));
                        }
                        sendSuccess(data);

                        return;
                    }
                } else {

                    // An unknown length, as in a chunked reply, counts as failure 901 even when
                    // data was received.
                    Logger.getLogger(getClass().getName()).log("response data length is -1");


                    sendFailure("content len is error", 901);

                    return;
                }

            } else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
                    || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                // Re-runs the whole request against the new URL on the same thread; each further
                // redirect adds another nested call.
                Header head = response.getFirstHeader("location");
                String newUrl = head.getValue();

                if ((newUrl != null) && (newUrl.length() > 0)) {
                    setUrl(newUrl);
                    performRequest();

                    return;
                }

                sendFailure("net error", 901);
            } else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {


                // A gateway timeout is the only status whose own code, 504, is sent as the error
                // code.
                sendFailure("connect time out", 504);


                return;
            } else if (statusCode == -1 && retryCount == 0) {
                // The retry repeats the whole request, with a new client and a new output stream.
                retryCount = 1;

                performRequest();
                return;
            } else {
                // Any other status is logged with its code and reason phrase, then reported as
                // 901.
                String errorCode = String.format("Net Error Code: %d",
                        statusCode);
                String errorMsg = String.format("Net Error Msg: %s", response
                        .getStatusLine().getReasonPhrase());

                Logger.getLogger(getClass().getName()).log(errorCode);

                Logger.getLogger(getClass().getName()).log(errorMsg);


                sendFailure("net error", 901);

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getLogger(getClass().getName()).log(e.toString());

            sendFailure("exception happen", 901);
        } finally {
            // Closes both streams whatever the outcome; if closing fails, a failure event is sent
            // even when a success or cancel event has already gone out.
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (output != null) {
                    output.close();
                    output = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.getLogger(getClass().getName()).log(e.toString());

                sendFailure("exception happen", 901);
            }
        }
    }

    /**
     * The task id is this object's hashCode, which receivers can use to match events from
     * concurrent tasks.
     */
    private void sendProgress(long total, long current) {
        UploadEvent event = new UploadEvent();
        event.setType(UploadEvent.MessageType.NetDownloadling);
        event.setTotalLength(total);
        event.setCurrentLength(current);
        event.setTaskId(this.hashCode());

        Message msg = new Message();
        msg.obj = event;

        sendMessage(msg);
    }

    /**
     * Only POST failures carry the error code; download failures carry the reason text alone.
     */
    private void sendFailure(String reason, int code) {
        UploadEvent event = new UploadEvent();
        if (fileMode) {
            event.setType(UploadEvent.MessageType.NetDownloadFailure);
        } else {
            event.setType(UploadEvent.MessageType.NetFailure);
            event.setErrorCode(code);
        }
        event.setMessage(reason);
        event.setTaskId(this.hashCode());

        Message msg = new Message();
        msg.obj = event;

        sendMessage(msg);
    }

    /**
     * In POST mode the reply is read as UTF-8, decoded with DataCodec, logged and parsed by
     * requestCode. A JSON error sets 2000 and any other error sets 1000, but the event type stays
     * NetSuccess either way, so receivers must check the error code.
     */
    private void sendSuccess(byte[] data) {
        UploadEvent event = new UploadEvent();

        if (fileMode) {
            event.setType(UploadEvent.MessageType.NetDownloadSuccess);
        } else {
            event.setType(UploadEvent.MessageType.NetSuccess);
            try {
                DataCodec codec = new DataCodec();
                final String json = codec.decode(new String(data, "UTF-8"));




                // Logs the request code, the URL, the decoded request body and the decoded reply
                // between the markers.
                logger.log("==================================");
                logger.log("----------------上行---------------");
                logger.log(requestCode + "");
                logger.log(url + "");
                logger.log(codec.decode(requestBody) + "");

                logger.log("----------------下行---------------");
                logger.log(json + "");


                event.setResponse(ResponseParser.parseResponse(
                        requestCode, json));

            } catch (JSONException e) {
                e.printStackTrace();
                event.setErrorCode(2000);
                event.setMessage("parse json error");
            } catch (Exception e) {
                event.setErrorCode(1000);
                event.setMessage("receive data error");
            }
        }

        event.setTaskId(this.hashCode());

        Message msg = new Message();
        msg.obj = event;

        sendMessage(msg);
    }

    /**
     * Logs the reason, but the event carries only the NetCancel type and the task id.
     */
    private void sendCancel(String s) {
        Logger.getLogger(getClass().getName()).log(s);

        UploadEvent event = new UploadEvent();
        event.setType(UploadEvent.MessageType.NetCancel);
        event.setTaskId(this.hashCode());

        Message msg = new Message();
        msg.obj = event;

        sendMessage(msg);
    }

    /**
     * Runs on the calling thread; results reach the UI through the handler's looper rather than
     * through a return value.
     */
    @Override
    public void run() {
        performRequest();
    }
}
