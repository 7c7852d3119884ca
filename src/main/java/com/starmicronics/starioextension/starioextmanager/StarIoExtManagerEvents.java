/*
 * Lists the callbacks the manager can raise, grouped by accessory link, cash drawer, barcode
 * reader and printer status. The interface is package-private, so apps receive these callbacks
 * through StarIoExtManagerListener.
 */
package com.starmicronics.starioextension.starioextmanager;

interface StarIoExtManagerEvents {
    //accessory
    void didAccessoryConnectSuccess();
    void didAccessoryConnectFailure();
    void didAccessoryDisconnect();

    //cash drawer
    void didCashDrawerOpen();
    void didCashDrawerClose();

    //barcode reader
    void didBarcodeReaderConnect();
    void didBarcodeReaderDisconnect();
    void didBarcodeDataReceive(byte[] data);
    void didBarcodeReaderImpossible();

    //printer
    void didPrinterOnline();
    void didPrinterOffline();
    void didPrinterPaperReady();
    void didPrinterPaperNearEmpty();
    void didPrinterPaperEmpty();
    void didPrinterCoverOpen();
    void didPrinterCoverClose();
    void didPrinterImpossible();
}
