/*
 * Copies data from a source to a destination on a worker thread and reports progress to Observable
 * observers. Each constructor selects one mode: appending to a random-access file, copying a byte
 * stream, copying characters, or uploading in chunks over HTTP; run then dispatches on the mode
 * flags. All modes share the counters transferred, sessionBytes, speedKbps and percent and publish
 * them through notifyProgress. After a normal finish, and in the error handlers once the streams
 * have closed, cancelled is set to true before the last notification, so isCancelled also reports
 * that the run has ended. HTTP mode reads settings, so setSettings must be called before run.
 */
package com.briviro.transfer;

import com.briviro.archive.Md5Digest;
import com.briviro.ftpUtil.TransferSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Observable;
import java.util.zip.GZIPOutputStream;

// 文件传输：流方式
public class TransferTask extends Observable implements Runnable {
    private URL url=null;
    private BufferedInputStream inputStream=null;
    private BufferedOutputStream outputStream=null;
    private RandomAccessFile file=null;
    private BufferedReader reader = null;
    private BufferedWriter writer = null;

    private String fileName="";
    /**
     * Doubles as a stop request, checked once per chunk, and as the end-of-run signal that every
     * transfer method sets before its final notification.
     */
    boolean cancelled=false;
    boolean streamMode=true;
    boolean httpMode = false;
    boolean randomAccessMode=false;

    double speedKbps=0;
    int percent=0;    // 进度百分比
    long totalSize=0;
    long transferred=0;
    /**
     * Counts only bytes moved in this run, unlike transferred, which starts at the resume offset;
     * speed is computed from this so resumed bytes do not inflate it.
     */
    long sessionBytes=0;

    /**
     * Set on errors that count as failures; incomplete is additionally set when a stream or socket
     * error left transferred short of totalSize.
     */
    boolean failed=false;
    boolean incomplete=false;


    long startTime=0;

    /**
     * Buffer size for both byte-copy modes; readerBufferSize sizes the char buffer, and
     * httpBufferSize is only the first HTTP chunk size, since it is replaced after every chunk.
     */
    int streamBufferSize=256;
    int readerBufferSize=256;
    int httpBufferSize=20480;

    TransferSettings settings = null;

    boolean permission=false;  // 作为 PS 请求头发送

    /**
     * Multiplier on the measured speed when sizing the next HTTP chunk, so each request carries
     * about this many seconds of data.
     */
    private int speedFactor=2;

    /**
     * Holds an exception message, or the whole "error..." line returned by the HTTP server.
     */
    private String errorMessage;

    /**
     * Random-access mode appends the input to the given file. transferred starts from
     * transferredBytes so percent covers the whole file on resume.
     */
    public TransferTask (String path,
                         long totalBytes,
                         long transferredBytes,
                         BufferedInputStream inputStream,
                         RandomAccessFile file) {
        this.inputStream = inputStream;
        this.file=file;
        fileName=path;
        this.totalSize=totalBytes;
        this.transferred=transferredBytes;
        streamMode=false;
        randomAccessMode=true;
    }

    public void setSettings(TransferSettings settings) {
        this.settings = settings;
    }

    public void setBufferSize(int size){
        streamBufferSize=size;
    }

    public void setReaderBufferSize(int size){
        readerBufferSize = size;
    }

    public void setHttpBufferSize(int size) {
        httpBufferSize = size;
    }

    public boolean isFailed(){
        return failed;
    }

    public boolean isIncomplete(){
        return incomplete;
    }

    /**
     * Stream mode copies inputStream to outputStream byte for byte.
     */
    public  TransferTask(String path,
                         long totalBytes,
                         long transferredBytes,
                         BufferedInputStream inputStream,
                         BufferedOutputStream outputStream){
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        fileName=path;
        this.totalSize=totalBytes;
        this.transferred=transferredBytes;
        streamMode=true;
    }

    /**
     * Sets no mode flag to true, so run falls through to the character copy.
     */
    public TransferTask(String path,
                        long totalBytes,
                        long transferredBytes,
                        BufferedReader reader,
                        BufferedWriter writer){
        this.reader = reader;
        this.writer = writer;
        fileName=path;
        this.totalSize=totalBytes;
        this.transferred=transferredBytes;
        streamMode=false;
    }

