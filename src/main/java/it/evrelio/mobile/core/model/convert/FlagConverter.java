/*
 * Maps a Boolean to and from XML text through Utils.parseBoolean and Utils.toFlag; Times uses it
 * for its continued attribute. The exact text that is accepted or written is defined by those two
 * helpers.
 */
package it.evrelio.mobile.core.model.convert;

import it.evrelio.mobile.core.service.Utils;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class FlagConverter implements Converter<Boolean> {

    @Override
    public Boolean read(InputNode node) throws Exception {
        return Utils.parseBoolean(node.getValue());
    }

    @Override
    public void write(OutputNode node, Boolean value) throws Exception {
        node.setValue(Utils.toFlag(value));
    }
}
