package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.SocketIO;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import java.util.Arrays;

/**
 * Host thread: forwards the terminal's host data from the HOST queue to the host over TCP and
 * passes the host's answer, or the failure, back to the controller.
 */
public class HostSM extends Thread {

    private static final int RECEIVE_BUFFER_SIZE = 10 * 1024;
    /**
     * Static and volatile, so the value is shared by all instances and may be set from other
     * threads.
     */
    private static volatile int timeoutInMilliSeconds = 60000;

    private final NetsMessageQueueMap msgQueueMap;
    private volatile boolean running = false;
    private SocketIO socketIO;
    private FileAccess fileAccess;

    public HostSM(NetsMessageQueueMap msgQueueMap) {
        this.msgQueueMap = msgQueueMap;
    }

    public static void setTimeoutInMilliSeconds(int timeout) {
        timeoutInMilliSeconds = timeout;
    }

    /**
     * Only stores the settings; the socket connects on the first data sent. Being synchronized
     * with sendToHost, the socket is never replaced during an exchange.
     */
    public synchronized void startHostSM(int port, String ipAddress, int timeout, FileAccess fileAccess) {
        this.fileAccess = fileAccess;
        timeoutInMilliSeconds = timeout;
        socketIO = new SocketIO(port, ipAddress);
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            // A timeout of 0 waits without limit. Null comes back only on interrupt, and the loop
            // then checks running again.
            Message msg = msgQueueMap.getMessageQueueHandler(QueueType.HOST).receive("HostSM.run", 0);
            if (msg == null) {
                continue;
            }
            switch (msg.getMsgType()) {
                case DATA:
                    sendToHost(((DataReceived) msg).getdata());
                    break;
                case CONTROL_COMMAND:
                // Closes only the socket. The thread keeps running and reconnects on the next
                // data.
                case CLOSE:
                    disconnect();
                    break;
                default:
                    break;
            }
        }
        disconnect();
    }

    /**
     * Only clears the flag. The run loop sees it after its next message, because receive waits
     * without limit.
     */
    public void stopThread() {
        running = false;
    }

    private synchronized void disconnect() {
        if (socketIO != null) {
            socketIO.socketClose();
        }
    }

    private synchronized void sendToHost(byte[] data) {
        // Connects lazily, so a disconnect is recovered on the next send. Without startHostSM
        // there is no socket, which is also reported as a connect failure.
        if (socketIO == null || (!socketIO.isConnected() && !socketIO.connect())) {
            reportToController(ControlCommand.EnCommand.HOST_CONNECT_FAILED);
            return;
        }
        if (socketIO.send(data, timeoutInMilliSeconds) != data.length) {
            reportToController(ControlCommand.EnCommand.HOST_SEND_FAIL);
            return;
        }
        // The answer is whatever one receive call returns, at most 10 KB.
        byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
        int received = socketIO.receive(buffer, timeoutInMilliSeconds);
        if (received <= 0) {
            reportToController(ControlCommand.EnCommand.HOST_NO_RESPONSE);
            return;
        }
        DataReceived answer = new DataReceived(Message.Type.DATA);
        answer.setdata(Arrays.copyOf(buffer, received));
        msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("HostSM.sendToHost", answer);
    }

    private void reportToController(ControlCommand.EnCommand command) {
        if (fileAccess != null) {
            fileAccess.writeToLog(enTraceLevel.LOG_ERR, "HostSM: " + command);
        }
        msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("HostSM.reportToController",
                new ControlCommand(command, Message.UsrMsgType.ERROR));
    }
}
