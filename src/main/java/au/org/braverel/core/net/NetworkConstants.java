/*
 * Holds a fixed base server address as a shared constant.
 */
package au.org.braverel.core.net;

/**
 * Offers network constants
 */
public final class NetworkConstants {
    public final static String SERVER_ADDRESS="http://api.sample-app.example/v1";
}
