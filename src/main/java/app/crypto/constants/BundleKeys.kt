package app.crypto.constants

/**
 * The keys of the config messages, named after the fields they carry; each is a key of the key
 * tables with the same value type.
 */
object BundleKeys {

    object Meta {
        /** The fields of a request key, as the request header writes them. */
        object Request {
            /**
             * A getter rather than a stored value, so each access reads the table instance afresh.
             */
            private val keys get() = StorageKeys.ExtraKeys.INSTANCE
            val size get() = keys.extraKeyA
            /**
             * The id and the tag are two distinct table entries, extraKeyC_2 and extraKeyC.
             */
            val id get() = keys.extraKeyC_2
            val tag get() = keys.extraKeyC
            val payload get() = keys.extraKeyE
            val flags get() = keys.extraKeyD
            val extras get() = keys.extraKeyF
        }
    }

    object Config {
        val value get() = NetworkKeys.INSTANCE.objectKey

        /** The store fields, as BundleCodecs.readStore reads them. */
        object Store {
            private val keys get() = NetworkKeys.MixedKeys.INSTANCE
            val id get() = keys.mixedKeyA
            val name get() = keys.mixedKeyB
            val address get() = keys.mixedKeyC
            val zip get() = keys.mixedKeyD
            val city get() = keys.mixedKeyE
            val country get() = keys.mixedKeyF
            val acquirerStoreId get() = keys.mixedKeyG
            val phone get() = keys.mixedKeyH
            val businessRegistrationNumber get() = keys.mixedKeyI
            val requirePin get() = keys.mixedKeyJ
            val index get() = keys.mixedKeyK
            val timeZone get() = keys.mixedKeyL
        }

        object Key {
            private val keys get() = NetworkKeys.ChannelKeys.INSTANCE
            val type get() = keys.channelKeyA
            val name get() = keys.channelKeyB
            val time get() = keys.channelKeyC
            val data get() = keys.channelKeyD
        }

        object Login {
            private val keys get() = NetworkKeys.BufferKeys.INSTANCE
            val force get() = keys.bufferKeyA
            val username get() = keys.bufferKeyB
            val password get() = keys.bufferKeyC
            val unlockToken get() = keys.bufferKeyE
        }

        object Size {
            private val keys get() = NetworkKeys.IntPairKeys.INSTANCE
            val width get() = keys.intPairKeyA
            val height get() = keys.intPairKeyB
        }

        /** The chunk fields of a store list, as ChunkCodec writes a chunk range. */
        object Stores {
            /**
             * Must match ChunkCodec.writeChunkInfo: offset is the range's start, total its limit,
             * last its last, partial its capped flag, complete its open flag, and size the ordinal
             * of its kind.
             */
            private val keys get() = NetworkKeys.RetryKeys.INSTANCE
            val chunk get() = keys.retryKeyA
            val offset get() = keys.retryKeyB
            val total get() = keys.retryKeyC
            val last get() = keys.retryKeyD
            val partial get() = keys.retryKeyE
            val complete get() = keys.retryKeyF
            val size get() = keys.retryKeyG
        }
    }
}
