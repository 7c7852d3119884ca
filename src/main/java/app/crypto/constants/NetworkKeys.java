/*
 * Builds typed MessageKey objects from ConstantTable getters and sorts them into nested holder
 * classes, each a singleton whose instance getters return its keys. The outer class owns
 * loadedSet, and every createKey call, outer or nested, receives that one set through
 * getLoadedSet. Each nested holder initialises on its own first use. Its static code evaluates
 * getLoadedSet(NetworkKeys.INSTANCE), which makes the outer class initialise first, so the set
 * exists before any nested key is built. The outer object key can be reached both through
 * getObjectKey and through the static Session.key().
 */
package app.crypto.constants;

import android.os.PersistableBundle;

import java.util.HashSet;

public final class NetworkKeys {
    /**
     * Declared first but assigned in the static block further down. That block runs after INSTANCE
     * and loadedSet because static initialisers run in textual order. Moving the block above
     * loadedSet's declaration would pass null to createKey.
     */
    private static final MessageKey<Object> objectKey;
    /**
     * Built before loadedSet and objectKey exist. This stays harmless only while the private
     * constructor reads no static field.
     */
    public static final NetworkKeys INSTANCE = new NetworkKeys();
    /**
     * Shared by the outer key and by the keys of every nested holder. Nested classes reach it
     * through getLoadedSet rather than by naming the field.
     */
    private static final HashSet<String> loadedSet = new HashSet();

    /**
     * Array keys pass an array class token such as char[].class or int[].class. The boolean key
     * passes Boolean.TYPE, the primitive boolean token.
     */
    public static final class BufferKeys {
        private static final MessageKey<Boolean> bufferKeyA;
        private static final MessageKey<char[]> bufferKeyB;
        private static final MessageKey<int[]> bufferKeyC;
        private static final MessageKey<char[]> bufferKeyD;
        private static final MessageKey<char[]> bufferKeyE;
        /**
         * Assigned before the static block below builds the keys. Another thread cannot read
         * INSTANCE until the JVM has run this class's whole static initialisation, so getters
         * reached through it return built keys.
         */
        public static final BufferKeys INSTANCE = new BufferKeys();

        private BufferKeys() {
        }

