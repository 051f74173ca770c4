package com.dalsarel.nazareno

import android.media.MediaPlayer
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val stream by lazy { DataSource.toDataSource(rule.activity.getString(R.string.stream_url)) }

    @Before
    fun registerStream() {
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
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }

    @Test
    fun aPlayerErrorStopsThePlayback() {
        play().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        rule.onNodeWithContentDescription("Reproducir").assertExists()
    }

    private fun play(): ShadowMediaPlayer {
        rule.onNodeWithContentDescription("Reproducir").performClick()
        rule.onNodeWithContentDescription("Pausar").assertExists()
        return players.single()
    }
}
