/*
 * After logging, has a non-null omsdk start the session for the ad and its possibly null parsed ad
 * break.
 */
package tv.zenvotor.smartclientcore

fun AdSlotAPI.startOmidSession(currentAd: PublicAd, currentParsedAdBreak: ParsedAdBreak?) =
    log(level = LOG_LEVEL.JS, tag = "OMSDK") { "starting OMID Session" }.run {
        omsdk?.startSession(
            facadeBase,
            currentAd,
            currentParsedAdBreak)
    }
