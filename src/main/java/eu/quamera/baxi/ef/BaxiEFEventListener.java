package eu.quamera.baxi.ef;

import eu.quamera.baxi.client.BaxiCtrlEventListener;

/**
 * BaxiCtrl's events plus the card events of the EF functionality.
 */
public interface BaxiEFEventListener extends BaxiCtrlEventListener {

    /**
     * BaxiEFEventDispatcher calls these only on listeners implementing this interface.
     */
    void OnCard(CardEventArgs args);

    void OnCardInfoAll(CardInfoAllArgs args);
}
