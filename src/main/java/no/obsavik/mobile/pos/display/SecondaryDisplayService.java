/*
 * Lets callers refresh a customer display's order, customer and seller panels, or stop it.
 */
package no.obsavik.mobile.pos.display;

public interface SecondaryDisplayService {
    void refreshOrderInfo();
    void refreshCustomerInfo();
    void refreshSalespersonInfo();
    void stop();
    void shopSplashScreen();
}
