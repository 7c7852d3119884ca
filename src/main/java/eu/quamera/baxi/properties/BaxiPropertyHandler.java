package eu.quamera.baxi.properties;

import android.content.Context;

import eu.quamera.baxi.log.BaxiDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The persistent BAXI settings, kept as key=value lines in baxi.ini in the app's files
 * directory. A missing key reads as "" or 0.
 */
public class BaxiPropertyHandler {

    private static final String INI_FILE = "baxi.ini";
    /**
     * One shared Properties object; every access is synchronized on this instance.
     */
    private static final BaxiPropertyHandler INSTANCE = new BaxiPropertyHandler();

    private final Properties properties = new Properties();

    private BaxiPropertyHandler() {
    }

    public static BaxiPropertyHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void readProperties(Context context) {
        File iniFile = new File(context.getFilesDir(), INI_FILE);
        if (!iniFile.exists()) {
            BaxiDebug.Print("No " + iniFile + " found");
            // Returning leaves the values already held unchanged, so unset keys still read as ""
            // or 0.
            return;
        }
        try {
            InputStream in = new FileInputStream(iniFile);
            try {
                // load adds to the existing entries, and keys not in the file keep their earlier
                // values.
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            BaxiDebug.Print("Could not read " + iniFile + ": " + e.getMessage());
        }
    }

    public synchronized void writeProperties(Context context) {
        File iniFile = new File(context.getFilesDir(), INI_FILE);
        try {
            OutputStream out = new FileOutputStream(iniFile);
            try {
                // Rewrites the whole file from the entries held in memory.
                properties.store(out, "BAXI properties");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            BaxiDebug.Print("Could not write " + iniFile + ": " + e.getMessage());
        }
    }

    public synchronized void setProperty(String name, String value) {
        // Properties does not accept null values, so null is stored as "".
        properties.setProperty(name, value == null ? "" : value);
    }

    public synchronized void setProperty(String name, int value) {
        properties.setProperty(name, Integer.toString(value));
    }

    public synchronized String getPropertyAsString(String name) {
        return properties.getProperty(name, "");
    }

    public synchronized int getPropertyAsInt(String name) {
        try {
            // trim allows surrounding spaces, so " 30 " gives 30. Empty or non-numeric text gives
            // 0, as does a number beyond int range.
            return Integer.parseInt(getPropertyAsString(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
