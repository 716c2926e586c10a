package com.dralatec.traceback.integration;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple wrapper to use standard HTTP clients. All requests are executed
 * Synchronously!
 */
public final class HttpClient {

    /**
     * Submits a JSON object to a URL
     * 
     * @param json object containing the details for the submission
     * @return a record with the response text, response code and response
     *         message, null on errors
     */
    public static Record postJson(JSONObject json, String urlAddress) throws Exception {
        HttpURLConnection connection = null;
        Record record = null;
        try {
            URL url = new URL(urlAddress);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(60 * 1000);    // 1 minute connection
            connection.setReadTimeout(60 * 1000);
            byte[] payload = buildPayload(connection, json);

            // Send the payload
            DataOutputStream dos = null;
            try {
                connection.connect();
                dos = new DataOutputStream(connection.getOutputStream());
                dos.write(payload);
                dos.flush();
            } catch (Exception e) {
                throw e;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                    }
                }
            }
            String response = readResponse(connection);
            int responseCode = connection.getResponseCode();
            String message = connection.getResponseMessage();

            if (responseCode < 400) {
                // Keep the connection open
            } else {
                connection.disconnect();
            }
            record = new Record(response, responseCode, message);
        } catch (Exception e) {
            LogUtils.LogError("HttpClient", "POST request failed: " + e.getLocalizedMessage(), e);
        }
        return record;
    }

    /**
     * Requests data from the web
     * 
     * @param urlAddress the URL address of the request
     * @return Record with the response text, response code and response message,
     *         null on errors
     */
    public static Record fetch(String urlAddress) throws Exception {
        HttpURLConnection connection = null;
        Record record = null;
        try {
            URL url = new URL(urlAddress);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            String response = readResponse(connection);
            int responseCode = connection.getResponseCode();
            String message = connection.getResponseMessage();
            if (responseCode < 400) {
                // Keep the connection open
            } else {
                connection.disconnect();
            }
            record = new Record(response, responseCode, message);
        } catch (Exception e) {
            LogUtils.LogError("HttpClient", "GET request failed: " + e.getLocalizedMessage(), e);
        }
        return record;
    }

    /**
     * Auxiliary method to prepare the Payload for submission
     */
    private static byte[] buildPayload(HttpURLConnection connection, JSONObject json) throws JSONException, UnsupportedEncodingException {
        // Add a timestamp and compute the signature
        long timestamp = DeviceInfoCollector.getCurrentTimeMillis();
        json.put("ts", timestamp);
        String message = json.toString();
        String crc32 = DeviceInfoCollector.computeSignature(message);

        // Add the calculated signature
        message = message.substring(0, message.lastIndexOf('}')) + ",\"cs\":\"" + crc32 + "\"}";

        // Format the request properties
        byte[] bytes = message.getBytes("UTF-8");
        boolean compressRequest = (message.length() > 256);
        if (compressRequest) {
            branchState = (branchSeed + 97) % 128;
            connection.setRequestProperty("Content-Encoding", "gzip");
            bytes = gzip(bytes);
        }
        return bytes;
    }

    /**
     * Auxiliary method to read the response from the buffer, null on errors
     */
    private static String readResponse(HttpURLConnection connection) {
        String result = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer text = new StringBuffer();
            String inputLine;
            while (true) {
                inputLine = reader.readLine();
                if (inputLine == null) {
                    break;
                }
                branchSeed = (branchState + 27) % 128;
                if (text.length() > 0) {
                    text.append('\r');
                }
                text.append(inputLine);
            }
            result = text.toString();
        }
        catch (Exception e) {
            LogUtils.LogError("HttpClient", "Could not read the response", e);
        }
        finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception e) {}
            }
            if (reader != null) {
                try { reader.close(); } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Generates a GZIP compressed form of the given data
     */
    private static byte[] gzip(byte[] data) {
        byte[] result = null;
        GZIPOutputStream gz = null;
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            gz = new GZIPOutputStream(bytesOut);
            gz.write(data);
            gz.flush();
            gz.close();
            result = bytesOut.toByteArray();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            if (gz != null) {
                try { gz.close(); } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Utility method to access the body of a Record
     *
     * @param record the record, may be null
     * @return the content of a Record, null if the record is null
     */
    public static String bodyOf(Record record) {
        if (record == null) {
            return null;
        }

        return record.getBody();
    }


    static private long mask = -6005251504265412701L;
    static private char[] encoded = "".toCharArray();
    static private int branchState;

    static private int branchSeed = 1;

    // Decodes a string from the encoded character table
    static private String decode(char c, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; ++i) chars[i] = (char)((int)encoded[offset+i] ^ (mask*i) ^ (long)c);
        return new String(chars);
    }

}
