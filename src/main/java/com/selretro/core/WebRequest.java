/*
 * Runs one HTTP GET or POST in the background as soon as it is constructed, then hands the
 * response text to a listener along with a caller-chosen integer key. Each constructor picks the
 * method, may show a non-cancelable progress dialog, picks the listener and calls execute.
 * doInBackground resolves relative paths, adds device-id and session-key headers and delegates to
 * getData or postData, which turn caught network errors into JSON-shaped text. onPostExecute
 * closes the dialog, handles an expired session, then delivers the text.
 */
package com.selretro.core;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selretro.R;
import com.selretro.SplashActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

public class WebRequest extends AsyncTask<String, Integer, String> {
    private final Context context;
    private final String method;
    private WebRequestListener webRequestListener;
    private String data;
    /**
     * Passed back unchanged to both listener callbacks, so one listener can tell several requests
     * apart.
     */
    private final int apiKey; // Unique Index
    private static final String POST = "POST";
    private static final String GET = "GET";
    /**
     * Stays null when no progress text is given, and every use below checks for that.
     */
    private AlertDialog alertDialog;

    /**
     * @param activity -> Context
     * @param url      -> String
     * @param progress -> String
     */
    public WebRequest(Context activity, String url, String progress, int apiKey) {
        // Always GET with data left null. Because execute is called here, the object must be built
        // on the main thread, as AsyncTask requires and as showing the dialog needs.
        this.context = activity;
        this.method = GET;
        if (progress != null)
            showDialog(progress);
        this.apiKey = apiKey;
        // The listener is only set when the context implements the interface; otherwise
        // onPostExecute shows a toast instead of delivering the response.
        if (activity instanceof WebRequestListener) {
            webRequestListener = (WebRequestListener) activity;
        }
        execute(url);
    }


    /**
     * @param activity -> Context
     * @param url      -> String
     * @param data     -> String
     * @param progress -> String
     */
    public WebRequest(Context activity, String url, String data, String progress, int apiKey) {
        this.context = activity;
        // POST is chosen purely by data being non-null, so an empty string still sends an empty
        // POST body.
        if (data != null) {
            this.method = POST;
        } else {
            this.method = GET;
        }
        this.data = data;
        if (progress != null)
            showDialog(progress);
        this.apiKey = apiKey;
        if (activity instanceof WebRequestListener) {
            webRequestListener = (WebRequestListener) activity;
        }
        execute(url);
    }

    /**
     * @param listener   -> WebRequestListener
     * @param activity   -> Context
     * @param url        -> String
     * @param data       -> String
     * @param progress   -> String
     * @param unique_key -> int
     */
    public WebRequest(WebRequestListener listener, Context activity, String url, String data, String progress, int unique_key) {
        this.context = activity;
        // This explicit listener is used even if the context also implements the interface;
        // passing null leads to the toast in onPostExecute.
        this.webRequestListener = listener;
        if (data != null) {
            this.method = POST;
        } else {
            this.method = GET;
        }
        this.data = data;
        if (progress != null)
            showDialog(progress);
        this.apiKey = unique_key;
        execute(url);
    }

    private void showDialog(String progress) {
        // Inflating with a non-null root attaches the layout to that throwaway FrameLayout and
        // returns it, so findViewById below searches inside it; progress_dialog must contain the
        // textView id.
        View dialogLayout = Objects.requireNonNull((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_dialog, new FrameLayout(context));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(dialogLayout);
        TextView textView = dialogLayout.findViewById(R.id.textView);
        textView.setText(progress);
        // The user cannot dismiss it; only onPostExecute closes it.
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Show Progress Dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Set Progress
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The value is a percentage computed in getData or postData, and it is only published when
        // the server reports a content length.
        if (webRequestListener != null) {
            webRequestListener.OnRunningWeb(progress[0], apiKey);
        }
    }


    @Override
    protected String doInBackground(String... urls) {
        // The device ANDROID_ID is sent with every request as the DID header.
        String DID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!urls[0].startsWith("http")) {
            // A relative path such as "user/list" becomes the api string resource followed by
            // "user/list"; the array element is replaced in place.
            urls[0] = String.format("%s%s", context.getString(R.string.api), urls[0]);
        }

        Login login = new SqLite(context).getLogin();
        // With no stored login the SK header is sent as an empty string.
        String SK = login == null ? "" : login.getSk();
        if (method.equalsIgnoreCase(POST)) {
            return postData(urls[0], data, DID, SK);
        } else if (method.equalsIgnoreCase(GET)) {
            return getData(urls[0], DID, SK);
        } else {
            return "{\"status\":false,\"message\":\"Error : Unknown Method\"}";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // The check is case-insensitive and matches anywhere in the text. It casts the context to
        // AppCompatActivity, so this path needs an activity, not another context.
        if (s.toLowerCase().contains("session expired")) {
            new SqLite(context).logout();
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            ((AppCompatActivity) context).finish();
            ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_left);
        }
        // The listener still receives the response after a session-expiry redirect.
        if (webRequestListener != null) {
            webRequestListener.Response(s, apiKey);
        } else {
            Toast.makeText(context, "Listener is not set", Toast.LENGTH_SHORT).show();
        }
    }


