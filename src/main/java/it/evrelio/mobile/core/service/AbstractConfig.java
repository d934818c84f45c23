/*
 * Key-value configuration in which the public methods build keys and convert values, while
 * subclasses supply storage through hasImpl, getImpl, setImpl and removeImpl. Every public key
 * reaches the store with PREFIX and a dot in front. Section overloads add "." plus the environment
 * name when one is given. Typed getters and setters keep every value as a string, parse through
 * Utils on read and fall back to the default when parsing gives null. getRequest and getUrl
 * assemble request data from a section's keys.
 */
package it.evrelio.mobile.core.service;

import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;

import java.util.ArrayList;

public abstract class AbstractConfig {
    //////////////////////////
    ////          Fields
    //////////////////////////
    public static final String PREFIX = "it.evrelio.mobile";

    public static final String RESOURCES = "resources";
    public static final String CACHE_SIZE = RESOURCES + ".cachesize";
    public static final String STATIC_RESOURCES_PATH = RESOURCES + ".static";
    public static final String GC_RESOURCES_PATH = RESOURCES + ".gc";
    public static final String GC_RESOURCES_PATH_S = RESOURCES + ".gcs";

    public static final String CONNECTION = "http";
    public static final String CONNECTION_TIMEOUT = CONNECTION + ".timeout";
    public static final String CONNECTION_RETRIES = CONNECTION + ".retries";
    public static final String CONNECTION_PROXY = CONNECTION + ".proxy";
    public static final String CONNECTION_FACTORY = CONNECTION + ".factory";

    public static final String PAGING = "paging";
    public static final String ENCODING = "encoding";
    public static final String LOG = "log";
    public static final String LOG_FILE_PATH = LOG + ".file";
    public static final String LOG_LEVEL = LOG + ".level";
    public static final String VERSION_MESSAGE = "version.msg";
    public static final String MOBILETOP_KEYWORDS = "mobiletop.keywords";
    public static final String ENVIRONMENT = "environment";
    public static final String GA_CODE = "gacode";

    /**
     * Suffixes carry their own leading dot so they append straight onto a section, for example
     * section "svc" plus HOST gives "svc.host".
     */
    public static final String URI = ".uri";
    public static final String HOST = ".host";
    public static final String PORT = ".port";
    public static final String PROTOCOL = ".protocol";
    public static final String PARAMS = ".params";
    public static final String HEADERS = ".headers";
    public static final String USEPROXY = ".useproxy";
    public static final String USERNAME = ".username";
    public static final String PASSWORD = ".password";
    public static final String METHOD = ".method";

    //////////////////////////
    ////         Methods
    //////////////////////////
    public boolean has(String key) {
        return hasImpl(PREFIX + "." + key);
    }

    public boolean has(String section, String key) {
        // Uses the environment currently stored under ENVIRONMENT; when that is unset,
        // getEnvironment gives null and the key has no env segment.
        return has(section, getEnvironment(), key);
    }

    /**
     * Keys become section[.env]key, e.g. section "svc", env dev, key ".host" gives
     * "it.evrelio.mobile.svc.dev.host". A null env drops the env segment.
     */
    public boolean has(String section, Env env, String key) {
        return has(section + (env != null ? "." + env : "") + key);
    }

    protected abstract boolean hasImpl(String key);

    /**
     * Whether def is returned for a missing key is decided by getImpl.
     */
    public String get(String key, String def) {
        return getImpl(PREFIX + "." + key, def);
    }

    protected abstract String getImpl(String key, String def);

    public String get(String section, Env env, String key, String def) {
        return get(section + (env != null ? "." + env : "") + key, def);
    }

    /**
     * Same as get(section, env, key, def) with getEnvironment's value, which falls back to the
     * plain section key when no valid environment is stored.
     */
    public String getCurrent(String section, String key, String def) {
        return get(section, getEnvironment(), key, def);
    }

    public AbstractConfig set(String key, String value) {
        return setImpl(PREFIX + "." + key, value);
    }

    protected abstract AbstractConfig setImpl(String key, String value);

    public AbstractConfig set(String section, Env env, String key, String value) {
        return set(section + (env != null ? "." + env : "") + key, value);
    }

    public String remove(String key) {
        return removeImpl(PREFIX + "." + key);
    }

    protected abstract String removeImpl(String key);

    public String remove(String section, Env env, String key) {
        return remove(section + (env != null ? "." + env : "") + key);
    }

    /**
     * Passes "" as the default, so the typed getters below see empty text for a missing key and
     * leave it to the Utils parsers to give null.
     */
    public String get(String key) {
        return get(key, "");
    }

