/*
 * Adapts a TcpServerWrapper to the TerminalIO interface and also acts as that wrapper's listener,
 * so it both drives the connection and turns the wrapper's callbacks into queue messages.
 * Lifecycle and send calls are handed to the wrapper built in the constructor, returning false
 * when no wrapper is set. Received bytes and some mapped errors go to the DFS_13_LOW_LEVEL queue,
 * while client connect and disconnect events go to the DFS_13_CONTROLLER queue. The
 * connectionStatus flag filters these events so each state change is reported once until the
 * opposite event arrives.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.properties.BaxiPropertyHandler;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

// TerminalIO implementation for TcpServerWrapper
public class TcpServerWrapperIO extends TerminalIO implements TcpServerIOListener {
    //attributes
    private TcpServerWrapper tcpWrapper;
    /**
     * Last connection state reported to the controller queue; starting at false means the first
     * connect event is forwarded and repeated events of the same kind are dropped.
     */
    private boolean connectionStatus = false;
    private NetsMessageQueueMap msgQMap = null;
    private FileAccess fileAccess = null;

    public TcpServerWrapperIO(NetsMessageQueueMap msgQMap, int port, FileAccess fileAccess){
        this.msgQMap = msgQMap;
        this.fileAccess = fileAccess;
        // SocketTimeout in milliseconds => *1000
        int timeout = BaxiPropertyHandler.getInstance().getPropertyAsInt("LinkControlTimeout")*1000;
        // With a LinkControlTimeout property of 30 the wrapper gets 30000. The queue map and log
        // fields are set before this call because this object is passed in as the listener, and
        // its callbacks rely on both.
        tcpWrapper = new TcpServerWrapper(timeout, port, this);
    }

    @Override
    public void dispose() {
        // Teardown is left entirely to the wrapper; this class holds no other resources to
        // release.
        if(tcpWrapper != null) {
            tcpWrapper.dispose();
        }
    }

    @Override
    public boolean connect() {
        if(tcpWrapper != null) {
            return tcpWrapper.connect();
        }
        return false;
    }

    @Override
    public boolean disconnect() {
        if(tcpWrapper != null) {
            return tcpWrapper.disconnect();
        }
        return false;
    }

    @Override
    public boolean open(int timeoutMode, int baudrate, String deviceID) {
        if(tcpWrapper != null) {
            return tcpWrapper.open(timeoutMode, baudrate, deviceID);
        }
        return false;
    }

    @Override
    public boolean close(boolean systemHalt) {
        if(tcpWrapper != null) {
            return tcpWrapper.close(systemHalt);
        }
        return false;
    }

    @Override
    public boolean isOpen(){
        // Reports the wrapper's own open state without a null check, unlike the other delegating
        // methods.
        return tcpWrapper.isOpen();
    }

    @Override
    public boolean sendMessage(byte[] data, int len) {
        if(tcpWrapper != null) {
            return tcpWrapper.sendMessage(data, len);
        }
        return false;
    }

    @Override
    public void sendErrorToLinkLayer(final TcpErrorReason errorReason, String errorMessage){
        DFS13LinkLayerErrorMessage msgToLink;

        // Only Init, Timeout and MessageLength become link-layer error messages; Close is also
        // printed to debug output, and Receive, Send and SocketListenError are only written to the
        // log below.
        switch (errorReason) {
            case Init:
                msgToLink = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.INIT);
                break;
            case Close:
                BaxiDebug.Print(errorMessage);
                // dont send to TCP disp thread
                msgToLink = null;
                break;
            case Receive:
                msgToLink = null;
                break;
            case Send:
                msgToLink = null;
                break;
            case Timeout:
                msgToLink = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.TIMEOUT);
                break;
            case SocketListenError:
                msgToLink = null;
                break;
            case MessageLength:
                msgToLink = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.MESSAGE_LENGTH);
                break;
            default:
                // An unmapped reason is reported as fatal, but the error text is still logged
                // afterwards.
                NetsError.getInstance().fatal("TcpServerIO: Could not send error to link layer. Error unknown.");
                // critical error
                // send not performed
                msgToLink = null;
                break;
        }
        // log to file
        this.fileAccess.writeToLog(enTraceLevel.LOG_ERR, errorMessage);
        // send to TCP disp thread
        if(msgToLink != null) {
            // Queued only when a reason was mapped, so log-only reasons never reach the low-level
            // thread.
            msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                    .send("TerminalIO (TcpServerIO).sendErrorToLinkLayer", msgToLink);
        }
    }

    @Override
    public void sendNotificationToLinkLayer(final TcpNotificationType notifType){
        ControlCommand notifMsg;

        switch(notifType){
            case SOCKET_CLIENT_CONNECTED:
                if(!connectionStatus) {
                    // New msg to Controller thread: Socket client connected
                    notifMsg = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_CONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_CONNECTED);
                    // The flag flips only after the message is sent, so a second connect event
                    // before a disconnect is ignored.
                    msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
                            .send("TerminalIO(TcpServerIO).ListenForClients", notifMsg);
                    // update status
                    connectionStatus = true;
                }
                break;
            case SOCKET_CLIENT_DISCONNECTED:
                if(connectionStatus) {
                    // New msg to Controller thread: Socket client disconnected
                    notifMsg = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_DISCONNECTED,
                            Message.UsrMsgType.SOCKET_CLIENT_DISCONNECTED);
                    // Ignored when no connect was reported before, which keeps connect and
                    // disconnect strictly alternating on the controller queue.
                    msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
                            .send("TerminalIO(TcpServerIO).ListenForClients", notifMsg);
                    // update status
                    connectionStatus = false;
                }
                break;
            default:
                // The stored connection state is left unchanged for an unknown notification.
                NetsError.getInstance().fatal("TcpServerIO: Could not send Notification to link layer. Notification unknown.");
                break;
        }
    }

    @Override
    public void sendToLinkLayer(byte[] data){
        // Each chunk from the wrapper becomes one DATA-type DataReceived message, with no framing
        // or buffering here.
        DataReceived msgToLink = new DataReceived(Message.Type.DATA);
        msgToLink.setdata(data);
        // Send message to DispatchThread
        msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
                .send("TerminalIO (TcpServerIO).sendToLinkLayer", msgToLink);
    }

    @Override
    public void sendLog(String msg){
        // Wrapper log text is written at LOG_ALWAYS, while errors above use LOG_ERR.
        fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, msg);
    }
}
