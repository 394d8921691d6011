/*
 * Runs one sync session with a server over TCP port 8001. It connects in up to ten attempts,
 * exchanges a hello unless SyncActivity.wiFi is set, sends IDENTIFY, and then reacts to the
 * server's commands until the stream ends or an exception stops it. Messages are short strings of
 * the form COMMAND|param|param, read through a 100-byte buffer. Incoming files arrive in chunks,
 * each requested with NEXT_CHUNK, and are written to streams held by SyncActivity or unpacked into
 * the databases folder; the usage zip is sent the same way in reverse. Static flags record which
 * files arrived, end_message holds error text for the user, and progress goes to the shared
 * CommunicationsTask.
 */
package uk.co.zaltarex.launcher;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Locale;

public class SocketConnection implements Runnable {

    public String m_strPassword;
    /**
     * Set once HELLO-MOBILE arrives in the hello state. The delayed checks posted on the main
     * thread read it and close the socket while it is still false.
     */
    private boolean helloReceived = false;
    public String m_strFilename;
    public String m_strReadSize;

    /**
     * Track the outgoing usage file: bytes of sendByte already written and its total length.
     * m_nFileSent starts at 0 and is only ever increased.
     */
    private int m_nFileSent;
    private int m_nFileSize;

    /**
     * Text for the user when the session ends badly: the socket-error string on a hello timeout,
     * or the reason sent with REQUEST_DENIED.
     */
    String end_message;
    InetAddress m_ServerAddress;

    /**
     * Logging switch; the constructor sets it false, so every Log call here stays silent unless it
     * is changed.
     */
    boolean d;
    /**
     * Written by run and by the main-thread hello timeout, which clears it after closing the
     * socket.
     */
    boolean connected = false;

    // Debug Tag
    String TAG = "SocketConnection";
    /**
     * Record which files completed during this run; all are reset to false when run starts and set
     * as each matching file finishes.
     */
    static boolean launcher, bovine, field, cd, sheep, eid, piece_worker, database;
    /**
     * Holds the parameter text that came with the last HELLO-MOBILE.
     */
    static String program = null;
    /**
     * Kind of incoming file, chosen from its name in DATA_START; it decides where the bytes go
     * once the file is complete.
     */
    protected enum FileType {
        fileLauncher, fileBovine, fileField, fileCd, fileSheep, fileEid, filePieceWork, fileDatabase
    }

    /**
     * Static, so building another SocketConnection sends the progress reports of every instance to
     * the newest task.
     */
    static SyncActivity.CommunicationsTask commsTask;

    public SocketConnection(SyncActivity.CommunicationsTask task) {
        commsTask = task;
        d = false;
    }

    /**
     * SendingHello, SendingCommand and StartFileSend are acted on at the bottom of a loop pass by
     * writing a message. The Waiting and ReceivingChunk states decide how the next bytes read are
     * handled.
     */
    static public enum SocketState {
        SendingHello,
        SendingCommand,
        WaitingForCommand,
        WaitingForHello,
        ReceivingChunk,
        ReceiveData,
        StartFileSend
    }

    static SocketState sState;

    /**
     * Appended to the hello text, so the message sent is HELLO-TOTAL|2.
     */
    static String ask_brandname = "|2";
    /**
     * Folder that receives database files, both those opened by name and those unpacked from a
     * zip.
     */
    private static final File DATA_PATH = new File(Environment.getDataDirectory() + "/data/uk.co.zaltarex.launcher/databases/");

