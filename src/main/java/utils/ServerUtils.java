package utils;

/**
 * The head unit's web address; it serves the audio source icons on port 8082. The service sets
 * the host when it starts the link to the vehicle.
 */
public class ServerUtils {
    private static String host;

    public static void setHost(String vehicleIp) {
        host = vehicleIp;
    }

    public static String getBaseUrl() {
        return "http://" + host;
    }
}
