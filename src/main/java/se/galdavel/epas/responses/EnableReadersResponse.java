/*
 * Wraps the reply to an enable-card-readers request: the constructor keeps the message's result
 * flag, and toString builds a one-line status, appending the error condition and additional
 * information only when the request failed.
 */
package se.galdavel.epas.responses;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import org.apache.commons.lang3.StringUtils;

public class EnableReadersResponse extends SimpleResponse
{
    private boolean mSuccessful;

    public EnableReadersResponse(EpasMessage epasMessage)
    {
        super(epasMessage);

        // For a null message mSuccessful keeps its default false, so toString then reports a
        // failed request.
        if (epasMessage != null)
        {
            mSuccessful = epasMessage.mResponseResult;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        if (mSuccessful)
        {
            sb.append("EnableCardReaders request successful");
        }
        else
        {
            sb.append("EnableCardReaders request failed");
            if (mErrorCondition != ApiDefinitions.ErrorConditions.None)
            {
                sb.append(" [");
                sb.append(mErrorCondition.toString());
                sb.append("]");
            }

            // isNoneEmpty with a single argument is true only for a non-null, non-empty string, so
            // missing information adds nothing rather than "()" or "(null)".
            if (StringUtils.isNoneEmpty(mAdditionalInformation))
            {
                sb.append(" (");
                sb.append(mAdditionalInformation);
                sb.append(")");
            }
        }

        return sb.toString();
    }
}
