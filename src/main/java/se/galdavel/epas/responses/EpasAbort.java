/*
 * Builds an EPAS abort request as an XML element. generateAbortRequest creates a REQUEST message
 * in the SERVICE class and ABORT category, and renderToXml assembles a SaleToPOIRequest holding a
 * header, a reference to the payment service being aborted and a reason text. The service IDs, the
 * header skeleton and the document builder factory come from the EpasMessage base.
 */
package se.galdavel.epas.responses;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.export.Globals;

public class EpasAbort extends EpasMessage {
    /**
     * No code here assigns this field again, so every abort carries this reason text.
     */
    private String mAbortReason = "EPAS abort request";

    public EpasAbort(EpasDefinitions.MessageType messageType)
    {
        super(messageType, EpasDefinitions.MessageClass.SERVICE, EpasDefinitions.MessageCategory.ABORT);
    }

    @Override
    protected Element renderToXml()
    {
        Element samRequest = null;

        try
        {
            Document document = mDocumentBuilderFactory.newDocumentBuilder().newDocument();

            samRequest = document.createElement("SaleToPOIRequest");

            Element header = createSkeletonHeader(document);
            // The header carries this message's own service ID, while the MessageReference below
            // points at mLastServiceId, the earlier service the abort targets; swapping them would
            // point the abort at the wrong exchange.
            header.setAttribute("ServiceID", mAssignedServiceId);
            header.setAttribute("POIID", Globals.getInstance().mTspId);
            samRequest.appendChild(header);

            Node abort = document.createElement("AbortRequest");

            Element messageReference = document.createElement("MessageReference");
            // The referenced category is always Payment, whatever kind of service mLastServiceId
            // belongs to.
            messageReference.setAttribute("MessageCategory", "Payment");
            messageReference.setAttribute("ServiceID", mLastServiceId);
            abort.appendChild(messageReference);

            Node abortReason = document.createElement("AbortReason");
            abortReason.setTextContent(mAbortReason);
            abort.appendChild(abortReason);

            samRequest.appendChild(abort);
        }
        catch (Exception ex)
        {
            // Any failure while building, including a parser configuration error, is logged and
            // turns into a null return, so callers have to handle a missing element.
            Logger.Error("Unable to construct EPAS Abort: " + ex.toString());

            samRequest = null;
        }

        return samRequest;
    }

    public static EpasAbort generateAbortRequest()
    {
        return new EpasAbort(EpasDefinitions.MessageType.REQUEST);
    }

}
