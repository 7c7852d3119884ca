/*
 * Reads typed values out of a PersistableBundle and writes them back through BundleFlattener.
 * Every typed read goes through readValue, which converts the stored value to the requested class.
 * A stored IntArray can be narrowed to a byte, char or short array, and primitive classes are
 * boxed so they can be checked. The optional ProtocolVersion decides how a failure is reported: a
 * missing value always gives null, but with a version a type mismatch throws BundleException,
 * while without one it also gives null. Writes skip null values, and toMap builds an ordered map
 * from pairs that have a bundle.
 */
package app.ipc.dispatch

import android.os.PersistableBundle
import app.component.query.BundleFlattener

object BundleUtils {
         /**
          * The nested bundle is stored under the decimal key followed by a dash, so key 5 is
          * looked up as "5-". The result is null when that entry is absent or is not a
          * PersistableBundle.
          */
         public fun  getNestedBundle(bundle: PersistableBundle,key: Int, )= bundle.get("$key-") as? PersistableBundle

    public fun< T: Any> get(bundle: PersistableBundle,key: BundleKey<T>, )=readValue(bundle, key.key,type= key.type,version= null)

    public fun< T: Any> get(bundle: PersistableBundle,key: BundleKey<T>, version: ProtocolVersion?)= readValue(bundle, key.key,type= key.type,version= version)

    /**
     * The string is turned into its hashCode in decimal before the lookup, so "a" is read from the
     * entry named "97".
     */
    public fun< T: Any> get(bundle: PersistableBundle,key: String,type: Class<T>, )= readValue(bundle, key.hashCode().toString(),type=type,version= null)

    @Suppress("UNCHECKED_CAST")
    private fun< T: Any> readValue(bundle: PersistableBundle,key: String?,type: Class<T>, version: ProtocolVersion?,): T? {
        var value=bundle.get(key)?: return null
        // Only unversioned reads cut text at the first "|", so "name|extra" is read as "name". A
        // versioned read goes on to the instance check and gets the whole value.
        if(version==null&&CharSequence::class.java.isAssignableFrom(type)) {
            return value.toString().split("|", limit = 2)[0] as T
        }

        // The ints are narrowed one by one with toByte, which keeps only the low 8 bits, so 300
        // becomes 44. The char and short branches below narrow the same way.
        if(type==ByteArray::class.java&&value is IntArray) {
            val ints: IntArray= value
            value= ByteArray(ints.size).apply {
                for(i in ints.indices) {
                    this[i]= ints[i].toByte()
                }
            }
        }
        else if(type==CharArray::class.java&&value is IntArray) {
            val ints: IntArray= value
            value= CharArray(ints.size).apply {
                for(i in ints.indices) {
                    this[i]= ints[i].toChar()
                }
            }
        }
        else if(type==ShortArray::class.java&&value is IntArray) {
            val ints: IntArray= value
            value= ShortArray(ints.size).apply {
                for(i in ints.indices) {
                    this[i]= ints[i].toShort()
                }
            }
        }
        else {
            // isInstance is false for every value when the class is a primitive such as int, so
            // the class is first swapped for its boxed form before the check.
            var req: Class<*> =type
            if(req.isPrimitive) {
                req=when(req) {
                    Int::class.javaPrimitiveType->Int::class.javaObjectType
                    Long::class.javaPrimitiveType->Long::class.javaObjectType
                    Boolean::class.javaPrimitiveType->Boolean::class.javaObjectType
                    Short::class.javaPrimitiveType->Short::class.javaObjectType
                    Byte::class.javaPrimitiveType->Byte::class.javaObjectType
                    Char::class.javaPrimitiveType->Char::class.javaObjectType
                    Float::class.javaPrimitiveType->Float::class.javaObjectType
                    Double::class.javaPrimitiveType->Double::class.javaObjectType
                    else->req
                }
            }

            // A mismatch throws only when a version was given. Unversioned callers get null
            // instead.
            if(!req.isInstance(value)) {
                if(version!=null)
                    throw BundleException(version,bundle,key,null)
                else
                    return null
            }
        }
        return value as T
    }

    /** A missing or mistyped value throws a [BundleException]. */
    @JvmStatic
    public fun <T: Any> getRequired(bundle: PersistableBundle, key: BundleKey<T>, version: ProtocolVersion?): T =
        get(bundle, key, version) ?: throw BundleException(version, bundle, key.key, null)

    /**
     * This read passes no version, so a mistyped value comes back as null instead of throwing.
     */
    @JvmStatic
    public fun <T: Any> getOptional(bundle: PersistableBundle, key: BundleKey<T>): T? = get(bundle, key)

    /**
     * key1 is read before key2, so when both are bad the exception names key1.
     */
    @JvmStatic
    public fun <T: Any, R: Any> getRequiredPair(bundle: PersistableBundle, key1: BundleKey<T>, key2: BundleKey<R>, version: ProtocolVersion?) =
        Pair(getRequired(bundle, key1, version), getRequired(bundle, key2, version))

    /**
     * The key is hashed the same way as the String-key get, and no version is passed.
     */
    public fun getString(bundle: PersistableBundle,key: String, )=get(bundle,key,type=String::class.java)


    /**
     * Each half of the pair can be null on its own. With a non-null version, a mistyped value
     * throws instead.
     */
    public fun< T: Any, R: Any> getPair(bundle: PersistableBundle,key1: BundleKey<T>,key2: BundleKey<R>,version: ProtocolVersion?,)= Pair(get(bundle,key1,version),get(bundle,key2,version))

    /**
     * A null value writes nothing, so whatever was already stored under the key stays. A BundleKey
     * whose key is null throws at the !!.
     */
    public fun<T : Any> put(bundle: PersistableBundle, key: BundleKey<T>, value: T?) {
        if(value!=null) {
            BundleFlattener.putValue(key.key!!,value,bundle)
        }
    }

    /**
     * Pairs whose bundle is null are dropped. Order follows the first time each key appears, and a
     * repeated key keeps the later bundle.
     */
    public fun toMap(vararg pairs: Pair<BundleKey<PersistableBundle>, PersistableBundle?>): LinkedHashMap<BundleKey<PersistableBundle>, PersistableBundle> {
        return pairs.fold(LinkedHashMap(pairs.size)) { map,  (key,bundle)->
            if(bundle!=null) {
                map[key]= bundle
            }
            return@fold map
        }
    }
}
