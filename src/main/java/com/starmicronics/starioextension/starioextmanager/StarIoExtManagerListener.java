/*
 * Gives every callback of StarIoExtManagerEvents an empty body, so an app subclasses this and
 * overrides only the events it handles; any event not overridden does nothing. The class is
 * abstract although it declares no abstract method, so it can only be used through a subclass.
 */
package com.starmicronics.starioextension.starioextmanager;

public abstract class StarIoExtManagerListener implements StarIoExtManagerEvents {
    //accessory
    @Override
    public void didAccessoryConnectSuccess() {}
    @Override
    public void didAccessoryConnectFailure() {}
    @Override
    public void didAccessoryDisconnect() {}

    //cash drawer
    @Override
    public void didCashDrawerOpen() {}
    @Override
    public void didCashDrawerClose() {}

    //barcode reader
    @Override
    public void didBarcodeReaderConnect() {}
    @Override
    public void didBarcodeReaderDisconnect() {}
    @Override
    public void didBarcodeDataReceive(byte[] data) {}
    @Override
    public void didBarcodeReaderImpossible() {}

    //printer
    @Override
    public void didPrinterOnline() {}
    @Override
    public void didPrinterOffline() {}
    @Override
    public void didPrinterPaperReady() {}
    @Override
    public void didPrinterPaperNearEmpty() {}
    @Override
    public void didPrinterPaperEmpty() {}
    @Override
    public void didPrinterCoverOpen() {}
    @Override
    public void didPrinterCoverClose() {}
    @Override
    public void didPrinterImpossible() {}
}