    /**
     * HTTP mode reads chunks from inputStream and posts each one to url.
     */
    public TransferTask (String path,
                         long totalBytes,
                         long transferredBytes,
                         BufferedInputStream inputStream,
                         BufferedOutputStream outputStream,
                         URL url, boolean permission) {
        this.inputStream = inputStream;
        fileName=path;
        this.totalSize=totalBytes;
        this.transferred=transferredBytes;
        streamMode=false;
        httpMode = true;
        this.url = url;
        this.permission = permission;
    }

    public void run() {
        // Random-access mode is tested first because its constructor also leaves streamMode false.
        if (randomAccessMode) {
            transferToFile();
        } else if (streamMode) {
            transferStream();
        } else if (httpMode) {
            transferHttp();
        } else {
            transferCharacters();
        }
    }

    /**
     * Appends each chunk from inputStream to file at its current pointer and publishes progress on
     * an adaptive cadence rather than after every chunk.
     */
    private void transferToFile() {
        try {
            int chunks = 0;
            double speed = 0;
            int updateChunks = 3;
            long currentTime = 0;

            startTime = (new Date()).getTime();
            byte[] buf = new byte[streamBufferSize];

            int bytesRead = 0;
            // The read happens before the cancel check, so after setCancelled(true) the loop stops
            // at the next chunk and that chunk is not written.
            while ((bytesRead=inputStream.read(buf))!= -1
                    && !cancelled) {
                file.write(buf, 0, bytesRead);

                transferred += bytesRead;
                sessionBytes += bytesRead;

                // Post-increment makes the first chunk (chunks 0) always notify; later ones notify
                // when their index is a multiple of updateChunks.
                if ((chunks++ % updateChunks == 0) ) {
                    currentTime =  (new Date()).getTime();
                    // Speed is kilobytes per second of this run: for example, 512000 bytes after
                    // 2000 ms gives 500 / 2.0 = 250.
                    speed = sessionBytes / 1024.0 / ((currentTime - startTime) / 1000.0);
                    speedKbps = speed;
                    // On resume transferred includes earlier bytes: with totalSize 1000, a start
                    // of 600 and 150 read, 750/1000 gives 75.
                    percent = (int)Math.round(((double)transferred/totalSize) * 100);
                    notifyProgress();  // 更新进度

                    // After 30 chunks the interval scales with speed, so fast transfers notify
                    // less often: 100 KB/s gives 100/4 + 1 = 26 chunks, 2 KB/s gives 0 + 1 = 1.
                    if (chunks > 30) {
                        updateChunks = (int)((Math.round(speed) / 4) + 1);
                    }
                    // The long-to-int cast can wrap to zero or below, for instance when speed is
                    // infinite at zero elapsed time; resetting to 1 keeps the modulus above
                    // positive.
                    if (updateChunks <= 0) {
                        updateChunks = 1;
                    }
                }
            }
            inputStream.close();
            file.close();

            // Marks the run finished so the last notification lets observers see the end through
            // isCancelled.
            cancelled = true;
            notifyProgress();
        } catch (IOException e) {
            try {
                // A "Socket closed" message is not counted as failure, so closing the socket
                // elsewhere ends the transfer quietly.
                if (!"Socket closed".equals(e.getMessage())) {
                    failed=true;
                }

                inputStream.close();
                file.close();

                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                if (!"Socket closed".equals(e1.getMessage())) {
                    failed=true;
                }

                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Same loop and cadence as the byte copy, but counts characters, and any IOException counts as
     * failure without checking the message.
     */
    private void transferCharacters() {
        try{
            int chunks = 0;
            double speed = 0;
            int updateChunks = 3;
            long currentTime = 0;

            startTime = (new Date()).getTime();
            char[] buf = new char[this.readerBufferSize];

            int bytesRead = 0;
            while ((bytesRead=reader.read(buf))!= -1
                    && !cancelled) {
                writer.write(buf, 0, bytesRead);

                transferred += bytesRead;
                sessionBytes += bytesRead;

                if ((chunks++ % updateChunks == 0) ) {
                    currentTime =  (new Date()).getTime();
                    speed = sessionBytes / 1024.0 / ((currentTime - startTime) / 1000.0);
                    speedKbps = speed;
                    percent = (int)Math.round(((double)transferred/totalSize) * 100);
                    notifyProgress();  // 更新进度

                    if (chunks > 30) {
                        updateChunks = (int)((Math.round(speed) / 4) + 1);
                    }
                    if (updateChunks <= 0) {
                        updateChunks = 1;
                    }
                }
            }
            reader.close();
            writer.flush();
            writer.close();

            cancelled = true;
            notifyProgress();
        } catch (IOException e) {
            failed = true;
            try {
                reader.close();
                writer.flush();
                writer.close();
                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Byte-stream copy; unlike the other loops it leaves percent unchanged when totalSize is not
     * positive, and it sorts errors into socket, null-stream and general I/O cases.
     */
    private void transferStream() {
        try {
            int chunks = 0;
            double speed = 0;
            int updateChunks = 3;
            long currentTime = 0;

            startTime = (new Date()).getTime();
            byte[] buf = new byte[streamBufferSize];

            int bytesRead = 0;
            while ((bytesRead=inputStream.read(buf))!= -1 && !cancelled) {
                outputStream.write(buf, 0, bytesRead);

                transferred += bytesRead;
                sessionBytes += bytesRead;

                if ((chunks++ % updateChunks == 0) ) {
                    currentTime =  (new Date()).getTime();
                    speed = sessionBytes / 1024.0 / ((currentTime - startTime) / 1000.0);
                    speedKbps = speed;
                    if (totalSize > 0) {
                        percent = (int)Math.round(((double)transferred/totalSize) * 100);
                    }
                    notifyProgress();  // 更新进度

                    if (chunks > 30) {
                        updateChunks = (int)((Math.round(speed) / 4) + 1);
                    }
                    if (updateChunks <= 0) {
                        updateChunks = 1;
                    }
                }
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();

            cancelled = true;
            notifyProgress();
        } catch (SocketException se) {
            // SocketException is caught ahead of IOException because it is a subclass; a socket
            // error after the byte count reached totalSize is not treated as failure.
            if (transferred != totalSize) {
                failed = true;
                incomplete = true;
            }
            errorMessage = se.getMessage();
            try {
                inputStream.close();
                outputStream.flush();
                outputStream.close();
                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                if (!"Socket closed".equals(e1.getMessage())) {
                    failed=true;
                }
                e1.printStackTrace();
            }
            se.printStackTrace();
        } catch (NullPointerException ne) {
            // Reached when a stream is null; no close is attempted, and the run is marked failed,
            // incomplete and ended.
            failed = true;
            incomplete = true;
            errorMessage = ne.getMessage();
            cancelled = true;
            notifyProgress();
            ne.printStackTrace();
        } catch (IOException e) {
            try {
                // A message other than "Socket closed" marks failure; a peer reset before reaching
                // totalSize also marks the file incomplete.
                if (!"Socket closed".equals(e.getMessage())) {
                    failed=true;
                }
                if ("Connection reset by peer".equals(e.getMessage()) && transferred != totalSize) {
                    failed = true;
                    incomplete = true;
                }
                errorMessage = e.getMessage();
                inputStream.close();
                outputStream.flush();
                outputStream.close();

                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                if (!"Socket closed".equals(e1.getMessage())) {
                    failed=true;
                }
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Uploads the input one chunk per HTTP request, resizing chunks from the measured speed and
     * stopping when the server answers "limit" or "error...".
     */
    private void transferHttp() {
        if (settings.getOperation() == 2 ||
                settings.getOperation() == 3) {
            ;
        } else {
            System.out.println("SET Permission");
        }
        try {
            URLConnection cont = null;
            boolean redirected = false;
            startTime = (new Date()).getTime(); // 设置开始时间

            byte[] buf = new byte[httpBufferSize];
            String IP = null;
            try {
                // The IP header carries the first local address as returned by Md5Digest.toHex of
                // its digest; if lookup fails it stays null and is sent as the text "null".
                InetAddress[] hostList = InetAddress.getAllByName(InetAddress.getLocalHost().
                        getHostName());
                IP = hostList[0].getHostAddress();
                Md5Digest mdigest = new Md5Digest();
                mdigest.updateRange(IP.getBytes(), 0, IP.length());
                IP = Md5Digest.toHex(mdigest.digest());

            } catch (Exception e){
                e.printStackTrace();
            }

            // Compression is chosen once, from whether the original URL contains "gz=true".
            boolean isGzip = (url.toString().indexOf("gz=true") != -1);
            // Early notification so observers see the run start at zero progress.
            notifyProgress();
            // When available() reports nothing buffered, a single request with an empty body is
            // sent instead of the chunk loop.
            if (inputStream.available() <= 0) { // 处理零长度文件
                cont = url.openConnection();
                cont.setRequestProperty("PS",""+permission);
                cont.setRequestProperty("IP", ""+IP);
                cont.setUseCaches(false);
                cont.setDefaultUseCaches(false);
                // setDoOutput(true) together with getOutputStream makes an HTTP connection send a
                // POST.
                cont.setDoOutput(true);
                cont.setDoInput(true);
                cont.setRequestProperty("Content-type",
                                        "multipart/form-data");

                DataOutputStream writer = null;
                GZIPOutputStream gzip = null;

                if (!isGzip) {
                    writer = new DataOutputStream(new
                                                  BufferedOutputStream(cont.getOutputStream()));
                } else {
                    gzip = new GZIPOutputStream(cont.getOutputStream());
                    writer = new DataOutputStream(new
                            BufferedOutputStream(gzip));
                }

                // Nothing is written; finish emits the gzip trailer so the server still receives a
                // valid empty compressed body.
                writer.flush();
                if (isGzip) {
                    gzip.finish();
                }
                writer.close();

                DataInputStream reader = new DataInputStream(cont.getInputStream());
                String cmd = "";
                // Each response line is a command: exactly "limit" stops the run, and a line
                // beginning "error" stops it, marks failure and keeps the line as errorMessage.
                while ((cmd = reader.readLine()) != null) {
                    if (cmd.equals("limit")) {
                        cancelled = true;
                    }
                    if (cmd.startsWith("error")) {
                        cancelled = true;
                        failed = true;
                        errorMessage = cmd;
                    }
                }
                reader.close();
                // The cast assumes the URL opened an HttpURLConnection.
                if (settings.shouldDisconnect()) {
                    ( (HttpURLConnection) cont).disconnect();
                }
            } else {
                int bytesRead = 0;
                // Every chunk opens a fresh connection with the same headers and its own body.
                while ( (bytesRead = inputStream.read(buf)) != -1 && !cancelled) {

                    cont = url.openConnection();
                    cont.setRequestProperty("PS",""+permission);
                    cont.setRequestProperty("IP", ""+IP );
                    cont.setDoOutput(true);
                    cont.setDoInput(true);
                    cont.setRequestProperty("Content-type",
                            "multipart/form-data");

                    DataOutputStream writer = null;
                    GZIPOutputStream gzipstream = null;
                    if (!isGzip) {
                        writer = new DataOutputStream(new
                                BufferedOutputStream(cont.getOutputStream()));
                    } else {
                        // The second argument is the gzip buffer size, matched to this chunk's
                        // length.
                        gzipstream = new GZIPOutputStream(cont.getOutputStream(),
                                bytesRead);
                    }

                    if (isGzip) {
                        gzipstream.write(buf, 0, bytesRead);
                        gzipstream.finish();
                        gzipstream.close();
                    } else {
                        writer.write(buf, 0, bytesRead);
                        writer.flush();
                        writer.close();

                    }
                    // Counted once the body is written, before the server's reply is read.
                    transferred += bytesRead;
                    sessionBytes += bytesRead;

                    DataInputStream reader = new DataInputStream(cont.
                            getInputStream());

                    String cmd = "";
                    // In disconnect mode the whole body, read byte by byte until end of stream or
                    // a zero byte, is one command, so "limit" must be the entire reply.
                    if (settings.shouldDisconnect()) {
                        StringBuffer strBuf = new StringBuffer();
                        int tmp = 0;
                        while ( (tmp = reader.read()) > 0) {
                            char ch = (char) tmp;
                            strBuf.append(ch);
                        }
                        cmd = new String(strBuf);
                        if (cmd.equals("limit")) {
                            cancelled = true;
                        }
                        if (cmd.startsWith("error")) {
                            cancelled = true;
                            failed = true;
                            errorMessage = cmd;
                        }
                    } else {
                        while ( (cmd = reader.readLine()) != null) {
                            if (cmd.equals("limit")) {
                                cancelled = true;
                            }

                            if (cmd.startsWith("error")) {
                                cancelled = true;
                                failed = true;
                                errorMessage = cmd;
                            }
                        }
                    }
                    reader.close();

                    double speed = sessionBytes / 1024.0 /
                            ((new Date().getTime() - startTime) / 1000.0);
                    speedKbps = speed;
                    // Next chunk holds about speedFactor seconds of data: 50 KB/s with factor 2
                    // gives 50 × 1024 × 2 = 102400 bytes; below 20480 the floor applies.
                    int chunkSize = (int)((speedKbps * 1024) * speedFactor);
                    if (chunkSize < 20480) {
                        chunkSize = 20480;
                    }
                    setHttpBufferSize(chunkSize);
                    // A new buffer is needed because read fills at most the buffer's length.
                    buf = new byte[httpBufferSize];

                    percent = (int) Math.round( ( (double) transferred /
                            totalSize) * 100);
                    notifyProgress();
                    if (settings.shouldDisconnect()) {
                        ( (HttpURLConnection) cont).disconnect();
                    }

                    String tmpurl = url.toString();
                    tmpurl = tmpurl.substring(0, tmpurl.lastIndexOf("=") + 1);
                    tmpurl += "APPE";
                    url = new URL(tmpurl);
                } // while

            }

            inputStream.close();

            // Reached after the loop ends, whether the input ran out or a server command cancelled
            // it.
            cancelled = true;
            notifyProgress();
        } catch (IOException e) {
            try {
                if (!"Socket closed".equals(e.getMessage())) {
                    failed = true;
                }

                inputStream.close();

                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                if (!"Socket closed".equals(e1.getMessage())) {
                    failed = true;
                }

                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * setChanged is required first; without it Observable.notifyObservers does nothing.
     */
    public void notifyProgress() {
        setChanged();
        notifyObservers();
    }

    /**
     * Computed from the live counters rather than the percent field, so it is current between
     * notifications and includes resumed bytes.
     */
    public int getPercent(){
        return (int) Math.round( ( (double) transferred / totalSize) * 100);
    }

    public double getSpeedKbps() {
        return speedKbps;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Setting true ends a running copy loop at its next check; the transfer methods also set it
     * themselves when they finish.
     */
    public void setCancelled(boolean arg) {
        cancelled = arg;
    }

    /**
     * Measured from the start of the latest run; before run, startTime is 0, so this counts from
     * the epoch.
     */
    public double getElapsedSeconds(){
        return (new Date().getTime() - startTime) / 1000.0;
    }

    public boolean isStreamMode(){
        return streamMode;
    }

    public boolean isHttpMode(){
        return httpMode;
    }

    /**
     * Only the HTTP mode reads this, when sizing the next chunk.
     */
    public void setSpeedFactor(int factor){
        speedFactor = factor;
    }

    public int getSpeedFactor(){
        return speedFactor;
    }

    /**
     * The transfer methods overwrite this value when an exception or a server "error" reply
     * occurs.
     */
    public void setErrorMessage(String msg){
        errorMessage = msg;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    /**
     * Bytes of this run only, excluding any resume offset held in transferred.
     */
    public long getSessionBytes(){
        return sessionBytes;
    }
};
