package tv.zenvotor.smartclientcore.interfaces.internal

import tv.zenvotor.smartclientcore.interfaces.AdBreak
import tv.zenvotor.smartclientcore.interfaces.AdSlotAPIInterface
import tv.zenvotor.smartclientcore.interfaces.EnvironmentVars

/**
 * The page's ad slot API as the Bridge proxy reaches it: the calls that answer come back as the page's raw answer.
 */
interface InternalAdSlotAPIInterface : AdSlotAPIInterface {
    suspend fun <T> internal_initAdSlot(adBreak: AdBreak<T>, environmentVars: EnvironmentVars): Any?

    suspend fun internal_clickThrough(playerHandles: Boolean): Any?

    suspend fun internal_iconClickThrough(iconProgram: String, playerHandles: Boolean): Any?

    suspend fun internal_companionClickThrough(companionId: String, playerHandles: Boolean): Any?
}
