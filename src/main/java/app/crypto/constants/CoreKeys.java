package app.crypto.constants;

import app.ipc.dispatch.ResponseSink;

import android.os.PersistableBundle;

import java.util.HashSet;

/**
 * Holds the ResponseSink keys built from ConstantTable entries, with a single shared instance.
 * Every key is created once, while the class initialises, and is handed to callers through the
 * getters below.
 */
public final class CoreKeys {
    public static final CoreKeys INSTANCE = new CoreKeys();
    /**
     * Static initialisers run in source order, so this set must stay above the key fields. If a
     * key field were moved above it, that field's createKey call would receive null instead of the
     * set.
     */
    private static final HashSet<String> loadedKeys = new HashSet();
    /**
     * Fields typed ResponseSink<String> use the two-argument createKey. Every other type passes
     * its class token as a third argument.
     */
    private static final ResponseSink<String> stringKeyF = KeyFactory2.createKey(ConstantTable.getStringKeyF(), loadedKeys);
    private static final ResponseSink<PersistableBundle> bundleKeyG = KeyFactory2.createKey(ConstantTable.getBundleKeyG(), loadedKeys, PersistableBundle.class);
    private static final ResponseSink<String> stringKeyH = KeyFactory2.createKey(ConstantTable.getStringKeyH(), loadedKeys);
    /**
     * Integer.TYPE is the primitive int class, not Integer.class. The same applies to Long.TYPE
     * and Boolean.TYPE elsewhere.
     */
    private static final ResponseSink<Integer> intKeyI = KeyFactory2.createKey(ConstantTable.getIntKeyI(), loadedKeys, Integer.TYPE);
    private static final ResponseSink<Integer> intKeyJ = KeyFactory2.createKey(ConstantTable.getIntKeyJ(), loadedKeys, Integer.TYPE);
    private static final ResponseSink<Integer> intKeyK = KeyFactory2.createKey(ConstantTable.getIntKeyK(), loadedKeys, Integer.TYPE);
    private static final ResponseSink<String> stringKeyL = KeyFactory2.createKey(ConstantTable.getStringKeyL(), loadedKeys);
    private static final ResponseSink<String> stringKeyM = KeyFactory2.createKey(ConstantTable.getStringKeyM(), loadedKeys);
    private static final ResponseSink<Integer> intKeyN = KeyFactory2.createKey(ConstantTable.getIntKeyN(), loadedKeys, Integer.TYPE);
    private static final ResponseSink<PersistableBundle> bundleKeyO = KeyFactory2.createKey(ConstantTable.getBundleKeyO(), loadedKeys, PersistableBundle.class);
    private static final ResponseSink<PersistableBundle> bundleKeyP = KeyFactory2.createKey(ConstantTable.getBundleKeyP(), loadedKeys, PersistableBundle.class);
    private static final ResponseSink<String> stringKeyQ = KeyFactory2.createKey(ConstantTable.getStringKeyQ(), loadedKeys);
    private static final ResponseSink<String> stringKeyR = KeyFactory2.createKey(ConstantTable.getStringKeyR(), loadedKeys);
    private static final ResponseSink<String> stringKeyS = KeyFactory2.createKey(ConstantTable.getStringKeyS(), loadedKeys);
    private static final ResponseSink<String> stringKeyT = KeyFactory2.createKey(ConstantTable.getStringKeyT(), loadedKeys);

    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    private CoreKeys() {
    }

    public final ResponseSink<String> getStringKeyF() {
        return stringKeyF;
    }

    public final ResponseSink<PersistableBundle> getBundleKeyG() {
        return bundleKeyG;
    }

    public final ResponseSink<PersistableBundle> getBundleKeyP() {
        return bundleKeyP;
    }

    public final ResponseSink<Integer> getIntKeyI() {
        return intKeyI;
    }

    public final ResponseSink<Integer> getIntKeyJ() {
        return intKeyJ;
    }

    public final ResponseSink<Integer> getIntKeyK() {
        return intKeyK;
    }

    public final ResponseSink<String> getStringKeyL() {
        return stringKeyL;
    }

    public final ResponseSink<String> getStringKeyM() {
        return stringKeyM;
    }

    public final ResponseSink<Integer> getIntKeyN() {
        return intKeyN;
    }

    public final ResponseSink<String> getStringKeyQ() {
        return stringKeyQ;
    }

    public final ResponseSink<String> getStringKeyR() {
        return stringKeyR;
    }

    public final ResponseSink<String> getStringKeyS() {
        return stringKeyS;
    }

    public final ResponseSink<String> getStringKeyT() {
        return stringKeyT;
    }

}
