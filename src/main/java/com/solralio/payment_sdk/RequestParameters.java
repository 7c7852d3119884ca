/*
 * Defines a request-parameter object whose state lives entirely in native memory. The abstract
 * class declares static factories and paired getters and setters, and its private nested CppProxy
 * implements each accessor by passing its stored nativeRef handle to a matching native method. The
 * static factories are the shown way to obtain instances, and each forwards straight to a static
 * native method of the proxy. No field values are held on the Java side, so every read reflects
 * the current native state and every setter takes effect there at once. The native object is
 * released once, either by an explicit _djinni_private_destroy call or by finalization when the
 * proxy is garbage collected.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class contains the parameters of a request.
 */
public abstract class RequestParameters {
    /**
     * Returns a new RequestParameters object.
     */
    public static RequestParameters create() {
        // Delegates to the proxy's static native factory with no arguments, so the Java layer adds
        // no validation or defaults of its own.
        return CppProxy.create();
    }

    /**
     * Passes the input type through to native construction unchanged; a null enum reference is
     * forwarded as is, and how it is treated is decided natively.
     */
    public static RequestParameters createRequest(InputType inputType) {
        return CppProxy.createRequest(inputType);
    }

    /**
     * All seven arguments reach native code in the order given; minimumCharacters and
     * minimumDecimals are boxed Integers, so null can be passed for them, and inputType is the
     * same enum that createRequest accepts.
     */
    public static RequestParameters createPrompt(String caption, String line1, String line2, CharacterMaskType mask, Integer minimumCharacters, Integer minimumDecimals, InputType inputType) {
        return CppProxy.createPrompt(caption, line1, line2, mask, minimumCharacters, minimumDecimals, inputType);
    }

    /**
     * Forwards the question text and the three answer strings unchanged to the native factory,
     * with no Java-side check on their contents.
     */
    public static RequestParameters createQuestion(String question, String answer1, String answer2, String answer3) {
        return CppProxy.createQuestion(question, answer1, answer2, answer3);
    }

    public abstract InputType getInputType();

    public abstract void setInputType(InputType value);

    public abstract InputSubcommand getInputSubcommand();

    public abstract void setInputSubcommand(InputSubcommand value);

    public abstract Image getSignature();

    public abstract void setSignature(Image value);

    public abstract String getDefaultValue();

    public abstract void setDefaultValue(String value);

    public abstract ArrayList<MenuEntry> getMenuEntries();

    public abstract void addMenuEntry(MenuEntry entry);

    public abstract void setMenuEntries(ArrayList<MenuEntry> value);

    public abstract ContentType getContentType();

    public abstract void setContentType(ContentType value);

    public abstract void setContent(String content);

    public abstract String getContent();

    public abstract boolean isResponseRequired();

    public abstract void setResponseRequired(boolean value);

    /**
     * The Integer limits from here down to the decimal length are boxed, so null is a possible
     * value in either direction, while the boolean flags in this class always carry true or false.
     */
    public abstract Integer getMaximumInputTime();

    public abstract void setMaximumInputTime(Integer value);

    public abstract boolean shouldRespondImmediately();

    public abstract void setShouldRespondImmediately(boolean value);

    public abstract Integer getMinimumLength();

    public abstract void setMinimumLength(Integer value);

    public abstract Integer getMaximumLength();

    public abstract void setMaximumLength(Integer value);

    public abstract Integer getMaximumDecimalLength();

    public abstract void setMaximumDecimalLength(Integer value);

    public abstract boolean shouldWaitForUserValidation();

    public abstract void setShouldWaitForUserValidation(boolean value);

    public abstract String getStringMask();

    public abstract void setStringMask(String value);

    public abstract boolean isFromRightToLeft();

    public abstract void setFromRightToLeft(boolean value);

    public abstract boolean shouldMaskCharacters();

    public abstract void setShouldMaskCharacters(boolean value);

    public abstract Image getImage();

    public abstract void setImage(Image value);

