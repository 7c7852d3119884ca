/*
 * Lets a type report whether it works in chunks, and take chunks one at a time.
 */
package io.renbeza.client;

public interface Chunkable {

    boolean getChunked();

    boolean processChunk(ChunkedList.Chunk chunk);

}
