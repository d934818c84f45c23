/*
 * Implements the connector's HTTP factory on top of OkHttp. createConnection records the method
 * and request and picks a client, the optional setters adjust it, and connect builds and runs one
 * blocking call that returns the body text. createConnection must come before connect, because
 * connect reads the stored request. All instances share one base client, and per-call timeouts
 * produce a client derived from it. POST and PUT send a form or multipart body to the request
 * action; every other method becomes a GET on the full request URL.
 */
package it.evrelio.core.service;

import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.connector.IHttpConnectionFactory;
import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Part;
import it.evrelio.mobile.core.model.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OKHTTPConnectionFactory to create connection to server
 */

public class OkHTTPConnectionFactory implements IHttpConnectionFactory
{
    /* Default values */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Either the shared base client or one derived from it by setTimeout; the choice applies only
     * to this factory.
     */
    private OkHttpClient httpClient;
    private Request request;
    private int retries;
    private String method;

    public OkHTTPConnectionFactory()
    {
    }


    @Override
    public void createConnection(String method, Request request) throws ConnectorException
    {
        this.method = method;
        this.request = request;
        this.httpClient = sClient;

        // Uploads get 120 seconds for reads and writes instead of the 15-second defaults; the
        // connect timeout stays at 10 seconds.
        if ("POST".equals(method) || "PUT".equals(method))
            setTimeout(120000);
    }

    @Override
    public void setTimeout(int timeout) throws ConnectorException
    {
        // Zero or negative values leave the current client in place. The derived client is always
        // built from the base one, so an earlier custom timeout is replaced, not stacked.
        if (timeout > 0)
            this.httpClient = sClient.newBuilder()
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
    }

    @Override
    public void setRetries(int retries) throws ConnectorException
    {
        this.retries = retries;
    }

    @Override
    public void setProxy(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, boolean tunneling) throws ConnectorException
    {
    }

    @Override
    public void unsetProxy() throws ConnectorException
    {
    }

    @Override
    public void setCredentials(String username, String password) throws ConnectorException
    {
    }

    @Override
    public String connect() throws ConnectorException
    {
        String responseText = null;
        // toString(true) is used only for GET and for logging; POST and PUT use getAction and
        // carry the parameters in the body.
        String urlStr = this.request.toString(true);
        Ln.d("OKHTTP", String.format("METHOD: %s, URL: %s", this.method, urlStr));

        okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
        List<Part> params = request.getParts();

        try {
            if ("POST".equals(this.method) || "PUT".equals(this.method)) {
                reqBuilder.url(this.request.getAction());
                // Any file part switches the body to multipart, where plain parameters also go as
                // form fields; otherwise the parameters are sent url-encoded from
                // Parameters.toString().
                boolean containsFiles = params != null && !params.isEmpty();
                if (containsFiles) {
                    MultipartBody multipartBody = createMultiPartRequestBody();
                    reqBuilder.addHeader("Content-Type", String.format("multipart/form-data; boundary=%s", multipartBody.boundary()));
                    reqBuilder.method(this.method, multipartBody);
                } else {
                    reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    reqBuilder.method(this.method, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), request.getParams().toString()));
                }
            } else {
                reqBuilder.url(urlStr);
                reqBuilder.get();
            }

            // Request headers are added after the content type with addHeader, so a request header
            // of the same name is added alongside it rather than replacing it.
            if (request.getHeaders() != null && request.getHeaders().getAllKeys() != null) {
                for(String headerKey: request.getHeaders().getAllKeys())
                    reqBuilder.addHeader(headerKey, request.getHeader(headerKey));
            }

            okhttp3.Request req = reqBuilder.build();
            Response resp = this.httpClient.newCall(req).execute();
            // Any status outside 200–299 becomes a ConnectorException wrapping an
            // HttpResponseException with the code and message. Network IOExceptions are wrapped
            // too, so callers see one exception type.
            if (resp.isSuccessful()) {
                responseText = resp.body().string();
            } else {
                Ln.d("OKHTTP", String.format("ERROR: %d", resp.code()));
                throw new ConnectorException(new HttpResponseException(resp.code(), resp.message()));
            }

        } catch (IOException ex) {
            Ln.d("OKHTTP", ex.getMessage());
            throw new ConnectorException(ex);

        } finally {
            // Closes every part stream whether the call succeeded or not, ignoring close errors,
            // so connect takes over the part streams.
            if (request.getParts() != null && !request.getParts().isEmpty()) {
                for (Part part : request.getParts()) {
                    try {
                        part.getContent().close();
                    } catch (Exception e) { /* Nothing to do */ }
                }
            }
        }

        return responseText;
    }


    /**
     * Parameters become form fields with no media type first, followed by each file part with its
     * form name, file name and media type. Every file is read fully into memory before sending.
     */
    private MultipartBody createMultiPartRequestBody() throws IOException
    {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Parameters parameters = request.getParams();
        for (String key : parameters.getAllKeys())
        {
            multipartBuilder.addPart(Headers.of("Content-Disposition", String.format("form-data; name=\"%s\"", key)),
                    RequestBody.create(null, parameters.get(key)));
        }

        /* Adds every file part */
        for (Part p : request.getParts())
        {
            byte[] content = multipartInputStreamToByte(p.getContent());
            multipartBuilder.addPart(Headers.of("Content-Disposition",
                                String.format("form-data; name=\"%s\"; filename=\"%s\"",
                                        p.getFormName(),
                                        p.getName())),
                    RequestBody.create(MediaType.parse(p.getType()), content));
        }

        return multipartBuilder.build();
    }

    /**
     * Reads in chunks of up to 16 KB until end of stream; e.g. a 40000-byte stream may be read as
     * 16384, 16384 and 7232 bytes. The stream is left open for connect to close.
     */
    private byte[] multipartInputStreamToByte(InputStream is) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[16384];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }
}
