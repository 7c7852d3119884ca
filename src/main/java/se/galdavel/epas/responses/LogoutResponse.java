/*
 * Wraps the reply to a logout request: the constructor keeps the message's result flag, and
 * toString builds a one-line status that adds the error condition and additional information only
 * when logout failed.
 */
package se.galdavel.epas.responses;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import org.apache.commons.lang3.StringUtils;

public class LogoutResponse extends SimpleResponse
{
    private boolean mLoggedOut;

    public LogoutResponse(EpasMessage epasMessage)
    {
        super(epasMessage);

        // Read without a null check, so the message must not be null.
        mLoggedOut = epasMessage.mResponseResult;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        if (mLoggedOut)
        {
            sb.append("Logout successful");
        }
        else
        {
            sb.append("Logout failed");
            // The bracketed condition is skipped when it is None, and the parenthesised
            // information when it is null or empty.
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
