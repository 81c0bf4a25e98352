package com.brarira.player_event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PlayerEventBus {
    /**
     * No replay: events sent while nothing collects are lost. The buffer holds the others, in the
     * order sent, until every collector takes them.
     */
    private val playerEventFlow = MutableSharedFlow<PlayerEvent>(extraBufferCapacity = Int.MAX_VALUE)

    companion object {
         val instance: PlayerEventBus by lazy {
             PlayerEventBus()
         }
    }

    fun sendEvent(event: PlayerEvent) {
        // Never waits on collectors: with an unlimited buffer the emit always succeeds at once.
        playerEventFlow.tryEmit(event)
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
        job.cancel()
    }
}