    /**
     * Bridges every abstract method to native code through nativeRef; besides the destroyed flag
     * it keeps no per-object state, so two proxies sharing a handle would see each other's
     * changes.
     */
    private static final class CppProxy extends RequestParameters {
        /**
         * Guards release of the native object so that an explicit destroy, a later finalize, or
         * two racing threads free it at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Opaque handle to the native object; it is final and keeps its value even after the
         * native object has been released.
         */
        private final long nativeRef;
        private CppProxy(long nativeRef) {
            // A zero handle refers to no native object, so construction fails fast instead of
            // producing a proxy whose every call would pass zero to native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy() {
            // getAndSet(true) returns the previous value atomically, so only the first caller sees
            // false and reaches nativeDestroy; for example, an explicit call followed by finalize
            // performs one release, not two. The accessors do not consult this flag, so the object
            // must not be used after this call.
            if (!destroyed.getAndSet(true))
                nativeDestroy(nativeRef);
        }
        protected void finalize() throws Throwable {
            // Runs when the garbage collector reclaims the proxy, releasing the native object for
            // callers that never destroyed it explicitly; super.finalize runs afterwards so the
            // superclass's finalization still happens.
            _djinni_private_destroy();
            super.finalize();
        }
        /**
         * These static natives build the native object and return it as a RequestParameters; the
         * public factories above are thin wrappers around them.
         */
        public static native RequestParameters create();

        public static native RequestParameters createRequest(InputType inputType);

        public static native RequestParameters createPrompt(String caption,String line1,String line2,CharacterMaskType mask,Integer minimumCharacters,Integer minimumDecimals,InputType inputType);

        public static native RequestParameters createQuestion(String question,String answer1,String answer2,String answer3);

        @Override
        public InputType getInputType() {
            // Each override below follows one pattern: call the private native method of the same
            // name prefixed with native_, passing nativeRef first, and either return its result or
            // forward the value unchanged.
            return native_getInputType(this.nativeRef);
        }
        private native InputType native_getInputType(long _nativeRef);

        @Override
        public void setInputType(InputType value) {
            native_setInputType(this.nativeRef, value);
        }
        private native void native_setInputType(long _nativeRef, InputType value);

        @Override
        public InputSubcommand getInputSubcommand() {
            return native_getInputSubcommand(this.nativeRef);
        }
        private native InputSubcommand native_getInputSubcommand(long _nativeRef);

        @Override
        public void setInputSubcommand(InputSubcommand value) {
            native_setInputSubcommand(this.nativeRef, value);
        }
        private native void native_setInputSubcommand(long _nativeRef, InputSubcommand value);

        @Override
        public Image getSignature() {
            return native_getSignature(this.nativeRef);
        }
        private native Image native_getSignature(long _nativeRef);

        @Override
        public void setSignature(Image value) {
            native_setSignature(this.nativeRef, value);
        }
        private native void native_setSignature(long _nativeRef, Image value);

        @Override
        public String getDefaultValue() {
            return native_getDefaultValue(this.nativeRef);
        }
        private native String native_getDefaultValue(long _nativeRef);

        @Override
        public void setDefaultValue(String value) {
            native_setDefaultValue(this.nativeRef, value);
        }
        private native void native_setDefaultValue(long _nativeRef, String value);

        @Override
        public ArrayList<MenuEntry> getMenuEntries() {
            // The returned ArrayList comes straight from the native call each time; nothing is
            // cached here, so two calls can yield two distinct list objects.
            return native_getMenuEntries(this.nativeRef);
        }
        private native ArrayList<MenuEntry> native_getMenuEntries(long _nativeRef);

        @Override
        public void addMenuEntry(MenuEntry entry) {
            // Sends a single entry to native code, as opposed to setMenuEntries, which hands over
            // a whole list in one call.
            native_addMenuEntry(this.nativeRef, entry);
        }
        private native void native_addMenuEntry(long _nativeRef, MenuEntry entry);

        @Override
        public void setMenuEntries(ArrayList<MenuEntry> value) {
            native_setMenuEntries(this.nativeRef, value);
        }
        private native void native_setMenuEntries(long _nativeRef, ArrayList<MenuEntry> value);

        @Override
        public ContentType getContentType() {
            return native_getContentType(this.nativeRef);
        }
        private native ContentType native_getContentType(long _nativeRef);

        @Override
        public void setContentType(ContentType value) {
            native_setContentType(this.nativeRef, value);
        }
        private native void native_setContentType(long _nativeRef, ContentType value);

        @Override
        public void setContent(String content) {
            native_setContent(this.nativeRef, content);
        }
        private native void native_setContent(long _nativeRef, String content);

        @Override
        public String getContent() {
            return native_getContent(this.nativeRef);
        }
        private native String native_getContent(long _nativeRef);

