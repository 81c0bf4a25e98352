package tv.zenvotor.smartclientcore

import tv.zenvotor.smartclientcore.bridge.JSONConvertible

@Generated
data class GlobalConfig(
    val debug: Boolean = false,
    val blockInsecureURL: Boolean = true,
    val maxWrapperDepth: Number = 10,
    val adRequestMethod: AD_REQUEST_METHOD = AD_REQUEST_METHOD.XHR,
    val adVerification: AdVerificationConfig = AdVerificationConfig(),
    val skipOffset: Number? = -1,
    val timeouts: Timeouts = Timeouts(),
    internal val playerHandlesNonLinear: Boolean = true,
    val trackImpressionOnStart: Boolean = false,
    val trackSkippedQuartiles: Boolean = false,
    val viewability: AdViewabilityConfig = AdViewabilityConfig(),
    val urlhandler: URLHandler = URLHandler.DEFAULT
) : JSONConvertible
