package it.seat.mobile.pg.shared;

import com.google.android.gms.wearable.DataMap;

/**
 * HTTP response (status code and body) that can be sent across devices as a {@link DataMap}.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class BridgedHttpResponse {
    public int code;
    public String body;

    @SuppressWarnings("SameReturnValue")
    public DataMap toDataMap() {
        DataMap dataMap = new DataMap();
        // The key names are what the receiving side reads back, so both ends must use the same
        // strings.
        dataMap.putString("http_response_body", body);
        dataMap.putInt("http_response_status", code);
        return dataMap;
    }
}
