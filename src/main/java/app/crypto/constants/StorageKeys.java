/*
 * Builds typed MessageKey objects from ConstantTable getters and exposes them through singleton
 * holders: the outer StorageKeys holds bundle keys, and nested classes hold further groups. The
 * static code of each holder fetches the outer loadedSet through
 * getLoadedSet(StorageKeys.INSTANCE), which makes StorageKeys initialise before any nested key is
 * built. Several getters return a field whose letter differs from the getter's name. FlagKeys also
 * has bundle getters named like the outer ones but backed by different keys, so callers have to go
 * by each return statement.
 */
package app.crypto.constants;

import android.os.PersistableBundle;

import java.util.HashSet;

/**
 * Groups MessageKey keys into nested holder classes. Every key, in the outer class and in each
 * nested class, is created with this class's loadedSet.
 */
public final class StorageKeys {
    /**
     * These seven are declared without initialisers and assigned in the static block below
     * ExtraKeys. That block runs after INSTANCE and loadedSet because static initialisers run in
     * textual order.
     */
    private static final MessageKey<PersistableBundle> bundleKeyB;
    private static final MessageKey<PersistableBundle> bundleKeyC;
    private static final MessageKey<PersistableBundle> bundleKeyD;
    private static final MessageKey<PersistableBundle> bundleKeyE;
    private static final MessageKey<PersistableBundle> bundleKeyF;
    private static final MessageKey<PersistableBundle> bundleKeyG;
    private static final MessageKey<PersistableBundle> bundleKeyH;
    /**
     * Built before loadedSet and the bundle keys exist. The empty constructor reads no static
     * state, so this order is harmless.
     */
    public static final StorageKeys INSTANCE = new StorageKeys();
    /**
     * Must stay above the static block that builds the outer keys, or those createKey calls would
     * receive null for the set.
     */
    private static final HashSet<String> loadedSet = new HashSet();

    /**
     * INSTANCE is assigned first in the static block, and then keys A to R are built in letter
     * order. Integer.TYPE, Long.TYPE, Boolean.TYPE and PersistableBundle.class tokens are mixed in
     * with String keys that take no token.
     */
    public static final class ExtraKeys {
        public static final ExtraKeys INSTANCE;
        private static final MessageKey<Boolean> extraKeyJ;
        private static final MessageKey<String> extraKeyK;
        private static final MessageKey<String> extraKeyL;
        private static final MessageKey<String> extraKeyM;
        private static final MessageKey<String> extraKeyN;
        private static final MessageKey<String> extraKeyO;
        private static final MessageKey<Boolean> extraKeyP;
        private static final MessageKey<Boolean> extraKeyQ;
        private static final MessageKey<Long> extraKeyR;
        private static final MessageKey<Integer> extraKeyA;
        private static final MessageKey<String> extraKeyB;
        private static final MessageKey<String> extraKeyC;
        private static final MessageKey<Integer> extraKeyD;
        private static final MessageKey<PersistableBundle> extraKeyE;
        private static final MessageKey<Long> extraKeyF;
        private static final MessageKey<Long> extraKeyG;
        private static final MessageKey<String> extraKeyH;
        private static final MessageKey<String> extraKeyI;

        private ExtraKeys() {
        }

