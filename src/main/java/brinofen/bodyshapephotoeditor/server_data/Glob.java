package brinofen.bodyshapephotoeditor.server_data;

import brinofen.bodyshapephotoeditor.BuildConfig;

/**
 * The app's id and the address of the server that lists other apps. The address is the system
 * property "otherapps.server", by default the stand-in server on this machine.
 */
public class Glob {
    public static String appID = BuildConfig.APPLICATION_ID;
    public static String serverUrl = System.getProperty("otherapps.server", "http://localhost:8080/apps");
}
