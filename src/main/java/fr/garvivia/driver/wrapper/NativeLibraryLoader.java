/*
 * Finds native libraries packed as classpath resources, copies the right one for the running
 * platform into a temporary directory, and loads it into the JVM. The constructor detects CPU
 * architecture and OS family once and turns them into a resource folder such as
 * "NATIVE/x64/linux/". An unsupported architecture or family throws there, so no loader exists for
 * such a platform. loadLibrary joins that folder with the platform file name, extracts the
 * resource through extractResourceToTempFile and hands the absolute path to System.load.
 */
package fr.garvivia.driver.wrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

class NativeLibraryLoader {

    private final OsArchitecture osArchitecture;
    private final OsFamily osFamily;
    private final String libraryResourceDir;
    private final ClassLoader classLoader;

    public NativeLibraryLoader(ClassLoader classLoader) {
        this.osArchitecture = OsArchitecture.determine();
        this.osFamily = OsFamily.determine();
        // Must run after both fields above are set, because determinePlatformLibraryDir reads
        // them; the class loader is not needed for this step.
        this.libraryResourceDir = determinePlatformLibraryDir();
        this.classLoader = classLoader;
    }

    /**
     * Architecture is checked before OS family, so the folder reads NATIVE/<arch>/<os>/, for
     * example 64-bit Windows gives "NATIVE/x64/windows/".
     */
    public String determinePlatformLibraryDir() {
        final StringBuilder builder = new StringBuilder();
        builder.append("NATIVE/");

        if (this.osArchitecture == OsArchitecture.X86) {
            builder.append("x86/");
        }
        else if (this.osArchitecture == OsArchitecture.X86_64) {
            builder.append("x64/");
        }
        else {
            throw new RuntimeException("Unexpected OS architecture: " + this.osArchitecture);
        }

        if (this.osFamily == OsFamily.Linux) {
            builder.append("linux/");
        }
        else if (this.osFamily == OsFamily.Windows) {
            builder.append("windows/");
        }
        else if (this.osFamily == OsFamily.MacOS) {
            builder.append("macos/");
        }
        else {
            throw new RuntimeException("Unexpected OS family: " + this.osFamily);
        }

        return builder.toString();
    }

    public String nativeLibraryName(String libraryName) {
        // macOS gets an explicit "lib<name>.jnilib" name; other systems use the JVM's mapping, for
        // example "wrapper" becomes "libwrapper.so" on Linux and "wrapper.dll" on Windows.
        if (this.osFamily == OsFamily.MacOS) {
            return "lib" + libraryName + ".jnilib";
        }
        else {
            return System.mapLibraryName(libraryName);
        }
    }

    public void extractResource(String resourcePath, File destinationFile) {
        try {
            try (InputStream inputStream = this.classLoader.getResourceAsStream(resourcePath)) {
                // A missing resource gives a null stream, so this reports the path instead of
                // failing later on a null read.
                if (inputStream == null) {
                    throw new RuntimeException("Failed to open resource input stream." +
                            " Resource path: [" + resourcePath + "].");
                }
                try (FileOutputStream outputStream = new FileOutputStream(destinationFile)) {
                    final byte[] buffer = new byte[4096];

                    // Copies in chunks of up to 4096 bytes until read returns -1 at end of stream;
                    // the enclosing try-with-resources blocks close both streams even when a write
                    // fails.
                    while (true) {
                        int readSize = inputStream.read(buffer);
                        if (readSize <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, readSize);
                    }
                }
            }
        }
        catch (IOException e) {
            // Only I/O errors are wrapped here; the missing-resource RuntimeException above passes
            // through unchanged.
            throw new RuntimeException("Failed to extract .jar resource to filesystem." +
                    " Resource path: [" + resourcePath + "]," +
                    " destination file: [" + destinationFile.getAbsolutePath() + "].", e);
        }
    }

    /**
     * Builds a File path in a new, uniquely named directory under java.io.tmpdir; the file itself
     * is not written here.
     */
    public File createTempFile(String fileName) {
        try {
            final File directory = Files.createTempDirectory("native").toFile();
            // Deletion on exit runs in reverse order of registration, so a file registered later
            // is removed before this directory, which must be empty to be deleted. Each call makes
            // its own directory, so repeated names never collide.
            directory.deleteOnExit();
            return new File(directory, fileName);
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to create a temporary file: [" + fileName + "].");
        }
    }

    /**
     * The file name is the last path segment: "NATIVE/x64/linux/libwrapper.so" gives
     * "libwrapper.so".
     */
    public File extractResourceToTempFile(String resourcePath, boolean deleteOnExit) {
        try {
            final int lastSlashIndex = resourcePath.lastIndexOf('/');
            final String fileName;
            if (lastSlashIndex == -1) {
                fileName = resourcePath;
            }
            else {
                fileName = resourcePath.substring(lastSlashIndex + 1);
            }

            final File tempFile = this.createTempFile(fileName);

            // Registered before extraction, so a partly written file is still removed at exit if
            // the copy fails.
            if (deleteOnExit) {
                tempFile.deleteOnExit();
            }

            this.extractResource(resourcePath, tempFile);

            return tempFile;
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to create temporary resource file." +
                    " Resource: [" + resourcePath + "].", e);
        }
    }

    public void loadLibrary(String libraryName) {
        final String libraryFileName = this.nativeLibraryName(libraryName);
        final String libraryResourcePath = this.libraryResourceDir + libraryFileName;
        // Passes true, so every loaded library file is scheduled for deletion when the JVM exits.
        final File libraryTempFile = this.extractResourceToTempFile(libraryResourcePath, true);
        System.load(libraryTempFile.getAbsolutePath());
    }
}