        static {
            ExtraKeys extraKeys = new ExtraKeys();
            INSTANCE = extraKeys;
            // Integer.TYPE is the primitive int.class token. D also uses it, while F, G and R pass
            // Long.TYPE and J, P and Q pass Boolean.TYPE.
            extraKeyA = MessageKeyFactory.createKey(ConstantTable.getExtraKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            extraKeyB = MessageKeyFactory.createKey(ConstantTable.getExtraKeyB(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyC = MessageKeyFactory.createKey(ConstantTable.getExtraKeyC(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyD = MessageKeyFactory.createKey(ConstantTable.getExtraKeyD(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            // The only bundle key in this holder.
            extraKeyE = MessageKeyFactory.createKey(ConstantTable.getExtraKeyE(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), PersistableBundle.class);
            extraKeyF = MessageKeyFactory.createKey(ConstantTable.getExtraKeyF(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Long.TYPE);
            extraKeyG = MessageKeyFactory.createKey(ConstantTable.getExtraKeyG(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Long.TYPE);
            extraKeyH = MessageKeyFactory.createKey(ConstantTable.getExtraKeyH(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyI = MessageKeyFactory.createKey(ConstantTable.getExtraKeyI(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyJ = MessageKeyFactory.createKey(ConstantTable.getExtraKeyJ(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Boolean.TYPE);
            extraKeyK = MessageKeyFactory.createKey(ConstantTable.getExtraKeyK(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyL = MessageKeyFactory.createKey(ConstantTable.getExtraKeyL(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyM = MessageKeyFactory.createKey(ConstantTable.getExtraKeyM(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyN = MessageKeyFactory.createKey(ConstantTable.getExtraKeyN(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyO = MessageKeyFactory.createKey(ConstantTable.getExtraKeyO(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            extraKeyP = MessageKeyFactory.createKey(ConstantTable.getExtraKeyP(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Boolean.TYPE);
            extraKeyQ = MessageKeyFactory.createKey(ConstantTable.getExtraKeyQ(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Boolean.TYPE);
            extraKeyR = MessageKeyFactory.createKey(ConstantTable.getExtraKeyR(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Long.TYPE);
        }

        public final MessageKey<Integer> getExtraKeyA() {
            return extraKeyA;
        }

        /**
         * Returns extraKeyB, built from ConstantTable.getExtraKeyB(), not a second C key.
         * getExtraKeyC below returns extraKeyC.
         */
        public final MessageKey<String> getExtraKeyC_2() {
            return extraKeyB;
        }

        public final MessageKey<String> getExtraKeyC() {
            return extraKeyC;
        }

        public final MessageKey<Integer> getExtraKeyD() {
            return extraKeyD;
        }

        public final MessageKey<PersistableBundle> getExtraKeyE() {
            return extraKeyE;
        }

        public final MessageKey<Long> getExtraKeyF() {
            return extraKeyF;
        }

        /**
         * Returns extraKeyL, not extraKeyB, which is reached through getExtraKeyC_2 instead.
         */
        public final MessageKey<String> getExtraKeyB() {
            return extraKeyL;
        }

        public final MessageKey<String> getExtraKeyH() {
            return extraKeyH;
        }

        public final MessageKey<String> getExtraKeyI() {
            return extraKeyI;
        }

        public final MessageKey<Boolean> getExtraKeyJ() {
            return extraKeyJ;
        }

        /**
         * Returns extraKeyK. extraKeyL is reached through getExtraKeyB.
         */
        public final MessageKey<String> getExtraKeyK() {
            return extraKeyK;
        }

        public final MessageKey<String> getExtraKeyM() {
            return extraKeyM;
        }

        public final MessageKey<String> getExtraKeyN() {
            return extraKeyN;
        }

        public final MessageKey<String> getExtraKeyO() {
            return extraKeyO;
        }

        public final MessageKey<Boolean> getExtraKeyP() {
            return extraKeyP;
        }

        public final MessageKey<Boolean> getExtraKeyQ() {
            return extraKeyQ;
        }

        public final MessageKey<Long> getExtraKeyR() {
            return extraKeyR;
        }

    }
    static {
        // The outer bundle keys are built here, B to H. This code sits in StorageKeys itself, so
        // it reads loadedSet directly, and it runs after loadedSet is assigned because it comes
        // later in the text.
        bundleKeyB = MessageKeyFactory.createKey(ConstantTable.getStorageBundleKeyB(), loadedSet, PersistableBundle.class);
        bundleKeyC = MessageKeyFactory.createKey(ConstantTable.getStorageBundleKeyC(), loadedSet, PersistableBundle.class);
        bundleKeyD = MessageKeyFactory.createKey(ConstantTable.getStorageBundleKeyD(), loadedSet, PersistableBundle.class);
        bundleKeyE = MessageKeyFactory.createKey(ConstantTable.getStorageBundleKeyE(), loadedSet, PersistableBundle.class);
        bundleKeyF = MessageKeyFactory.createKey(ConstantTable.getStorageBundleKeyF(), loadedSet, PersistableBundle.class);
        bundleKeyG = MessageKeyFactory.createKey(ConstantTable.getStorageBundleKeyG(), loadedSet, PersistableBundle.class);
        bundleKeyH = MessageKeyFactory.createKey(ConstantTable.getStorageBundleKeyH(), loadedSet, PersistableBundle.class);
    }

    /**
     * The static block, not the declaration order, sets the order of the createKey calls: booleans
     * and two bundles first, then a String key, and intKey and longKey last.
     */
    public static final class FlagKeys {
        private static final MessageKey<Long> longKey;
        public static final FlagKeys INSTANCE = new FlagKeys();
        private static final MessageKey<PersistableBundle> bundleKeyA;
        private static final MessageKey<PersistableBundle> bundleKeyExtra;
        private static final MessageKey<Boolean> booleanKeyA;
        private static final MessageKey<Integer> intKey;
        private static final MessageKey<Boolean> booleanKeyB;
        /**
         * String[].class is the token for a String array. The B and C array keys use the same
         * token.
         */
        private static final MessageKey<String[]> stringArrayKeyA;
        /**
         * The _2 suffix keeps these fields apart from the outer StorageKeys bundle keys B, C and
         * D, which come from the getStorageBundleKey getters on ConstantTable instead.
         */
        private static final MessageKey<PersistableBundle> bundleKeyB_2;
        private static final MessageKey<String[]> stringArrayKeyB;
        private static final MessageKey<String[]> stringArrayKeyC;

        private static final MessageKey<PersistableBundle> bundleKeyC_2;
        private static final MessageKey<PersistableBundle> bundleKeyD_2;
        private static final MessageKey<String> stringKey;

        private FlagKeys() {
        }

        static {
            // Both boolean keys pass Boolean.TYPE, the primitive boolean token.
            booleanKeyA = MessageKeyFactory.createKey(ConstantTable.getBooleanKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Boolean.TYPE);
            booleanKeyB = MessageKeyFactory.createKey(ConstantTable.getBooleanKeyB(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Boolean.TYPE);
            bundleKeyA = MessageKeyFactory.createKey(ConstantTable.getBundleKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), PersistableBundle.class);
            bundleKeyExtra = MessageKeyFactory.createKey(ConstantTable.getBundleKeyExtra(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), PersistableBundle.class);
            stringKey = MessageKeyFactory.createKey(ConstantTable.getStringKey(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            bundleKeyB_2 = MessageKeyFactory.createKey(ConstantTable.getBundleKeyB_2(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), PersistableBundle.class);
            stringArrayKeyA = MessageKeyFactory.createKey(ConstantTable.getStringArrayKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), String[].class);
            stringArrayKeyB = MessageKeyFactory.createKey(ConstantTable.getStringArrayKeyB(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), String[].class);
            stringArrayKeyC = MessageKeyFactory.createKey(ConstantTable.getStringArrayKeyC(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), String[].class);
            bundleKeyC_2 = MessageKeyFactory.createKey(ConstantTable.getBundleKeyC_2(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), PersistableBundle.class);
            bundleKeyD_2 = MessageKeyFactory.createKey(ConstantTable.getBundleKeyD_2(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), PersistableBundle.class);
            intKey = MessageKeyFactory.createKey(ConstantTable.getIntKey(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            longKey = MessageKeyFactory.createKey(ConstantTable.getLongKey(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Long.TYPE);
        }

        public final MessageKey<Boolean> getBooleanKeyA() {
            return booleanKeyA;
        }

        public final MessageKey<Boolean> getBooleanKeyB() {
            return booleanKeyB;
        }

        public final MessageKey<PersistableBundle> getBundleKeyA() {
            return bundleKeyA;
        }

        public final MessageKey<String[]> getStringArrayKeyA() {
            return stringArrayKeyA;
        }

        /**
         * Returns bundleKeyB_2. StorageKeys.INSTANCE.getBundleKeyB() has the same name but returns
         * the outer bundleKeyB, a different key.
         */
        public final MessageKey<PersistableBundle> getBundleKeyB() {
            return bundleKeyB_2;
        }

        public final MessageKey<String[]> getStringArrayKeyB() {
            return stringArrayKeyB;
        }

        public final MessageKey<String[]> getStringArrayKeyC() {
            return stringArrayKeyC;
        }

        /**
         * Returns bundleKeyC_2, not the outer StorageKeys bundleKeyC.
         */
        public final MessageKey<PersistableBundle> getBundleKeyC() {
            return bundleKeyC_2;
        }

        /**
         * Returns bundleKeyD_2, not the outer StorageKeys bundleKeyD.
         */
        public final MessageKey<PersistableBundle> getBundleKeyD() {
            return bundleKeyD_2;
        }

        public final MessageKey<Integer> getIntKey() {
            return intKey;
        }

        public final MessageKey<Long> getLongKey() {
            return longKey;
        }

        public final MessageKey<String> getStringKey() {
            return stringKey;
        }

    }

    /**
     * listKeyC is the only key here with a class token, int[].class. The other three are String
     * keys.
     */
    public static final class ListKeys {
        public static final ListKeys INSTANCE;
        private static final MessageKey<String> listKeyA;
        private static final MessageKey<String> listKeyB;
        private static final MessageKey<int[]> listKeyC;
        private static final MessageKey<String> listKeyD;

        private ListKeys() {
        }

        static {
            // INSTANCE is assigned before any key is built, so the keys are set in the same static
            // block after it.
            ListKeys listKeys = new ListKeys();
            INSTANCE = listKeys;
            listKeyA = MessageKeyFactory.createKey(ConstantTable.getListKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            listKeyB = MessageKeyFactory.createKey(ConstantTable.getListKeyB(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            listKeyC = MessageKeyFactory.createKey(ConstantTable.getListKeyC(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), int[].class);
            listKeyD = MessageKeyFactory.createKey(ConstantTable.getListKeyD(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
        }

        public final MessageKey<String> getListKeyA() {
            return listKeyA;
        }

        public final MessageKey<String> getListKeyB() {
            return listKeyB;
        }

        public final MessageKey<int[]> getListKeyC() {
            return listKeyC;
        }

        public final MessageKey<String> getListKeyD() {
            return listKeyD;
        }

    }

    /**
     * A String key, an Object key built with Object.class, and a long key built with Long.TYPE.
     */
    public static final class MetricKeys {
        public static final MetricKeys INSTANCE;
        private static final MessageKey<String> metricKeyA;
        private static final MessageKey<Object> metricKeyB;
        private static final MessageKey<Long> metricKeyC;

        private MetricKeys() {
        }

        static {
            MetricKeys metricKeys = new MetricKeys();
            INSTANCE = metricKeys;
            metricKeyA = MessageKeyFactory.createKey(ConstantTable.getMetricKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            metricKeyB = MessageKeyFactory.createKey(ConstantTable.getMetricKeyB(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Object.class);
            metricKeyC = MessageKeyFactory.createKey(ConstantTable.getMetricKeyC(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Long.TYPE);
        }

        public final MessageKey<String> getMetricKeyA() {
            return metricKeyA;
        }

        public final MessageKey<Object> getMetricKeyB() {
            return metricKeyB;
        }

        public final MessageKey<Long> getMetricKeyC() {
            return metricKeyC;
        }

    }

    /**
     * The keys use field initialisers below INSTANCE, so they are built after it, in A to D order.
     */
    public static final class ProfileKeys {
        public static final ProfileKeys INSTANCE = new ProfileKeys();
        private static final MessageKey<String> profileKeyA = MessageKeyFactory.createKey(ConstantTable.getProfileKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
        private static final MessageKey<String> profileKeyB = MessageKeyFactory.createKey(ConstantTable.getProfileKeyB(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
        private static final MessageKey<String> profileKeyC = MessageKeyFactory.createKey(ConstantTable.getProfileKeyC(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
        private static final MessageKey<String> profileKeyD = MessageKeyFactory.createKey(ConstantTable.getProfileKeyD(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));

        private ProfileKeys() {
        }

        public final MessageKey<String> getProfileKeyA() {
            return profileKeyA;
        }

        public final MessageKey<String> getProfileKeyB() {
            return profileKeyB;
        }

        public final MessageKey<String> getProfileKeyC() {
            return profileKeyC;
        }

        public final MessageKey<String> getProfileKeyD() {
            return profileKeyD;
        }

    }

    /**
     * Getter letters do not follow field letters, so each getter returns a field with a different
     * letter of the same type. Unlike the other holders, INSTANCE is assigned at the end of the
     * static block.
     */
    public static final class SessionKeys {
        public static final SessionKeys INSTANCE;
        private static final MessageKey<String> sessionKeyA;
        private static final MessageKey<String> sessionKeyB;
        private static final MessageKey<Integer> sessionKeyC;
        private static final MessageKey<Integer> sessionKeyD;
        private static final MessageKey<String> sessionKeyE;
        private static final MessageKey<Integer> sessionKeyF;
        private static final MessageKey<String> sessionKeyG;

        private static final MessageKey<String> sessionKeyH;
        private static final MessageKey<String> sessionKeyI;
        private static final MessageKey<String> sessionKeyJ;
        private static final MessageKey<Integer> sessionKeyK;
        private static final MessageKey<String> sessionKeyL;
        private static final MessageKey<String> sessionKeyM;
        private static final MessageKey<String> sessionKeyN;

        private SessionKeys() {
        }

        static {
            // Built A through N. C, D, F and K pass Integer.TYPE, and the rest are String keys.
            sessionKeyA = MessageKeyFactory.createKey(ConstantTable.getSessionKeyA(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyB = MessageKeyFactory.createKey(ConstantTable.getSessionKeyB(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyC = MessageKeyFactory.createKey(ConstantTable.getSessionKeyC(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            sessionKeyD = MessageKeyFactory.createKey(ConstantTable.getSessionKeyD(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            sessionKeyE = MessageKeyFactory.createKey(ConstantTable.getSessionKeyE(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyF = MessageKeyFactory.createKey(ConstantTable.getSessionKeyF(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            sessionKeyG = MessageKeyFactory.createKey(ConstantTable.getSessionKeyG(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyH = MessageKeyFactory.createKey(ConstantTable.getSessionKeyH(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyI = MessageKeyFactory.createKey(ConstantTable.getSessionKeyI(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyJ = MessageKeyFactory.createKey(ConstantTable.getSessionKeyJ(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyK = MessageKeyFactory.createKey(ConstantTable.getSessionKeyK(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            sessionKeyL = MessageKeyFactory.createKey(ConstantTable.getSessionKeyL(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyM = MessageKeyFactory.createKey(ConstantTable.getSessionKeyM(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            sessionKeyN = MessageKeyFactory.createKey(ConstantTable.getSessionKeyN(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            // Assigned only after all fourteen keys are built. The JVM finishes this block before
            // another thread can read INSTANCE, so this order is visible only to code that runs
            // during this class's own initialisation.
            SessionKeys sessionKeys = new SessionKeys();
            INSTANCE = sessionKeys;

        }

        /**
         * Returns sessionKeyN, not sessionKeyA. sessionKeyA is reached through getSessionKeyI.
         */
        public final MessageKey<String> getSessionKeyA() {
            return sessionKeyN;
        }

        /**
         * Returns sessionKeyJ, a String key.
         */
        public final MessageKey<String> getSessionKeyB() {
            return sessionKeyJ;
        }

        /**
         * Returns sessionKeyG, a String key, not the Integer key sessionKeyC.
         */
        public final MessageKey<String> getSessionKeyC() {
            return sessionKeyG;
        }

        /**
         * Returns sessionKeyH, not the Integer key sessionKeyD.
         */
        public final MessageKey<String> getSessionKeyD() {
            return sessionKeyH;
        }

        /**
         * Returns sessionKeyL, a String key.
         */
        public final MessageKey<String> getSessionKeyE() {
            return sessionKeyL;
        }

        /**
         * Returns sessionKeyE, not the Integer key sessionKeyF.
         */
        public final MessageKey<String> getSessionKeyF() {
            return sessionKeyE;
        }

        /**
         * Returns sessionKeyK, an Integer key, although sessionKeyG is a String key.
         */
        public final MessageKey<Integer> getSessionKeyG() {
            return sessionKeyK;
        }

        /**
         * Returns sessionKeyI, a String key.
         */
        public final MessageKey<String> getSessionKeyH() {
            return sessionKeyI;
        }

        /**
         * Returns sessionKeyA, a String key.
         */
        public final MessageKey<String> getSessionKeyI() {
            return sessionKeyA;
        }

        /**
         * Returns sessionKeyB, a String key.
         */
        public final MessageKey<String> getSessionKeyJ() {
            return sessionKeyB;
        }

        /**
         * Returns sessionKeyF, an Integer key.
         */
        public final MessageKey<Integer> getSessionKeyK() {
            return sessionKeyF;
        }

        /**
         * Returns sessionKeyC, an Integer key, not the String key sessionKeyL.
         */
        public final MessageKey<Integer> getSessionKeyL() {
            return sessionKeyC;
        }

        /**
         * Returns sessionKeyD, an Integer key.
         */
        public final MessageKey<Integer> getSessionKeyM() {
            return sessionKeyD;
        }

    }

    /**
     * The static block builds tokenString, then tokenInt, then tokenName, which is not the
     * declaration order. tokenInt passes Integer.TYPE.
     */
    public static final class TokenKeys {
        private static final MessageKey<String> tokenName;

        private static final MessageKey<String> tokenString;
        private static final MessageKey<Integer> tokenInt;
        public static final TokenKeys INSTANCE = new TokenKeys();

        private TokenKeys() {
        }

        static {
            tokenString = MessageKeyFactory.createKey(ConstantTable.getTokenString(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
            tokenInt = MessageKeyFactory.createKey(ConstantTable.getTokenInt(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE), Integer.TYPE);
            tokenName = MessageKeyFactory.createKey(ConstantTable.getTokenName(), StorageKeys.getLoadedSet(StorageKeys.INSTANCE));
        }

        public final MessageKey<String> getTokenString() {
            return tokenString;
        }

        public final MessageKey<Integer> getTokenInt() {
            return tokenInt;
        }

    }

    /**
     * Private, so INSTANCE is the only object. The nested holders pass it to getLoadedSet.
     */
    private StorageKeys() {
    }

    // The set handed to every key created by this class and its nested classes.
    public static final HashSet getLoadedSet(StorageKeys storageKeys) {
        // Returns the field itself, so changes made to it through one caller are visible to every
        // other caller.
        return loadedSet;
    }

    /**
     * Returns the outer key built from ConstantTable.getStorageBundleKeyB(), not FlagKeys'
     * bundleKeyB_2.
     */
    public final MessageKey<PersistableBundle> getBundleKeyB() {
        return bundleKeyB;
    }

    /**
     * Returns the outer bundleKeyD, not FlagKeys' bundleKeyD_2.
     */
    public final MessageKey<PersistableBundle> getBundleKeyD() {
        return bundleKeyD;
    }

    /**
     * Returns the outer bundleKeyC, not FlagKeys' bundleKeyC_2.
     */
    public final MessageKey<PersistableBundle> getBundleKeyC() {
        return bundleKeyC;
    }

    public final MessageKey<PersistableBundle> getBundleKeyG() {
        return bundleKeyG;
    }

    public final MessageKey<PersistableBundle> getBundleKeyE() {
        return bundleKeyE;
    }

    public final MessageKey<PersistableBundle> getBundleKeyH() {
        return bundleKeyH;
    }

    public final MessageKey<PersistableBundle> getBundleKeyF() {
        return bundleKeyF;
    }

}
