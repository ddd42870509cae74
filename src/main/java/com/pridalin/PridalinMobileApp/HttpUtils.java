/*
 * Sends one HTTP GET or POST and returns the response body as a single string. invokeURL builds
 * the request, turning the parameter map into a query string for GET or a form body for POST, then
 * copies in the caller's headers and sets timeouts. It executes the request and throws on any
 * status other than 200. Each call creates its own DefaultHttpClient and shuts it down in the
 * finally block, so no connection or state is shared between calls.
 */
package com.pridalin.PridalinMobileApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This Utility Function is used to Invoke any API Call
 *
 */
public class HttpUtils {

    /**
     * Five minutes in milliseconds (1000 * 60 * 5 = 300000); used only in cleanup, just before the
     * connection manager is shut down.
     */
    private static long CONNECTION_IDLE_TIMEOUT = 1000 * 60 * 5;
    /**
     * 30000 ms allowed for opening the connection.
     */
    private static int CONNECTION_TIMEOUT = 1000 * 30;
    /**
     * 30000 ms read timeout; a value of zero or less is skipped below, leaving the client default.
     */
    private static int SOCKET_TIMEOUT = 1000 * 30;

    //Converting Key Values pairs to list
    private static List<NameValuePair> toNameValuePair(Map parameters) {

        // A null map gives a null list, which invokeURL reads as "no parameters". An empty map
        // gives an empty list, so a GET still gets a bare "?" appended.
        if (parameters == null) {
            return null;
        }

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String name;
        String value;
        for (Object propertyNameObj : parameters.keySet()) {
            // Keys and values must be Strings or the casts throw ClassCastException; pair order
            // follows the map's key order.
            name = (String) propertyNameObj;
            value = (String) parameters.get(name);
            nvps.add(new BasicNameValuePair(name, value));
        }
        return nvps;
    }

    //This method will call the URL for Server
    public final static String invokeURL(String url, String method,
                                         Map httpHeaderParameters, Map httpURLParameters, String httpRequestBody)
            throws Exception {

        List<NameValuePair> nvps = toNameValuePair(httpURLParameters);

        HttpUriRequest httpReq = null;
        HttpClient httpClient = new DefaultHttpClient();

        // Only a case-insensitive "GET" builds a GET; null or any other method string builds a
        // POST.
        if (method != null && method.equalsIgnoreCase("GET")) {
            String getUrl = url;
            if (nvps != null) {
                // Parameters are form-encoded in UTF-8, e.g. {"q": "a b"} gives url + "?q=a+b".
                getUrl = url + "?" + URLEncodedUtils.format(nvps, "UTF-8");
            }
            httpReq = new HttpGet(getUrl);

        } else { // build the post method

            HttpPost httpPost = new HttpPost(url);
            if (nvps != null) {
                httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            }

            // A non-empty body replaces any form entity set just above, so a POST carries either
            // the body or the form parameters, never both.
            if (httpRequestBody != null && !"".equals(httpRequestBody)) {
                httpPost.setEntity(new StringEntity(httpRequestBody));
            }

            httpReq = httpPost;
        }

        // Caller headers are applied to GET and POST alike; setHeader replaces any earlier header
        // with the same name.
        if (httpHeaderParameters != null) {
            for (Object propertyNameObj : httpHeaderParameters.keySet()) {
                String name = (String) propertyNameObj;
                String value = (String) httpHeaderParameters.get(name);
                httpReq.setHeader(name, value);
            }
        }

        InputStream inputStream = null;
        try {

            // Set after the caller headers, so it overrides any Connection header the caller
            // passed.
            httpReq.setHeader("Connection", "close");
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
            if (SOCKET_TIMEOUT > 0) {
                HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
            }

            HttpResponse httpResp = httpClient.execute(httpReq);
            StatusLine statusLine = httpResp.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            // Any other code, including 201, 204 or a redirect, raises an exception whose message
            // carries the URL, the code and the reason phrase.
            if (statusCode != 200) {
                throw new Exception("URL [" + url + "] Failed. Response Code: [" + statusCode
                        + "]" + ". Reason [" + statusLine.getReasonPhrase() + "]");
            }

            org.apache.http.HttpEntity entity = httpResp.getEntity();
            inputStream = entity.getContent();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer responseBuffer = new StringBuffer();

            String tempString = null;
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // newlines; bytes are decoded with the platform default charset.
            while ((tempString = bufferedReader.readLine()) != null) {
                responseBuffer.append(tempString);
            }

            return responseBuffer.toString();
        } catch (HttpException he) {
            // Each catch rethrows the same exception unchanged; callers see the original type.
            throw he;
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Runs on success and failure alike. Any error during cleanup is printed rather
                // than thrown, so it never replaces the returned body or the exception already in
                // flight.
                httpClient.getConnectionManager()
                        .closeIdleConnections(CONNECTION_IDLE_TIMEOUT, TimeUnit.MILLISECONDS);
                httpClient.getConnectionManager().closeExpiredConnections();
                httpClient.getConnectionManager().shutdown();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
