package se.galdavel.epas.messages;

import org.w3c.dom.Element;

import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;

/**
 * Device-class print message with no request body.
 */
public class EpasPrint extends EpasMessage {

    public EpasPrint(EpasDefinitions.MessageType type) {
        super(type, EpasDefinitions.MessageClass.DEVICE, EpasDefinitions.MessageCategory.PRINT);
    }


    /**
     * Print messages have no XML body to render.
     *
     * @return always null.
     */
    @Override
    protected Element renderToXml() {
        // Callers must handle the null result, since there is no XML for a print message.
        return null;
    }

}
