/*
 * Drives MainActivity under Robolectric through its Compose semantics and checks what it does to
 * shadowed Android services: the media player, the audio manager, alert dialogs and started
 * activities. Before each test the stream URL is registered with ShadowMediaPlayer, and the shadow
 * of every player the app creates is collected, so play() can press the play button and return the
 * newest player. The timer test advances the main looper's clock, and chooseTimer reads the latest
 * alert dialog after tapping the timer button.
 */
package com.dalsarel.nazareno

import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.provider.Settings
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertRangeInfoEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Filled by the create listener in creation order, so last() is the player made by the most
     * recent play.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * Lazy because rule.activity only exists once the rule has launched the activity, which
     * happens after the test instance is built.
     */
    private val stream by lazy { DataSource.toDataSource(rule.activity.getString(R.string.stream_url)) }

    @Before
    fun registerStream() {
        // Gives the shadow media info for the stream so it can be prepared: a duration of
        // 3,600,000 ms, which is one hour, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(stream, ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    @Test
    fun showsTheWholeScreen() {
        for (text in listOf("Radio El Nazareno", "EN VIVO", "Temporizador", "Ajustes de sonido", "WhatsApp")) {
            rule.onNodeWithText(text).assertExists()
        }
    }

    @Test
    fun playsAndStopsTheStream() {
        val player = play()
        assertEquals(stream, player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        rule.onNodeWithContentDescription("Pausar").performClick()
        rule.onNodeWithContentDescription("Reproducir").assertExists()
        // END rather than PAUSED shows that pausing releases the player instead of pausing it.
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }

    @Test
    fun aPlayerErrorStopsThePlayback() {
        // An unknown player error must bring the UI back to the play button.
        play().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        rule.onNodeWithContentDescription("Reproducir").assertExists()
    }

    @Test
    fun theTimerStopsThePlaybackUntilDesactivado() {
        val stopped = play()
        chooseTimer("15 minutos")
        // Advancing the clock by exactly the chosen 15 minutes is enough to fire the timer's stop.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES)
        rule.onNodeWithContentDescription("Reproducir").assertExists()
        assertEquals(ShadowMediaPlayer.State.END, stopped.state)

        // A new player is expected here because the stopped one was released.
        val playing = play()
        chooseTimer("15 minutos")
        // Desactivar must cancel the pending stop, so after the same 15-minute wait the second
        // player is still STARTED.
        chooseTimer("Desactivar")
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES)
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.state)
    }

    private fun chooseTimer(item: String) {
        rule.onNodeWithContentDescription("Temporizador").performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        val items = dialog.items.map { it.toString() }
        // Also pins the item order, so indexOf below maps a label to its position, for example
        // "Desactivar" to 3.
        assertEquals(listOf("15 minutos", "30 minutos", "60 minutos", "Desactivar"), items)
        assertEquals("Temporizador", dialog.title)
        dialog.clickOnItem(items.indexOf(item))
    }

    @Test
    fun theSliderIsTheMediaVolume() {
        rule.activity.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // The volume is set before recreating so the new activity reads 5 when it builds the
        // slider.
        rule.activityRule.scenario.recreate()
        val audio = rule.activity.getSystemService(AudioManager::class.java)!!
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val slider = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // Progress is volume divided by the maximum in the range 0 to 1, so 5 out of a maximum of
        // 15 would read about 0.333.
        slider.assertRangeInfoEquals(ProgressBarRangeInfo(5f / max, 0f..1f))
        // Setting the slider to its ends must give the maximum volume and 0.
        for ((fraction, volume) in listOf(1f to max, 0f to 0)) {
            slider.performSemanticsAction(SemanticsActions.SetProgress) { it(fraction) }
            assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        }
    }

    @Test
    fun opensTheSoundSettings() {
        rule.onNodeWithContentDescription("Ajustes de sonido").performClick()
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
    }

    @Test
    fun opensTheStationsWhatsappChat() {
        rule.onNodeWithText("WhatsApp").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The chat link is wa.me followed by the number from resources.
        assertEquals("https://wa.me/" + rule.activity.getString(R.string.whatsapp_number), intent.dataString)
    }

    /**
     * Presses play, confirms that playback began through the pause button, and returns the newest
     * player's shadow.
     */
    private fun play(): ShadowMediaPlayer {
        rule.onNodeWithContentDescription("Reproducir").performClick()
        rule.onNodeWithContentDescription("Pausar").assertExists()
        return players.last()
    }
}