        static {
            // Evaluating NetworkKeys.INSTANCE triggers the outer class's initialisation if it has
            // not run yet. getLoadedSet then hands back the same static set for each of these five
            // calls.
            bufferKeyA = MessageKeyFactory.createKey(ConstantTable.getBufferKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            bufferKeyB = MessageKeyFactory.createKey(ConstantTable.getBufferKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), char[].class);
            bufferKeyC = MessageKeyFactory.createKey(ConstantTable.getBufferKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), int[].class);
            bufferKeyD = MessageKeyFactory.createKey(ConstantTable.getBufferKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), char[].class);
            bufferKeyE = MessageKeyFactory.createKey(ConstantTable.getBufferKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), char[].class);
        }

        public final MessageKey<Boolean> getBufferKeyA() {
            return bufferKeyA;
        }

        public final MessageKey<char[]> getBufferKeyB() {
            return bufferKeyB;
        }

        public final MessageKey<int[]> getBufferKeyC() {
            return bufferKeyC;
        }

        public final MessageKey<char[]> getBufferKeyE() {
            return bufferKeyE;
        }

    }

    /**
     * cacheKeyA passes Long.TYPE, the primitive long token. cacheKeyB is a String key, which is
     * why it has no class token.
     */
    public static final class CacheKeys {
        private static final MessageKey<Long> cacheKeyA;

        private static final MessageKey<String> cacheKeyB;
        public static final CacheKeys INSTANCE = new CacheKeys();

        private CacheKeys() {
        }

        static {
            // Builds A before B, whatever the declaration order above.
            cacheKeyA = MessageKeyFactory.createKey(ConstantTable.getCacheKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            cacheKeyB = MessageKeyFactory.createKey(ConstantTable.getCacheKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final MessageKey<Long> getCacheKeyA() {
            return cacheKeyA;
        }

        public final MessageKey<String> getCacheKeyB() {
            return cacheKeyB;
        }

    }

    static {
        objectKey = MessageKeyFactory.createKey(ConstantTable.getObjectKey(), getLoadedSet(INSTANCE), Object.class);
    }

    /**
     * Unlike most holders here, INSTANCE is assigned inside the static block, and before any key.
     * The keys are then built A through G, mixing int and boolean keys.
     */
    public static final class RetryKeys {
        private static final MessageKey<Integer> retryKeyA;
        private static final MessageKey<Integer> retryKeyB;
        private static final MessageKey<Integer> retryKeyC;
        private static final MessageKey<Boolean> retryKeyD;
        public static final RetryKeys INSTANCE;
        private static final MessageKey<Boolean> retryKeyE;
        private static final MessageKey<Boolean> retryKeyF;
        private static final MessageKey<Integer> retryKeyG;

        private RetryKeys() {
        }

        static {
            RetryKeys retryKeys = new RetryKeys();
            INSTANCE = retryKeys;
            // Integer.TYPE is int.class. The same token is used for B, C and G, while D, E and F
            // pass Boolean.TYPE.
            retryKeyA = MessageKeyFactory.createKey(ConstantTable.getRetryKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            retryKeyB = MessageKeyFactory.createKey(ConstantTable.getRetryKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            retryKeyC = MessageKeyFactory.createKey(ConstantTable.getRetryKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            retryKeyD = MessageKeyFactory.createKey(ConstantTable.getRetryKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            retryKeyE = MessageKeyFactory.createKey(ConstantTable.getRetryKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            retryKeyF = MessageKeyFactory.createKey(ConstantTable.getRetryKeyF(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            retryKeyG = MessageKeyFactory.createKey(ConstantTable.getRetryKeyG(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
        }

        public final MessageKey<Integer> getRetryKeyA() {
            return retryKeyA;
        }

        public final MessageKey<Integer> getRetryKeyB() {
            return retryKeyB;
        }

        public final MessageKey<Integer> getRetryKeyC() {
            return retryKeyC;
        }

        public final MessageKey<Boolean> getRetryKeyD() {
            return retryKeyD;
        }

        public final MessageKey<Boolean> getRetryKeyE() {
            return retryKeyE;
        }

        public final MessageKey<Boolean> getRetryKeyF() {
            return retryKeyF;
        }

        public final MessageKey<Integer> getRetryKeyG() {
            return retryKeyG;
        }

    }

    /**
     * hostKeyB is declared above INSTANCE and hostKeyA below it, but neither has an initialiser.
     * Both are assigned in the static block, which runs after INSTANCE is built and calls
     * createKey for A before B.
     */
    public static final class HostKeys {
        private static final MessageKey<String> hostKeyB;
        public static final HostKeys INSTANCE = new HostKeys();
        private static final MessageKey<String> hostKeyA;

        private HostKeys() {
        }

        static {
            hostKeyA = MessageKeyFactory.createKey(ConstantTable.getHostKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            hostKeyB = MessageKeyFactory.createKey(ConstantTable.getHostKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final MessageKey<String> getHostKeyA() {
            return hostKeyA;
        }

        public final MessageKey<String> getHostKeyB() {
            return hostKeyB;
        }

    }

    /**
     * Declaration order is C, D, E, then INSTANCE, then A and B, but the static block builds A
     * through E in letter order.
     */
    public static final class LimitKeys {
        private static final MessageKey<Long> limitKeyC;
        private static final MessageKey<Long> limitKeyD;
        private static final MessageKey<String> limitKeyE;
        public static final LimitKeys INSTANCE = new LimitKeys();
        private static final MessageKey<String> limitKeyA;

        private static final MessageKey<String> limitKeyB;

        private LimitKeys() {
        }

        static {
            limitKeyA = MessageKeyFactory.createKey(ConstantTable.getLimitKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            limitKeyB = MessageKeyFactory.createKey(ConstantTable.getLimitKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            // Long.TYPE is long.class. Only C and D carry a token here; A, B and E are String
            // keys.
            limitKeyC = MessageKeyFactory.createKey(ConstantTable.getLimitKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            limitKeyD = MessageKeyFactory.createKey(ConstantTable.getLimitKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            limitKeyE = MessageKeyFactory.createKey(ConstantTable.getLimitKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final MessageKey<Long> getLimitKeyD() {
            return limitKeyD;
        }

        public final MessageKey<String> getLimitKeyE() {
            return limitKeyE;
        }

        public final MessageKey<Long> getLimitKeyC() {
            return limitKeyC;
        }

        public final MessageKey<String> getLimitKeyA() {
            return limitKeyA;
        }

    }

    /**
     * Uses a field initialiser instead of a static block. Because it sits below INSTANCE, it runs
     * after INSTANCE is built.
     */
    public static final class DnsKeys {
        public static final DnsKeys INSTANCE = new DnsKeys();
        private static final MessageKey<String> dnsKey = MessageKeyFactory.createKey(ConstantTable.getDnsKey(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));

        private DnsKeys() {
        }

        public final MessageKey<String> getDnsKey() {
            return dnsKey;
        }

    }

    /**
     * timeoutKeyA passes Integer.TYPE. timeoutKeyB is a String key.
     */
    public static final class TimeoutKeys {
        private static final MessageKey<Integer> timeoutKeyA;

        private static final MessageKey<String> timeoutKeyB;
        public static final TimeoutKeys INSTANCE = new TimeoutKeys();
        private TimeoutKeys() {
        }

        static {
            timeoutKeyA = MessageKeyFactory.createKey(ConstantTable.getTimeoutKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            timeoutKeyB = MessageKeyFactory.createKey(ConstantTable.getTimeoutKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final MessageKey<Integer> getTimeoutKeyA() {
            return timeoutKeyA;
        }

        public final MessageKey<String> getTimeoutKeyB() {
            return timeoutKeyB;
        }

    }

    /**
     * Two String keys, one long key (Long.TYPE) and one byte-array key (byte[].class), built A to
     * D.
     */
    public static final class ChannelKeys {
        private static final MessageKey<String> channelKeyA;
        private static final MessageKey<String> channelKeyB;
        private static final MessageKey<Long> channelKeyC;
        private static final MessageKey<byte[]> channelKeyD;
        public static final ChannelKeys INSTANCE = new ChannelKeys();

        private ChannelKeys() {
        }

        static {
            channelKeyA = MessageKeyFactory.createKey(ConstantTable.getChannelKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            channelKeyB = MessageKeyFactory.createKey(ConstantTable.getChannelKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            channelKeyC = MessageKeyFactory.createKey(ConstantTable.getChannelKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            channelKeyD = MessageKeyFactory.createKey(ConstantTable.getChannelKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), byte[].class);
        }

        public final MessageKey<String> getChannelKeyA() {
            return channelKeyA;
        }

        public final MessageKey<String> getChannelKeyB() {
            return channelKeyB;
        }

        public final MessageKey<Long> getChannelKeyC() {
            return channelKeyC;
        }

        public final MessageKey<byte[]> getChannelKeyD() {
            return channelKeyD;
        }

    }

    /**
     * Both keys are String keys, so each uses the two-argument createKey.
     */
    public static final class AuthKeys {
        private static final MessageKey<String> authKeyA;
        private static final MessageKey<String> authKeyB;
        public static final AuthKeys INSTANCE = new AuthKeys();

        private AuthKeys() {
        }

        static {
            authKeyA = MessageKeyFactory.createKey(ConstantTable.getAuthKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            authKeyB = MessageKeyFactory.createKey(ConstantTable.getAuthKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final MessageKey<String> getAuthKeyA() {
            return authKeyA;
        }

        public final MessageKey<String> getAuthKeyB() {
            return authKeyB;
        }

    }

    /**
     * Getter letters do not follow field letters. Each getter returns a field of the same value
     * type, but usually one with a different letter; for example, getSocketKeyC returns
     * socketKeyN. Go by each return statement before changing a caller or reordering fields.
     */
    public static final class SocketKeys {
        public static final SocketKeys INSTANCE = new SocketKeys();
        private static final MessageKey<String> socketKeyA;
        private static final MessageKey<String> socketKeyB;
        private static final MessageKey<String> socketKeyC;
        private static final MessageKey<String> socketKeyD;
        private static final MessageKey<String> socketKeyE;
        private static final MessageKey<String> socketKeyF;
        /**
         * The only long key in this holder. socketKeyU is the only boolean key; A to F and H to M
         * are String keys, and N to T and V to Y are bundle keys.
         */
        private static final MessageKey<Long> socketKeyG;
        private static final MessageKey<String> socketKeyH;
        private static final MessageKey<String> socketKeyI;
        private static final MessageKey<String> socketKeyJ;
        private static final MessageKey<String> socketKeyK;
        private static final MessageKey<String> socketKeyL;
        private static final MessageKey<String> socketKeyM;
        private static final MessageKey<PersistableBundle> socketKeyN;
        private static final MessageKey<PersistableBundle> socketKeyO;
        private static final MessageKey<PersistableBundle> socketKeyP;
        private static final MessageKey<PersistableBundle> socketKeyQ;
        private static final MessageKey<PersistableBundle> socketKeyR;
        private static final MessageKey<PersistableBundle> socketKeyS;
        private static final MessageKey<PersistableBundle> socketKeyT;
        private static final MessageKey<Boolean> socketKeyU;
        private static final MessageKey<PersistableBundle> socketKeyV;
        private static final MessageKey<PersistableBundle> socketKeyW;
        private static final MessageKey<PersistableBundle> socketKeyX;
        private static final MessageKey<PersistableBundle> socketKeyY;

        private SocketKeys() {
        }

        static {
            // All twenty-five keys are built here in field-letter order, A through Y, each with
            // the same outer set.
            socketKeyA = MessageKeyFactory.createKey(ConstantTable.getSocketKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyB = MessageKeyFactory.createKey(ConstantTable.getSocketKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyC = MessageKeyFactory.createKey(ConstantTable.getSocketKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyD = MessageKeyFactory.createKey(ConstantTable.getSocketKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyE = MessageKeyFactory.createKey(ConstantTable.getSocketKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyF = MessageKeyFactory.createKey(ConstantTable.getSocketKeyF(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyG = MessageKeyFactory.createKey(ConstantTable.getSocketKeyG(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            socketKeyH = MessageKeyFactory.createKey(ConstantTable.getSocketKeyH(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyI = MessageKeyFactory.createKey(ConstantTable.getSocketKeyI(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyJ = MessageKeyFactory.createKey(ConstantTable.getSocketKeyJ(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyK = MessageKeyFactory.createKey(ConstantTable.getSocketKeyK(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyL = MessageKeyFactory.createKey(ConstantTable.getSocketKeyL(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyM = MessageKeyFactory.createKey(ConstantTable.getSocketKeyM(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyN = MessageKeyFactory.createKey(ConstantTable.getSocketKeyN(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyO = MessageKeyFactory.createKey(ConstantTable.getSocketKeyO(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyP = MessageKeyFactory.createKey(ConstantTable.getSocketKeyP(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyQ = MessageKeyFactory.createKey(ConstantTable.getSocketKeyQ(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyR = MessageKeyFactory.createKey(ConstantTable.getSocketKeyR(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyS = MessageKeyFactory.createKey(ConstantTable.getSocketKeyS(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyT = MessageKeyFactory.createKey(ConstantTable.getSocketKeyT(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyU = MessageKeyFactory.createKey(ConstantTable.getSocketKeyU(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            socketKeyV = MessageKeyFactory.createKey(ConstantTable.getSocketKeyV(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyW = MessageKeyFactory.createKey(ConstantTable.getSocketKeyW(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyX = MessageKeyFactory.createKey(ConstantTable.getSocketKeyX(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyY = MessageKeyFactory.createKey(ConstantTable.getSocketKeyY(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
        }

        /**
         * Returns socketKeyN, the bundle key from ConstantTable.getSocketKeyN(), not socketKeyC.
         */
        public final MessageKey<PersistableBundle> getSocketKeyC() {
            return socketKeyN;
        }

        /**
         * Returns socketKeyO, a bundle key, not the String key socketKeyD.
         */
        public final MessageKey<PersistableBundle> getSocketKeyD() {
            return socketKeyO;
        }

        /**
         * Returns socketKeyL, the String key from ConstantTable.getSocketKeyL(). socketKeyW is a
         * bundle key reached through getSocketKeyA.
         */
        public final MessageKey<String> getSocketKeyW() {
            return socketKeyL;
        }

        /**
         * Returns socketKeyC, a String key.
         */
        public final MessageKey<String> getSocketKeyX() {
            return socketKeyC;
        }

        /**
         * Returns socketKeyB, a String key. socketKeyR is reached through getSocketKeyQ.
         */
        public final MessageKey<String> getSocketKeyR() {
            return socketKeyB;
        }

        /**
         * Returns socketKeyM, a String key, not socketKeyB.
         */
        public final MessageKey<String> getSocketKeyB() {
            return socketKeyM;
        }

        /**
         * Returns socketKeyD, a String key. socketKeyG, the long key, is reached through
         * getSocketKeyL.
         */
        public final MessageKey<String> getSocketKeyG() {
            return socketKeyD;
        }

        /**
         * Returns socketKeyI, a String key.
         */
        public final MessageKey<String> getSocketKeyY() {
            return socketKeyI;
        }

        /**
         * Returns socketKeyQ, a bundle key, not the String key socketKeyM.
         */
        public final MessageKey<PersistableBundle> getSocketKeyM() {
            return socketKeyQ;
        }

        /**
         * One of only two getters here whose letter matches the field it returns; the other is
         * getSocketKeyK.
         */
        public final MessageKey<String> getSocketKeyF() {
            return socketKeyF;
        }

        /**
         * Returns socketKeyR, a bundle key.
         */
        public final MessageKey<PersistableBundle> getSocketKeyQ() {
            return socketKeyR;
        }

        /**
         * Returns socketKeyX, a bundle key, not socketKeyP.
         */
        public final MessageKey<PersistableBundle> getSocketKeyP() {
            return socketKeyX;
        }

        /**
         * Returns socketKeyY, a bundle key, not socketKeyO.
         */
        public final MessageKey<PersistableBundle> getSocketKeyO() {
            return socketKeyY;
        }

        /**
         * Returns socketKeyH, a String key, not the bundle key socketKeyN.
         */
        public final MessageKey<String> getSocketKeyN() {
            return socketKeyH;
        }

        /**
         * Returns socketKeyA, a String key.
         */
        public final MessageKey<String> getSocketKeyS() {
            return socketKeyA;
        }

        /**
         * The letter matches the field here.
         */
        public final MessageKey<String> getSocketKeyK() {
            return socketKeyK;
        }

        /**
         * Returns socketKeyG, the long key built with Long.TYPE, not socketKeyL.
         */
        public final MessageKey<Long> getSocketKeyL() {
            return socketKeyG;
        }

        /**
         * Returns socketKeyE, a String key.
         */
        public final MessageKey<String> getSocketKeyH() {
            return socketKeyE;
        }

        /**
         * Returns socketKeyW, a bundle key, not socketKeyA.
         */
        public final MessageKey<PersistableBundle> getSocketKeyA() {
            return socketKeyW;
        }

        /**
         * Returns socketKeyS, a bundle key.
         */
        public final MessageKey<PersistableBundle> getSocketKeyV() {
            return socketKeyS;
        }

        /**
         * Returns socketKeyV, a bundle key.
         */
        public final MessageKey<PersistableBundle> getSocketKeyT() {
            return socketKeyV;
        }

        /**
         * Returns socketKeyJ, a String key, not the boolean key socketKeyU.
         */
        public final MessageKey<String> getSocketKeyU() {
            return socketKeyJ;
        }

    }

    /**
     * Both keys pass Integer.TYPE and are built A then B, after INSTANCE.
     */
    public static final class IntPairKeys {
        public static final IntPairKeys INSTANCE = new IntPairKeys();
        private static final MessageKey<Integer> intPairKeyA;
        private static final MessageKey<Integer> intPairKeyB;

        private IntPairKeys() {
        }

        static {
            intPairKeyA = MessageKeyFactory.createKey(ConstantTable.getIntPairKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            intPairKeyB = MessageKeyFactory.createKey(ConstantTable.getIntPairKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
        }

        public final MessageKey<Integer> getIntPairKeyA() {
            return intPairKeyA;
        }

        public final MessageKey<Integer> getIntPairKeyB() {
            return intPairKeyB;
        }

    }

    /**
     * All three are String keys built with the two-argument createKey, A to C.
     */
    public static final class StringTripleKeys {
        public static final StringTripleKeys INSTANCE = new StringTripleKeys();
        private static final MessageKey<String> stringTripleKeyA;
        private static final MessageKey<String> stringTripleKeyB;
        private static final MessageKey<String> stringTripleKeyC;

        private StringTripleKeys() {
        }

        static {
            stringTripleKeyA = MessageKeyFactory.createKey(ConstantTable.getStringTripleKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            stringTripleKeyB = MessageKeyFactory.createKey(ConstantTable.getStringTripleKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            stringTripleKeyC = MessageKeyFactory.createKey(ConstantTable.getStringTripleKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final MessageKey<String> getStringTripleKeyA() {
            return stringTripleKeyA;
        }

        public final MessageKey<String> getStringTripleKeyB() {
            return stringTripleKeyB;
        }

        public final MessageKey<String> getStringTripleKeyC() {
            return stringTripleKeyC;
        }

    }

    /**
     * The twelve keys are built A through L. Only J, with Boolean.TYPE, and K, with Integer.TYPE,
     * pass a class token; the rest are String keys.
     */
    public static final class MixedKeys {
        public static final MixedKeys INSTANCE = new MixedKeys();
        private static final MessageKey<String> mixedKeyA;
        private static final MessageKey<String> mixedKeyB;
        private static final MessageKey<String> mixedKeyC;
        private static final MessageKey<String> mixedKeyD;
        private static final MessageKey<String> mixedKeyE;
        private static final MessageKey<String> mixedKeyF;
        private static final MessageKey<String> mixedKeyG;
        private static final MessageKey<String> mixedKeyH;
        private static final MessageKey<String> mixedKeyI;
        private static final MessageKey<Boolean> mixedKeyJ;
        private static final MessageKey<Integer> mixedKeyK;
        private static final MessageKey<String> mixedKeyL;

        private MixedKeys() {
        }

        static {
            mixedKeyA = MessageKeyFactory.createKey(ConstantTable.getMixedKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyB = MessageKeyFactory.createKey(ConstantTable.getMixedKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyC = MessageKeyFactory.createKey(ConstantTable.getMixedKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyD = MessageKeyFactory.createKey(ConstantTable.getMixedKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyE = MessageKeyFactory.createKey(ConstantTable.getMixedKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyF = MessageKeyFactory.createKey(ConstantTable.getMixedKeyF(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyG = MessageKeyFactory.createKey(ConstantTable.getMixedKeyG(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyH = MessageKeyFactory.createKey(ConstantTable.getMixedKeyH(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyI = MessageKeyFactory.createKey(ConstantTable.getMixedKeyI(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyJ = MessageKeyFactory.createKey(ConstantTable.getMixedKeyJ(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            mixedKeyK = MessageKeyFactory.createKey(ConstantTable.getMixedKeyK(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            mixedKeyL = MessageKeyFactory.createKey(ConstantTable.getMixedKeyL(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final MessageKey<String> getMixedKeyA() {
            return mixedKeyA;
        }

        public final MessageKey<String> getMixedKeyB() {
            return mixedKeyB;
        }

        public final MessageKey<String> getMixedKeyC() {
            return mixedKeyC;
        }

        public final MessageKey<String> getMixedKeyD() {
            return mixedKeyD;
        }

        public final MessageKey<String> getMixedKeyE() {
            return mixedKeyE;
        }

        public final MessageKey<String> getMixedKeyF() {
            return mixedKeyF;
        }

        public final MessageKey<String> getMixedKeyG() {
            return mixedKeyG;
        }

        public final MessageKey<String> getMixedKeyH() {
            return mixedKeyH;
        }

        public final MessageKey<String> getMixedKeyI() {
            return mixedKeyI;
        }

        public final MessageKey<Boolean> getMixedKeyJ() {
            return mixedKeyJ;
        }

        public final MessageKey<Integer> getMixedKeyK() {
            return mixedKeyK;
        }

        public final MessageKey<String> getMixedKeyL() {
            return mixedKeyL;
        }

    }

    /**
     * Only bundlePairKeyA is a String key. B and C pass PersistableBundle.class.
     */
    public static final class BundlePairKeys {
        public static final BundlePairKeys INSTANCE = new BundlePairKeys();
        private static final MessageKey<String> bundlePairKeyA;
        private static final MessageKey<PersistableBundle> bundlePairKeyB;
        private static final MessageKey<PersistableBundle> bundlePairKeyC;

        private BundlePairKeys() {
        }

        static {
            bundlePairKeyA = MessageKeyFactory.createKey(ConstantTable.getBundlePairKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            bundlePairKeyB = MessageKeyFactory.createKey(ConstantTable.getBundlePairKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            bundlePairKeyC = MessageKeyFactory.createKey(ConstantTable.getBundlePairKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
        }

        public final MessageKey<String> getBundlePairKeyA() {
            return bundlePairKeyA;
        }

        public final MessageKey<PersistableBundle> getBundlePairKeyB() {
            return bundlePairKeyB;
        }

        public final MessageKey<PersistableBundle> getBundlePairKeyC() {
            return bundlePairKeyC;
        }

    }

    /**
     * The session id travels in the reply's object slot, for the handshake and the ping alike.
     */
    public static final class Session {
        private Session() {
        }

        /**
         * Static, unlike the holders' instance getters, so no INSTANCE is needed. It returns the
         * same objectKey as getObjectKey(), and reading that field initialises NetworkKeys first
         * if needed.
         */
        public static MessageKey<Object> key() {
            return objectKey;
        }
    }

    /**
     * Private, so INSTANCE is the only object. It is what getObjectKey is called on and what the
     * nested holders pass to getLoadedSet.
     */
    private NetworkKeys() {
    }

    // The set handed to every key created by this class and its nested classes.
    public static final HashSet getLoadedSet(NetworkKeys networkKeys) {
        // Returns the static field itself, so every caller gets the same mutable set object.
        return loadedSet;
    }

    /**
     * Returns the same key object as Session.key(), reached here through INSTANCE.
     */
    public final MessageKey<Object> getObjectKey() {
        return objectKey;
    }

}
