package eu.quamera.baxi.client;

import java.util.EventListener;

/**
 * Events BaxiCtrl raises for the POS; they arrive on BAXI's message thread.
 */
public interface BaxiCtrlEventListener extends EventListener {

    /**
     * Each call is made synchronously by the dispatcher, so a slow handler delays every listener
     * after it.
     */
    void OnStdRsp(String responseCode);

    void OnPrintText(String text);

    void OnDisplayText(int sourceId, int textId, String text);

    /**
     * The args instance is shared with the other listeners of the same event.
     */
    void OnLocalMode(LocalModeEventArgs args);

    void OnLastFinancialResult(LocalModeEventArgs args);

    void OnTerminalReady();

    void OnTLDReceived(String tldType, byte[] tldField);

    void OnJsonReceived(String json);

    void OnError(int errorCode, String errorString);

    void OnBarcodeReader(String barcodeText);

    void OnSocketConnected();

    void OnSocketDisconnected();
}
