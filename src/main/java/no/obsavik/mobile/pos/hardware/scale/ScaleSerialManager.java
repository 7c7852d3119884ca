/*
 * Reads newline-terminated ASCII lines from a serial port and passes each to
 * MainActivity.notifyWeight, and writes raw bytes back to the port. The constructor sets isWorking
 * and starts one reader thread on the port's streams. closeWeight clears the flag and closes the
 * input stream. An IOException is logged and the loop goes on polling, since there is no reconnect
 * step.
 */
package no.obsavik.mobile.pos.hardware.scale;

import android.serialport.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class ScaleSerialManager {

    private final SerialPort port;
    private SuWeightConnectedThread mConnectedThread;
    /**
     * Volatile so that the reader thread sees closeWeight's write.
     */
    private volatile boolean isWorking;

    public ScaleSerialManager(SerialPort port) {
        this.port = port;
        startConnection();
    }

    private void startConnection() {
        // The flag is set before start so the reader's loop condition holds on its first check.
        isWorking = true;
        mConnectedThread = new SuWeightConnectedThread(port);
        mConnectedThread.start();
    }

    private class SuWeightConnectedThread extends Thread {
        InputStream mmInStream;
        OutputStream mmOutStream;

        final byte delimiter = 10; //This is the ASCII code for a newline character
        private final byte[] readBuffer = new byte[1024];
        private int readBufferPosition = 0;

        public SuWeightConnectedThread(SerialPort port) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, retrying once on failure
            try {
                // If both attempts fail, the streams stay null.
                tmpIn = port.getInputStream();
                tmpOut = port.getOutputStream();
            } catch (Exception e) {
                try {
                    tmpIn = port.getInputStream();
                    tmpOut = port.getOutputStream();
                } catch (Exception e1) {
                    L.e(e1);
                }
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            byte[] buffer;//buffer store for the stream
            int bytes = 0; // bytes returned from read()

            // Keep listening to the InputStream until interrupted or stopped
            while (!Thread.currentThread().isInterrupted() && isWorking) {
                try {
                    /*
                    Read from the InputStream until the delimiter is reached.
                    Then send the whole String message to MainActivity.
                    */
                    bytes = mmInStream.available();
                    // available() is polled so read only takes bytes already present; for "7.25\n"
                    // the four bytes before the newline become the string "7.25".
                    if (bytes > 0) {
                        buffer = new byte[bytes];
                        mmInStream.read(buffer);
                        for (int i = 0; i < bytes; i++) {
                            final byte b = buffer[i];
                            if (b == delimiter) {
                                byte[] encodedBytes = new byte[readBufferPosition];
                                System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                final String readMessage = new String(encodedBytes, Charset.forName("US-ASCII"));
                                readBufferPosition = 0;
                                MainActivity.getInstance().notifyWeight(readMessage);
                            } else if (readBufferPosition < readBuffer.length) {
                                readBuffer[readBufferPosition++] = b;
                            }
                        }
                    }
                } catch (IOException e) {
                    // The error is only logged, and the loop continues while isWorking is true.
                    L.e(e);
                }
            }
        }

        /* Sends data to the remote device */
        private void write(byte[] bytes) {
            try {
                if (mmOutStream != null) {
                    mmOutStream.write(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the input stream releases it after the flag tells the reader loop to end at its next
     * check.
     */
    public void closeWeight() throws IOException {
        isWorking = false;
        if (mConnectedThread != null) {
            mConnectedThread.mmInStream.close();
        }
    }

    /**
     * Writes are ignored after closeWeight, and write failures are only printed.
     */
    public void sendData(byte[] b) {
        if (!isWorking) {
            return;
        }

        if (null != mConnectedThread) {
            mConnectedThread.write(b);
        }
    }
}
