/*
 * Builds typed MessageKey objects once, at class initialisation, each from a ConstantTable getter
 * plus the shared loadedKeys set, and exposes them through instance getters on the INSTANCE
 * singleton. Java runs static initialisers top to bottom, so INSTANCE is built first, then the
 * set, then each key in field order. The first use of CoreKeys.INSTANCE finishes all of that
 * before the reference is returned to the caller.
 */
package app.crypto.constants;

import android.os.PersistableBundle;

import java.util.HashSet;

/**
 * Holds the MessageKey keys built from ConstantTable entries, with a single shared instance.
 * Every key is created once, while the class initialises, and is handed to callers through the
 * getters below.
 */
public final class CoreKeys {
    /**
     * Created before loadedKeys and every key exist. This works only because the private
     * constructor is empty and reads no static field, since all of them are still null at this
     * point.
     */
    public static final CoreKeys INSTANCE = new CoreKeys();
    /**
     * Must stay above every key field. A key declared above this line would run its createKey call
     * first and pass null for the set. This one set object goes to every key built in this class.
     */
    private static final HashSet<String> loadedKeys = new HashSet();
    /**
     * Fields typed MessageKey<String> use the two-argument createKey. Every other type passes
     * its class token as a third argument.
     */
    private static final MessageKey<String> stringKeyF = MessageKeyFactory.createKey(ConstantTable.getStringKeyF(), loadedKeys);
    /**
     * PersistableBundle.class is the class token for the Android bundle type. The G, O and P keys
     * are typed this way.
     */
    private static final MessageKey<PersistableBundle> bundleKeyG = MessageKeyFactory.createKey(ConstantTable.getBundleKeyG(), loadedKeys, PersistableBundle.class);
    private static final MessageKey<String> stringKeyH = MessageKeyFactory.createKey(ConstantTable.getStringKeyH(), loadedKeys);
    /**
     * Integer.TYPE is the primitive token int.class, not Integer.class, even though the field's
     * generic type is the wrapper Integer. The J, K and N keys follow the same pattern.
     */
    private static final MessageKey<Integer> intKeyI = MessageKeyFactory.createKey(ConstantTable.getIntKeyI(), loadedKeys, Integer.TYPE);
    private static final MessageKey<Integer> intKeyJ = MessageKeyFactory.createKey(ConstantTable.getIntKeyJ(), loadedKeys, Integer.TYPE);
    private static final MessageKey<Integer> intKeyK = MessageKeyFactory.createKey(ConstantTable.getIntKeyK(), loadedKeys, Integer.TYPE);
    private static final MessageKey<String> stringKeyL = MessageKeyFactory.createKey(ConstantTable.getStringKeyL(), loadedKeys);
    private static final MessageKey<String> stringKeyM = MessageKeyFactory.createKey(ConstantTable.getStringKeyM(), loadedKeys);
    private static final MessageKey<Integer> intKeyN = MessageKeyFactory.createKey(ConstantTable.getIntKeyN(), loadedKeys, Integer.TYPE);
    private static final MessageKey<PersistableBundle> bundleKeyO = MessageKeyFactory.createKey(ConstantTable.getBundleKeyO(), loadedKeys, PersistableBundle.class);
    private static final MessageKey<PersistableBundle> bundleKeyP = MessageKeyFactory.createKey(ConstantTable.getBundleKeyP(), loadedKeys, PersistableBundle.class);
    private static final MessageKey<String> stringKeyQ = MessageKeyFactory.createKey(ConstantTable.getStringKeyQ(), loadedKeys);
    private static final MessageKey<String> stringKeyR = MessageKeyFactory.createKey(ConstantTable.getStringKeyR(), loadedKeys);
    private static final MessageKey<String> stringKeyS = MessageKeyFactory.createKey(ConstantTable.getStringKeyS(), loadedKeys);
    private static final MessageKey<String> stringKeyT = MessageKeyFactory.createKey(ConstantTable.getStringKeyT(), loadedKeys);

    /**
     * Private, so INSTANCE is the only object. Every getter is an instance method, so callers
     * reach each key through CoreKeys.INSTANCE.
     */
    private CoreKeys() {
    }

    public final MessageKey<String> getStringKeyF() {
        return stringKeyF;
    }

    public final MessageKey<PersistableBundle> getBundleKeyG() {
        return bundleKeyG;
    }

    public final MessageKey<PersistableBundle> getBundleKeyP() {
        return bundleKeyP;
    }

    public final MessageKey<Integer> getIntKeyI() {
        return intKeyI;
    }

    public final MessageKey<Integer> getIntKeyJ() {
        return intKeyJ;
    }

    public final MessageKey<Integer> getIntKeyK() {
        return intKeyK;
    }

    public final MessageKey<String> getStringKeyL() {
        return stringKeyL;
    }

    public final MessageKey<String> getStringKeyM() {
        return stringKeyM;
    }

    public final MessageKey<Integer> getIntKeyN() {
        return intKeyN;
    }

    public final MessageKey<String> getStringKeyQ() {
        return stringKeyQ;
    }

    public final MessageKey<String> getStringKeyR() {
        return stringKeyR;
    }

    public final MessageKey<String> getStringKeyS() {
        return stringKeyS;
    }

    public final MessageKey<String> getStringKeyT() {
        return stringKeyT;
    }

}