        @Override
        public boolean isResponseRequired() {
            return native_isResponseRequired(this.nativeRef);
        }
        private native boolean native_isResponseRequired(long _nativeRef);

        @Override
        public void setResponseRequired(boolean value) {
            native_setResponseRequired(this.nativeRef, value);
        }
        private native void native_setResponseRequired(long _nativeRef, boolean value);

        @Override
        public Integer getMaximumInputTime() {
            return native_getMaximumInputTime(this.nativeRef);
        }
        private native Integer native_getMaximumInputTime(long _nativeRef);

        @Override
        public void setMaximumInputTime(Integer value) {
            native_setMaximumInputTime(this.nativeRef, value);
        }
        private native void native_setMaximumInputTime(long _nativeRef, Integer value);

        @Override
        public boolean shouldRespondImmediately() {
            return native_shouldRespondImmediately(this.nativeRef);
        }
        private native boolean native_shouldRespondImmediately(long _nativeRef);

        @Override
        public void setShouldRespondImmediately(boolean value) {
            native_setShouldRespondImmediately(this.nativeRef, value);
        }
        private native void native_setShouldRespondImmediately(long _nativeRef, boolean value);

        @Override
        public Integer getMinimumLength() {
            return native_getMinimumLength(this.nativeRef);
        }
        private native Integer native_getMinimumLength(long _nativeRef);

        @Override
        public void setMinimumLength(Integer value) {
            native_setMinimumLength(this.nativeRef, value);
        }
        private native void native_setMinimumLength(long _nativeRef, Integer value);

        @Override
        public Integer getMaximumLength() {
            return native_getMaximumLength(this.nativeRef);
        }
        private native Integer native_getMaximumLength(long _nativeRef);

        @Override
        public void setMaximumLength(Integer value) {
            native_setMaximumLength(this.nativeRef, value);
        }
        private native void native_setMaximumLength(long _nativeRef, Integer value);

        @Override
        public Integer getMaximumDecimalLength() {
            return native_getMaximumDecimalLength(this.nativeRef);
        }
        private native Integer native_getMaximumDecimalLength(long _nativeRef);

        @Override
        public void setMaximumDecimalLength(Integer value) {
            native_setMaximumDecimalLength(this.nativeRef, value);
        }
        private native void native_setMaximumDecimalLength(long _nativeRef, Integer value);

        @Override
        public boolean shouldWaitForUserValidation() {
            return native_shouldWaitForUserValidation(this.nativeRef);
        }
        private native boolean native_shouldWaitForUserValidation(long _nativeRef);

        @Override
        public void setShouldWaitForUserValidation(boolean value) {
            native_setShouldWaitForUserValidation(this.nativeRef, value);
        }
        private native void native_setShouldWaitForUserValidation(long _nativeRef, boolean value);

        @Override
        public String getStringMask() {
            return native_getStringMask(this.nativeRef);
        }
        private native String native_getStringMask(long _nativeRef);

        @Override
        public void setStringMask(String value) {
            native_setStringMask(this.nativeRef, value);
        }
        private native void native_setStringMask(long _nativeRef, String value);

        @Override
        public boolean isFromRightToLeft() {
            return native_isFromRightToLeft(this.nativeRef);
        }
        private native boolean native_isFromRightToLeft(long _nativeRef);

        @Override
        public void setFromRightToLeft(boolean value) {
            native_setFromRightToLeft(this.nativeRef, value);
        }
        private native void native_setFromRightToLeft(long _nativeRef, boolean value);

        @Override
        public boolean shouldMaskCharacters() {
            return native_shouldMaskCharacters(this.nativeRef);
        }
        private native boolean native_shouldMaskCharacters(long _nativeRef);

        @Override
        public void setShouldMaskCharacters(boolean value) {
            native_setShouldMaskCharacters(this.nativeRef, value);
        }
        private native void native_setShouldMaskCharacters(long _nativeRef, boolean value);

        @Override
        public Image getImage() {
            return native_getImage(this.nativeRef);
        }
        private native Image native_getImage(long _nativeRef);

        @Override
        public void setImage(Image value) {
            native_setImage(this.nativeRef, value);
        }
        private native void native_setImage(long _nativeRef, Image value);

        /**
         * Frees the native object for the given handle; in the shown code it is reached only
         * through _djinni_private_destroy, whose flag limits it to one call.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
