/*
 * Receives a file transfer into a fixed file on external storage and deletes any previous copy
 * when the builder is created. The first chunk carries a type byte and a decimal length header.
 * Payload from that chunk and from later chunks is written until the length is reached. Bytes past
 * the end are kept for getRemaining, and completion flushes and closes the file. getData then
 * reports the saved path.
 */
package no.obsavik.mobile.pos.display.connection.bluetooth.databuilder;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import no.obsavik.mobile.pos.display.connection.protocol.MessageData;

public class FileDataBuilder implements DataBuilder<MessageData> {

    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy'_'mm'_'dd'_'hh'_'mm'_'ss", Locale.US);

    /**
     * Zero until the header is parsed, so only the first chunk is read as a header.
     */
    private long fileLength = 0;
    private long bytesRemaining = 0;
    private final File file;
    private final BufferedOutputStream fos;
    private byte[] remaining;
    private boolean complete = false;

    public FileDataBuilder() throws FileNotFoundException {
        file = createDataFile();
        fos = new BufferedOutputStream(new FileOutputStream(file));
    }

    @Override
    public void newData(byte[] data) throws IOException {
        Log.d("FileDataBuilder", "Got data: " + data.length + " from " + fileLength);
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        if (fileLength == 0) {
            fileLength = readFileLength(is);
            bytesRemaining = fileLength;
            Log.d("FileDataBuilder", "Read file length: " + fileLength);
        }

        byte[] rest = DataUtils.getRemainingBytes(is);
        if (rest != null) {
            Log.d("FileDataBuilder", "Transferring data");
            // Payload that overruns the file is split. With 100 bytes outstanding and a 150-byte
            // chunk, 100 bytes go to the file and 50 are kept as remaining for the next message.
            if (rest.length <= bytesRemaining) {
                Log.d("FileDataBuilder", "Writing data: " + rest.length);
                fos.write(rest);
                bytesRemaining -= rest.length;
            } else {
                Log.d("FileDataBuilder", "Writing data (remaining): " + bytesRemaining);
                fos.write(rest, 0, (int) bytesRemaining);
                remaining = Arrays.copyOfRange(rest, (int) bytesRemaining, rest.length);
                bytesRemaining = 0;
            }
        }

        Log.d("FileDataBuilder", "Bytes remaining: " + bytesRemaining);
        if (bytesRemaining == 0) {
            complete = true;
            fos.flush();
            fos.close();
            Log.d("FileDataBuilder", "File saved: " + file.getName());
        }
    }

    /**
     * Skips one byte, then sums base-ten digits until the 255 terminator. Bytes 3, 2, 1, 255 give
     * 3 + 20 + 100 = 123. It throws an IOException if the data runs out first.
     */
    private int readFileLength(InputStream is) throws IOException {
        is.skip(1); // Skip message type.

        int length = 0;
        int factor = 1;
        int digit = is.read();
        // Digits are sent least significant first, terminated by 255.
        do {
            if (digit == -1) {
                throw new IOException("Unexpected end of data while reading file length");
            }
            length += digit * factor;
            factor *= 10;
            digit = is.read();
        } while (digit != 255);
        return length;
    }

    @Override
    public MessageData getData() throws IOException {
        // The message body is the saved file's path as bytes, with type 10.
        return new MessageData(10, 0, 0, file.getPath().getBytes());
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public byte[] getRemaining() {
        return remaining;
    }

    private File createDataFile() {
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/display_app_update.apk";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
}
