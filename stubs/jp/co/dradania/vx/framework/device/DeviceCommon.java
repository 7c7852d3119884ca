// Stand-in for the dradania VX device framework's DeviceCommon (the bridge to the terminal's serial
// port driver), which is not available here: a serial port whose transmit line is looped back to
// its receive line.
package jp.co.dradania.vx.framework.device;

import java.io.ByteArrayOutputStream;

public class DeviceCommon {

	public interface DeviceCommonCallback {
		void onDeviceCommonEvent(DeviceCommon dc, byte[] mRecvBuf);
	}

	private static final int BUFFER_SIZE = 4096;

	private boolean opened;
	private boolean connected;
	private byte control;
	private int responseLen;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public int open(int deviceType, int deviceKind, int deviceNo, int portNo, int timeoutScaler,
			DeviceCommonCallback callback) {
		if (opened) {
			return -3;
		}
		opened = true;
		return 0;
	}

	public int close(int mode) {
		if (!opened) {
			return -2;
		}
		opened = false;
		connected = false;
		line.reset();
		return 0;
	}

	public int getresponseLen() {
		return responseLen;
	}

	public synchronized int ioctl(int cmd, byte[] in, int inLen, byte[] out) {
		if (!opened) {
			return -2;
		}
		responseLen = 0;
		switch (cmd) {
		case 3: // connect: answer with the send and receive buffer sizes
			connected = true;
			writeIntLe(out, 0, BUFFER_SIZE);
			writeIntLe(out, 4, BUFFER_SIZE);
			responseLen = 8;
			return 0;
		case 4: // disconnect
			connected = false;
			line.reset();
			return 0;
		case 5: // write
			if (!connected) {
				return -5;
			}
			if (line.size() + inLen > BUFFER_SIZE) {
				return -6;
			}
			line.write(in, 0, inLen);
			return 0;
		case 6: { // read
			if (!connected) {
				return -5;
			}
			byte[] pending = line.toByteArray();
			int n = Math.min(pending.length, out.length);
			System.arraycopy(pending, 0, out, 0, n);
			line.reset();
			line.write(pending, n, pending.length - n);
			responseLen = n;
			return 0;
		}
		case 7: { // status
			int sendFree = BUFFER_SIZE;
			int recvFree = BUFFER_SIZE - line.size();
			out[0] = (byte) sendFree;
			out[1] = (byte) (sendFree >> 8);
			out[2] = (byte) recvFree;
			out[3] = (byte) (recvFree >> 8);
			// DTR drives DSR and RTS drives CTS on a looped-back line
			int c = control & 0x09;
			out[4] = (byte) (c | ((c & 0x01) << 1) | ((c & 0x08) >> 1));
			out[5] = 0;
			responseLen = 6;
			return 0;
		}
		case 9: // control lines
			control = in[0];
			return 0;
		default:
			return -1;
		}
	}

	private static void writeIntLe(byte[] out, int offset, int value) {
		out[offset] = (byte) value;
		out[offset + 1] = (byte) (value >> 8);
		out[offset + 2] = (byte) (value >> 16);
		out[offset + 3] = (byte) (value >> 24);
	}
}
