// Stand-in for the Renbeza app's ServerService (io.renbeza/.ServerService), which the SDK binds to and
// talks to through Messengers: a loopback peer on its own thread that speaks the SDK's framing
// (MessageCodec, the four bundles of BundleHolder). It opens a session on a handshake, answers
// pings with the session id, keeps the log lines it is handed, ends the session on a status and
// hands transaction requests to its TransactionDesk, config requests to its ConfigDesk; a handshake
// is answered with the capabilities of ConfigDesk's state (the operator signed in or not, the
// configured store; none when no store is configured). A login, a configure and a loyalty payment
// first send the SDK an event within the request (the password key, the stores, the loyalty token)
// and are answered once the SDK answers that event (the credentials, the chosen store, the amount).
package io.renbeza;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;

import app.crypto.constants.BundleHolder;
import app.crypto.constants.MessageKey;
import app.crypto.constants.NetworkKeys;
import app.crypto.constants.NotifyCodes;
import app.crypto.constants.RequestCodes;
import app.crypto.constants.ResponseCodes;
import app.crypto.constants.StorageKeys;
import app.ipc.dispatch.BundleKey;
import app.ipc.dispatch.Counter;
import app.ipc.dispatch.MessageOptions;
import app.ipc.dispatch.IpcMessage;
import app.ipc.dispatch.MessageId;
import app.ipc.dispatch.ProtocolVersion;
import app.message.impl.MessageCodec;
import app.message.impl.MessageRecord;

