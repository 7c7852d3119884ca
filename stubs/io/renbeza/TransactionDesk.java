// Stand-in for the transaction side of the Renbeza app (the card payments it runs for the SDK's
// TransactionManager): it books payments and refunds of the amount asked for, keeps them in batch
// "1", and answers transaction, receipt, cancellation and batch queries from what it booked. For a
// loyalty payment it reads a loyalty card, hands its token to the POS and books the amount the POS
// answers with. ServerService
// hands it the requests whose id is a transaction rule key; it reads and writes the SDK's
// transaction keys (KeyRegistry).
package io.renbeza;

import android.os.PersistableBundle;

import app.crypto.constants.CoreKeys;
import app.crypto.constants.NetworkKeys;
import app.crypto.constants.NotifyCodes;
import app.ipc.dispatch.BundleUtils;
import app.ipc.dispatch.MessageId;
import app.sdk.common.util.ipc.KeyRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class TransactionDesk {

    private static final String BATCH = "1";
    /** The request id of LoyaltyTransaction. */
    static final MessageId LOYALTY = NotifyCodes.DEFAULT.getPresence();

    private final List<PersistableBundle> booked = new ArrayList<>();
    private final String terminalId;
    private final ConfigDesk config;
    private long counter;
    private long cards;

    TransactionDesk(String terminalId, ConfigDesk config) {
        this.terminalId = terminalId;
        this.config = config;
    }

    /** Whether [id] is the request id of a transaction action. */
    static boolean handles(MessageId id) {
        NotifyCodes.DEFAULT c = NotifyCodes.DEFAULT;
        return id.equals(c.getBroadcast()) || id.equals(c.getDelivered()) || id.equals(c.getSystem())
                || id.equals(c.getRead()) || id.equals(c.getMaintenance()) || id.equals(c.getWarning())
                || id.equals(c.getError());
    }

    /** The payload of the reply to request [id] with [header], or a failure bundle: index 0 payload, 1 failure. */
    synchronized PersistableBundle[] answer(MessageId id, PersistableBundle payload, PersistableBundle header) {
        NotifyCodes.DEFAULT c = NotifyCodes.DEFAULT;
        if (payload == null) payload = new PersistableBundle();
        if (id.equals(c.getBroadcast()) || id.equals(c.getDelivered())) {
            Long value = BundleUtils.INSTANCE.get(payload, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue());
            String currency = BundleUtils.INSTANCE.get(payload, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency());
            if (value == null || currency == null) return failure(1010, "no amount");
            boolean refund = id.equals(c.getDelivered());
            if (refund && value > paid(currency)) return failure(1020, "refund above batch total: " + value);
            PersistableBundle transaction = book(refund ? "REFUND" : "PURCHASE", value, currency, payload);
            // with its receipt when the request's options ask for one
            PersistableBundle options = header != null ? BundleUtils.INSTANCE.get(header, KeyRegistry.StorageKeys.INSTANCE.getExtras()) : null;
            if (options != null && BundleUtils.INSTANCE.get(options, KeyRegistry.StorageKeys.OptionKeys.INSTANCE.getReceipt()) != null) {
                transaction.putPersistableBundle(KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE.getReceipt().getKey(), receipt(transaction));
            }
            return new PersistableBundle[] {transaction, null};
        }
        String requestId = BundleUtils.INSTANCE.get(payload, KeyRegistry.StorageKeys.OptionKeys.INSTANCE.getRequestId());
        if (id.equals(c.getSystem()) || id.equals(c.getRead())) {
            PersistableBundle transaction = find(requestId);
            if (transaction == null) return failure(1002, "no transaction " + requestId);
            if (id.equals(c.getRead())) {
                KeyRegistry.NetworkKeys.TransactionKeys k = KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE;
                if ("CANCELLED".equals(BundleUtils.INSTANCE.get(transaction, k.getState()))) {
                    return failure(1003, "already cancelled " + requestId);
                }
                BundleUtils.INSTANCE.put(transaction, k.getState(), "CANCELLED");
            }
            return new PersistableBundle[] {transaction, null};
        }
        if (id.equals(c.getWarning())) {
            PersistableBundle transaction = find(requestId);
            if (transaction == null) return failure(1002, "no transaction " + requestId);
            return new PersistableBundle[] {receipt(transaction), null};
        }
        if (id.equals(c.getError())) {
            String batch = BundleUtils.INSTANCE.get(payload, KeyRegistry.NetworkKeys.DnsKeys.INSTANCE.getBatchNumber());
            PersistableBundle list = new PersistableBundle();
            int count = 0;
            for (PersistableBundle t : booked) {
                if (batch != null && !batch.equalsIgnoreCase(BundleUtils.INSTANCE.get(t, KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE.getBatchNumber()))) continue;
                list.putPersistableBundle(count++ + "-", new PersistableBundle(t));
            }
            list.putInt(String.valueOf("s".hashCode()), count);
            return new PersistableBundle[] {list, null};
        }
        return new PersistableBundle[] {batches(), null};
    }

    /** The payload of the loyalty event: the token of the next loyalty card presented, its scheme and AID. */
    synchronized PersistableBundle loyaltyToken() {
        cards++;
        PersistableBundle token = new PersistableBundle();
        BundleUtils.INSTANCE.put(token, KeyRegistry.NetworkKeys.LoyaltyKeys.INSTANCE.getId(), String.format("LOY%08d", cards));
        BundleUtils.INSTANCE.put(token, KeyRegistry.NetworkKeys.LoyaltyKeys.INSTANCE.getLabel(), "************" + String.format("%04d", 5000 + cards % 5000));
        BundleUtils.INSTANCE.put(token, NetworkKeys.TimeoutKeys.INSTANCE.getTimeoutKeyA(), 7);
        BundleUtils.INSTANCE.put(token, NetworkKeys.TimeoutKeys.INSTANCE.getTimeoutKeyB(), "Loyalty");
        BundleUtils.INSTANCE.put(token, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyA(), "A0000000041010");
        BundleUtils.INSTANCE.put(token, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyB(), "Loyalty");
        BundleUtils.INSTANCE.put(token, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyC(), "Loyalty");
        return token;
    }

    /** Books the loyalty payment [request] for the amount the POS answered the token with. */
    synchronized PersistableBundle[] loyalty(PersistableBundle request, PersistableBundle answer) {
        Long value = answer != null ? BundleUtils.INSTANCE.get(answer, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue()) : null;
        String currency = answer != null ? BundleUtils.INSTANCE.get(answer, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency()) : null;
        if (value == null || currency == null) return failure(1010, "no amount");
        return new PersistableBundle[] {book("PURCHASE", value, currency, request != null ? request : new PersistableBundle()), null};
    }

    /** The receipt of [transaction]: the configured store, the scheme and the printed fields. */
    private PersistableBundle receipt(PersistableBundle transaction) {
        KeyRegistry.NetworkKeys.TransactionKeys k = KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE;
        KeyRegistry.NetworkKeys.HeaderKeys h = KeyRegistry.NetworkKeys.HeaderKeys.INSTANCE;
        PersistableBundle receipt = new PersistableBundle();
        BundleUtils.INSTANCE.put(receipt, h.getLocale(), "nb-NO");
        receipt.putPersistableBundle(h.getScheme().getKey(), transaction.getPersistableBundle(k.getScheme().getKey()));
        receipt.putPersistableBundle(h.getStore().getKey(), config.configuredStore());
        BundleUtils.INSTANCE.put(receipt, KeyRegistry.NetworkKeys.TimeoutKeys.INSTANCE.getId(), BundleUtils.INSTANCE.get(transaction, k.getReference()));
        PersistableBundle amount = transaction.getPersistableBundle(k.getAmount().getKey());
        field(receipt, "TYPE", "Type", BundleUtils.INSTANCE.get(transaction, k.getType()));
        field(receipt, "AMOUNT", "Amount", BundleUtils.INSTANCE.get(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency())
                + " " + BundleUtils.INSTANCE.get(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue()));
        field(receipt, "PARTIAL_PAN", "Card", BundleUtils.INSTANCE.get(transaction, k.getToken()));
        field(receipt, "TERM", "Terminal", BundleUtils.INSTANCE.get(transaction, k.getTerminalId()));
        field(receipt, "STAN", "Stan", BundleUtils.INSTANCE.get(transaction, k.getStan()));
        return receipt;
    }

    /** A receipt field, under the hash of its key as the SDK reads plain keys. */
    private static void field(PersistableBundle receipt, String key, String label, String value) {
        receipt.putString(String.valueOf((key + ".name").hashCode()), label);
        receipt.putString(String.valueOf((key + ".value").hashCode()), value);
    }

    private PersistableBundle book(String type, long value, String currency, PersistableBundle request) {
        KeyRegistry.NetworkKeys.TransactionKeys k = KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE;
        PersistableBundle t = new PersistableBundle();
        counter++;
        String requestId = UUID.randomUUID().toString();
        BundleUtils.INSTANCE.put(t, k.getRequestId(), requestId);
        BundleUtils.INSTANCE.put(t, k.getPosReferenceNumber(), BundleUtils.INSTANCE.get(request, k.getPosReferenceNumber()));
        BundleUtils.INSTANCE.put(t, k.getToken(), "************" + String.format("%04d", 1000 + counter % 9000));
        BundleUtils.INSTANCE.put(t, k.getBatchNumber(), BATCH);
        BundleUtils.INSTANCE.put(t, k.getBatchType(), "0");
        BundleUtils.INSTANCE.put(t, k.getCounter(), Long.toString(counter));
        BundleUtils.INSTANCE.put(t, k.getTimestamp(), System.currentTimeMillis());
        BundleUtils.INSTANCE.put(t, k.getType(), type);
        BundleUtils.INSTANCE.put(t, k.getState(), "COMPLETED");
        BundleUtils.INSTANCE.put(t, k.getCvm(), "PIN");
        BundleUtils.INSTANCE.put(t, k.getReference(), requestId.substring(0, 8));
        BundleUtils.INSTANCE.put(t, k.getTerminalId(), terminalId);
        BundleUtils.INSTANCE.put(t, k.getStan(), String.format("%06d", counter));

        PersistableBundle amount = new PersistableBundle();
        BundleUtils.INSTANCE.put(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue(), value);
        BundleUtils.INSTANCE.put(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency(), currency);
        t.putPersistableBundle(k.getAmount().getKey(), amount);

        // The scheme asked for, else the card's own.
        Integer schemeId = BundleUtils.INSTANCE.get(request, KeyRegistry.NetworkKeys.AuthKeys.INSTANCE.getId());
        String schemeName = BundleUtils.INSTANCE.get(request, KeyRegistry.NetworkKeys.AuthKeys.INSTANCE.getName());
        PersistableBundle scheme = new PersistableBundle();
        BundleUtils.INSTANCE.put(scheme, NetworkKeys.TimeoutKeys.INSTANCE.getTimeoutKeyA(), schemeId != null ? schemeId : 1);
        BundleUtils.INSTANCE.put(scheme, NetworkKeys.TimeoutKeys.INSTANCE.getTimeoutKeyB(), schemeId != null ? schemeName : "Card");
        t.putPersistableBundle(k.getScheme().getKey(), scheme);

        PersistableBundle card = new PersistableBundle();
        BundleUtils.INSTANCE.put(card, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyA(), "A0000000031010");
        BundleUtils.INSTANCE.put(card, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyB(), "Card");
        BundleUtils.INSTANCE.put(card, NetworkKeys.StringTripleKeys.INSTANCE.getStringTripleKeyC(), "Card");
        t.putPersistableBundle(k.getCard().getKey(), card);

        PersistableBundle acquirer = new PersistableBundle();
        BundleUtils.INSTANCE.put(acquirer, NetworkKeys.HostKeys.INSTANCE.getHostKeyA(), "stand-in");
        BundleUtils.INSTANCE.put(acquirer, NetworkKeys.HostKeys.INSTANCE.getHostKeyB(), "Stand-in acquirer");
        t.putPersistableBundle(k.getPoints().getKey(), acquirer);

        booked.add(t);
        return new PersistableBundle(t);
    }

    private PersistableBundle find(String requestId) {
        KeyRegistry.NetworkKeys.TransactionKeys k = KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE;
        for (PersistableBundle t : booked) {
            if (t.getString(k.getRequestId().getKey()).equals(requestId)) return t;
        }
        return null;
    }

    /** What the completed purchases less the completed refunds in [currency] come to. */
    private long paid(String currency) {
        KeyRegistry.NetworkKeys.TransactionKeys k = KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE;
        long total = 0;
        for (PersistableBundle t : booked) {
            PersistableBundle amount = t.getPersistableBundle(k.getAmount().getKey());
            if (!"COMPLETED".equals(t.getString(k.getState().getKey()))
                    || !currency.equals(BundleUtils.INSTANCE.get(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency()))) continue;
            long value = BundleUtils.INSTANCE.get(amount, KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getValue());
            total += "REFUND".equals(t.getString(k.getType().getKey())) ? -value : value;
        }
        return total;
    }

    /** The open batch, one entry per currency booked. */
    private PersistableBundle batches() {
        KeyRegistry.NetworkKeys.DnsKeys keys = KeyRegistry.NetworkKeys.DnsKeys.INSTANCE;
        KeyRegistry.NetworkKeys.TransactionKeys k = KeyRegistry.NetworkKeys.TransactionKeys.INSTANCE;
        List<String> currencies = new ArrayList<>();
        for (PersistableBundle t : booked) {
            String currency = BundleUtils.INSTANCE.get(t.getPersistableBundle(k.getAmount().getKey()), KeyRegistry.NetworkKeys.UrlKeys.INSTANCE.getCurrency());
            if (!currencies.contains(currency)) currencies.add(currency);
        }
        PersistableBundle list = new PersistableBundle();
        list.putInt(String.valueOf("s".hashCode()), currencies.size());
        for (int i = 0; i < currencies.size(); i++) {
            PersistableBundle batch = new PersistableBundle();
            BundleUtils.INSTANCE.put(batch, keys.getBatchNumber(), BATCH);
            BundleUtils.INSTANCE.put(batch, keys.getCurrency(), currencies.get(i));
            BundleUtils.INSTANCE.put(batch, keys.getAmount(), paid(currencies.get(i)));
            BundleUtils.INSTANCE.put(batch, keys.getCount(), System.currentTimeMillis());
            BundleUtils.INSTANCE.put(batch, k.getBatchType(), "0");
            list.putPersistableBundle(i + "-", batch);
        }
        return list;
    }

    static PersistableBundle[] failure(int code, String message) {
        PersistableBundle failure = new PersistableBundle();
        failure.putInt(CoreKeys.INSTANCE.getIntKeyJ().getKey(), code);
        failure.putString(CoreKeys.INSTANCE.getStringKeyL().getKey(), message);
        // A failure of this app's own, as the SDK reads the origin.
        failure.putString(CoreKeys.INSTANCE.getStringKeyM().getKey(), "LOCAL");
        return new PersistableBundle[] {null, failure};
    }
}
