/*
 * Carries PlayerEvent values from senders to any number of listeners through one shared flow.
 * registerPlayerEvent collects in the caller's scope and returns the Job that
 * unregisterPlayerEvent cancels.
 */
package com.brarira.player_event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PlayerEventBus {
    /**
     * With no replay and no extra buffer, a listener receives only events emitted after it starts
     * collecting, and emit suspends until every active collector has taken the event, so a slow
     * listener delays later events.
     */
    private val playerEventFlow = MutableSharedFlow<PlayerEvent>()

    companion object {
         // The lazy delegate gives one shared bus, created on first access.
         val instance: PlayerEventBus by lazy {
             PlayerEventBus()
         }
    }

    /**
     * Runs one coroutine at a time, in the order launched, so events reach collectors in the order
     * sent.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    fun sendEvent(event: PlayerEvent) {
        scope.launch {
            playerEventFlow.emit(event)
        }
    }

    fun registerPlayerEvent(
        scope: CoroutineScope,
        onEmit: (PlayerEvent) -> Unit
    ): Job {
        return playerEventFlow
            .onEach { event ->
                onEmit(event)
            }
            .launchIn(scope)
    }

    fun unregisterPlayerEvent(job: Job) {
        // Ends that listener's collection; the flow and the other listeners are unaffected.
        job.cancel()
    }
}
