/*
 * Every public request method passes a path and name, value pairs to get. get builds the URL from
 * getBaseUrl and fails at once while netConn is false; otherwise it runs open and copy on EXECUTOR
 * and posts the decoded body or the exception to MAIN. IP and netConn are static, so all instances
 * share them: IP is read from resources on first use, and netConn keeps the last answer of
 * setNetConn.
 */
package pe.com.talrolor.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pe.com.talrolor.app.R;

/**
 * Client of the app's server. Each call runs on a background thread and answers on the main
 * thread: onSuccess with the body on HTTP 200, onFailure on any other status or error.
 */
public class Soucer {

    static final int PORT = 8082;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so simultaneous requests don't
     * wait for one another.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Posting through this Handler runs callbacks on the main looper, where views may be touched.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String IP;
    /**
     * Starts true, so requests go out before setNetConn has ever run.
     */
    private static boolean netConn = true;

    private final Context context;

    public Soucer(Context context) {
        this.context = context;
    }

    /**
     * The server's address is the setting R.string.server_ip.
     */
    public static void setIP(Context context) {
        IP = context.getString(R.string.server_ip);
    }

    static String getBaseUrl(Context context) {
        if (IP == null) setIP(context);
        return "http://" + IP + ":" + PORT;
    }

    /**
     * Stores whether the device has a connected network and reports it. While it is false,
     * requests fail at once.
     */
    public static void setNetConn(Context context, OnAsyncResponse<Boolean> callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        netConn = info != null && info.isConnected();
        // The callback runs synchronously on the caller's thread, not through MAIN.
        callback.onSuccess(netConn);
    }

    public void newSearchCatalogo(String search, OnAsyncResponse<String> callback) {
        get(callback, "/catalogo", "search", search);
    }

    public void getAdvancedMixSearch(String usos, String tipos, String lineas, String impDir, String nuevos, String search, OnAsyncResponse<String> callback) {
        get(callback, "/catalogo/avanzado", "usos", usos, "tipos", tipos, "lineas", lineas,
                "impDir", impDir, "nuevos", nuevos, "search", search);
    }

    public void getAppVersion(OnAsyncResponse<String> callback) {
        get(callback, "/version");
    }

    public void getCasacorTitle(OnAsyncResponse<String> callback) {
        get(callback, "/coleccion/titulo");
    }

    public void getCuentas(OnAsyncResponse<String> callback) {
        get(callback, "/cuentas");
    }

    public void login(String codigo, String clave, OnAsyncResponse<String> callback) {
        get(callback, "/login", "codigo", codigo, "clave", clave);
    }

    public void getColeccion(OnAsyncResponse<String> callback) {
        get(callback, "/coleccion");
    }

    public void getPublicaciones(OnAsyncResponse<String> callback) {
        get(callback, "/publicaciones");
    }

    public void getVideos(OnAsyncResponse<String> callback) {
        get(callback, "/videos");
    }

    public void sendEvento(String codigo, String tipo, OnAsyncResponse<String> callback) {
        get(callback, "/evento", "codigo", codigo, "tipo", tipo);
    }

    /**
     * params holds name, value pairs for the query string.
     */
    private void get(OnAsyncResponse<String> callback, String path, String... params) {
        StringBuilder url = new StringBuilder(getBaseUrl(context)).append(path);
        // Pairs are read two at a time: "/login" with ("codigo", "A B", "clave", null) becomes
        // "/login?codigo=A+B&clave=", since null becomes "" and URLEncoder turns a space into '+'.
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(Str.ifNull(params[i + 1]), StandardCharsets.UTF_8));
        }
        if (!netConn) {
            // Even this failure is posted, so the callback never runs before get returns.
            MAIN.post(() -> callback.onFailure(new IOException("Sin conexión")));
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                // A non-200 status throws here and lands in the catch, so onSuccess only ever sees
                // the body of a 200 answer.
                HttpURLConnection connection = open(url.toString());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    copy(in, body);
                }
                // The body is decoded as UTF-8 only after it has been read in full.
                String text = body.toString(StandardCharsets.UTF_8.name());
                MAIN.post(() -> callback.onSuccess(text));
            } catch (Exception e) {
                MAIN.post(() -> callback.onFailure(e));
            }
        });
    }

    /**
     * Opens a GET connection; any status but 200 is an IOException.
     */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A server that takes over 10 s to accept, or over 30 s without sending data, makes the
        // call throw, which get reports as onFailure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // getResponseCode sends the request and waits for the status line.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new HttpStatusException(code);
        }
        return connection;
    }

    static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies 8 KB at a time until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    /**
     * Because it is an IOException, a 404 reaches onFailure with the message "HTTP 404".
     */
    static class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }
}
