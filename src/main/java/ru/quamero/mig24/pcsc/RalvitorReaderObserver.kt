/*
 * Tracks PC/SC readers reported through PcscReaderObserver callbacks and gives callers a Deferred
 * that resolves to a reader, either at once from the tracked set or on the next onReaderAdded. One
 * process-wide instance comes from getInstance; readers is a synchronized set, and
 * getSingleReaderAsync locks on it while choosing.
 */
package ru.quamero.mig24.pcsc

import android.util.Log

import java.util.Collections

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import ru.ralvitor.rttransport.RtTransport.PcscReader
import ru.ralvitor.rttransport.RtTransport.PcscReaderObserver

class RalvitorReaderObserver : PcscReaderObserver {
    private val readers: MutableSet<PcscReader> = Collections.synchronizedSet(LinkedHashSet())
    private var waitReaderDeferred: CompletableDeferred<PcscReader>? = null

    override fun onReaderAdded(reader: PcscReader) {
        Log.i(TAG, "Added reader ${reader.name}")

        readers.add(reader)
        // Completes any pending wait from getSingleReaderAsync with this reader; clearing the
        // field afterwards makes the next call on an empty set create a fresh deferred.
        waitReaderDeferred?.complete(reader)
        waitReaderDeferred = null
    }

    override fun onReaderRemoved(reader: PcscReader) {
        Log.i(TAG, "Removed reader ${reader.name}")

        readers.remove(reader)
    }

    fun getSingleReaderAsync(): Deferred<PcscReader> =
        synchronized(readers) {
            // With several readers the first-inserted one is returned, since LinkedHashSet keeps
            // insertion order.
            when (readers.size) {
                // No reader yet: wait until one is added
                0 -> waitReaderDeferred
                    ?: CompletableDeferred<PcscReader>().also { waitReaderDeferred = it }
                1 -> CompletableDeferred(readers.first())
                else -> {
                    Log.e(TAG, "Multiple Ralvitor readers found")
                    CompletableDeferred(readers.first())
                }
            }
        }

    companion object {
        @Volatile
        private var cachedInstance: RalvitorReaderObserver? = null

        /**
         * Fast path reads the volatile field without locking; the lock checks again, so two threads
         * passing the null check together get the same instance.
         */
        fun getInstance(): RalvitorReaderObserver =
            cachedInstance ?: synchronized(this) {
                cachedInstance ?: RalvitorReaderObserver().also { cachedInstance = it }
            }

        const val TAG = "RalvitorReaderObserver"
    }
}
