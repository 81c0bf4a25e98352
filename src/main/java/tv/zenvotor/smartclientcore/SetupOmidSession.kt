/*
 * Logs, then asks omsdk, if not null, to set up a session from facadeBase, the verification
 * scripts and the ad; otherwise returns null.
 */
package tv.zenvotor.smartclientcore

import com.iab.omid.library.smartcliptv.adsession.VerificationScriptResource

fun AdSlotAPI.setupOmidSession(verifications: List<VerificationScriptResource>, currentAd: PublicAd) =
        log(level = LOG_LEVEL.JS, tag = "OMSDK") { "setting up OMID Session" }
            .run {
                omsdk?.setupSession(
                    facadeBase,
                    verifications,
                    currentAd)
            }