import io.renbeza.client.Privileges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerService extends Service {

    /** The newest protocol this peer speaks. */
    private static final ProtocolVersion PROTOCOL = new ProtocolVersion(4, 1);

    private final HandlerThread thread = new HandlerThread("renbeza-server");
    private Messenger messenger;
    private String sessionId;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public String terminalId = "T-0001";
    public String storeName = "Stand-in store";
    /** The operator account that a login must name. */
    public String operator = "kasse1";
    public String operatorPassword = "2468";
    private final ConfigDesk config = new ConfigDesk(terminalId, storeName, operator, operatorPassword);
    private final TransactionDesk desk = new TransactionDesk(terminalId, config);
    /** The requests waiting for the SDK's answer to an event sent within them, by the event's counter. */
    private final Map<Long, IpcMessage> asking = new HashMap<>();
    private long events;

    @Override
    public void onCreate() {
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper(), this::handle));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
    }

    /** The current session id, or null when no session is open. */
    public synchronized String getSessionId() {
        return sessionId;
    }

    /** The log lines received so far. */
    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    private boolean handle(Message message) {
        IpcMessage request = MessageCodec.INSTANCE.decode(message, BundleHolder.BundleKeys, id -> null);
        if (message.replyTo == null) return true;
        if (request.isReady()) {
            IpcMessage origin = asking.remove(request.getCounter().getValue());
            if (origin != null) answer(origin, request);
            return true;
        }
        PersistableBundle payload = request.getBundle(BundleHolder.BundleKeys.getPayloadKey());
        String objectKey = NetworkKeys.INSTANCE.getObjectKey().getKey();
        Map<BundleKey<PersistableBundle>, PersistableBundle> reply = new LinkedHashMap<>();
        ProtocolVersion protocol = protocol(request);
        if (request.getId().equals(RequestCodes.DEFAULT.handshake())) {
            String id;
            synchronized (this) {
                sessionId = UUID.randomUUID().toString();
                id = sessionId;
            }
            reply.put(BundleHolder.BundleKeys.getHeaderKey(), capabilities(id));
            reply.put(BundleHolder.BundleKeys.getPayloadKey(), value(objectKey, id));
        } else if (request.getId().equals(RequestCodes.DEFAULT.status())) {
            synchronized (this) {
                sessionId = null;
            }
            return true;
        } else if (request.getId().equals(RequestCodes.DEFAULT.ping())) {
            reply.put(BundleHolder.BundleKeys.getPayloadKey(), value(NetworkKeys.Session.key().getKey(), getSessionId()));
        } else if (request.getId().equals(RequestCodes.DEFAULT.query())) {
            String[] lines = payload != null ? payload.getStringArray(objectKey) : null;
            if (lines != null) received.addAll(Arrays.asList(lines));
            reply.put(BundleHolder.BundleKeys.getPayloadKey(), value(objectKey, lines != null));
        } else if (request.getId().equals(ConfigDesk.LOGIN)) {
            ask(request, ResponseCodes.DEFAULT.getLogin(), config.loginEvent());
            return true;
        } else if (request.getId().equals(ConfigDesk.CONFIGURE)) {
            ask(request, ResponseCodes.DEFAULT.getStores(), config.answer(ConfigDesk.GET_STORES, null));
            return true;
        } else if (request.getId().equals(ConfigDesk.RELEASE)) {
            PersistableBundle[] answer = config.release();
            if (answer[0] != null) reply.put(BundleHolder.BundleKeys.getPayloadKey(), answer[0]);
            if (answer[1] != null) reply.put(BundleHolder.BundleKeys.getFailureKey(), answer[1]);
        } else if (request.getId().equals(TransactionDesk.LOYALTY)) {
            ask(request, NotifyCodes.DEFAULT.getAmountEvent(), desk.loyaltyToken());
            return true;
        } else if (ConfigDesk.handles(request.getId())) {
            reply.put(BundleHolder.BundleKeys.getPayloadKey(), config.answer(request.getId(), payload));
        } else if (TransactionDesk.handles(request.getId())) {
            PersistableBundle[] answer = desk.answer(request.getId(), payload, request.getBundle(BundleHolder.BundleKeys.getHeaderKey()));
            if (answer[0] != null) reply.put(BundleHolder.BundleKeys.getPayloadKey(), answer[0]);
            if (answer[1] != null) reply.put(BundleHolder.BundleKeys.getFailureKey(), answer[1]);
        } else {
            PersistableBundle failure = new PersistableBundle();
            put(failure, app.crypto.constants.CoreKeys.INSTANCE.getIntKeyJ(), 470);
            put(failure, app.crypto.constants.CoreKeys.INSTANCE.getStringKeyL(), "unknown request " + request.getId());
            put(failure, app.crypto.constants.CoreKeys.INSTANCE.getStringKeyM(), "LOCAL");
            reply.put(BundleHolder.BundleKeys.getFailureKey(), failure);
        }
        send(new MessageRecord(0, protocol, "renbeza", null, request.getId(), request.getCounter(),
                new MessageOptions(null, false, false, true, null), reply, message.replyTo, 0, true));
        return true;
    }

    /** Sends the SDK [event] within [request], with the request's header so that the SDK finds the request. */
    private void ask(IpcMessage request, MessageId event, PersistableBundle payload) {
        long counter = ++events;
        asking.put(counter, request);
        Map<BundleKey<PersistableBundle>, PersistableBundle> bundles = new LinkedHashMap<>();
        bundles.put(BundleHolder.BundleKeys.getHeaderKey(), request.getBundle(BundleHolder.BundleKeys.getHeaderKey()));
        bundles.put(BundleHolder.BundleKeys.getPayloadKey(), payload);
        send(new MessageRecord(0, protocol(request), "renbeza", null, event, new Counter(counter),
                new MessageOptions(null, false, false, true, null), bundles, request.getReplyTo(), 0, false));
    }

    /** Answers [origin] once the SDK has answered the event sent within it; a failure of the SDK ends it. */
    private void answer(IpcMessage origin, IpcMessage answer) {
        PersistableBundle payload = answer.getBundle(BundleHolder.BundleKeys.getPayloadKey());
        PersistableBundle failure = answer.getBundle(BundleHolder.BundleKeys.getFailureKey());
        PersistableBundle[] result = failure != null ? new PersistableBundle[] {null, failure}
                : origin.getId().equals(ConfigDesk.LOGIN) ? config.login(payload)
                : origin.getId().equals(ConfigDesk.CONFIGURE) ? config.configure(payload)
                : desk.loyalty(origin.getBundle(BundleHolder.BundleKeys.getPayloadKey()), payload);
        Map<BundleKey<PersistableBundle>, PersistableBundle> reply = new LinkedHashMap<>();
        if (result[0] != null) reply.put(BundleHolder.BundleKeys.getPayloadKey(), result[0]);
        if (result[1] != null) reply.put(BundleHolder.BundleKeys.getFailureKey(), result[1]);
        send(new MessageRecord(0, protocol(origin), "renbeza", null, origin.getId(), origin.getCounter(),
                new MessageOptions(null, false, false, true, null), reply, origin.getReplyTo(), 0, true));
    }

    private static ProtocolVersion protocol(IpcMessage request) {
        return request.getTag().compareTo(PROTOCOL) <= 0 ? request.getTag() : PROTOCOL;
    }

    private void send(MessageRecord record) {
        try {
            record.getReplyTo().send(MessageCodec.INSTANCE.encode(record, messenger));
        } catch (RemoteException e) {
            synchronized (this) {
                sessionId = null;
            }
        }
    }

    private static PersistableBundle value(String key, Object value) {
        PersistableBundle bundle = new PersistableBundle();
        if (value instanceof String) bundle.putString(key, (String) value);
        else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
        return bundle;
    }

    /** The header of a handshake reply: this peer's descriptor, terminal, login state and configured store. */
    private PersistableBundle capabilities(String id) {
        PersistableBundle header = new PersistableBundle();
        StorageKeys.FlagKeys flags = StorageKeys.FlagKeys.INSTANCE;
        StorageKeys.SessionKeys session = StorageKeys.SessionKeys.INSTANCE;
        put(header, flags.getStringKey(), id);
        put(header, session.getSessionKeyA(), "renbeza");
        put(header, session.getSessionKeyB(), "4.0");
        put(header, session.getSessionKeyG(), 4);
        put(header, session.getSessionKeyC(), "io.renbeza");
        put(header, session.getSessionKeyD(), "Renbeza");
        put(header, session.getSessionKeyE(), "4.0");
        put(header, StorageKeys.ExtraKeys.INSTANCE.getExtraKeyB(), terminalId);
        put(header, StorageKeys.ExtraKeys.INSTANCE.getExtraKeyJ(), config.loggedIn());
        String[] privileges = new String[Privileges.values().length];
        for (int i = 0; i < privileges.length; i++) privileges[i] = Privileges.values()[i].name();
        put(header, flags.getStringArrayKeyA(), privileges);
        put(header, flags.getStringArrayKeyC(), new String[] {"NOK"});
        put(header, StorageKeys.INSTANCE.getBundleKeyE(), config.configuredStore());
        return header;
    }

    private static void put(PersistableBundle bundle, MessageKey<?> key, Object value) {
        String name = key.getKey();
        if (value instanceof String) bundle.putString(name, (String) value);
        else if (value instanceof Integer) bundle.putInt(name, (Integer) value);
        else if (value instanceof Long) bundle.putLong(name, (Long) value);
        else if (value instanceof Boolean) bundle.putBoolean(name, (Boolean) value);
        else if (value instanceof String[]) bundle.putStringArray(name, (String[]) value);
        else if (value instanceof PersistableBundle) bundle.putPersistableBundle(name, (PersistableBundle) value);
    }
}
