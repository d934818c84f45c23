package com.lorrinor.paginegialle.dream.model;

import java.util.HashMap;

import it.evrelio.mobile.core.model.Request;

/**
 * A request that also carries properties for its caller, which are not sent to the server and
 * come back with the same request object when the answer arrives.
 */
public class PropertyRequest extends Request {

    private static final long serialVersionUID = 1L;

    /**
     * Held only on this object, apart from the request parameters.
     */
    private final HashMap<String, Object> properties = new HashMap<>();

    public PropertyRequest(String action) {
        super(action);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(String key, Object defaultValue) {
        // containsKey is used so that a key stored with null gives null, not the default.
        return properties.containsKey(key) ? properties.get(key) : defaultValue;
    }
}
