package com.alnolix.pclutilities;

/**
 * A key or trust store for the TLS bridge: a file at path, or when path is null a private file
 * name of the app package, opened with password.
 */
public class SslObject {
    private final String path;
    private final String packageName;
    private final String name;
    private final String password;

    /**
     * Nothing is checked here. With a null path, the store is located by packageName and name.
     */
    public SslObject(String path, String packageName, String name, String password) {
        this.path = path;
        this.packageName = packageName;
        this.name = name;
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public String getPackage() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
