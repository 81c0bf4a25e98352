/*
 * Contract for a player facade built on FacadeBase: it holds an on/off/released status, fires
 * player and ad events, and is torn down with dispose.
 */
package com.zenvotor.core

import com.zenvotor.core.model.AdEventType
import com.zenvotor.core.model.ZenvotorStatus
import tv.zenvotor.smartclientcore.PLAYER_EVENT_MAP
import tv.zenvotor.smartclientcore.interfaces.FacadeBase

interface ZenvotorPlayerFacade: FacadeBase {

    var status:ZenvotorStatus

    /**
     * Plain numbers grouped under the facade; units are not stated here.
     */
    object Timeouts{
        const val TIMEOUT_VIDEO_REQUEST = 4
        const val TIMEOUT_AD_REQUEST = 2
        const val TIMEOUT_AD_REQUEST_CHAIN = 4
    }

    fun fireEvent(event: PLAYER_EVENT_MAP)

    fun fireRaiEvent(event:AdEventType)

    /**
     * The default only sets status to OFF and does not call dispose.
     */
    fun shutOff(){
        status = ZenvotorStatus.OFF
    }
    fun dispose()
}
