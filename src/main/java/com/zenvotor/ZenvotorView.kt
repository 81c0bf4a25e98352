package com.zenvotor

/**
 * Position update period in milliseconds: 1000 means once per second.
 */
private const val POSITION_UPDATE_TIME = 1000L