    /**
     * Resolves name against the canonical data folder and throws IOException for any result not
     * strictly inside it; for example, "../x.db" resolves to the parent folder and is refused.
     */
    private static File resolveDataFile(String name) throws IOException {
        File base = DATA_PATH.getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("File outside data folder: " + name);
        }
        return target;
    }

    @Override
    public void run() {
        // Any exception, including a refused connection, a bad number in DATA_START or a read on a
        // closed socket, lands in the empty catch at the end and ends run silently.
        try {
            launcher = false;
            bovine = false;
            field = false;
            cd = false;
            sheep = false;
            eid = false;
            piece_worker = false;
            database = false;

            InputStream recvStream;
            OutputStream sendStream;
            byte[] buffer;
            int nRecv = -1;

            // Size of the pieces the usage file is sent in, announced to the server in DATA_START.
            int nChunkSize = 8000;
            OutputStream myOutput = null;
            byte[] sendByte = null;


            String hello = "HELLO-TOTAL";
            // Counts down once per timed-out connect; attempt n is logged as 11 minus the count,
            // which gives 1 to 10.
            int nConnectionTimeout = 10;

            int nPos;
            Socket clientSocket = new Socket();
            if (d) Log.d(TAG, "new client socket");

            // Reads time out after 1 ms so the loop never blocks
            clientSocket.setSoTimeout(1);

            boolean bError = false;
            while (!connected && (nConnectionTimeout > 0) && !bError) {
                if (d) Log.d(TAG, "Connection attempt " + String.valueOf(11 - nConnectionTimeout));
                try {
                    InetSocketAddress sockAddr = new InetSocketAddress(m_ServerAddress, 8001);
                    if (d) Log.d(TAG, "newInetAddress");
                    if (d) Log.d(TAG, "Trying to connect with 5 second timeout");
                    // Blocks for up to 5 s. Each timeout costs one attempt, so ten timeouts take
                    // about 50 s, after which run returns with connected still false.
                    clientSocket.connect(sockAddr, 5000);
                    connected = true;
                    if (d) Log.d(TAG, "connected to socket");
                } catch (SocketTimeoutException e) {
                    if (d) Log.d(TAG, "SocketTimeoutException");
                    e.printStackTrace();
                    nConnectionTimeout--;
                }
            }

            // The inner loop is left only by the end-of-stream break, which also clears connected,
            // or by an exception, so this body runs once per connection.
            while (connected) {
                // When SyncActivity.wiFi is set, the hello is skipped and IDENTIFY goes out on the
                // first pass; otherwise HELLO-TOTAL is sent and a reply awaited.
                if (SyncActivity.wiFi) {
                    sState = SocketState.SendingCommand;
                } else {
                    sState = SocketState.SendingHello;
                }

                String strMessage = null;

                // Receive bookkeeping for the current incoming file; the counters are reset by
                // each DATA_START.
                int nReceivedFileSize = 0;
                int nTempBufferSize = 0;
                int nRequiredFileSize = 0;
                int nCurrentChunkSize = 0;
                int nRemoteChunkSize = 0;
                int nLocalChunkSize = nChunkSize;

                FileType eFileType = null;
                recvStream = clientSocket.getInputStream();
                sendStream = clientSocket.getOutputStream();
                // Each read takes at most 100 bytes, so a command is parsed whole only if it fits
                // in one read.
                buffer = new byte[100];
                // Collects the incoming file's bytes until the announced size has arrived.
                ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                while (clientSocket.isConnected()) {
                    // While waiting for the hello, each pass both reads and posts another 5-second
                    // check to the main looper. Every check that runs while helloReceived is still
                    // false closes the socket and clears connected, and the next read then throws.
                    if ((sState == SocketState.WaitingForHello) && (!helloReceived)) {
                        // Give up on the hello after 5 seconds
                        try {
                            nRecv = recvStream.read(buffer, 0, buffer.length);
                        } catch (SocketTimeoutException e) {
                            nRecv = 0;
                        }
                        final Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!helloReceived) {
                                    if (d) Log.d(TAG, Calendar.getInstance().getTime() + " Timeout whilst waiting for hello");
                                    end_message = SyncActivity.context.getResources().getString(R.string.e_m_SOCKET_ERROR);
                                    try {
                                        clientSocket.close();
                                    } catch (IOException e) {}
                                    if (d) Log.d(TAG, "SOCKET CLOSED");

                                    if (d) Log.d(TAG, "NOT CONNECTED");
                                    connected = false;

                                }
                            }
                        }, 5000);
                    } else {
                        try {
                            nRecv = recvStream.read(buffer, 0, buffer.length);
                        } catch (SocketTimeoutException e) {
                            nRecv = 0;
                        }
                    }
                    // -1 is the end of the stream: the server has closed the connection
                    if (nRecv == -1) {
                        clientSocket.close();
                        connected = false;
                        break;
                    }

                    String strcommand;
                    String strparams;
                    byte[] buf;

                    // An nRecv of 0 means the 1 ms read timed out; the pass then only gets the
                    // chance to send something at the bottom.
                    if (nRecv > 0) {
                        switch (sState) {
                            case WaitingForHello:
                                strMessage = new String(buffer);
                                if (d) Log.d(TAG, "T-M " + strMessage);
                                // The whole 100-byte buffer is decoded, then cut to the bytes
                                // actually read and trimmed, so leftovers from an earlier, longer
                                // message are dropped.
                                strMessage = strMessage.substring(0, nRecv).trim();

                                // Splits at the first '|'. "HELLO-MOBILE|abc" gives command
                                // HELLO-MOBILE and params "abc"; with no '|', params is empty.
                                nPos = strMessage.indexOf('|');
                                if (nPos == -1) {
                                    strcommand = strMessage;
                                    strparams = "";
                                } else {
                                    strcommand = strMessage.substring(0, nPos);
                                    strparams = strMessage.substring(nPos + 1);
                                }
                                if (strcommand.equals("HELLO-MOBILE")) {
                                    helloReceived = true;
                                    program = strparams;
                                    sState = SocketState.SendingCommand;
                                } else {
                                    // Any other reply leaves the state unchanged, so the pending
                                    // timeout checks still apply.
                                    helloReceived = false;
                                }

                                break;

                            case WaitingForCommand:
                                strMessage = new String(buffer);
                                if (d) Log.d(TAG, "T-M " + strMessage);
                                strMessage = strMessage.substring(0, nRecv).trim();

                                nPos = strMessage.indexOf('|');
                                if (nPos == -1) {
                                    strcommand = strMessage;
                                    strparams = "";
                                } else {
                                    strcommand = strMessage.substring(0, nPos);
                                    strparams = strMessage.substring(nPos + 1);
                                }
                                switch (strcommand) {

                                    // Accepted in this state too, so a hello that arrives after
                                    // IDENTIFY makes the device identify again at the bottom of
                                    // the pass.
                                    case "HELLO-MOBILE":
                                        program = strparams;
                                        sState = SocketState.SendingCommand;
                                        break;

                                    case "REQUEST_DENIED":
                                        end_message = strparams;
                                        // After close, isConnected still returns true, so the loop
                                        // reads again, and the resulting exception ends run
                                        // through the outer catch.
                                        clientSocket.close();

                                        if (d) Log.d(TAG, "SOCKET CLOSED");
                                        connected = false;

                                        break;

                                    // Params are name|chunkSize|totalSize. For example,
                                    // "x_database.zip|8000|20000" gives a database file of 20000
                                    // bytes sent in 8000-byte chunks. A message with no '|' in its
                                    // params is ignored.
                                    case "DATA_START":
                                        nPos = strparams.indexOf('|');
                                        if (nPos != -1) {
                                            String strFileName = strparams.substring(0, nPos);
                                            strparams = strparams.substring(nPos + 1);

                                            nPos = strparams.indexOf('|');

                                            String strChunkSize = strparams.substring(0, nPos);
                                            String strReadSize = strparams.substring(nPos + 1);

                                            m_strFilename = strFileName;
                                            m_strReadSize = strReadSize;

                                            // Only these exact names, and any name containing
                                            // "database", set a type. Any other name keeps the
                                            // type from the previous DATA_START on this
                                            // connection, or null if there was none.
                                            if (m_strFilename.equals("Sum-ItLauncher.apk")) {
                                                eFileType = FileType.fileLauncher;
                                            } else if (m_strFilename.equals("Sum-ItBovine.apk")) {
                                                eFileType = FileType.fileBovine;
                                            } else if (m_strFilename.equals("Sum-ItField.apk")) {
                                                eFileType = FileType.fileField;
                                            } else if (m_strFilename.equals("Sum-ItContractors.apk")) {
                                                eFileType = FileType.fileCd;
                                            } else if (m_strFilename.equals("Sum-ItSheep.apk")) {
                                                eFileType = FileType.fileSheep;
                                            } else if (m_strFilename.equals("Sum-ItEID.apk")) {
                                                eFileType = FileType.fileEid;
                                            } else if (m_strFilename.equals("Sum-ItPieceWorker.apk")) {
                                                eFileType = FileType.filePieceWork;
                                            } else if (m_strFilename.contains("database")) {
                                                eFileType = FileType.fileDatabase;
                                            }

                                            nRequiredFileSize = Integer.parseInt(m_strReadSize);
                                            nRemoteChunkSize = Integer.parseInt(strChunkSize);

                                            // Requests the first chunk; later chunks are requested
                                            // from the ReceivingChunk state.
                                            buf = "NEXT_CHUNK".getBytes();
                                            sendStream.write(buf);


                                            nReceivedFileSize = 0;
                                            nTempBufferSize = 0;
                                            nCurrentChunkSize = 0;

                                            sState = SocketState.ReceivingChunk;
                                        }
                                        break;

                                    case "GIVE_ME_DATA":
                                        // Loads the whole usage zip into sendByte before
                                        // announcing it, so later NEXT_CHUNK replies copy from
                                        // memory. The file length is cast to int.
                                        File usage_csv = SyncActivity.USAGE_FILE_ZIP_PATH;
                                        m_nFileSize = (int) usage_csv.length();
                                        InputStream inStream = new FileInputStream(usage_csv);
                                        int readBytes;
                                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                                        byte[] temp = new byte[m_nFileSize];
                                        while ((readBytes = inStream.read(temp)) != -1) {
                                            byteBuffer.write(temp, 0, readBytes);
                                        }
                                        sendByte = byteBuffer.toByteArray();
                                        inStream.close();
                                        // The DATA_START announcement for this file is written at
                                        // the bottom of the same pass.
                                        sState = SocketState.StartFileSend;
                                        break;

                                    case "NEXT_CHUNK":
                                        // Sends the next slice of sendByte starting at
                                        // m_nFileSent. With 20000 bytes and 8000-byte chunks,
                                        // three requests send 8000, 8000 and 4000 bytes, and the
                                        // last one also reports processing.
                                        if (m_nFileSent + nChunkSize <= m_nFileSize) {
                                            nTempBufferSize = nChunkSize;
                                        } else {
                                            nTempBufferSize = m_nFileSize - m_nFileSent;
                                        }
                                        byte[] tempBuffer = new byte[nTempBufferSize];
                                        System.arraycopy(sendByte, m_nFileSent, tempBuffer, 0, tempBuffer.length);
                                        sendStream.write(tempBuffer);
                                        // Progress counts the bytes of this slice as already sent.
                                        commsTask.doProgress(commsTask.PROGRESS_MOBILE_SENDING_USAGE, m_nFileSent + tempBuffer.length, m_nFileSize);
                                        m_nFileSent += tempBuffer.length;
                                        if (m_nFileSize == m_nFileSent) {
                                            commsTask.doProgress(commsTask.PROGRESS_TOTAL_PROCESSING, 0, 0);
                                        }
                                        break;

                                    case "FILE_PROCESSED":
                                        commsTask.doProgress(commsTask.PROGRESS_TOTAL_BUILDING, 0, 0);

                                        break;

                                    default:

                                        break;
                                }

                                break;
                            case ReceivingChunk:
                                // With 8000-byte chunks and 20000 bytes in all, NEXT_CHUNK is sent
                                // when 8000 and 16000 bytes have arrived. At 20000 the file is
                                // written out and MORE_DATA is sent instead.
                                nReceivedFileSize += nRecv;
                                nCurrentChunkSize += nRecv;
                                commsTask.doProgress(commsTask.PROGRESS_MOBILE_RECEIVING, nReceivedFileSize, nRequiredFileSize);
                                byte[] theByteArray;
                                // A short read copies only its nRecv bytes, so stale buffer
                                // contents are never stored.
                                if (nRecv < buffer.length) {
                                    theByteArray = new byte[nRecv];
                                    System.arraycopy(buffer, 0, theByteArray, 0, nRecv);
                                    dataBuffer.write(theByteArray);
                                } else {
                                    dataBuffer.write(buffer);
                                }

                                // A whole chunk has arrived and more of the file remains, so ask for the next one
                                if ((nCurrentChunkSize == nRemoteChunkSize) && (nReceivedFileSize < nRequiredFileSize)) {
                                    nCurrentChunkSize = 0;
                                    buf = "NEXT_CHUNK".getBytes();
                                    sendStream.write(buf);

                                }
                                // Has the whole file been received?
                                if (nReceivedFileSize == nRequiredFileSize) {
                                    // The type taken from DATA_START picks the destination:
                                    // SyncActivity's stream for each app file, or a new file in
                                    // the data folder for a database. It also sets the matching
                                    // flag.
                                    switch (eFileType) {
                                        case fileBovine:
                                            myOutput = SyncActivity.bovineOutput;
                                            bovine = true;
                                            break;
                                        case fileField:
                                            myOutput = SyncActivity.fieldOutput;
                                            field = true;
                                            break;
                                        case fileCd:
                                            myOutput = SyncActivity.cdOutput;
                                            cd = true;
                                            break;
                                        case fileSheep:
                                            myOutput = SyncActivity.sheepOutput;
                                            sheep = true;
                                            break;
                                        case fileEid:
                                            myOutput = SyncActivity.eidOutput;
                                            eid = true;
                                            break;
                                        case filePieceWork:
                                            myOutput = SyncActivity.pieceWorkerOutput;
                                            piece_worker = true;
                                            break;
                                        case fileDatabase:
                                            // resolveDataFile keeps the name inside DATA_PATH.
                                            // Opening the stream creates or empties that file
                                            // before the zip is unpacked.
                                            myOutput = new FileOutputStream(resolveDataFile(m_strFilename));
                                            database = true;
                                            break;
                                        case fileLauncher:
                                            myOutput = SyncActivity.launcherOutput;
                                            launcher = true;
                                            break;
                                    }
                                    if (dataBuffer != null) {
                                        switch (eFileType) {
                                            case fileDatabase:
                                                if (d) Log.d(TAG, "unZip");
                                                // The received bytes go to Zipper.unpackZip with
                                                // DATA_PATH as the target; the stream opened above
                                                // is closed without being written.
                                                Zipper.unpackZip(dataBuffer, DATA_PATH);
                                                myOutput.close();
                                                break;
                                            default:
                                                // the stream stays open: a file that arrives again on this screen is written from its start
                                                ((FileOutputStream) myOutput).getChannel().truncate(0);
                                                dataBuffer.writeTo(myOutput);
                                                myOutput.flush();
                                                break;
                                        }
                                    }
                                    try {
                                        // MORE_DATA tells the server this file is done. The state
                                        // returns to WaitingForCommand, and a fresh buffer is made
                                        // ready for the next DATA_START.
                                        strMessage = "MORE_DATA";
                                        buf = strMessage.getBytes();
                                        sendStream.write(buf);
                                        sState = SocketState.WaitingForCommand;
                                        dataBuffer.flush();
                                        dataBuffer.close();
                                        dataBuffer = new ByteArrayOutputStream();
                                        if (d) Log.d(TAG, "M-T " + strMessage);

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }

                    //Send the hello

                    if (sState == SocketState.SendingHello) {
                        strMessage = hello + ask_brandname;
                        if(d)Log.d(TAG,"M-T " + strMessage);
                        sendStream.write(strMessage.getBytes());
                        sState = SocketState.WaitingForHello;
                    }
                    if (sState == SocketState.SendingCommand) {
                        commsTask.doProgress(commsTask.PROGRESS_TOTAL_OPENING_DATASET, 0, 0);
                        // IDENTIFY carries the device id and each app version. When
                        // SyncActivity.DATABASE is non-zero, DATABASE, DATASET_NAME and T_DATABASE
                        // are inserted before LICENCE.
                        if (SyncActivity.DATABASE == 0) {
                            strMessage = "IDENTIFY|" + SyncActivity.deviceId + "|1|" + SyncActivity.app_ver + "|" + SyncActivity.bovine_ver + "|" + SyncActivity.field_ver + "|" + SyncActivity.cd_ver + "|" + SyncActivity.sheep_ver + "|" + SyncActivity.eid_ver + "|" + SyncActivity.piece_worker_ver + "|||" + SyncActivity.LICENCE;
                        } else {
                            strMessage = "IDENTIFY|" + SyncActivity.deviceId + "|1|" + SyncActivity.app_ver + "|" + SyncActivity.bovine_ver + "|" + SyncActivity.field_ver + "|" + SyncActivity.cd_ver + "|" + SyncActivity.sheep_ver + "|" + SyncActivity.eid_ver + "|" + SyncActivity.piece_worker_ver + "|||" + SyncActivity.DATABASE + "|" + SyncActivity.DATASET_NAME + "|" + SyncActivity.T_DATABASE + "|" + SyncActivity.LICENCE;
                        }
                        if(d)Log.d(TAG,"M-T " + strMessage);
                        buf = strMessage.getBytes();

                        sendStream.write(buf);
                        sState = SocketState.WaitingForCommand;
                    }
                    if (sState == SocketState.StartFileSend) {
                        commsTask.doProgress(commsTask.PROGRESS_REQUESTING_DATA_SEND, 0, m_nFileSize);
                        // Locale.ENGLISH keeps both numbers in ASCII digits whatever the device
                        // locale; the announced file name is always usage.zip.
                        String strLocalChunkSize = String.format(Locale.ENGLISH, "%d", nLocalChunkSize);
                        String strLocalFileSize = String.format(Locale.ENGLISH, "%d", m_nFileSize);
                        // Gives, for example, DATA_START|usage.zip|8000|20000 for a 20000-byte
                        // file. The server then asks for each piece with NEXT_CHUNK.
                        String thestring = "DATA_START|" + "usage" + ".zip|" + strLocalChunkSize + "|" + strLocalFileSize;
                        sendStream.write(thestring.getBytes());
                        if (d) Log.d(TAG, "M-T " + thestring);
                        sState = SocketState.WaitingForCommand;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
