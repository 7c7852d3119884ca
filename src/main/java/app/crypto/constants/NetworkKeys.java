package app.crypto.constants;

import app.ipc.dispatch.ResponseSink;

import android.os.PersistableBundle;

import java.util.HashSet;

/**
 * Mirrors StorageKeys, but for a separate loadedSet. Keys here are never passed StorageKeys' set.
 */
public final class NetworkKeys {
    /**
     * Assigned in the static block below, which runs after loadedSet at line 583 because static
     * initialisers run in source order.
     */
    private static final ResponseSink<Object> objectKey;
    /**
     * INSTANCE is created before loadedSet. This is harmless because the constructor reads no
     * static state.
     */
    public static final NetworkKeys INSTANCE = new NetworkKeys();
    /**
     * This set must stay above the static block that assigns objectKey. Otherwise createKey would
     * receive null.
     */
    private static final HashSet<String> loadedSet = new HashSet();

    /**
     * Initialised lazily on first use, which in turn forces NetworkKeys initialisation through
     * getLoadedSet.
     */
    public static final class BufferKeys {
        private static final ResponseSink<Boolean> bufferKeyA;
        /**
         * bufferKeyB, bufferKeyD and bufferKeyE are char[] keys; bufferKeyC is int[].
         */
        private static final ResponseSink<char[]> bufferKeyB;
        private static final ResponseSink<int[]> bufferKeyC;
        private static final ResponseSink<char[]> bufferKeyD;
        private static final ResponseSink<char[]> bufferKeyE;
        /**
         * INSTANCE comes from a field initialiser before the static block, so getters return null
         * only while that block is running.
         */
        public static final BufferKeys INSTANCE = new BufferKeys();

        private BufferKeys() {
        }

