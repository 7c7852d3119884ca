/*
 * Defines a DFS13 message of type CONTROL_COMMAND that carries one status or error code from a
 * fixed set of 33 enum constants, together with a user message type. The enum gives each constant
 * an integer code and maps that code back to the constant's name. getName on the message builds
 * its own display name from the held constant and adds a C_CMD_ prefix for some of them.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

public class ControlCommand extends DFS13Message {

    /**
     * Codes are given explicitly, 0 to 32 with no gaps, so they match declaration order; toString
     * below matches on these numbers, so a new or renumbered constant also needs a case there.
     */
    public enum EnCommand {
        SEND_LOW_LEVEL_FAIL(0),
        NO_RESPONSE_FROM_TERMINAL(1),
        UNEXPECTED_TERMINAL_FRAME(2),
        UNKNOWN_TERMINAL_FRAME(3),
        HOST_DISCONNECT_REQ(4),
        HOST_NO_RESPONSE(5),
        HOST_CONNECT_FAILED(6),
        HOST_SEND_FAIL(7),
        TERMINAL_READY(8),
        OBSOLETE_TERMINAL_VERSION(9),
        MAXIMUM_APP_RESENDS(10),
        BAXI_LOCKED(11),
        MSGROUTER_GENERAL_ERROR(12),
        MSGROUTER_TIMEOUT(13),
        MSGROUTER_SOCKET_ERROR(14),
        MSGROUTER_MESSAGE_LENGTH_ERROR(15),
        MSGROUTER_SENDING_OF_MESSAGE_FAILED(16),
        MSGROUTER_CONNECTION_ERROR(17),
        SOCKET_CLIENT_CONNECTED(18),
        SOCKET_CLIENT_DISCONNECTED(19),
        SOCKET_RECEIVE_GENERAL_ERROR(20),
        SOCKET_TIMEOUT(21),
        SOCKET_SOCKET_ERROR(22),
        SOCKET_MESSAGE_LENGTH_ERROR(23),
        SOCKET_SENDING_OF_MESSAGE_FAILED(24),
        SOCKET_CONNECTION_ERROR(25),
        TERMINAL_REBOOT_DETECTED(26),
        USB_DEVICE_NOT_FOUND(27),
        USB_SCAN_FAILED(28),
        USB_READ_FAILED(29),
        USB_WRITE_FAILED(30),
        USB_CONNECTION_FAILED(31),
        USB_GENERAL_ERROR(32);


        /**
         * Numeric code of the constant, fixed when the constant is created.
         */
        private int code;

        private EnCommand(int code) {
            this.code = code;
        }

        /**
         * Returns the explicit numeric code, e.g. 11 for BAXI_LOCKED.
         */
        public int getValue() {
            return code;
        }

        /**
         * Maps the numeric code back to a name by switching on the number rather than using the
         * enum name; for each declared constant this gives the same text as name(), e.g. code 21
         * gives SOCKET_TIMEOUT.
         */
        @Override
        public String toString() {
            String Diagnostics;
            switch (code) {
                case 0:
                    Diagnostics="SEND_LOW_LEVEL_FAIL";break;
                case 1:
                    Diagnostics="NO_RESPONSE_FROM_TERMINAL";break;
                case 2:
                    Diagnostics="UNEXPECTED_TERMINAL_FRAME";break;
                case 3:
                    Diagnostics="UNKNOWN_TERMINAL_FRAME";break;
                case 4:
                    Diagnostics="HOST_DISCONNECT_REQ";break;
                case 5:
                    Diagnostics="HOST_NO_RESPONSE";break;
                case 6:
                    Diagnostics="HOST_CONNECT_FAILED";break;
                case 7:
                    Diagnostics="HOST_SEND_FAIL";break;
                case 8:
                    Diagnostics="TERMINAL_READY";break;
                case 9:
                    Diagnostics="OBSOLETE_TERMINAL_VERSION";break;
                case 10:
                    Diagnostics="MAXIMUM_APP_RESENDS";break;
                case 11:
                    Diagnostics="BAXI_LOCKED";break;
                case 12:
                    Diagnostics="MSGROUTER_GENERAL_ERROR";break;
                case 13:
                    Diagnostics="MSGROUTER_TIMEOUT";break;
                case 14:
                    Diagnostics="MSGROUTER_SOCKET_ERROR";break;
                case 15:
                    Diagnostics="MSGROUTER_MESSAGE_LENGTH_ERROR";break;
                case 16:
                    Diagnostics="MSGROUTER_SENDING_OF_MESSAGE_FAILED";break;
                case 17:
                    Diagnostics="MSGROUTER_CONNECTION_ERROR";break;
                case 18:
                    Diagnostics="SOCKET_CLIENT_CONNECTED";break;
                case 19:
                    Diagnostics="SOCKET_CLIENT_DISCONNECTED";break;
                case 20:
                    Diagnostics="SOCKET_RECEIVE_GENERAL_ERROR";break;
                case 21:
                    Diagnostics="SOCKET_TIMEOUT";break;
                case 22:
                    Diagnostics="SOCKET_SOCKET_ERROR";break;
                case 23:
                    Diagnostics="SOCKET_MESSAGE_LENGTH_ERROR";break;
                case 24:
                    Diagnostics="SOCKET_SENDING_OF_MESSAGE_FAILED";break;
                case 25:
                    Diagnostics="SOCKET_CONNECTION_ERROR";break;
                case 26:
                    Diagnostics="TERMINAL_REBOOT_DETECTED";break;
                case 27:
                    Diagnostics="USB_DEVICE_NOT_FOUND";break;
                case 28:
                    Diagnostics="USB_SCAN_FAILED";break;
                case 29:
                    Diagnostics="USB_READ_FAILED";break;
                case 30:
                    Diagnostics="USB_WRITE_FAILED";break;
                case 31:
                    Diagnostics="USB_CONNECTION_FAILED";break;
                case 32:
                    Diagnostics="USB_GENERAL_ERROR";break;
                // No declared constant reaches this, since all codes lie in 0..32; a constant
                // added with a new code would print as an empty string until it gets a case.
                default:
                    Diagnostics="";
            }
            return Diagnostics;
        }

    }

    /**
     * The control code this message carries; set once in the constructor and not changed by the
     * code shown.
     */
    private EnCommand _ctrlCmd;

    public EnCommand getctrlCmd() {
          return _ctrlCmd;
    }

    /**
     * Tags the message as CONTROL_COMMAND through the superclass and stores the user message type
     * in the inherited _usrMsgType field next to the command.
     */
    public ControlCommand(EnCommand c, Message.UsrMsgType msgType) {
        super(Message.Type.CONTROL_COMMAND);
        _usrMsgType = msgType;
        _ctrlCmd = c;
    }

    /**
     * Builds a display name that differs from EnCommand.toString: terminal, host, lock and resend
     * codes get a C_CMD_ prefix, socket, reboot and USB codes keep their plain names, and
     * TERMINAL_READY plus the six MSGROUTER codes have no case and fall to the default text.
     */
    @Override
    public String getName() {
        String Diagnostics;
        // Switching on an enum needs a non-null value; a null _ctrlCmd throws NullPointerException
        // here.
        switch (getctrlCmd()) {
            case SEND_LOW_LEVEL_FAIL:
                Diagnostics= "C_CMD_SEND_LOW_LEVEL_FAIL";break;
            case OBSOLETE_TERMINAL_VERSION:
                Diagnostics= "C_CMD_OBSOLETE_TERMINAL_VERSION";break;
            case UNEXPECTED_TERMINAL_FRAME:
                Diagnostics= "C_CMD_UNEXPECTED_TERMINAL_FRAME";break;
            case NO_RESPONSE_FROM_TERMINAL:
                Diagnostics= "C_CMD_NO_RESPONSE_FROM_TERMINAL";break;
            case HOST_NO_RESPONSE:
                Diagnostics= "C_CMD_HOST_NO_RESPONSE";break;
            case HOST_CONNECT_FAILED:
                Diagnostics= "C_CMD_HOST_CONNECT_FAILED";break;
            case HOST_SEND_FAIL:
                Diagnostics= "C_CMD_HOST_SEND_FAIL";break;
            case HOST_DISCONNECT_REQ:
                Diagnostics= "C_CMD_HOST_DISCONNECT_REQ";break;
            case BAXI_LOCKED:
                Diagnostics= "C_CMD_BAXI_LOCKED";break;
            case UNKNOWN_TERMINAL_FRAME:
                Diagnostics= "C_CMD_UNKNOWN_TERMINAL_FRAME";break;
            case MAXIMUM_APP_RESENDS:
                Diagnostics= "C_CMD_MAXIMUM_APP_RESENDS";break;
            // From here on the names carry no C_CMD_ prefix, so they match the enum's own toString
            // text.
            case SOCKET_CLIENT_CONNECTED:
                Diagnostics= "SOCKET_CLIENT_CONNECTED";break;
            case SOCKET_CLIENT_DISCONNECTED:
                Diagnostics= "SOCKET_CLIENT_DISCONNECTED";break;
            case SOCKET_RECEIVE_GENERAL_ERROR:
                Diagnostics= "SOCKET_RECEIVE_GENERAL_ERROR";break;
            case SOCKET_TIMEOUT:
                Diagnostics= "SOCKET_TIMEOUT";break;
            case SOCKET_SOCKET_ERROR:
                Diagnostics= "SOCKET_SOCKET_ERROR";break;
            case SOCKET_MESSAGE_LENGTH_ERROR:
                Diagnostics= "SOCKET_MESSAGE_LENGTH_ERROR";break;
            case SOCKET_SENDING_OF_MESSAGE_FAILED:
                Diagnostics= "SOCKET_SENDING_OF_MESSAGE_FAILED";break;
            case SOCKET_CONNECTION_ERROR:
                Diagnostics= "SOCKET_CONNECTION_ERROR";break;
            case TERMINAL_REBOOT_DETECTED:
                Diagnostics= "TERMINAL_REBOOT_DETECTED";break;
            case USB_DEVICE_NOT_FOUND:
                Diagnostics= "USB_DEVICE_NOT_FOUND";break;
            case USB_SCAN_FAILED:
                Diagnostics= "USB_SCAN_FAILED";break;
            case USB_READ_FAILED:
                Diagnostics= "USB_READ_FAILED";break;
            case USB_WRITE_FAILED:
                Diagnostics= "USB_WRITE_FAILED";break;
            case USB_CONNECTION_FAILED:
                Diagnostics= "USB_CONNECTION_FAILED";break;
            case USB_GENERAL_ERROR:
                Diagnostics= "USB_GENERAL_ERROR";break;
            // Reached for TERMINAL_READY and every MSGROUTER constant, e.g. MSGROUTER_TIMEOUT
            // returns "unknown C_CMD_cmd".
            default:
                Diagnostics= "unknown C_CMD_cmd";
        }
        return Diagnostics;
    }

}