    private String getData(String address, String DID, String SK) {
        try {
            HttpURLConnection httpURLConnection;
            if (address.startsWith("https")) {
                // For https addresses the connection's default socket factory is wrapped in
                // MySSLSocketFactory before any request is made.
                httpURLConnection = (HttpsURLConnection) new URL(address).openConnection();
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(
                        new MySSLSocketFactory(((HttpsURLConnection) httpURLConnection).getSSLSocketFactory()));
            } else {
                httpURLConnection = (HttpURLConnection) new URL(address).openConnection();
            }
            // Headers must be set before getContentLength below, because that call opens the
            // connection.
            httpURLConnection.setRequestProperty("DID", DID);
            httpURLConnection.setRequestProperty("SK", SK);

            // Returns -1 when the server sends no length, which turns off progress reporting.
            int contentLength = httpURLConnection.getContentLength();
            InputStream inputStream;
            // 2xx and 3xx responses read the normal body; other codes read the error stream, so
            // server error bodies reach the listener just like successful ones.
            if (httpURLConnection.getResponseCode() >= 200 && httpURLConnection.getResponseCode() < 400) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                inputStream = httpURLConnection.getErrorStream();
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            StringBuilder stringBuilder = new StringBuilder();
            int currentProgress = 0;
            // readLine strips line endings, so the lines are joined with no separator.
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str);
                if (contentLength != -1) {
                    // Each line adds its byte count plus 2 for a CRLF ending. Example:
                    // contentLength 200 and a first line of 98 bytes give 100, publishing 50.
                    currentProgress += str.getBytes("ISO-8859-2").length + 2;
                    publishProgress(currentProgress * 100 / contentLength);
                }

            }
            return stringBuilder.toString();
        } catch (UnknownHostException e) {
            // A failed DNS lookup, usually meaning no network, gets a readable message in the same
            // status/message shape.
            return "{\"status\":false,\"message\":\"Turn On Internet Connection\"}";
        } catch (Exception e) {
            // Any other failure, such as a malformed URL, has its exception message wrapped in the
            // same JSON shape.
            return "{\"status\":false,\"message\":\"" + e.getMessage() + "\"}";
        }
    }

    private String postData(String address, String postData, String DID, String SK) {
        try {
            HttpURLConnection httpURLConnection;

            if (address.startsWith("https")) {
                httpURLConnection = (HttpsURLConnection) new URL(address).openConnection();
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(
                        new MySSLSocketFactory(((HttpsURLConnection) httpURLConnection).getSSLSocketFactory()));
            } else {
                httpURLConnection = (HttpURLConnection) new URL(address).openConnection();
            }
            httpURLConnection.setRequestProperty("DID", DID);
            httpURLConnection.setRequestProperty("SK", SK);

            // setDoOutput makes HttpURLConnection send the request as POST; the body must be
            // written before the response code is read.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            // getBytes uses the platform default charset.
            outputStream.write(postData.getBytes());
            outputStream.flush();

            // From here on the response is read exactly as in getData.
            int contentLength = httpURLConnection.getContentLength();

            InputStream inputStream;
            if (httpURLConnection.getResponseCode() >= 200 && httpURLConnection.getResponseCode() < 400) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                inputStream = httpURLConnection.getErrorStream();
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            StringBuilder stringBuilder = new StringBuilder();
            int currentProgress = 0;
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str);
                if (contentLength != -1) {
                    currentProgress += str.getBytes("ISO-8859-2").length + 2;
                    publishProgress(currentProgress * 100 / contentLength);
                }
            }

            return stringBuilder.toString();
        } catch (UnknownHostException e) {
            return "{\"status\":false,\"message\":\"Turn On Internet Connection\"}";
        } catch (Exception e) {
            return "{\"status\":false,\"message\":\"" + e.getMessage() + "\"}";
        }
    }


    /**
     * Both callbacks run on the main thread: OnRunningWeb from onProgressUpdate with a percentage,
     * Response from onPostExecute with the full body or error text.
     */
    public interface WebRequestListener {

        /**
         * @param progress -> int progress
         */
        void OnRunningWeb(int progress, int unique_key);

        /**
         * @param data       -> response text
         * @param unique_key -> unique id for method call
         */
        void Response(String data, int unique_key);
    }
}
