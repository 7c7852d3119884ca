/*
 * Builds a service message in the GETTOTALS category with the message type the caller passes in.
 * Both parseResponse and renderToXml return null, and responseRawXml is never assigned here.
 */
package se.galdavel.epas.messages;

import org.w3c.dom.Element;

import se.galdavel.epas.responses.SimpleResponse;
import se.galdavel.epas.utils.EpasDefinitions;

public class EpasRawXML extends EpasMessageWithResponse<SimpleResponse> {

    public String responseRawXml;

    public EpasRawXML(EpasDefinitions.MessageType messageType)
    {
        super(messageType, EpasDefinitions.MessageClass.SERVICE, EpasDefinitions.MessageCategory.GETTOTALS);
    }

    @Override
    public SimpleResponse parseResponse()
    {
        return null;
    }

    @Override
    protected Element renderToXml()
    {
        return null;
    }
}
