/*
 * Contract for switching a player's screen between ad UI and regular UI.
 */
package com.zenvotor.core

interface PlayerAdUi {
    fun showAdUI()
    fun showUi()
}
