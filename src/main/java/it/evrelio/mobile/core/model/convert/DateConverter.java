/*
 * Maps a Date to and from the text of a Simple XML node. Reading goes through Utils.toDate and
 * writing through Utils.parseDate, so the text format is whatever those two helpers agree on.
 */
package it.evrelio.mobile.core.model.convert;

import it.evrelio.mobile.core.service.Utils;

import java.util.Date;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Utility to convert Date to/from XML.
 *
 */
public class DateConverter implements Converter<Date> {
    //////////////////////////
    ////         Methods
    //////////////////////////
    @Override
    public Date read(InputNode node) throws Exception {
        return Utils.toDate(node.getValue());
    }

    @Override
    public void write(OutputNode node, Date value) throws Exception {
        node.setValue(Utils.parseDate(value));
    }
}
