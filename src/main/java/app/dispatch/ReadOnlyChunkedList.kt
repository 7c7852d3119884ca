/*
 * Pairs a result list with the request key it came from and that key's chunk range, and acts as
 * the plain list by delegation. The builder functions create or rewrap instances from a
 * ChunkProcessor's chunkData and requestCode, setting the key's transport to a chunk range. The
 * chunk is then derived lazily from that transport. Equality and hashing look only at the items,
 * and toOutput picks a formatter by output type, with the structured formats sharing applyChunk's
 * four fields.
 */
package app.dispatch

import android.os.PersistableBundle
import app.ipc.dispatch.BundleSize
import app.ipc.dispatch.ReadOnlyList
import app.ipc.dispatch.ReadOnlyList.ChunkRange
import app.ipc.dispatch.RequestKey
import io.renbeza.client.Chunkable
import io.renbeza.client.ChunkedList
import io.renbeza.client.ChunkedList.Chunk
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import java.util.Objects
import kotlin.LazyThreadSafetyMode.PUBLICATION

class ReadOnlyChunkedList<T> private constructor(
   val source: RequestKey,
   val requestCode: Long?,
   val items: List<T>
) : ChunkedList<T>, List<T> by items, Expandable {

   val requestId: String = source.name

   /**
    * Requires the source to carry a transport, which is wrapped as a ChunkRef on first access.
    */
   override val chunk: Chunk by lazy(PUBLICATION) { ChunkRef(source.transport!!) }

   override fun <R> convertResult(builder: OutputBuilder<R>, indent: Int?): OutputBuilder<R> = builder.applyChunk(this)

   override fun equals(other: Any?): Boolean = contentEquals(other, false)

   /**
    * With compareChunk set and a ChunkedList on the other side, the chunks must also match.
    * Otherwise only the items are compared, so any List with equal elements counts as equal.
    */
   fun contentEquals(other: Any?, compareChunk: Boolean): Boolean {
      if (other is List<*>) {
         if (this === other) return true // fast

         val list = other as? ChunkedList<*>

         if (compareChunk && list != null) {
            return this.chunk == list.chunk && this.items == list
         } else {
            return this.items == other
         }
      }

      return false
   }

   /**
    * The hash uses only the items, matching equals, which only compares items.
    */
   override fun hashCode(): Int = items.hashCode()

   class ChunkRef internal constructor(range: ChunkRange) : ChunkRange(range), Chunk {

      override fun compareTo(other: Chunk?): Int = chunk.compareTo(other!!.chunk)

      // Returns the same instance when the base adjustment changed nothing, so callers can detect
      // no change by identity.
      override fun adjust(size: BundleSize): ChunkRef {
         val adjusted = super.adjust(size)
         return if (adjusted === this) this else ChunkRef(adjusted)
      }
   }

   @Suppress("UNCHECKED_CAST")
   override fun <O> toOutput(type: OutputType<O>, indent: Int?, limit: Int?, label: String?): O {
      // The two string forms come from summarize or from the item list. JSON, CSV and bundle
      // outputs all go through applyChunk, and any other type builds the output itself.
      val output: Any? = when (type.delegate()) {
         OutputTypes.STRING -> summarize(this)
         OutputTypes.SHORT_STRING -> itemsToString(this)
         OutputTypes.JSON -> buildSummary(this, type as OutputType<String>)
         OutputTypes.CSV -> buildText(this, type as OutputType<String>, indent)
         OutputTypes.BUNDLE -> buildBundle(this, type as OutputType<PersistableBundle>)
         else -> type.outputFrom(this, indent, limit, label)
      }
      return output as O
   }

   override fun toString(): String = summarize(this)

   companion object Builder {

      /**
       * Wraps the given [chunkable], creating a read-only [ChunkedList], while offering smart defaults.
       */
      fun <T> create(chunkable: Chunkable, items: Collection<T>?, presetToChunk: Chunk?, chunkPreset: Chunk?, capped: Boolean): ReadOnlyChunkedList<T> {
         val processor = chunkable as ChunkProcessor<*>
         val data = processor.chunkData

         val preset = chunkPreset ?: data.transport as? Chunk

         // The range starts at presetToChunk's start and ends at the preset's end, or at start
         // plus the item count when there is no preset. Example: no presets and 5 items give start
         // 0, limit 5, chunk 0 and last true, since a missing preset counts as last.
         val low = presetToChunk?.start ?: 0

         val high =
            if (preset != null) preset.end else low + (items?.size ?: 0)

         val chunk = ChunkRange(
            chunk = preset?.chunk ?: 0,
            start = low,
            limit = high,
            capped = preset?.capped == true || capped,
            last = preset?.last != false
         )

         val dataWithNewChunk = data.withTransport(
            chunk
         )

         val itemsAsList: List<T> = when (items) {
            null -> emptyList()
            is List<T> -> items
            else -> items.toList()
         }

         return ReadOnlyChunkedList(
            source = dataWithNewChunk,
            requestCode = processor.requestCode,
            items = itemsAsList
         )
      }

      /**
       * Extracts the receipt transport information and requestCode and keeps supplied list.
       */
      fun <T> wrap(chunkable: ChunkProcessor<*>, items: Collection<T>?): List<T> {
         val key = chunkable.chunkData
         val requestCode = chunkable.requestCode

         val itemsAsList: List<T> = when (items) {
            is List<T> -> items
            null -> ArrayList(0)
            else -> ArrayList(items)
         }

         when (itemsAsList) {
            is ReadOnlyChunkedList<T> -> { // unwrap
               // An already chunked list is reused when its transport matches the key's. Otherwise
               // it is rewrapped under this key, keeping its own transport and taking the
               // processor's requestCode.
               return if (key.transport == itemsAsList.source.transport) itemsAsList
               else ReadOnlyChunkedList(
                  source = key.withTransport(itemsAsList.source.transport),
                  requestCode = requestCode,
                  items = itemsAsList.items
               )
            }
            is ReadOnlyList<T> -> {
               return ReadOnlyChunkedList(
                  source = key.withTransport(itemsAsList.chunkRange),
                  requestCode = requestCode,
                  items = itemsAsList.list
               )
            }
            else -> {
               // a plain list is only wrapped when no transport is set
               return if (key.transport != null) itemsAsList
               else ReadOnlyChunkedList(
                  source = key.withTransport(ChunkRange(0, 0, itemsAsList.size, false, true)),
                  requestCode = requestCode,
                  items = itemsAsList
               )
            }
         }
      }

      private fun itemsToString(items: ReadOnlyChunkedList<*>): String {
         return items.items.toString()
      }

      private fun summarize(items: ReadOnlyChunkedList<*>): String {
         // Used for STRING output and toString: the transport, then "=", then the items.
         return "${items.source.transport}=${items.items}"
      }

      private fun <R> OutputBuilder<R>.applyChunk(chunk: ReadOnlyChunkedList<*>, indent: Int? = null): OutputBuilder<R> {
         return append("list", chunk.items)
            .append("requestId", chunk.requestId)
            .append("requestCode", chunk.requestCode)
            .append("chunk", chunk.chunk)
      }

      private fun buildBundle(items: ReadOnlyChunkedList<*>, outputType: OutputType<PersistableBundle>): PersistableBundle {
         return BundleOutput(outputType).run { applyChunk(items) }.build()
      }

      private fun buildText(items: ReadOnlyChunkedList<*>, outputType: OutputType<String>, indent: Int?): String {
         return CsvWriter(outputType, indent).run { applyChunk(items, indent) }.build()
      }

      private fun buildSummary(items: ReadOnlyChunkedList<*>, type: OutputType<String>): String {
         return JsonOutput(type).run { applyChunk(items) }.build()
      }
   }
}
