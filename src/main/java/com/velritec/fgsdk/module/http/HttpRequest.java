/*
 * Sends one HTTP GET or POST to a configured URL and returns the reply body as text, either
 * blocking or through a callback. Callers chain setUrl, setParams and optional timeouts, then call
 * post, get, postAsync or getAsync. Each of these opens the connection through openConnection,
 * which for POST writes params as a UTF-8 JSON body, and then doRequest reads the reply. The async
 * methods run the request on a new thread and call the callback there. The blocking methods run it
 * on a new thread while the caller waits.
 */
package com.velritec.fgsdk.module.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    /**
     * Applied whenever a timeout is still 0, so both connect and read default to 8000 ms.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 8000;
    private static final int DEFAULT_READ_TIMEOUT = 8000;

    private String url;
    private JSONObject params;

    /**
     * 0 means unset; openConnection replaces 0 with the default and stores it back in the field.
     */
    private int connectTimeout;
    private int readTimeout;

    public HttpRequest setUrl(String host) {
        url = host;
        return this;
    }

    /**
     * For POST, params must be set before the request is sent, because openConnection serializes
     * it with toString as the request body; GET ignores it.
     */
    public HttpRequest setParams(JSONObject params) {
        this.params = params;
        return this;
    }

    public HttpRequest setConnectTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpRequest setReadTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    /**
     * Blocks the calling thread until the request finishes and returns the body text, or null if
     * it failed.
     */
    public String post() {
        return execute(HttpMethod.POST);
    }

    /**
     * With a null callback nothing is sent at all.
     */
    public void postAsync(final ResponseCallback callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Declared outside the try so the JSONException branch can still hand back the
                    // raw body that doRequest returned.
                    String request_str = "";
                    try {
                        request_str = doRequest(HttpMethod.POST);
                        // The callback runs on this worker thread, not on the caller's thread.
                        callback.onResponse(new JSONObject(request_str));
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Reply is not JSON: hand the raw body back under errno 1001
                        JSONObject response_obj = new JSONObject();
                        try {
                            response_obj.put("errno", 1001);
                            response_obj.put("data", request_str);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        callback.onResponse(response_obj);
                    } catch (IOException e) {
                        e.printStackTrace();

                        callback.onResponse(null);
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike postAsync, a reply that is not JSON gives the callback null, the same as a network
     * failure.
     */
    public void getAsync(final ResponseCallback callback) {
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResponse(new JSONObject(doRequest(HttpMethod.GET)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResponse(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResponse(null);
                    }
                }
            }).start();
        }
    }

    public String get() {
        return execute(HttpMethod.GET);
    }

    private enum HttpMethod {
        GET, POST
    }

    /**
     * The request runs on a separate thread while the caller waits in task.get; an exception from
     * doRequest surfaces as ExecutionException, and that case and an interrupt both return null.
     */
    private String execute(final HttpMethod method) {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return doRequest(method);
            }
        });
        new Thread(task).start();

        String response_str = null;
        try {
            response_str = task.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return response_str;
    }

    /**
     * Line breaks are dropped because readLine strips them and lines are appended directly. Any
     * exception while reading is thrown as an IOException.
     */
    private String doRequest(HttpMethod method) throws IOException {
        StringBuffer sb = new StringBuffer();
        HttpURLConnection connection = openConnection(method);
        BufferedReader reader = null;
        try {
            InputStream inputStream;
            // Non-200 replies are still read, from the error stream, so a 500 reply with a JSON
            // body reaches the caller as that body rather than as an error.
            if (connection.getResponseCode() == 200) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Returns null when url is null, empty or malformed. Otherwise it returns the connection,
     * which for POST has already had its body written, unless an IOException interrupted the
     * write.
     */
    private HttpURLConnection openConnection(HttpMethod method) {
        HttpURLConnection connection = null;
        if (url != null && !url.equals("")) {
            try {
                URL requestURL = new URL(url);
                connection = (HttpURLConnection) requestURL.openConnection();
                // A request that never called setConnectTimeout connects with an 8000 ms limit,
                // and reusing the same instance keeps that stored value.
                if (connectTimeout == 0) {
                    connectTimeout = DEFAULT_CONNECT_TIMEOUT;
                }
                if (readTimeout == 0) {
                    readTimeout = DEFAULT_READ_TIMEOUT;
                }
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (method == HttpMethod.GET) {
                    connection.setRequestMethod("GET");
                } else {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // Writing the body opens the connection, so the method, timeouts and headers
                    // must all be set above this write.
                    connection.getOutputStream().write(params.toString().getBytes("UTF-8"));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    /**
     * Called on the worker thread; response is null after a network failure.
     */
    public interface ResponseCallback {
        void onResponse(JSONObject response);
    }

    /**
     * Returns false for a null context or when there is no active network, and otherwise the
     * active network's availability flag; the request methods do not call it.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
