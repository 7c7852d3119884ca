/*
 * Keeps a Bluetooth link to a display device, either by waiting for a connection (accept) or by
 * connecting to a given device. connect opens an Rx socket whose incoming frames become PosMessage
 * objects posted to the EventBus, with retryWhen resubscribing after stream errors. The first
 * frame of type 20 marks the link connected and starts a debounced sender that turns cart changes
 * into a serialized order snapshot built by serializeOrderLines from Cart state. The socket field
 * set by connect or accept is used by every send method and by enableHeartbeat, so one of those
 * must run first. connected and messageSendEnabled are shared across these paths.
 */
package no.obsavik.mobile.pos.display.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.BluetoothStateEvent;
import no.obsavik.mobile.pos.bus.events.PosConnectionEvent;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.display.connection.bluetooth.RxBluetoothBaseSocket;
import no.obsavik.mobile.pos.display.connection.bluetooth.RxBluetoothClientSocket;
import no.obsavik.mobile.pos.display.connection.bluetooth.RxBluetoothServerSocket;
import no.obsavik.mobile.pos.display.connection.protocol.CategoryItems;
import no.obsavik.mobile.pos.display.connection.protocol.MessageCodec;
import no.obsavik.mobile.pos.display.connection.protocol.MessageData;
import no.obsavik.mobile.pos.display.connection.protocol.PosMessage;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class BTConnectionManager {

    private final String senderName;
    private final MessageCodec<MessageData> messageCodec;
    private final BluetoothStateReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
    private RxBluetoothBaseSocket socket;
    private String selectedDeviceAddress;
    private Subscription socketSubscription, messageSendSubscription;
    /**
     * messageSendEnabled gates both sendMessage variants and sendMessageWithDebounce, but not
     * sendFile or the heartbeat.
     */
    private boolean connected = false, messageSendEnabled = true;
    /**
     * Orders pushed here are consumed only while subscribeMessageSender's subscription is active.
     * Being a PublishSubject, it drops anything pushed before that.
     */
    private final PublishSubject<Order> sendQueue = PublishSubject.create();

    public BTConnectionManager(String senderName, MessageCodec<MessageData> messageCodec) {
        this.senderName = senderName;
        this.messageCodec = messageCodec;
    }

    /**
     * A null device makes connect open a server socket that waits for the other side.
     */
    public void accept() {
        connect(null);
    }

    public void connect(BluetoothDevice device) {
        // The previous listening stream is cancelled first, so only one socket stream delivers
        // messages at a time.
        if (socketSubscription != null && !socketSubscription.isUnsubscribed()) {
            socketSubscription.unsubscribe();
            socketSubscription = null;
        }

        if (device == null) {
            socket = new RxBluetoothServerSocket(messageCodec);
        } else {
            socket = new RxBluetoothClientSocket(device, messageCodec);
        }

        socketSubscription = socket.openAndListen("Obsavik-Display", "28286a80-137b-11e4-bbe8-0002a5d5c51b")
                .doOnNext(data -> {
                    // Only the first type-20 frame after a (re)connect starts the sender and posts
                    // the connected event, because connected stays true until a retry or
                    // disconnect clears it.
                    if (data.getType() == 20 && !connected) {
                        subscribeMessageSender();
                        EventBus.getInstance().post(new PosConnectionEvent(true));
                        connected = true;
                    }
                })
                .map(data -> {
                    // Type 4 bodies are JSON for PosMessage, and type 10 bodies are wrapped as a
                    // type-9 message carrying the file. Every other type maps to null and is
                    // filtered out next.
                    switch (data.getType()) {
                        case 4:
                            return Json.fromJson(data.getBody(), PosMessage.class);
                        case 10:
                            return new PosMessage.Builder(9).withFile(data.getBody()).build();
                    }
                    return null;
                })
                .filter(posMessage -> posMessage != null)
                .subscribeOn(Schedulers.io())
                .onBackpressureBuffer(200)
                .retryWhen(new RetryWithDelay(-1, 1000, () -> {
                    // Runs from the retry handler when the stream fails. Clearing connected lets
                    // the next type-20 frame restart the sender and post connected again.
                    EventBus.getInstance().post(new PosConnectionEvent(false));
                    connected = false;
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PosMessage>() {
                    @Override
                    public void onError(Throwable e) {
                        // Reached only when the retry handler stops retrying and passes the error
                        // on.
                        L.e("BTConnectionManager", "Listen error", e);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(PosMessage posMessage) {
                        // Delivered on the main thread because of observeOn, so subscribers can
                        // touch UI directly.
                        EventBus.getInstance().post(posMessage);
                    }
                });
    }

    /**
     * Stops listening and sending and closes the socket. Messages flow again only after another
     * connect or accept.
     */
    public void disconnect() {
        if (socketSubscription != null) {
            socketSubscription.unsubscribe();
        }
        if (messageSendSubscription != null) {
            messageSendSubscription.unsubscribe();
        }
        if (socket != null) {
            socket.close();
        }

        connected = false;
    }

    /**
     * Replaces any earlier sender subscription, so each (re)connect has exactly one consumer of
     * sendQueue.
     */
    private void subscribeMessageSender() {
        if (messageSendSubscription != null) {
            messageSendSubscription.unsubscribe();
        }

        // Debounce sends only the last order of a burst. For example, three cart changes 100 ms
        // apart produce one send 300 ms after the last.
        messageSendSubscription = sendQueue
                .debounce(300, TimeUnit.MILLISECONDS)
                .map(s -> {
                    // The emitted order is ignored, and the snapshot is read from Cart when the
                    // send fires, so it reflects the latest state.
                    String data = Json.toJson(serializeOrderLines());
                    return new MessageEncodeData(4, 0, senderName, data.getBytes());
                })
                .map(data -> messageCodec.encodeMessage(data.type, data.senderId, data.sender, data.body))
                .flatMap(data -> socket.write(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        L.e("BTConnectionManager", "Message sent error", e);
                        // An Rx error ends the stream, so the sender is resubscribed to keep
                        // handling later cart changes. Orders pushed between the error and the
                        // resubscribe are lost.
                        subscribeMessageSender();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    public void sendMessage(int type, int senderId, String sender, byte[] data) {
        if (!messageSendEnabled) return;
        // Observable.just evaluates its argument at once, so encoding runs on the calling thread
        // and only the socket write runs on the io scheduler.
        Observable.just(messageCodec.encodeMessage(type, senderId, sender, data))
                .flatMap(msgData -> socket.write(msgData))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        L.e("BTConnectionManager", "Message sent error", e);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    public void sendMessage(String message) {
        // Null or empty text is ignored. Otherwise it is sent as a type-4 frame under senderName,
        // with encoding done on the io thread.
        if (TextUtils.isEmpty(message) || !messageSendEnabled) return;
        Observable.just(message)
                .map(m -> messageCodec.encodeMessage(4, 0, senderName, m.getBytes()))
                .flatMap(data -> socket.write(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        L.e("BTConnectionManager", "Message sent error", e);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    public void sendMessageWithDebounce(Order order) {
        if (!messageSendEnabled) {
            return;
        }
        // Queued for the debounced sender, and dropped when sending is disabled.
        sendQueue.onNext(order);
    }

    /**
     * The file transfer is not gated by messageSendEnabled, and its result is observed on the main
     * thread.
     */
    public Observable<Boolean> sendFile(String filePath) {
        return socket.sendFile(new File(filePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks only at bonded devices for selectedDeviceAddress and connects if found. Otherwise it
     * posts BluetoothStateEvent(2) and clears the address. Nothing happens while the adapter is
     * off.
     */
    private void discoverDevices() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter.isEnabled()) {
            // Search for paired devices first
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                String deviceHardwareAddress = device.getAddress();
                // A null or empty selectedDeviceAddress never matches a device address, so it
                // always falls through to the not-paired path.
                if (deviceHardwareAddress.equals(selectedDeviceAddress)) {
                    connect(device); // device already paired
                    return;
                }
            }

            EventBus.getInstance().post(new BluetoothStateEvent(2));

            // Device was not paired, no discovery is performed
            selectedDeviceAddress = "";
        }
    }

    public void enableHeartbeat() {
        // Uses the socket created by connect or accept, and starts the heartbeat only when it is
        // not already running.
        if (!socket.isHeartbeatRunning()) {
            socket.startHeartbeat();
        }
    }

    /**
     * When Bluetooth turns on, it tries again to reach the selected paired device.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    L.d("BluetoothStateReceiver", "Bluetooth is ON");
                    discoverDevices();
                }
            }
        }
    }

    /**
     * Carries the frame fields from the serialize step to the encode step of the sender pipeline.
     */
    private class MessageEncodeData {
        final int type;
        final int senderId;
        final String sender;
        final byte[] body;

        private MessageEncodeData(int type, int senderId, String sender, byte[] body) {
            this.type = type;
            this.senderId = senderId;
            this.sender = sender;
            this.body = body;
        }
    }

    public void setMessageSendEnabled(boolean messageSendEnabled) {
        this.messageSendEnabled = messageSendEnabled;
    }

    /**
     * Builds a type-2 PosMessage listing the active order's lines, each with its discount, VAT,
     * salesperson name, note and components, plus the shipping price when set. With no active
     * order, it still returns a message with an empty item list.
     */
    public PosMessage serializeOrderLines() {
        PosMessage.Builder posMessageBuilder = new PosMessage.Builder(2);

        List<CategoryItems> categoryItemsList = new ArrayList<>();

        if (Cart.INSTANCE.hasActiveOrder()) {
            // ids are 1-based and count only the lines included, so lines without a product leave
            // no gaps.
            int i = 1;

            for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                if (orderLine.getProduct() != null) {
                    CategoryItems categoryItems = new CategoryItems();
                    categoryItems.id = i;
                    categoryItems.m_name = orderLine.getText();
                    categoryItems.m_qty = (float) orderLine.getQuantity().toDouble();
                    categoryItems.m_price = (float) orderLine.getPrice().toDouble();

                    int type = -1; // -1 means: no discount
                    double percent = 0;
                    double amount = 0; // given as a negative value

                    if (orderLine.getDiscount() != null) {
                        type = orderLine.getDiscount().getType();

                        // For the line's discount, the base also includes each component's
                        // undiscounted amount.
                        Decimal amountWithoutDiscount = orderLine.getAmountWithoutDiscount();

                        if (orderLine.getComponents() != null) {
                            for (OrderLine component : orderLine.getComponents()) {
                                amountWithoutDiscount = amountWithoutDiscount.add(component.getAmountWithoutDiscount());
                            }
                        }

                        if (orderLine.getDiscount().getType() == Discount.TYPE_PERCENT) {
                            percent = orderLine.getDiscount().getPercent().toDouble();
                            // Percent discounts pass the percent through, and the amount is
                            // computed on the combined base, then made negative.
                            amount = Discount.calculateDiscount(amountWithoutDiscount, orderLine.getDiscount().getPercent()).multiply(Decimal.NEGATIVE_ONE).toDouble();
                        } else {
                            // Amount discounts derive the percent from the base. For example, 20
                            // off a base of 80 gives 25% and an amount of -20. A zero base gives
                            // 0% instead of dividing by zero.
                            percent = Decimal.make(amountWithoutDiscount.isZero() ? 0 : orderLine.getDiscount().getAmount().toDouble() / amountWithoutDiscount.toDouble() * 100.0).toDouble();
                            amount = orderLine.getDiscount().getAmount().multiply(Decimal.NEGATIVE_ONE).toDouble();
                        }
                    }

                    categoryItems.m_discount_type = type;
                    categoryItems.m_discount_amount = (float) amount;
                    categoryItems.m_discount_percent = (float) percent;

                    categoryItems.m_va_percent = (float) Cart.INSTANCE.getProductVat(orderLine.getProduct());
                    String spName = "";

                    if (orderLine.getSalesPersonId() != null && !orderLine.getSalesPersonId().isEmpty()) {

                        // The salesperson's name is looked up by id in the shell's list. If
                        // several entries match, the last one wins, and the name stays empty when
                        // nothing matches.
                        if (MainActivity.getInstance().getMainShell().getSalesPersons() != null) {
                            for (Properties properties : MainActivity.getInstance().getMainShell().getSalesPersons()) {

                                if (properties.getProperty("id").equals(orderLine.getSalesPersonId())) {

                                    spName = properties.getProperty("name");

                                }
                            }
                        }
                    }

                    categoryItems.m_sellername = spName;
                    categoryItems.m_note = orderLine.getNote();

                    List<CategoryItems> itemComponents = new ArrayList<>();
                    if (orderLine.getComponents() != null) {

                        // Components get a name, quantity, price and discount only, with no id,
                        // VAT, salesperson or note.
                        for (OrderLine component : orderLine.getComponents()) {
                            CategoryItems itemComp = new CategoryItems();
                            itemComp.m_name = component.getText();
                            itemComp.m_qty = (float) component.getQuantity().toDouble();
                            itemComp.m_price = (float) component.getPrice().toDouble();

                            int typeComp = -1; // -1 means: no discount
                            double percentComp = 0;
                            double amountComp = 0; // given as a negative value

                            if (component.getDiscount() != null) {
                                typeComp = component.getDiscount().getType();

                                if (component.getDiscount().getType() == Discount.TYPE_PERCENT) {
                                    percentComp = component.getDiscount().getPercent().toDouble();
                                    amountComp = Discount.calculateDiscount(component.getAmountWithoutDiscount(), component.getDiscount().getPercent()).multiply(Decimal.NEGATIVE_ONE).toDouble();
                                } else {
                                    // A component's percent uses only its own undiscounted amount,
                                    // with the same zero-base guard as the parent line.
                                    percentComp = Decimal.make(component.getAmountWithoutDiscount().isZero() ? 0 : component.getDiscount().getAmount().toDouble() / component.getAmountWithoutDiscount().toDouble() * 100.0).toDouble();
                                    amountComp = component.getDiscount().getAmount().multiply(Decimal.NEGATIVE_ONE).toDouble();
                                }
                            }

                            itemComp.m_discount_type = typeComp;
                            itemComp.m_discount_amount = (float) amountComp;
                            itemComp.m_discount_percent = (float) percentComp;
                            itemComponents.add(itemComp);
                        }
                    }

                    categoryItems.m_components = itemComponents;
                    categoryItemsList.add(categoryItems);
                    i++;
                }
            }

            // Shipping is added only when the delivery info, its method and the method's price are
            // all present.
            if (Cart.INSTANCE.getOrder().getDeliveryInfo() != null && Cart.INSTANCE.getOrder().getDeliveryInfo().getShippingMethod() != null && Cart.INSTANCE.getOrder().getDeliveryInfo().getShippingMethod().getPrice() != null) {
                double shippingPrice = Cart.INSTANCE.getOrder().getDeliveryInfo().getShippingMethod().getPrice().toDouble();
                posMessageBuilder.withShippingPrice((float) shippingPrice);
            }
        }

        posMessageBuilder.withOrderItems(categoryItemsList);
        return posMessageBuilder.build();
    }

}
