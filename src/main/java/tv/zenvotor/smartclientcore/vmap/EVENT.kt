package tv.zenvotor.smartclientcore.vmap

import com.google.gson.annotations.SerializedName

/**
 * Ad playlist (VMAP) events; the @SerializedName value is the name the page sends the event under.
 */
enum class EVENT {
    @SerializedName("AdPlaylistStart") ON_AD_PLAYLIST_START,
    @SerializedName("AdPlaylistLoaded") ON_AD_PLAYLIST_LOADED,
    @SerializedName("AdPlaylistStarted") ON_AD_PLAYLIST_STARTED,
    @SerializedName("AdPlaylistComplete") ON_AD_PLAYLIST_COMPLETE,
    @SerializedName("AdPlaylistLoadError") ON_AD_PLAYLIST_LOAD_ERROR
}
