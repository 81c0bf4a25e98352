/*
 * Names the media kinds an ad can be: video or audio.
 */
package tv.zenvotor.smartclientcore

enum class AdType { VIDEO, AUDIO }
