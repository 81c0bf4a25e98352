package testsupport

import android.os.Looper
import androidx.room.RoomDatabase
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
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
            lazy to checkNotNull(lazy.field("initializer").get(lazy)) { "${field.name} was built before: call fresh() before any SDK use" }
        }
    }

    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }

    /** Also forgets the WorkManager of the previous test's Application (the SDK initialises its own). */
    fun fresh() {
        lazies.forEach { (lazy, initializer) ->
            if ((lazy as Lazy<*>).isInitialized()) (lazy.value as? RoomDatabase)?.close()
            lazy.field("initializer").set(lazy, initializer)
            lazy.field("_value").set(lazy, unbuilt)
        }
        InteractorModule.remoteGeoLocalizationIsRunning = false
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Waits (at most 10 s) until [done], running the main looper meanwhile (WorkManager starts workers there). */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out")
    }

    /** The cached requests by name, once the SDK's coroutines are done and there are [count]. */
    fun rows(count: Int): Map<String, DataTrack> {
        var rows = emptyList<DataTrack>()
        waitFor {
            val idle = InteractorModule.job.children.none() // before reading, so that the read sees all writes
            rows = runBlocking { DataModule.trackRequestDao.getTrackRequests() }
            idle && rows.size == count
        }
        return rows.associateBy { it.trackRequest.name }.also { check(it.size == count) }
    }

    val DataTrack.params get() = customParams.associate { it.paramKey to it.paramValue }
}
