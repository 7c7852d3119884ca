package se.galdavel.epas.messages;

import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;

/**
 * A request answered by one reply from the terminal, which parseResponse turns into T.
 */
public abstract class EpasMessageWithResponse<T> extends EpasMessage {

   protected EpasMessageWithResponse(EpasDefinitions.MessageType type, EpasDefinitions.MessageClass msgClass, EpasDefinitions.MessageCategory category) {
      super(type, msgClass, category);
   }

   /**
    * EpasLogin and EpasLogout return null when no reply has arrived or when it could not be
    * parsed.
    */
   public abstract T parseResponse();
}
