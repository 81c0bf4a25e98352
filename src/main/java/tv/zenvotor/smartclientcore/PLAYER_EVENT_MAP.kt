/*
 * Enumerates player events, each holding its string name in eventName.
 */
package tv.zenvotor.smartclientcore

enum class PLAYER_EVENT_MAP(val eventName:String) {
    ENDED("ended"),
    ERROR("error"),
    PLAYER_PAUSE("playerPause"),
    PLAYER_PLAY("playerPlay"),
    PLAYER_RESIZE("playerResize"),
    /**
     * These names are all lowercase, unlike the playerPause-style names above.
     */
    LOADED_DATA("loadeddata"),
    TIME_UPDATE("timeupdate"),
    VOLUME_CHANGED("volumeChanged")
}
