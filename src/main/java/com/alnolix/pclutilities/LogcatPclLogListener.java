/*
 * Records the log by launching a logcat process that writes to the configured path, rather than
 * writing each event itself; the process starts on the first event once a path is set and runs
 * until remove() destroys it, so a later event starts a new one.
 */
package com.alnolix.pclutilities;

/**
 * This class present the logcat PCL file lister.
 *
 */
class LogcatPclLogListener extends FilePclLogListener {

    private Process mLogcatProcess = null;

    /**
     * @see com.alnolix.pclutilities.FilePclLogListener#onLogEvent(PclLog.Log)
     */
    @Override
    public void onLogEvent(PclLog.Log log) {
        if ((mLogcatProcess == null) && (mPath.get() != null)) {
            try {
                String filter = " PCLUTIL_2.21.01:V PCLUTIL_2.21.01:V PCLNET_2.21.01:V PCLSERVICE-C_2.21.01:V";
                filter += " Cp21xxSerialDriver:V FtdiSerialDriver:V ProlificSerialDriver:V SerialInputOutputManager:V SerialPort:V CdcAcmSerialDriver:V";
                filter += " PCL_FILE_SHARING:V PCLUTIL_2.21.01_BitmapConvertor:V";
                filter += " PCLTESTAPP:V PCL_FILE_SHARING_SAMPLE:V PCL_AUTO_TEST_APP:V" + " SPICE:V";
                filter += " *:E";
                // The listed tags pass at verbose level and every other tag only at error level;
                // the -n and -r options make logcat rotate the file.
                mLogcatProcess = Runtime.getRuntime().exec("logcat -f " + mPath.get() + " -n 2 -r 1048576" + filter);
            } catch (Exception e) {
                // Any launch failure is rethrown as a SecurityException carrying only the message.
                throw new SecurityException(e.getMessage());
            }
        }
    }

    @Override
    void remove() {
        super.remove();
        if (mLogcatProcess != null) {
            mLogcatProcess.destroy();
            mLogcatProcess = null;
        }
    }
}