        static {
            // Keys are created in letter order. Each call passes NetworkKeys' loadedSet.
            bufferKeyA = KeyFactory2.createKey(ConstantTable.getBufferKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            bufferKeyB = KeyFactory2.createKey(ConstantTable.getBufferKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), char[].class);
            bufferKeyC = KeyFactory2.createKey(ConstantTable.getBufferKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), int[].class);
            bufferKeyD = KeyFactory2.createKey(ConstantTable.getBufferKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), char[].class);
            bufferKeyE = KeyFactory2.createKey(ConstantTable.getBufferKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), char[].class);
        }

        /**
         * There is no getter for bufferKeyD, although it is still created in the static block.
         */
        public final ResponseSink<Boolean> getBufferKeyA() {
            return bufferKeyA;
        }

        public final ResponseSink<char[]> getBufferKeyB() {
            return bufferKeyB;
        }

        public final ResponseSink<int[]> getBufferKeyC() {
            return bufferKeyC;
        }

        public final ResponseSink<char[]> getBufferKeyE() {
            return bufferKeyE;
        }

    }

    /**
     * cacheKeyA carries Long.TYPE; cacheKeyB uses the String overload.
     */
    public static final class CacheKeys {
        private static final ResponseSink<Long> cacheKeyA;

        private static final ResponseSink<String> cacheKeyB;
        public static final CacheKeys INSTANCE = new CacheKeys();

        private CacheKeys() {
        }

        static {
            cacheKeyA = KeyFactory2.createKey(ConstantTable.getCacheKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            cacheKeyB = KeyFactory2.createKey(ConstantTable.getCacheKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final ResponseSink<Long> getCacheKeyA() {
            return cacheKeyA;
        }

        public final ResponseSink<String> getCacheKeyB() {
            return cacheKeyB;
        }

    }

    static {
        objectKey = KeyFactory2.createKey(ConstantTable.getObjectKey(), getLoadedSet(INSTANCE), Object.class);
    }

    /**
     * INSTANCE is assigned at the start of the static block, before any retry key exists.
     */
    public static final class RetryKeys {
        private static final ResponseSink<Integer> retryKeyA;
        private static final ResponseSink<Integer> retryKeyB;
        private static final ResponseSink<Integer> retryKeyC;
        private static final ResponseSink<Boolean> retryKeyD;
        public static final RetryKeys INSTANCE;
        private static final ResponseSink<Boolean> retryKeyE;
        private static final ResponseSink<Boolean> retryKeyF;
        private static final ResponseSink<Integer> retryKeyG;

        private RetryKeys() {
        }

        static {
            // Until the createKey calls below finish, the instance's getters return null.
            RetryKeys retryKeys = new RetryKeys();
            INSTANCE = retryKeys;
            // Retry keys A, B, C and G carry Integer.TYPE; D, E and F carry Boolean.TYPE.
            retryKeyA = KeyFactory2.createKey(ConstantTable.getRetryKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            retryKeyB = KeyFactory2.createKey(ConstantTable.getRetryKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            retryKeyC = KeyFactory2.createKey(ConstantTable.getRetryKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            retryKeyD = KeyFactory2.createKey(ConstantTable.getRetryKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            retryKeyE = KeyFactory2.createKey(ConstantTable.getRetryKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            retryKeyF = KeyFactory2.createKey(ConstantTable.getRetryKeyF(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            retryKeyG = KeyFactory2.createKey(ConstantTable.getRetryKeyG(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
        }

        public final ResponseSink<Integer> getRetryKeyA() {
            return retryKeyA;
        }

        public final ResponseSink<Integer> getRetryKeyB() {
            return retryKeyB;
        }

        public final ResponseSink<Integer> getRetryKeyC() {
            return retryKeyC;
        }

        public final ResponseSink<Boolean> getRetryKeyD() {
            return retryKeyD;
        }

        public final ResponseSink<Boolean> getRetryKeyE() {
            return retryKeyE;
        }

        public final ResponseSink<Boolean> getRetryKeyF() {
            return retryKeyF;
        }

        public final ResponseSink<Integer> getRetryKeyG() {
            return retryKeyG;
        }

    }

    /**
     * hostKeyA is created before hostKeyB, although the fields are declared in reverse order.
     */
    public static final class HostKeys {
        private static final ResponseSink<String> hostKeyB;
        public static final HostKeys INSTANCE = new HostKeys();
        private static final ResponseSink<String> hostKeyA;

        private HostKeys() {
        }

        static {
            hostKeyA = KeyFactory2.createKey(ConstantTable.getHostKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            hostKeyB = KeyFactory2.createKey(ConstantTable.getHostKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final ResponseSink<String> getHostKeyA() {
            return hostKeyA;
        }

        public final ResponseSink<String> getHostKeyB() {
            return hostKeyB;
        }

    }

    /**
     * limitKeyB is created with the others, but no getter returns it.
     */
    public static final class LimitKeys {
        private static final ResponseSink<Long> limitKeyC;
        private static final ResponseSink<Long> limitKeyD;
        private static final ResponseSink<String> limitKeyE;
        public static final LimitKeys INSTANCE = new LimitKeys();
        private static final ResponseSink<String> limitKeyA;

        private static final ResponseSink<String> limitKeyB;

        private LimitKeys() {
        }

        static {
            // Keys are created in letter order: A, B and E take the String overload, C and D take
            // Long.TYPE.
            limitKeyA = KeyFactory2.createKey(ConstantTable.getLimitKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            limitKeyB = KeyFactory2.createKey(ConstantTable.getLimitKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            limitKeyC = KeyFactory2.createKey(ConstantTable.getLimitKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            limitKeyD = KeyFactory2.createKey(ConstantTable.getLimitKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            limitKeyE = KeyFactory2.createKey(ConstantTable.getLimitKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final ResponseSink<Long> getLimitKeyD() {
            return limitKeyD;
        }

        public final ResponseSink<String> getLimitKeyE() {
            return limitKeyE;
        }

        public final ResponseSink<Long> getLimitKeyC() {
            return limitKeyC;
        }

        public final ResponseSink<String> getLimitKeyA() {
            return limitKeyA;
        }

    }

    /**
     * Field initialisers run in order: INSTANCE first, then dnsKey.
     */
    public static final class DnsKeys {
        public static final DnsKeys INSTANCE = new DnsKeys();
        private static final ResponseSink<String> dnsKey = KeyFactory2.createKey(ConstantTable.getDnsKey(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));

        private DnsKeys() {
        }

        public final ResponseSink<String> getDnsKey() {
            return dnsKey;
        }

    }

    /**
     * timeoutKeyA is an Integer key and timeoutKeyB a String key.
     */
    public static final class TimeoutKeys {
        private static final ResponseSink<Integer> timeoutKeyA;

        private static final ResponseSink<String> timeoutKeyB;
        public static final TimeoutKeys INSTANCE = new TimeoutKeys();
        private TimeoutKeys() {
        }

        static {
            timeoutKeyA = KeyFactory2.createKey(ConstantTable.getTimeoutKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            timeoutKeyB = KeyFactory2.createKey(ConstantTable.getTimeoutKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final ResponseSink<Integer> getTimeoutKeyA() {
            return timeoutKeyA;
        }

        public final ResponseSink<String> getTimeoutKeyB() {
            return timeoutKeyB;
        }

    }

    /**
     * channelKeyD carries byte[].class and channelKeyC carries Long.TYPE.
     */
    public static final class ChannelKeys {
        private static final ResponseSink<String> channelKeyA;
        private static final ResponseSink<String> channelKeyB;
        private static final ResponseSink<Long> channelKeyC;
        private static final ResponseSink<byte[]> channelKeyD;
        public static final ChannelKeys INSTANCE = new ChannelKeys();

        private ChannelKeys() {
        }

        static {
            channelKeyA = KeyFactory2.createKey(ConstantTable.getChannelKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            channelKeyB = KeyFactory2.createKey(ConstantTable.getChannelKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            channelKeyC = KeyFactory2.createKey(ConstantTable.getChannelKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            channelKeyD = KeyFactory2.createKey(ConstantTable.getChannelKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), byte[].class);
        }

        public final ResponseSink<String> getChannelKeyA() {
            return channelKeyA;
        }

        public final ResponseSink<String> getChannelKeyB() {
            return channelKeyB;
        }

        public final ResponseSink<Long> getChannelKeyC() {
            return channelKeyC;
        }

        public final ResponseSink<byte[]> getChannelKeyD() {
            return channelKeyD;
        }

    }

    /**
     * Both auth keys use the String overload on the shared network set.
     */
    public static final class AuthKeys {
        private static final ResponseSink<String> authKeyA;
        private static final ResponseSink<String> authKeyB;
        public static final AuthKeys INSTANCE = new AuthKeys();

        private AuthKeys() {
        }

        static {
            authKeyA = KeyFactory2.createKey(ConstantTable.getAuthKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            authKeyB = KeyFactory2.createKey(ConstantTable.getAuthKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final ResponseSink<String> getAuthKeyA() {
            return authKeyA;
        }

        public final ResponseSink<String> getAuthKeyB() {
            return authKeyB;
        }

    }

    /**
     * Holds twenty-five socket keys. Getter letters do not match field letters, so each getter
     * returns the field named in its body.
     */
    public static final class SocketKeys {
        /**
         * INSTANCE is created before the static block, so reads during that block return null.
         */
        public static final SocketKeys INSTANCE = new SocketKeys();
        private static final ResponseSink<String> socketKeyA;
        private static final ResponseSink<String> socketKeyB;
        private static final ResponseSink<String> socketKeyC;
        private static final ResponseSink<String> socketKeyD;
        private static final ResponseSink<String> socketKeyE;
        private static final ResponseSink<String> socketKeyF;
        private static final ResponseSink<Long> socketKeyG;
        private static final ResponseSink<String> socketKeyH;
        private static final ResponseSink<String> socketKeyI;
        private static final ResponseSink<String> socketKeyJ;
        private static final ResponseSink<String> socketKeyK;
        private static final ResponseSink<String> socketKeyL;
        private static final ResponseSink<String> socketKeyM;
        private static final ResponseSink<PersistableBundle> socketKeyN;
        private static final ResponseSink<PersistableBundle> socketKeyO;
        private static final ResponseSink<PersistableBundle> socketKeyP;
        private static final ResponseSink<PersistableBundle> socketKeyQ;
        private static final ResponseSink<PersistableBundle> socketKeyR;
        private static final ResponseSink<PersistableBundle> socketKeyS;
        private static final ResponseSink<PersistableBundle> socketKeyT;
        private static final ResponseSink<Boolean> socketKeyU;
        private static final ResponseSink<PersistableBundle> socketKeyV;
        private static final ResponseSink<PersistableBundle> socketKeyW;
        private static final ResponseSink<PersistableBundle> socketKeyX;
        private static final ResponseSink<PersistableBundle> socketKeyY;

        private SocketKeys() {
        }

        static {
            // Keys are created in letter order A to Y. String keys use the two-argument form, and
            // the bundle, Long and Boolean keys pass their class.
            socketKeyA = KeyFactory2.createKey(ConstantTable.getSocketKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyB = KeyFactory2.createKey(ConstantTable.getSocketKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyC = KeyFactory2.createKey(ConstantTable.getSocketKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyD = KeyFactory2.createKey(ConstantTable.getSocketKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyE = KeyFactory2.createKey(ConstantTable.getSocketKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyF = KeyFactory2.createKey(ConstantTable.getSocketKeyF(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyG = KeyFactory2.createKey(ConstantTable.getSocketKeyG(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Long.TYPE);
            socketKeyH = KeyFactory2.createKey(ConstantTable.getSocketKeyH(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyI = KeyFactory2.createKey(ConstantTable.getSocketKeyI(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyJ = KeyFactory2.createKey(ConstantTable.getSocketKeyJ(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyK = KeyFactory2.createKey(ConstantTable.getSocketKeyK(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyL = KeyFactory2.createKey(ConstantTable.getSocketKeyL(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyM = KeyFactory2.createKey(ConstantTable.getSocketKeyM(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            socketKeyN = KeyFactory2.createKey(ConstantTable.getSocketKeyN(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyO = KeyFactory2.createKey(ConstantTable.getSocketKeyO(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyP = KeyFactory2.createKey(ConstantTable.getSocketKeyP(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyQ = KeyFactory2.createKey(ConstantTable.getSocketKeyQ(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyR = KeyFactory2.createKey(ConstantTable.getSocketKeyR(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyS = KeyFactory2.createKey(ConstantTable.getSocketKeyS(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyT = KeyFactory2.createKey(ConstantTable.getSocketKeyT(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyU = KeyFactory2.createKey(ConstantTable.getSocketKeyU(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            socketKeyV = KeyFactory2.createKey(ConstantTable.getSocketKeyV(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyW = KeyFactory2.createKey(ConstantTable.getSocketKeyW(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyX = KeyFactory2.createKey(ConstantTable.getSocketKeyX(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            socketKeyY = KeyFactory2.createKey(ConstantTable.getSocketKeyY(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
        }

        /**
         * Returns socketKeyN, a bundle key, despite the getter letter C.
         */
        public final ResponseSink<PersistableBundle> getSocketKeyC() {
            return socketKeyN;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyD() {
            return socketKeyO;
        }

        public final ResponseSink<String> getSocketKeyW() {
            return socketKeyL;
        }

        /**
         * Returns socketKeyC.
         */
        public final ResponseSink<String> getSocketKeyX() {
            return socketKeyC;
        }

        public final ResponseSink<String> getSocketKeyR() {
            return socketKeyB;
        }

        public final ResponseSink<String> getSocketKeyB() {
            return socketKeyM;
        }

        public final ResponseSink<String> getSocketKeyG() {
            return socketKeyD;
        }

        public final ResponseSink<String> getSocketKeyY() {
            return socketKeyI;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyM() {
            return socketKeyQ;
        }

        public final ResponseSink<String> getSocketKeyF() {
            return socketKeyF;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyQ() {
            return socketKeyR;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyP() {
            return socketKeyX;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyO() {
            return socketKeyY;
        }

        public final ResponseSink<String> getSocketKeyN() {
            return socketKeyH;
        }

        public final ResponseSink<String> getSocketKeyS() {
            return socketKeyA;
        }

        public final ResponseSink<String> getSocketKeyK() {
            return socketKeyK;
        }

        /**
         * Returns socketKeyG, the only Long key in this class.
         */
        public final ResponseSink<Long> getSocketKeyL() {
            return socketKeyG;
        }

        public final ResponseSink<String> getSocketKeyH() {
            return socketKeyE;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyA() {
            return socketKeyW;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyV() {
            return socketKeyS;
        }

        public final ResponseSink<PersistableBundle> getSocketKeyT() {
            return socketKeyV;
        }

        /**
         * Returns socketKeyJ. socketKeyP, socketKeyT and socketKeyU have no getter, but are still
         * created in the static block.
         */
        public final ResponseSink<String> getSocketKeyU() {
            return socketKeyJ;
        }

    }

    /**
     * The two keys carry Integer.TYPE and are created after INSTANCE.
     */
    public static final class IntPairKeys {
        public static final IntPairKeys INSTANCE = new IntPairKeys();
        private static final ResponseSink<Integer> intPairKeyA;
        private static final ResponseSink<Integer> intPairKeyB;

        private IntPairKeys() {
        }

        static {
            intPairKeyA = KeyFactory2.createKey(ConstantTable.getIntPairKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            intPairKeyB = KeyFactory2.createKey(ConstantTable.getIntPairKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
        }

        public final ResponseSink<Integer> getIntPairKeyA() {
            return intPairKeyA;
        }

        public final ResponseSink<Integer> getIntPairKeyB() {
            return intPairKeyB;
        }

    }

    /**
     * Three String keys on the shared network set, created in letter order.
     */
    public static final class StringTripleKeys {
        public static final StringTripleKeys INSTANCE = new StringTripleKeys();
        private static final ResponseSink<String> stringTripleKeyA;
        private static final ResponseSink<String> stringTripleKeyB;
        private static final ResponseSink<String> stringTripleKeyC;

        private StringTripleKeys() {
        }

        static {
            stringTripleKeyA = KeyFactory2.createKey(ConstantTable.getStringTripleKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            stringTripleKeyB = KeyFactory2.createKey(ConstantTable.getStringTripleKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            stringTripleKeyC = KeyFactory2.createKey(ConstantTable.getStringTripleKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final ResponseSink<String> getStringTripleKeyA() {
            return stringTripleKeyA;
        }

        public final ResponseSink<String> getStringTripleKeyB() {
            return stringTripleKeyB;
        }

        public final ResponseSink<String> getStringTripleKeyC() {
            return stringTripleKeyC;
        }

    }

    /**
     * mixedKeyJ is Boolean and mixedKeyK is Integer. The other ten use the String overload.
     */
    public static final class MixedKeys {
        public static final MixedKeys INSTANCE = new MixedKeys();
        private static final ResponseSink<String> mixedKeyA;
        private static final ResponseSink<String> mixedKeyB;
        private static final ResponseSink<String> mixedKeyC;
        private static final ResponseSink<String> mixedKeyD;
        private static final ResponseSink<String> mixedKeyE;
        private static final ResponseSink<String> mixedKeyF;
        private static final ResponseSink<String> mixedKeyG;
        private static final ResponseSink<String> mixedKeyH;
        private static final ResponseSink<String> mixedKeyI;
        private static final ResponseSink<Boolean> mixedKeyJ;
        private static final ResponseSink<Integer> mixedKeyK;
        private static final ResponseSink<String> mixedKeyL;

        private MixedKeys() {
        }

        static {
            // Runs after INSTANCE is created on line 1062.
            mixedKeyA = KeyFactory2.createKey(ConstantTable.getMixedKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyB = KeyFactory2.createKey(ConstantTable.getMixedKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyC = KeyFactory2.createKey(ConstantTable.getMixedKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyD = KeyFactory2.createKey(ConstantTable.getMixedKeyD(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyE = KeyFactory2.createKey(ConstantTable.getMixedKeyE(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyF = KeyFactory2.createKey(ConstantTable.getMixedKeyF(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyG = KeyFactory2.createKey(ConstantTable.getMixedKeyG(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyH = KeyFactory2.createKey(ConstantTable.getMixedKeyH(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyI = KeyFactory2.createKey(ConstantTable.getMixedKeyI(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            mixedKeyJ = KeyFactory2.createKey(ConstantTable.getMixedKeyJ(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Boolean.TYPE);
            mixedKeyK = KeyFactory2.createKey(ConstantTable.getMixedKeyK(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), Integer.TYPE);
            mixedKeyL = KeyFactory2.createKey(ConstantTable.getMixedKeyL(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
        }

        public final ResponseSink<String> getMixedKeyA() {
            return mixedKeyA;
        }

        public final ResponseSink<String> getMixedKeyB() {
            return mixedKeyB;
        }

        public final ResponseSink<String> getMixedKeyC() {
            return mixedKeyC;
        }

        public final ResponseSink<String> getMixedKeyD() {
            return mixedKeyD;
        }

        public final ResponseSink<String> getMixedKeyE() {
            return mixedKeyE;
        }

        public final ResponseSink<String> getMixedKeyF() {
            return mixedKeyF;
        }

        public final ResponseSink<String> getMixedKeyG() {
            return mixedKeyG;
        }

        public final ResponseSink<String> getMixedKeyH() {
            return mixedKeyH;
        }

        public final ResponseSink<String> getMixedKeyI() {
            return mixedKeyI;
        }

        public final ResponseSink<Boolean> getMixedKeyJ() {
            return mixedKeyJ;
        }

        public final ResponseSink<Integer> getMixedKeyK() {
            return mixedKeyK;
        }

        public final ResponseSink<String> getMixedKeyL() {
            return mixedKeyL;
        }

    }

    /**
     * bundlePairKeyA is a String key; B and C carry PersistableBundle.class.
     */
    public static final class BundlePairKeys {
        public static final BundlePairKeys INSTANCE = new BundlePairKeys();
        private static final ResponseSink<String> bundlePairKeyA;
        private static final ResponseSink<PersistableBundle> bundlePairKeyB;
        private static final ResponseSink<PersistableBundle> bundlePairKeyC;

        private BundlePairKeys() {
        }

        static {
            bundlePairKeyA = KeyFactory2.createKey(ConstantTable.getBundlePairKeyA(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE));
            bundlePairKeyB = KeyFactory2.createKey(ConstantTable.getBundlePairKeyB(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
            bundlePairKeyC = KeyFactory2.createKey(ConstantTable.getBundlePairKeyC(), NetworkKeys.getLoadedSet(NetworkKeys.INSTANCE), PersistableBundle.class);
        }

        public final ResponseSink<String> getBundlePairKeyA() {
            return bundlePairKeyA;
        }

        public final ResponseSink<PersistableBundle> getBundlePairKeyB() {
            return bundlePairKeyB;
        }

        public final ResponseSink<PersistableBundle> getBundlePairKeyC() {
            return bundlePairKeyC;
        }

    }

    private NetworkKeys() {
    }

    // The set handed to every key created by this class and its nested classes.
    public static final HashSet getLoadedSet(NetworkKeys networkKeys) {
        return loadedSet;
    }

    public final ResponseSink<Object> getObjectKey() {
        return objectKey;
    }

}
