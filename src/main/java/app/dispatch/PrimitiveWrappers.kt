/*
 * Pairs a Java wrapper class with its primitive type, and a primitive type with its wrapper, so
 * that boxed and unboxed forms of the same value can be matched.
 */
package app.dispatch

object PrimitiveWrappers {

    /**
     * The first element is always the input type and the second is its counterpart: Integer gives
     * (Integer, int), int gives (int, Integer), and any other class, such as String, gives
     * (String, null).
     */
    fun <T> pairWithCounterpart(type: Class<T>): Pair<Class<out Any?>, Class<out Any?>?> =
        when (type) {
            java.lang.Boolean::class.java -> type to java.lang.Boolean.TYPE
            java.lang.Integer::class.java -> type to Int::class.javaPrimitiveType
            java.lang.Float::class.java -> type to Float::class.javaPrimitiveType
            java.lang.Long::class.java -> type to java.lang.Long.TYPE
            java.lang.Short::class.java -> type to java.lang.Short.TYPE
            java.lang.Byte::class.java -> type to java.lang.Byte.TYPE
            java.lang.Character::class.java -> type to Char::class.javaPrimitiveType
            java.lang.Double::class.java -> type to Double::class.javaPrimitiveType
            java.lang.Boolean.TYPE -> type to Boolean::class.javaObjectType
            Int::class.javaPrimitiveType -> type to Integer::class.java
            Float::class.javaPrimitiveType -> type to java.lang.Float::class.java
            java.lang.Long.TYPE -> type to java.lang.Long::class.java
            java.lang.Short.TYPE -> type to java.lang.Short::class.java
            java.lang.Byte.TYPE -> type to java.lang.Byte::class.java
            Char::class.javaPrimitiveType -> type to java.lang.Character::class.java
            Double::class.javaPrimitiveType -> type to java.lang.Double::class.java
            else -> type to null
        }
}
