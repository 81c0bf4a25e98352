/*
 * Lazily splits a sequence into consecutive lists of up to batchSize elements, all drawn from one
 * shared iterator; a batchSize of zero or less yields nothing.
 */
package ralralio.android.sdk.extension

import kotlin.collections.AbstractIterator
import kotlin.sequences.Sequence
import kotlin.sequences.asSequence
import kotlin.sequences.take
import kotlin.sequences.toList

internal class BatchingSequence<T>(val source: Sequence<T>, val batchSize: Int) : Sequence<List<T>> {

    override fun iterator(): Iterator<List<T>> {

        return object : AbstractIterator<List<T>>() {
            val iterate = if (batchSize > 0) {
                source.iterator()
            } else {
                emptyList<T>().iterator()
            }

            override fun computeNext() {
                // Five items with size 2 give [a,b], [c,d], [e].
                if (iterate.hasNext()) setNext(iterate.asSequence().take(batchSize).toList()) else done()
            }
        }
    }

}
