/*
 * Keeps one StarIOPort open to a printer and turns polled printer and barcode reader state into
 * listener callbacks. connect registers USB and Bluetooth receivers, marks the manager connected
 * and calls openPort, which starts a PrinterStatusMonitor, a BarcodeReaderMonitor or both,
 * according to Type. The monitor threads use the shared port and the cached Status fields while
 * holding the manager's lock, and post an EventTask to the Handler only when a cached value
 * changes. close stops and joins the threads, releases the port and resets every cached Status to
 * Invalid. EventTask drops its callback once connected is false.
 */
package com.starmicronics.starioextension.starioextmanager;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

/**
 * Listener callbacks reach the listener only through handler, so they run on the Looper thread
 * that built this object. The port and the status fields are written from background monitor
 * threads instead.
 */
public class StarIoExtManager {
    public static final String VERSION = "StarIoExtManager_V1.0.0";

    private Type type;
    private Context context;
    private StarIoExtManagerListener listener = null;
    private StarIOPort port = null;
    /**
     * True from connect until close(true). EventTask.run checks it, so a callback queued while
     * connected but run after disconnect is dropped. close(false) leaves it true.
     */
    boolean connected = false;

    String portName;
    private String portSettings;
    private int timeout;

    /**
     * Last state reported to the listener for each category. Invalid means there has been no poll
     * since construction or close. Impossible means the last port exchange failed. The monitors
     * compare against these fields so that they post an event only on a change.
     */
    private Status printerOnlineStatus = Status.Invalid;
    private Status printerPaperStatus = Status.Invalid;
    private Status coverOpenStatus = Status.Invalid;
    private Status cashDrawerStatus = Status.Invalid;
    private Status barcodeReaderStatus = Status.Invalid;

    /**
     * Created on the constructing thread, so that thread needs a Looper; Android's Handler
     * constructor throws otherwise. Every EventTask runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Polarity for the drawer sensor: the drawer counts as open when status.compulsionSwitch
     * equals this value.
     */
    private boolean cashDrawerOpenActiveHigh = true;

    /**
     * Retry thread that reopens the port; close(true) interrupts and joins it.
     */
    AccessoryConnectWaiter accessoryWaiter = null;
    private PrinterStatusMonitor printerStatusMonitor = null;
    private BarcodeReaderMonitor barcodeReaderMonitor = null;

    /**
     * Both receivers are registered in connect and unregistered only in close(true), so each
     * successful connect call must be paired with disconnect.
     */
    BroadcastReceiver bluetoothReceiver = new StarIoExtManagerBluetoothReceiver(this);
    BroadcastReceiver usbReceiver = new StarIoExtManagerUsbReceiver(this);

