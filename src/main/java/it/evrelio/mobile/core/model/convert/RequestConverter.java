/*
 * Stores a Request as the text of one XML node. Reading calls Request.fromUrl with true, and
 * writing calls toString with true, so both directions pass the same flag.
 */
package it.evrelio.mobile.core.model.convert;

import it.evrelio.mobile.core.model.Request;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class RequestConverter implements Converter<Request> {

    @Override
    public Request read(InputNode node) throws Exception {
        return Request.fromUrl(node.getValue(), true);
    }

    @Override
    public void write(OutputNode node, Request value) throws Exception {
        node.setValue(value.toString(true));
    }
}
