/*
 * Reads an application's id, name, version, origin tier and SDK name and version, and can render
 * them as Output.
 */
package io.renbeza.client;

/**
 * The application descriptor.
 */
public interface Descriptor extends Output {

    String getApp();

    String getAppId();

    String getAppName();

    String getAppVersion();

    Tier getOrigin();

    String getSdk();

    String getSdkName();

    String getSdkVersion();

}
