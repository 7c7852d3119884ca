package eu.quamera.baxi.ef;

import eu.quamera.baxi.client.BaxiCtrlEventDispatcher;
import eu.quamera.baxi.util.EventListenerList;

import java.util.EventListener;

/**
 * Dispatcher of BaxiEF: the card events go to the listeners that are BaxiEFEventListeners.
 */
public class BaxiEFEventDispatcher extends BaxiCtrlEventDispatcher {

    public BaxiEFEventDispatcher(EventListenerList listenerList) {
        super(listenerList);
    }

    public void fire_OnCard(CardEventArgs args) {
        // Logged once per event, even when no listener receives it.
        log("OnCard(" + args.getCardStatus() + ", " + args.getIssuerID() + ")");
        // Listeners that only implement BaxiCtrlEventListener are skipped and never see card
        // events.
        for (EventListener l : listenerList.getListeners()) {
            if (l instanceof BaxiEFEventListener) {
                ((BaxiEFEventListener) l).OnCard(args);
            }
        }
    }

    public void fire_OnCardInfoAll(CardInfoAllArgs args) {
        log("OnCardInfoAll(" + args.getIssuerId() + ")");
        for (EventListener l : listenerList.getListeners()) {
            if (l instanceof BaxiEFEventListener) {
                ((BaxiEFEventListener) l).OnCardInfoAll(args);
            }
        }
    }
}
