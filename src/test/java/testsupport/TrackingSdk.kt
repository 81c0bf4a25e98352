package testsupport

import kotlinx.coroutines.runBlocking
import ralralio.android.sdk.data.entity.DataTrack
import ralralio.android.sdk.module.DataModule
import ralralio.android.sdk.module.InteractorModule
import ralralio.android.sdk.module.NetworkModule

/**
 * The tracking SDK keeps its parts in process-wide objects, built lazily on first use. Robolectric
 * runs the tests of a sandbox in one class loader, so [fresh] puts those lazily built parts back to
 * unbuilt (as in a new process, e.g. the database of this test's Application). Call it before a
 * test's first SDK use.
 */
internal object TrackingSdk {
    private val unbuilt = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)

    // Each lazy with its initializer, taken while none is built yet (Kotlin drops it once built).
    private val lazies = listOf(InteractorModule, DataModule, NetworkModule).flatMap { module ->
        module.javaClass.declaredFields.filter { Lazy::class.java.isAssignableFrom(it.type) }.map { field ->
            field.isAccessible = true
            val lazy = field.get(module)
            lazy to checkNotNull(lazy.field("initializer").get(lazy)) { "${field.name} was built before" }
        }
    }

    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }

    fun fresh() {
        lazies.forEach { (lazy, initializer) ->
            lazy.field("initializer").set(lazy, initializer)
            lazy.field("_value").set(lazy, unbuilt)
        }
        InteractorModule.remoteGeoLocalizationIsRunning = false
    }

    /** The cached requests once the SDK's coroutines are done and [count] are there (waits at most 10 s), by name. */
    fun rows(count: Int): Map<String, DataTrack> {
        repeat(500) {
            val idle = InteractorModule.job.children.none() // before reading, so that the read sees all writes
            val rows = runBlocking { DataModule.trackRequestDao.getTrackRequests() }
            if (rows.size >= count && idle) return rows.associateBy { it.trackRequest.name }.also { check(it.size == rows.size) }
            Thread.sleep(20)
        }
        error("fewer than $count requests cached")
    }

    val DataTrack.params get() = customParams.associate { it.paramKey to it.paramValue }
}
