/*
 * Wraps the reply to an admin request: the constructor copies the message's result flag, and
 * toString turns it into a one-line status that adds the error condition and extra information
 * only when the request failed.
 */
package se.galdavel.epas.responses;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import org.apache.commons.lang3.StringUtils;

public class AdminResponse extends SimpleResponse
{
    private boolean mSuccessful;

    public AdminResponse(EpasMessage epasMessage)
    {
        super(epasMessage);

        // Read straight from the message without a null check, so the message passed in must not
        // be null.
        mSuccessful = epasMessage.mResponseResult;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        if (mSuccessful)
        {
            sb.append("Admin request successful");
        }
        else
        {
            sb.append("Admin request failed");
            // A failed reply reads like "Admin request failed [condition] (info)"; the bracketed
            // part is dropped when the condition is None and the parenthesised part when the
            // information is null or empty.
            if (mErrorCondition != ApiDefinitions.ErrorConditions.None)
            {
                sb.append(" [");
                sb.append(mErrorCondition.toString());
                sb.append("]");
            }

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
