// Stand-in for the object store of the Payment SDK's native core (libPaymentSdk): every CppProxy's
// nativeRef names one object here, a map of its fields, and new proxies are made around new objects
// the way the native side hands them to Java.
package com.solralio.payment_sdk.core;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class NativeHeap {

    private static final Map<Long, Map<String, Object>> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong();

    private NativeHeap() {
    }

    /** A new object of the API class [type] with [fields], wrapped in that class's CppProxy. */
    static <T> T wrap(Class<T> type, Map<String, Object> fields) {
        long ref = NEXT.incrementAndGet();
        OBJECTS.put(ref, fields);
        try {
            Constructor<?> proxy = Class.forName(type.getName() + "$CppProxy", true, type.getClassLoader())
                    .getDeclaredConstructor(long.class);
            proxy.setAccessible(true);
            return type.cast(proxy.newInstance(ref));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new object whose fields are given as key, value pairs. */
    static <T> T wrap(Class<T> type, Object... pairs) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.put((String) pairs[i], pairs[i + 1]);
        }
        return wrap(type, fields);
    }

    static Map<String, Object> fields(long ref) {
        return OBJECTS.get(ref);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long ref, String field) {
        return (T) OBJECTS.get(ref).get(field);
    }

    /** The fields of a proxy that this heap made. */
    static Map<String, Object> fieldsOf(Object proxy) {
        try {
            java.lang.reflect.Field ref = proxy.getClass().getDeclaredField("nativeRef");
            ref.setAccessible(true);
            return OBJECTS.get(ref.getLong(proxy));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