    public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
        this.type = type;
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeout = timeout;
        this.context = context;
    }

    /**
     * Returns true at once if a port is already held, so it neither reopens the port nor posts a
     * second event. On success it posts AccessoryConnect and starts the monitors that Type asks
     * for: Standard gets the printer monitor, OnlyBarcodeReader the barcode monitor, and
     * WithBarcodeReader both. A monitor is replaced only when it is absent or stopped, so repeated
     * calls never run two monitors of the same kind. AccessoryConnectWaiter calls it under the
     * manager lock.
     */
    private boolean openPort() {
        if (port != null) {
            return true;
        }

        try {
            port = StarIOPort.getPort(portName, portSettings, timeout, context);
        }
        catch (StarIOPortException ex) {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    // Do nothing.
                }
                port = null;
            }
            // On failure port stays null, so a later call retries from scratch.
            return false;
        }

        {
            EventTask event = new EventTask(EventType.AccessoryConnect);
            handler.post(event);
        }

        if ((type == Type.Standard) || (type == Type.WithBarcodeReader)) {
            if ((printerStatusMonitor == null) || (printerStatusMonitor.isRunning() == false)) {
                printerStatusMonitor = new PrinterStatusMonitor();
                printerStatusMonitor.start();
            }
        }

        if ((type == Type.WithBarcodeReader) || (type == Type.OnlyBarcodeReader)) {
            if ((barcodeReaderMonitor == null) || (barcodeReaderMonitor.isRunning() == false)) {
                barcodeReaderMonitor = new BarcodeReaderMonitor();
                barcodeReaderMonitor.start();
            }
        }

        return true;
    }

    /**
     * Returns false if not connected. With accessoryDisconnect false, only the threads and the
     * port are torn down: connected stays true and both receivers stay registered. With true, the
     * manager is fully disconnected and the waiter thread is stopped as well.
     */
    final boolean close(boolean accessoryDisconnect) {
        if (connected == false) {
            return false;
        }

        // Records which threads exist before anything changes; the later stop and join steps rely
        // on these flags.
        boolean isAccessoryConnectRunning = (accessoryDisconnect == true) && (accessoryWaiter != null);
        boolean isBarcodeReaderMonitorRunning = barcodeReaderMonitor != null;
        boolean isPrinterStatusMonitorRunning = printerStatusMonitor != null;

        // connected drops to false before the joins, so any event that a stopping thread posts is
        // discarded when it runs.
        if (accessoryDisconnect == true) {
            if (connected == true) {
                connected = false;

                context.unregisterReceiver(bluetoothReceiver);
                context.unregisterReceiver(usbReceiver);
            }
        }

        // Every thread is told to stop before any is joined, so they wind down together. Only the
        // waiter is interrupted, which cuts its 5000 ms sleep short. The monitors notice the flag
        // only after their current sleep or port exchange finishes, so the joins can block for
        // that long.
        if (isAccessoryConnectRunning == true) {
            accessoryWaiter.setRunning(false);
            accessoryWaiter.interrupt();
        }

        if (isBarcodeReaderMonitorRunning == true) {
            barcodeReaderMonitor.setRunning(false);
        }

        if (isPrinterStatusMonitorRunning == true) {
            printerStatusMonitor.setRunning(false);
        }

        if (isAccessoryConnectRunning == true) {
            try {
                accessoryWaiter.join();
            }
            catch (InterruptedException e) {
                //処理なし
            }

            accessoryWaiter = null;
        }

        if (isBarcodeReaderMonitorRunning == true) {
            try {
                barcodeReaderMonitor.join();
            }
            catch (InterruptedException e) {
                //処理なし
            }

            barcodeReaderMonitor = null;
        }

        if (isPrinterStatusMonitorRunning == true) {
            printerStatusMonitor.setRunning(false);
            try {
                printerStatusMonitor.join();
            }
            catch (InterruptedException e) {
                //処理なし
            }

            printerStatusMonitor = null;
        }

        // Monitors and the waiter touch port while holding this same lock, so the release cannot
        // overlap an exchange in progress.
        synchronized (this) {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                }
                catch (StarIOPortException e) {
                    //処理なし
                }

                port = null;
            }
        }

        // The statuses go back to Invalid, which differs from every value a monitor writes. The
        // first successful poll after reopening therefore posts one event per category.
        printerOnlineStatus    = Status.Invalid;
        printerPaperStatus     = Status.Invalid;
        coverOpenStatus        = Status.Invalid;
        cashDrawerStatus       = Status.Invalid;
        barcodeReaderStatus    = Status.Invalid;

        return true;
    }

    /**
     * Returns false without doing anything if already connected. The receivers are registered and
     * connected is set before openPort, because the AccessoryConnect event that openPort posts is
     * dropped unless connected is true when it runs. On failure AccessoryConnectFairer is posted,
     * but connected stays true and the receivers stay registered, so the caller still has to call
     * disconnect.
     */
    public boolean connect() {
        if (connected == true) {
            return false;
        }

        IntentFilter intentFilter0 = new IntentFilter();
        intentFilter0.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter1.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        context.registerReceiver(usbReceiver, intentFilter1);
        context.registerReceiver(bluetoothReceiver, intentFilter0);

        connected = true;

        boolean result = openPort();
        if (result == true) {
            return true;
        }

        {
            EventTask event = new EventTask(EventType.AccessoryConnectFairer);
            handler.post(event);
        }

        return false;
    }

    /**
     * Performs a full teardown through close(true). Returns false if connect was never called or
     * disconnect has already run.
     */
    public boolean disconnect() {
        return close(true);
    }

    public Status getBarcodeReaderConnectStatus() {
        return barcodeReaderStatus;
    }

    public boolean getCashDrawerOpenActiveHigh() {
        return cashDrawerOpenActiveHigh;
    }

    public Status getCashDrawerOpenStatus() {
        return cashDrawerStatus;
    }

    /**
     * Null until openPort succeeds and again after close releases it.
     */
    public StarIOPort getPort() {
        return port;
    }

    public Status getPrinterCoverOpenStatus() {
        return coverOpenStatus;
    }

    public Status getPrinterOnlineStatus() {
        return printerOnlineStatus;
    }

    public Status getPrinterPaperReadyStatus() {
        return printerPaperStatus;
    }

    public void setCashDrawerOpenActiveHigh(boolean active) {
        cashDrawerOpenActiveHigh = active;
    }

    /**
     * Synchronized on the manager, the same lock the monitors hold during a poll, so the swap
     * waits for any poll in progress.
     */
    public synchronized void setListener(StarIoExtManagerListener listener) {
        this.listener = listener;
    }

    /**
     * One value per listener callback; EventTask.run maps each value to exactly one listener
     * method.
     */
    enum EventType {
        PrinterImpossible,
        AccessoryConnect,
        AccessoryConnectFairer,
        AccessoryDisconnect,
        PrinterOnline,
        PrinterOffline,
        PrinterPaperReady,
        PrinterPaperNearEmpty,
        PrinterPaperEmpty,
        PrinterCoverOpen,
        PrinterCoverClose,
        CashDrawerOpen,
        CashDrawerClose,
        BarcodeReaderImpossible,
        BarcodeReaderConnect,
        BarcodeReaderDisconnect,
        BarcodeDataReceive
    }

    /**
     * Posted to handler by openPort, connect and the monitor threads; run executes on the
     * handler's thread.
     */
    class EventTask implements Runnable {
        private EventType eventType;

        public EventTask(EventType eventType) {
            this.eventType = eventType;
        }

        private byte[] data = null;

        /**
         * Stores a copy, so the caller may reuse its array. data must not be null.
         */
        public synchronized void setData(byte[] data) {
            this.data = data.clone();
        }

        public synchronized byte[] getData() {
            return data;
        }

        @Override
        public void run() {
            // Events posted before a disconnect but run after it are dropped here.
            if (connected == false) {
                return;
            }

            if (listener != null) {
                switch (eventType) {
                    case PrinterImpossible:
                        listener.didPrinterImpossible();
                        break;
                    case PrinterOnline:
                        listener.didPrinterOnline();
                        break;
                    case PrinterOffline:
                        listener.didPrinterOffline();
                        break;
                    case PrinterPaperReady:
                        listener.didPrinterPaperReady();
                        break;
                    case PrinterPaperNearEmpty:
                        listener.didPrinterPaperNearEmpty();
                        break;
                    case PrinterPaperEmpty:
                        listener.didPrinterPaperEmpty();
                        break;
                    case PrinterCoverOpen:
                        listener.didPrinterCoverOpen();
                        break;
                    case PrinterCoverClose:
                        listener.didPrinterCoverClose();
                        break;
                    case CashDrawerOpen:
                        listener.didCashDrawerOpen();
                        break;
                    case CashDrawerClose:
                        listener.didCashDrawerClose();
                        break;
                    case BarcodeReaderImpossible:
                        listener.didBarcodeReaderImpossible();
                        break;
                    case BarcodeReaderConnect:
                        listener.didBarcodeReaderConnect();
                        break;
                    case BarcodeReaderDisconnect:
                        listener.didBarcodeReaderDisconnect();
                        break;
                    case BarcodeDataReceive:
                        // A BarcodeDataReceive event that carries no data is ignored rather than
                        // passed on as null.
                        if (data != null) {
                            listener.didBarcodeDataReceive(getData());
                        }
                        break;
                    case AccessoryConnect:
                        listener.didAccessoryConnectSuccess();
                        break;
                    case AccessoryConnectFairer:
                        listener.didAccessoryConnectFailure();
                        break;
                    case AccessoryDisconnect:
                        listener.didAccessoryDisconnect();
                        break;
                }
            }
        }
    }

    /**
     * Retries openPort every intervalMillis until it succeeds or setRunning(false) is called.
     */
    class AccessoryConnectWaiter extends Thread {
        private final int intervalMillis = 5000;
        private boolean running = true;

        public synchronized void setRunning(boolean running) {
            this.running = running;
        }

        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            while (true) {
                if (isRunning() == false) {
                    break;
                }

                boolean result;

                // Opening under the manager lock keeps this call from overlapping the port release
                // in close or a monitor poll.
                synchronized (StarIoExtManager.this) {
                    result = openPort();
                }
                if (result == true) {
                    EventTask event = new EventTask(EventType.AccessoryConnect);
                    handler.post(event);

                    setRunning(false);

                    break;
                }

                // An interrupt only ends the sleep early. The loop then rechecks running, which is
                // how close(true) stops this thread quickly.
                try {
                    Thread.sleep(intervalMillis, 0);
                }
                catch (InterruptedException e) {
                    //処理なし
                }
            }
        }
    }

    public enum Type {
        Standard,
        WithBarcodeReader,
        OnlyBarcodeReader,
    }

    /**
     * Invalid is the state before any poll, and Impossible marks a failed exchange. The other
     * values are the last state reported for each category.
     */
    public enum Status {
        Invalid,
        Impossible,
        PrinterOnline,
        PrinterOffline,
        PrinterPaperReady,
        PrinterPaperNearEmpty,
        PrinterPaperEmpty,
        PrinterCoverOpen,
        PrinterCoverClose,
        CashDrawerOpen,
        CashDrawerClose,
        BarcodeReaderConnect,
        BarcodeReaderDisconnect
    }

    /**
     * Polls the printer status once per intervalMillis and posts an event only when a category
     * changes. It keeps printerOnlineStatus, printerPaperStatus, coverOpenStatus and
     * cashDrawerStatus as the last reported values.
     */
    private class PrinterStatusMonitor extends Thread {
        private final int intervalMillis = 1000;
        private boolean running = true;

        public synchronized void setRunning(boolean running) {
            this.running = running;
        }

        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            while (true) {
                if (isRunning() == false) {
                    break;
                }

                // The whole poll runs under the manager lock, so it never interleaves with a
                // barcode exchange or with the port release in close. If port is null, nothing is
                // read and every cached state is left unchanged.
                synchronized (StarIoExtManager.this) {
                    StarPrinterStatus status = new StarPrinterStatus();

                    try {
                        if (port != null) {
                            status = port.retreiveStatus();

                            // An empty reply counts as a failed exchange and goes to the catch
                            // below.
                            if (status.rawLength == 0) {
                                throw new StarIOPortException("Status Length is 0.");
                            }

                            if (status.offline == false) {
                                if (printerOnlineStatus != Status.PrinterOnline) {
                                    printerOnlineStatus = Status.PrinterOnline;
                                    EventTask event = new EventTask(EventType.PrinterOnline);
                                    handler.post(event);
                                }
                            } else {
                                if (printerOnlineStatus != Status.PrinterOffline) {
                                    printerOnlineStatus = Status.PrinterOffline;
                                    EventTask event = new EventTask(EventType.PrinterOffline);
                                    handler.post(event);
                                }
                            }

                            if (status.rawLength != 0) {
                                // Precedence: empty beats near-empty, and either near-empty sensor
                                // counts. Example: receiptPaperEmpty false with only the outer
                                // sensor set yields PrinterPaperNearEmpty.
                                if (status.receiptPaperEmpty) {
                                    if (printerPaperStatus != Status.PrinterPaperEmpty) {
                                        printerPaperStatus = Status.PrinterPaperEmpty;
                                        EventTask event = new EventTask(EventType.PrinterPaperEmpty);
                                        handler.post(event);
                                    }
                                } else if (status.receiptPaperNearEmptyInner || status.receiptPaperNearEmptyOuter) {
                                    if (printerPaperStatus != Status.PrinterPaperNearEmpty) {
                                        printerPaperStatus = Status.PrinterPaperNearEmpty;
                                        EventTask event = new EventTask(EventType.PrinterPaperNearEmpty);
                                        handler.post(event);
                                    }
                                } else {
                                    if (printerPaperStatus != Status.PrinterPaperReady) {
                                        printerPaperStatus = Status.PrinterPaperReady;
                                        EventTask event = new EventTask(EventType.PrinterPaperReady);
                                        handler.post(event);
                                    }
                                }

                                if (status.coverOpen) {
                                    if (coverOpenStatus != Status.PrinterCoverOpen) {
                                        coverOpenStatus = Status.PrinterCoverOpen;
                                        EventTask event = new EventTask(EventType.PrinterCoverOpen);
                                        handler.post(event);
                                    }
                                } else {
                                    if (coverOpenStatus != Status.PrinterCoverClose) {
                                        coverOpenStatus = Status.PrinterCoverClose;
                                        EventTask event = new EventTask(EventType.PrinterCoverClose);
                                        handler.post(event);
                                    }
                                }

                                // Example: with cashDrawerOpenActiveHigh true, a compulsionSwitch
                                // of true means the drawer is open. After
                                // setCashDrawerOpenActiveHigh(false), the same reading means
                                // closed, and the next poll posts CashDrawerClose.
                                if (status.compulsionSwitch == cashDrawerOpenActiveHigh) {
                                    if (cashDrawerStatus != Status.CashDrawerOpen) {
                                        cashDrawerStatus = Status.CashDrawerOpen;
                                        EventTask event = new EventTask(EventType.CashDrawerOpen);
                                        handler.post(event);
                                    }
                                } else {
                                    if (cashDrawerStatus != Status.CashDrawerClose) {
                                        cashDrawerStatus = Status.CashDrawerClose;
                                        EventTask event = new EventTask(EventType.CashDrawerClose);
                                        handler.post(event);
                                    }
                                }
                            }
                        }
                    }
                    catch (StarIOPortException e) {
                        // Only printerOnlineStatus guards this block, so repeated failures post
                        // PrinterImpossible once. The next good poll finds every category
                        // differing from Impossible and posts all four current states again.
                        if (printerOnlineStatus != Status.Impossible) {
                            printerOnlineStatus = Status.Impossible;
                            printerPaperStatus  = Status.Impossible;
                            coverOpenStatus     = Status.Impossible;
                            cashDrawerStatus    = Status.Impossible;

                            EventTask event = new EventTask(EventType.PrinterImpossible);
                            handler.post(event);
                        }
                    }
                }

                try {
                    Thread.sleep(intervalMillis, 0);
                }
                catch (InterruptedException e) {
                    //処理なし
                }
            }
        }
    }

    /**
     * Talks to the barcode reader over the same port. Each outer pass sends an opening command and
     * then polls every pollIntervalMillis. Each poll asks for the reader status and updates
     * barcodeReaderStatus from bit 0x02. When bit 0x01 is set, it fetches the pending barcode data
     * and posts it.
     */
    private class BarcodeReaderMonitor extends Thread {
        private final int pollIntervalMillis = 200;
        private final int retryIntervalMillis = 200;
        private final int responseTimeoutMillis = 500;
        private boolean running = true;

        public synchronized void setRunning(boolean running) {
            this.running = running;
        }

        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            while (true) {
                if (isRunning() == false) {
                    break;
                }

                byte[] commandBytes;
                // Large enough for the 6-byte data header plus the largest payload accepted below,
                // which is 1024 bytes.
                byte[] receiveBytes = new byte[1032];
                int readLength = 0;
                int receivedLength;
                long startTick;

                try {
                    {
                        synchronized (StarIoExtManager.this) {
                            // A missing port means the manager was closed or never opened, so the
                            // thread ends instead of retrying.
                            if (port == null) {
                                return;
                            }

                            commandBytes = new byte[]{0x1b, 0x1d, 0x42, 0x33};
                            port.writePort(commandBytes, 0, commandBytes.length);
                        }

                        // Waits retryIntervalMillis after the opening command before the first
                        // status query.
                        Thread.sleep(retryIntervalMillis);

                        while (true) {
                            if (isRunning() == false) {
                                break;
                            }

                            Thread.sleep(pollIntervalMillis);

                            // Each poll cycle holds the manager lock for all of its writes and
                            // reads, so printer polls and close wait for the cycle to finish.
                            synchronized (StarIoExtManager.this) {
                                if (port == null) {
                                    break;
                                }

                                readLength = 0;

                                startTick = System.currentTimeMillis();

                                // On USB, send a request and drain its reply until the line stays quiet
                                if (port.getPortName().toLowerCase().startsWith("usb")) {
                                    commandBytes = new byte[]{0x1b, 0x1e, 0x61, 0x00};
                                    port.writePort(commandBytes, 0, commandBytes.length);

                                    {
                                        long previousTick = System.currentTimeMillis();

                                        while (true) {
                                            if ((receivedLength = port.readPort(receiveBytes, 0, receiveBytes.length)) != 0) {
                                                try {
                                                    Thread.sleep(10);
                                                } catch (InterruptedException ex) {
                                                    // Do nothing.
                                                }

                                                previousTick = System.currentTimeMillis();
                                            }
                                            // Example: replies arriving every 50 ms keep resetting
                                            // previousTick, and once 100 ms pass with nothing
                                            // read, the drain ends. If data keeps arriving for
                                            // 5000 ms counted from startTick, the cycle fails with
                                            // an exception.
                                            if (100 < System.currentTimeMillis() - previousTick) {
                                                break;
                                            }
                                            if (5000 < System.currentTimeMillis() - startTick) {
                                                throw new StarIOPortException("Error");
                                            }
                                        }
                                    }
                                }

                                // Getting away unread data
                                port.readPort(receiveBytes, 0, receiveBytes.length);

                                commandBytes = new byte[]{0x1b, 0x1d, 0x42, 0x31};      // Get Barcode Reader status
                                port.writePort(commandBytes, 0, commandBytes.length);

                                startTick = System.currentTimeMillis();

                                readLength = 0;

                                byte readerStatusByte = 0;
                                boolean isResponsed = false;

                                while (true) {
                                    if (isRunning() == false) {
                                        break;
                                    }

                                    // Each read appends after the bytes already buffered, so a
                                    // reply split across several reads is still matched.
                                    receivedLength = port.readPort(receiveBytes, readLength, receiveBytes.length - readLength);
                                    readLength += receivedLength;

                                    // Scans for the four-byte reply header followed by one status
                                    // byte. Example: buffered bytes 00 1b 1d 42 31 06 give
                                    // readLength 6, so i runs from 0 to 1. The header matches at i
                                    // = 1, and readerStatusByte becomes 0x06.
                                    if (5 <= readLength) {
                                        for (int i = 0; i <= readLength - 5; i++) {
                                            if (receiveBytes[0 + i] == 0x1b &&
                                                    receiveBytes[1 + i] == 0x1d &&
                                                    receiveBytes[2 + i] == 0x42 &&
                                                    receiveBytes[3 + i] == 0x31) {
                                                readerStatusByte = receiveBytes[4 + i];
                                                isResponsed = true;

                                                break;
                                            }
                                        }
                                    }

                                    // If no header matches within responseTimeoutMillis (500 ms),
                                    // isResponsed stays false and the reader is marked Impossible
                                    // below.
                                    if ((isResponsed == true) || ((System.currentTimeMillis() - startTick) > responseTimeoutMillis)) {
                                        break;
                                    }
                                }

                                // Tracing 0x06: bit 0x02 is set, so the reader counts as
                                // connected. Bit 0x01 is clear, so no data is fetched.
                                if (isResponsed == true) {
                                    // Connect status
                                    if ((readerStatusByte & 0x02) != 0) {
                                        if (barcodeReaderStatus != Status.BarcodeReaderConnect) {
                                            barcodeReaderStatus = Status.BarcodeReaderConnect;
                                            EventTask event = new EventTask(EventType.BarcodeReaderConnect);
                                            handler.post(event);
                                        }
                                    } else {
                                        if (barcodeReaderStatus != Status.BarcodeReaderDisconnect) {
                                            barcodeReaderStatus = Status.BarcodeReaderDisconnect;
                                            EventTask event = new EventTask(EventType.BarcodeReaderDisconnect);
                                            handler.post(event);
                                        }
                                    }

                                    // Receive data status
                                    if ((readerStatusByte & 0x01) != 0) {
                                        // Discards anything left in the port before the data
                                        // request, so the header scan below starts with this
                                        // reply.
                                        port.readPort(receiveBytes, 0, receiveBytes.length);

                                        commandBytes = new byte[]{0x1b, 0x1d, 0x42, 0x32};      // Get barcode data
                                        port.writePort(commandBytes, 0, commandBytes.length);

                                        boolean isBarcodeDataReceived = false;
                                        int expectedLength = 0;
                                        readLength = 0;

                                        startTick = System.currentTimeMillis();

                                        // This loop ends on a matching header, a stop request,
                                        // or after responseTimeoutMillis without a header.
                                        while (true) {
                                            if (isRunning() == false) {
                                                break;
                                            }

                                            receivedLength = port.readPort(receiveBytes, readLength, receiveBytes.length - readLength);
                                            readLength += receivedLength;

                                            // The data reply starts with a six-byte header: four
                                            // fixed bytes, then two length bytes. On a match, the
                                            // header and anything before it are removed, leaving
                                            // only payload at offset 0. Example: bytes 1b 1d 42 32
                                            // 05 00 41 42 43 matched at i = 0 give expectedLength
                                            // 5, and readLength 9 becomes 3 with 41 42 43 moved to
                                            // the front.
                                            if (6 <= readLength) {
                                                for (int i = 0; i <= readLength - 6; i++) {
                                                    if (receiveBytes[0 + i] == 0x1b &&
                                                            receiveBytes[1 + i] == 0x1d &&
                                                            receiveBytes[2 + i] == 0x42 &&
                                                            receiveBytes[3 + i] == 0x32) {
                                                        // Little-endian data length follows the header
                                                        expectedLength = ByteConverter.toUnsignedInt(receiveBytes[4 + i]) + 256 * ByteConverter.toUnsignedInt(receiveBytes[5 + i]);
                                                        readLength -= (6 + i);
                                                        System.arraycopy(receiveBytes, 6 + i, receiveBytes, 0, readLength);
                                                        isBarcodeDataReceived = true;
                                                        break;
                                                    }
                                                }

                                                if (isBarcodeDataReceived == true) {
                                                    break;
                                                }
                                            }

                                            if ((System.currentTimeMillis() - startTick) > responseTimeoutMillis) {
                                                break;
                                            }
                                        }

                                        // Lengths above 1024 are skipped so the payload fits in
                                        // the receive buffer. Example: length bytes 00 08 give
                                        // 2048, so no event is posted.
                                        int maxExpectedLength = 1024;

                                        if ((isBarcodeDataReceived == true) && (expectedLength <= maxExpectedLength)) {
                                            long tick = System.currentTimeMillis();

                                            while (true) {
                                                // Keeps appending until expectedLength bytes are
                                                // buffered or responseTimeoutMillis passes after
                                                // this loop starts.
                                                if ((isInterrupted() == true) || (expectedLength <= readLength)) {
                                                    break;
                                                }

                                                receivedLength = port.readPort(receiveBytes, readLength, receiveBytes.length - readLength);
                                                readLength += receivedLength;

                                                if ((System.currentTimeMillis() - tick) > responseTimeoutMillis) {
                                                    break;
                                                }
                                            }

                                            // The event carries exactly readLength bytes in a
                                            // fresh array, which EventTask.setData copies again.
                                            // If more than expectedLength bytes were buffered, no
                                            // event is posted.
                                            if (readLength <= expectedLength) {
                                                byte[] barcodeData = new byte[readLength];
                                                System.arraycopy(receiveBytes, 0, barcodeData, 0, barcodeData.length);

                                                {
                                                    EventTask event = new EventTask(EventType.BarcodeDataReceive);
                                                    event.setData(barcodeData);
                                                    handler.post(event);
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    // With no status reply in time, the reader is reported
                                    // Impossible once, until a later reply changes the state.
                                    if (barcodeReaderStatus != Status.Impossible) {
                                        barcodeReaderStatus = Status.Impossible;
                                        EventTask event = new EventTask(EventType.BarcodeReaderImpossible);
                                        handler.post(event);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (StarIOPortException e) {
                    // Any port error, including a USB drain that runs past 5000 ms, ends the pass.
                    // The thread then waits retryIntervalMillis, and the next outer pass resends
                    // the opening command.
                    if (barcodeReaderStatus != Status.Impossible) {
                        barcodeReaderStatus = Status.Impossible;
                        EventTask event = new EventTask(EventType.BarcodeReaderImpossible);
                        handler.post(event);
                    }

                    try {
                        Thread.sleep(retryIntervalMillis);
                    }
                    catch (InterruptedException ex) {
                        // Do nothing.
                    }
                }
                catch (InterruptedException e) {
                }
            }
        }
    }
}