    public boolean getBoolean(String key) {
        return get(key, false);
    }

    /**
     * Falls back to def only when Utils.parseBoolean returns null; getBoolean passes false.
     */
    public boolean get(String key, boolean def) {
        Boolean value = Utils.parseBoolean(get(key));
        return value != null ? value : def;
    }

    public boolean get(String section, Env env, String key, boolean def) {
        return get(section + (env != null ? "." + env : "") + key, def);
    }

    public int getInt(String key) {
        return get(key, 0);
    }

    /**
     * Same fallback rule as the boolean getter; getInt passes 0.
     */
    public int get(String key, int def) {
        Integer value = Utils.parseInt(get(key));
        return value != null ? value : def;
    }

    public float getFloat(String key) {
        // Calls the float overload, so a value that does not parse reads as 0.
        return get(key, 0f);
    }

    public float get(String key, float def) {
        Float value = Utils.parseFloat(get(key));
        return value != null ? value : def;
    }

    public ArrayList<String> getStringList(String key) {
        return get(key, new ArrayList<String>());
    }

    /**
     * Empty or missing text returns def itself, the caller's own list and not a copy; otherwise
     * Utils.split builds the list.
     */
    public ArrayList<String> get(String key, ArrayList<String> def) {
        String value = get(key);
        return !Utils.isEmpty(value) ? Utils.split(value) : def;
    }

    /**
     * A missing key hands "" to Parameters.fromString.
     */
    public Parameters getParams(String key) {
        return Parameters.fromString(get(key));
    }

    public Parameters getParams(String section, Env env) {
        return getParams(section + (env != null ? "." + env : ""));
    }

    public Request getRequest(String section) {
        // For section "svc" this reads "svc.params" and "svc.headers", and getUrl reads
        // "svc.protocol", "svc.host", "svc.port" and "svc.uri".
        Parameters params = getParams(section + PARAMS);
        Parameters headers = getParams(section + HEADERS);

        return new Request(getUrl(section), params, headers);
    }

    public Request getRequest(String section, Env environment) {
        return getRequest(section + (environment != null ? "." + environment : ""));
    }

    public String getUrl(String section) {
        String protocol = get(section + PROTOCOL, "http");
        String host = get(section + HOST);
        String port = get(section + PORT);
        if (Utils.isNotEmpty(port)) {
            port = ":" + port;
        }
        String uri = get(section + URI);
        if (Utils.isNotEmpty(uri)) {
            uri = "/" + uri;
        }

        return protocol + "://" + host + port + uri;
    }

    public String getUrl(String section, Env environment) {
        return getUrl(section + (environment != null ? "." + environment : ""));
    }

    public AbstractConfig merge(String key, Parameters value) {
        // Reads, merges and writes back: the stored text is parsed, Parameters.merge combines it
        // with value, and the result goes back through set. Which side wins on a clash is up to
        // Parameters.merge.
        Parameters params = getParams(key);

        set(key, params.merge(value));
        return this;
    }

    public AbstractConfig merge(String section, Env env, Parameters value) {
        return merge(section + (env != null ? "." + env : ""), value);
    }

    /**
     * Typed setters store the value's string form, so true becomes "true" and 1.5f becomes "1.5";
     * the list setter joins its items through Utils.join.
     */
    public AbstractConfig set(String key, boolean value) {
        return set(key, "" + value);
    }

    public AbstractConfig set(String key, int value) {
        return set(key, "" + value);
    }

    public AbstractConfig set(String key, float value) {
        return set(key, "" + value);
    }

    public AbstractConfig set(String key, ArrayList<String> value) {
        return set(key, Utils.join(value));
    }

    public AbstractConfig set(String key, Parameters value) {
        return set(key, value.toString());
    }

    public AbstractConfig set(String key, Request value) {
        return set(key, value.toString());
    }

    /**
     * Env.valueOf needs the exact constant name, such as "prod". A missing, empty or misspelled
     * value makes it throw, the exception is swallowed and null is returned, which drops the env
     * segment from section keys.
     */
    public Env getEnvironment() {
        Env env = null;

        try {
            env = Env.valueOf(get(ENVIRONMENT));
        } catch (Exception e) {
        }

        return env;
    }

    protected abstract boolean isInited();

    //////////////////////////
    ////       Inner Classes
    //////////////////////////
    public enum Env {
        /**
         * Key building relies on the default enum toString, so these constant names are both the
         * text stored under ENVIRONMENT and the segment put into keys.
         */
        dev, test, pre, prod, secure
    }
}
