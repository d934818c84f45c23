/*
 * Carries an HTTP status code and body between devices by copying them into and out of a Wearable
 * DataMap under two fixed keys. from() and toDataMap() must use the same key strings, or the
 * values come back as the DataMap defaults.
 */
package it.seat.mobile.pg.shared;

import com.google.android.gms.wearable.DataMap;

/**
 * HTTP response (status code and body) that can be sent across devices as a {@link DataMap}.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class BridgedHttpResponse {
    public int code;
    public String body;

    public static BridgedHttpResponse from(DataMap dataMap) {
        BridgedHttpResponse res = new BridgedHttpResponse();
        res.body = dataMap.getString("http_response_body");
        res.code = dataMap.getInt("http_response_status");
        return res;
    }

    // True only for 2xx codes: 200 and 299 pass, while 300 and a default of 0 fail.
    public boolean isOk() {
        return code >= 200 && code < 300;
    }

    @SuppressWarnings("SameReturnValue")
    public DataMap toDataMap() {
        DataMap dataMap = new DataMap();
        dataMap.putString("http_response_body", body);
        dataMap.putInt("http_response_status", code);
        return dataMap;
    }
}
