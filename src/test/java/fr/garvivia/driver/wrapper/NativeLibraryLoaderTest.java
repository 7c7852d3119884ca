package fr.garvivia.driver.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Test;

public class NativeLibraryLoaderTest {

    /**
     * Captured before the tests change them, and restored after each test.
     */
    private final String osArch = System.getProperty("os.arch");
    private final String osName = System.getProperty("os.name");

    @After
    public void restorePlatform() {
        System.setProperty("os.arch", osArch);
        System.setProperty("os.name", osName);
    }

    private NativeLibraryLoader loaderOn(String arch, String name) {
        System.setProperty("os.arch", arch);
        System.setProperty("os.name", name);
        // The platform is read when the loader is built, so the properties must be set before this
        // call.
        return new NativeLibraryLoader(getClass().getClassLoader());
    }

    @Test
    public void choosesTheLibraryFolderOfThePlatform() {
        assertEquals("NATIVE/x64/linux/", loaderOn("amd64", "Linux").determinePlatformLibraryDir());
        assertEquals("NATIVE/x64/macos/", loaderOn("x86_64", "Mac OS X").determinePlatformLibraryDir());
        assertEquals("NATIVE/x86/windows/", loaderOn("i686", "Windows 10").determinePlatformLibraryDir());
        // macOS uses .jnilib and Linux uses .so, both with a "lib" prefix.
        assertEquals("libwrapper.jnilib", loaderOn("x86_64", "Mac OS X").nativeLibraryName("wrapper"));
        assertEquals("libwrapper.so", loaderOn("amd64", "Linux").nativeLibraryName("wrapper"));
    }

    @Test
    public void refusesAnUnsupportedPlatform() {
        // An unsupported architecture or OS fails in the constructor.
        assertThrows(RuntimeException.class, () -> loaderOn("aarch64", "Linux"));
        assertThrows(RuntimeException.class, () -> loaderOn("amd64", "SunOS"));
    }

    @Test
    public void aMissingNativeLibraryIsNotLoaded() {
        NativeLibraryLoader loader = loaderOn("amd64", "Linux");
        RuntimeException e = assertThrows(RuntimeException.class, () -> loader.loadLibrary("wrapper"));
        // The library is not on the test classpath. The cause names the resource path that was
        // tried.
        assertEquals("Failed to open resource input stream. Resource path: [NATIVE/x64/linux/libwrapper.so].",
                e.getCause().getMessage());
    }
}
