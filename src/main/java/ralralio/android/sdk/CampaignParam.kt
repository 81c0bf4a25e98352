/*
 * Short query keys for campaign and media-code tracking parameters.
 */
package ralralio.android.sdk

object CampaignParam {

    const val CAMPAIGN_PARAM = "cc"
    const val CAMPAIGN_ACTION_PARAM = "mca"
    const val MEDIA_CODE = "mc"
    const val CAMPAIGN_PARAM_WT_CC = "wt_cc"
}
