package brinofen.bodyshapephotoeditor.server_data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the server at Glob.serverUrl; callers run them off the UI thread.
 */
public class CallAPI {

    public interface ResultCallBack {
        void onSuccess(int code, String resp);

        void onFailure(int code, String resp);

        void onCancelled();
    }

    /**
     * GETs Glob.serverUrl + url + "?" + parameters. A 2xx answer goes to onSuccess with its body,
     * any other answer or a failed connection to onFailure (code -1 when there was no answer).
     * flag changes nothing here.
     */
    public static void callGet(String url, String parameters, boolean flag, ResultCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Glob.serverUrl + url + "?" + parameters).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            if (ok) {
                callBack.onSuccess(code, body.toString("UTF-8"));
            } else {
                callBack.onFailure(code, body.toString("UTF-8"));
            }
        } catch (Exception e) {
            callBack.onFailure(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
