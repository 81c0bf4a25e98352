/*
 * Gives the rest of the SDK short top-level access to the session, config and logger state held on
 * the shared RalraLioImpl instance. Two properties are writable and pass writes straight through,
 * and a helper makes fresh random identifiers.
 */
package ralralio.android.sdk.util

import java.util.UUID
import ralralio.android.sdk.Logger
import ralralio.android.sdk.core.RalraLioImpl

/**
 * Each accessor reads RalraLioImpl.instance on every call, so values follow the current config
 * and sessions, and the instance must exist first.
 */
internal val currentSession
    get() = RalraLioImpl.instance.sessions.currentSession

internal val appFirstOpen
    get() = RalraLioImpl.instance.sessions.appFirstOpen

internal val appUpdated: Boolean
    get() = RalraLioImpl.instance.isAppUpdate

internal val trackEndpoint
    get() = RalraLioImpl.instance.config.trackEndpoint

internal val trackEndpointBatch
    get() = RalraLioImpl.instance.config.trackEndpointBatch

internal val trackAuthorizationToken
    get() = RalraLioImpl.instance.config.trackAuthorizationToken

internal val batchSupported: Boolean
    get() = RalraLioImpl.instance.config.batchSupport

internal val requestPerBatch: Int
    get() = RalraLioImpl.instance.config.requestPerBatch

internal val trackIds
    get() = RalraLioImpl.instance.config.trackIds

internal val ralraLioLogger: Logger
    get() = RalraLioImpl.instance.logger

/**
 * Setting this writes to the shared sessions object, so every later read of userId sees the new
 * value; null is passed through as is.
 */
internal var userId: String?
    get() = RalraLioImpl.instance.sessions.dmcUserId
    set(newValue) {
        RalraLioImpl.instance.sessions.dmcUserId = newValue
    }

internal var appVersionInRequest: Boolean
    get() = RalraLioImpl.instance.config.versionInEachRequest
    set(newValue) {
        RalraLioImpl.instance.config.versionInEachRequest = newValue
    }

/**
 * Returns a new random version 4 UUID in its 36-character hyphenated text form, different on each
 * call.
 */
internal fun generateEverId(): String = UUID.randomUUID().toString()
