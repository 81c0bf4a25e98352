package testsupport

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's AudioTrack counts all audio written to it as played at once. This one plays it in the simulated
 * clock's time, as a device does: its head moves on at the sample rate while it plays, and it takes no more than its
 * buffer holds ahead of the head. So a player's position follows the clock that tests move.
 */
@Implements(AudioTrack::class)
class ShadowClockedAudioTrack : ShadowAudioTrack() {
  @RealObject private lateinit var track: AudioTrack
  private var written = 0L // frames taken
  private var played = 0L // frames played before the last start
  private var since = -1L // when it last started to play (ns of the clock), while it plays

  private val frameSize get() = track.channelCount * when (track.audioFormat) {
    AudioFormat.ENCODING_PCM_8BIT -> 1
    AudioFormat.ENCODING_PCM_FLOAT -> 4
    else -> 2
  }

  private fun head() =
    if (since < 0) played else minOf(written, played + (SystemClock.elapsedRealtimeNanos() - since) * track.sampleRate / 1_000_000_000)

  /** How many of [size] bytes the buffer takes now. */
  private fun take(size: Int): Int {
    val frames = minOf(size.toLong() / frameSize, track.bufferSizeInFrames - (written - head())).coerceAtLeast(0)
    written += frames
    return (frames * frameSize).toInt()
  }

  @Implementation
  override fun play() {
    super.play()
    if (since < 0) since = SystemClock.elapsedRealtimeNanos()
  }

  @Implementation
  protected fun native_pause() {
    played = head()
    since = -1
  }

  @Implementation
  override fun flush() {
    super.flush()
    written = head()
  }

  @Implementation
  override fun getPlaybackHeadPosition() = head().toInt()

  @Implementation
  override fun native_write_byte(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean) =
    super.native_write_byte(audioData, offsetInBytes, take(sizeInBytes), format, isBlocking)

  @Implementation
  override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, blocking: Boolean) =
    super.native_write_native_bytes(audioData, positionInBytes, take(sizeInBytes), format, blocking)
}
