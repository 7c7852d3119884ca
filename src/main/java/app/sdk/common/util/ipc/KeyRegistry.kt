package app.sdk.common.util.ipc

import app.crypto.constants.NetworkKeys as Network
import app.crypto.constants.StorageKeys as Storage

/**
 * The keys of the transaction messages, named after the fields they carry; each is a key of the
 * key tables with the same value type. Keys read from one bundle are distinct.
 */
object KeyRegistry {

    object NetworkKeys {

        /** The fields of a transaction. */
        object TransactionKeys {
            /**
             * The getters are read on each access, so each key comes from the current INSTANCE.
             */
            private val keys get() = Network.SocketKeys.INSTANCE
            val requestId get() = keys.socketKeyS
            val posReferenceNumber get() = keys.socketKeyR
            val token get() = keys.socketKeyX
            val batchNumber get() = keys.socketKeyG
            val batchType get() = keys.socketKeyH
            val counter get() = keys.socketKeyF
            val timestamp get() = keys.socketKeyL
            val type get() = keys.socketKeyN
            val state get() = keys.socketKeyY
            val cvm get() = keys.socketKeyU
            val reference get() = keys.socketKeyK
            val terminalId get() = keys.socketKeyW
            val stan get() = keys.socketKeyB
            val card get() = keys.socketKeyC
            val amount get() = keys.socketKeyD
            val store get() = keys.socketKeyM
            val loyaltyIdentifier get() = keys.socketKeyQ
            val receiptKey get() = keys.socketKeyV
            val scheme get() = keys.socketKeyT
            val extras get() = keys.socketKeyA
            val receipt get() = keys.socketKeyP
            val points get() = keys.socketKeyO
        }

        /** The header of a receipt. */
        object HeaderKeys {
            private val keys get() = Network.BundlePairKeys.INSTANCE
            val locale get() = keys.bundlePairKeyA
            val scheme get() = keys.bundlePairKeyB
            val store get() = keys.bundlePairKeyC
        }

        /** The scheme of a request, as BundleCodecs.readScheme reads a scheme. */
        object AuthKeys {
            /**
             * Reads from the Network timeout table, not the auth table.
             */
            private val keys get() = Network.TimeoutKeys.INSTANCE
            val id get() = keys.timeoutKeyA
            val name get() = keys.timeoutKeyB
        }

        /** The id of a receipt key. */
        object TimeoutKeys {
            /**
             * Reads from the Network auth table.
             */
            val id get() = Network.AuthKeys.INSTANCE.authKeyA
        }

        /** The value of an amount and its currency. */
        object UrlKeys {
            /**
             * Reads from the Network cache table.
             */
            private val keys get() = Network.CacheKeys.INSTANCE
            val value get() = keys.cacheKeyA
            val currency get() = keys.cacheKeyB
        }

        /** The single value of a tier or of a value event. */
        object CacheKeys {
            /**
             * The key is the objectKey of the Network table itself.
             */
            val value get() = Network.INSTANCE.objectKey
        }

        /** The code and detail of a request or status notification. */
        object LimitKeys {
            private val keys get() = Network.IntPairKeys.INSTANCE
            val code get() = keys.intPairKeyA
            val detail get() = keys.intPairKeyB
        }

        /** The fields of a batch. */
        object DnsKeys {
            private val keys get() = Network.LimitKeys.INSTANCE
            /**
             * The batch number comes from the dns table; the other fields come from the limit
             * table.
             */
            val batchNumber get() = Network.DnsKeys.INSTANCE.dnsKey
            val currency get() = keys.limitKeyA
            val amount get() = keys.limitKeyC
            val count get() = keys.limitKeyD
        }

        /** The id and label of a loyalty identifier. */
        object LoyaltyKeys {
            private val keys get() = Network.LimitKeys.INSTANCE
            /**
             * Takes limitKeyE, which DnsKeys does not use, and its label from the auth table.
             */
            val id get() = keys.limitKeyE
            val label get() = Network.AuthKeys.INSTANCE.authKeyB
        }

        /** The paging of a list, as ChunkCodec writes a chunk range. */
        object PageKeys {
            /**
             * All paging fields come from the retry table, one key each.
             */
            private val keys get() = Network.RetryKeys.INSTANCE
            val size get() = keys.retryKeyA
            val offset get() = keys.retryKeyB
            val total get() = keys.retryKeyC
            val complete get() = keys.retryKeyD
            val partial get() = keys.retryKeyE
            val valid get() = keys.retryKeyF
            val order get() = keys.retryKeyG
        }
    }

    object StorageKeys {

        /** The extras of a request header, as HeaderMarshaller writes them. */
        val extras get() = Storage.FlagKeys.INSTANCE.bundleKeyC

        /** The transaction request options. */
        object OptionKeys {
            private val keys get() = Storage.ProfileKeys.INSTANCE
            val cardHolderLocale get() = keys.profileKeyA
            val batchType get() = keys.profileKeyB
            val receipt get() = keys.profileKeyC
            val appTitle get() = keys.profileKeyD
            /**
             * appText and requestId come from the list table, not the profile table.
             */
            val appText get() = Storage.ListKeys.INSTANCE.listKeyA
            val requestId get() = Storage.ListKeys.INSTANCE.listKeyB
            /**
             * The only boolean key here, from the flag table.
             */
            val amountIsoCodes get() = Storage.FlagKeys.INSTANCE.booleanKeyA
        }
    }
}
