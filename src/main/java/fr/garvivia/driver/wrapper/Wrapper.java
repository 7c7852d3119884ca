package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalActivationResult;

@SuppressWarnings("unused")
class Wrapper {

    static {
        // Runs once, at class initialisation. garvivia-driver-cpp is loaded before wrapper, and
        // any load failure makes initialisation of this class fail.
        final NativeLibraryLoader loader = new NativeLibraryLoader(Wrapper.class.getClassLoader());
        loader.loadLibrary("garvivia-driver-cpp");
        loader.loadLibrary("wrapper");
    }

    public Wrapper() {
    }

    /**
     * The returned long is the handle passed as the first argument to the other native methods.
     */
    public native long create(LogCallback logger, Object driver);

    public native int destroy(long connectionHandle);

    public native int getApiVersion();

    public native int openConnection(long connHandle, EcrConfiguration ecrConfig, PoiConfiguration poiConfig);

    public native NativeResult<TerminalActivationResult> activateTerminal(long connHandle, int timeoutSeconds);

    public native int closeConnection(long connHandle);
}
