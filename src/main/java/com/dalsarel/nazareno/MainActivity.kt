/*
 * Builds a one-screen internet radio player. MainActivity holds playback and volume as Compose
 * state and passes them, with action lambdas, into the stateless RadioScreen composable. Taps come
 * back up through those lambdas, the activity changes its fields, and Compose redraws the screen
 * with the new isPlaying and volumeFraction. Playback uses one MediaPlayer at a time, created on
 * start and released on stop. A main-thread Handler holds the sleep timer, which ends on that same
 * stop path.
 */
package com.dalsarel.nazareno

import android.app.AlertDialog
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.format.DateUtils
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** The app's start: owns playback, volume and the actions, and hands them to [RadioScreen]. */
class MainActivity : ComponentActivity() {
    /**
     * Compose state, read inside setContent, so every write recomposes RadioScreen; it becomes
     * true as soon as preparation starts, not when sound begins.
     */
    private var isPlaying by mutableStateOf(false)
    /**
     * Media volume as a fraction of the stream's maximum; it is set once in onCreate and then on
     * every slider move.
     */
    private var volumeFraction by mutableStateOf(0f)
    /**
     * Null whenever nothing plays; startPlayback creates a fresh instance each time and
     * stopPlayback releases and drops it.
     */
    private var player: MediaPlayer? = null
    /**
     * Lazy, so the lookup waits until its first use in onCreate instead of running while the
     * activity is being constructed.
     */
    private val audio by lazy { getSystemService(AUDIO_SERVICE) as AudioManager }
    /**
     * A getter, so every read asks the AudioManager again; it turns the stored step into a
     * fraction and a slider fraction back into a step.
     */
    private val maxVolume get() = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    /**
     * Bound to the main looper, so timerEnd runs on the UI thread, where it can touch the player
     * and Compose state.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so removeCallbacks can find and cancel a pending timer by
     * identity before a new one is posted.
     */
    private val timerEnd = Runnable { stopPlayback() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts this activity with the splash theme; the screen uses the app's theme.
        setTheme(R.style.Theme_Nazareno)
        super.onCreate(savedInstanceState)
        // The slider is the phone's media volume.
        volumeFraction = audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume
        setContent {
            // RadioScreen gets plain values and lambdas. The chat action opens a wa.me link built
            // from the whatsapp_number string resource. The volume callback turns the fraction
            // back into a whole step: 0.5 with a maximum of 15 gives 7.5, which roundToInt makes
            // 8. Flags 0 show no system volume panel. It then stores the unrounded fraction, so
            // the thumb follows the finger instead of snapping to steps.
            RadioScreen(
                onWhatsapp = {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + getString(R.string.whatsapp_number))))
                },
                onTimer = ::chooseTimer,
                onVolumeSettings = { startActivity(Intent(Settings.ACTION_SOUND_SETTINGS)) },
                onPlayPause = { if (isPlaying) stopPlayback() else startPlayback() },
                isPlaying = isPlaying,
                volumeFraction = volumeFraction,
                onVolumeFractionChange = {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, (it * maxVolume).roundToInt(), 0)
                    volumeFraction = it
                }
            )
        }
    }

    /**
     * Cancels a pending sleep timer so it cannot fire after the activity is gone, then releases
     * any player before the superclass tears down.
     */
    override fun onDestroy() {
        handler.removeCallbacks(timerEnd)
        // Works when nothing is playing too, because the player may already be null.
        stopPlayback()
        super.onDestroy()
    }

    /** Sleep timer: the chosen time replaces the running one and stops the playback once it has passed. */
    private fun chooseTimer() {
        // The dialog list maps indexes 0 to 2 to these values, and the label appended below lands
        // at index 3.
        val minutes = listOf(15, 30, 60)
        // A platform dialog rather than a Compose one; tapping an item closes it.
        AlertDialog.Builder(this)
            .setTitle("Temporizador")
            .setItems((minutes.map { "$it minutos" } + "Desactivar").toTypedArray()) { _, which ->
                handler.removeCallbacks(timerEnd)
                // Example: choosing 30 minutes posts timerEnd 30 × 60000 = 1,800,000 ms ahead.
                // Choosing Desactivar gives index 3, getOrNull returns null, and only the earlier
                // removeCallbacks takes effect, so the timer is off.
                minutes.getOrNull(which)?.let { handler.postDelayed(timerEnd, it * DateUtils.MINUTE_IN_MILLIS) }
            }
            .show()
    }

    /** Plays the station's stream (string resource stream_url) once it is prepared. */
    private fun startPlayback() {
        // onPlayPause calls this only when isPlaying is false, and in that state stopPlayback or
        // the initial values have left player null.
        player = MediaPlayer().apply {
            // Media usage puts this player's output on the music stream, the same one the slider's
            // volume controls.
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            // The address comes from a string resource, so it can change without touching this
            // code.
            setDataSource(getString(R.string.stream_url))
            // Playback starts only once prepareAsync has finished; the listener runs on the looper
            // of the thread that created the player, here the main thread.
            setOnPreparedListener { it.start() }
            // Any error ends in stopPlayback, which releases the player and resets isPlaying;
            // returning true marks the error handled, so the completion listener is not called.
            setOnErrorListener { _, _, _ -> stopPlayback(); true }
            // Asynchronous, so buffering the network stream does not block the UI thread.
            prepareAsync()
        }
        // Set before sound starts, so the button shows pause and the image sways while the stream
        // buffers.
        isPlaying = true
    }

    /** Releasing the player stops its playback, in whatever state it is, even an error. */
    private fun stopPlayback() {
        // A second stop, for example the timer firing after a manual pause, finds null here and
        // only resets the flag.
        player?.release()
        player = null
        // On the next recomposition the button shows play again and the sway stops.
        isPlaying = false
    }
}

/**
 * Stateless: draws only from isPlaying and volumeFraction and reports each tap through the
 * lambdas, leaving every state change to the caller. A Box stacks the scrolling content column
 * under the floating chat button, which stays pinned to the bottom end while the column scrolls.
 */
@Composable
fun RadioScreen(
    onWhatsapp: () -> Unit,
    onTimer: () -> Unit,
    onVolumeSettings: () -> Unit,
    onPlayPause: () -> Unit,
    isPlaying: Boolean,
    volumeFraction: Float,
    onVolumeFractionChange: (Float) -> Unit
) {
    // Fondo tipo “glass”
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF0B1225),
                        Color(0xFF0E1530)
                    )
                )
            )
    ) {
        // Status bar padding comes before verticalScroll, so the scroll viewport itself starts
        // below the bar and the cards stay reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding() // respeta status bar
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 18.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header: logo + título + badge
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The inner row keeps logo and title together at the start, while SpaceBetween in
                // the outer row pushes LiveBadge to the far end.
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start) {
                    // “Logo”
                    Image(
                        painter = painterResource(id = R.drawable.principal),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "Radio El Nazareno",
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = Color.White
                    )
                }
                LiveBadge()
            }

            // Tarjeta principal
            GlassCard(modifier = Modifier
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(22.dp))) {
                // A thin strip with a radial glow across the card's top, placed before the padded
                // column so it reaches the card's edges.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(10.dp)
                        .background(
                            Brush.radialGradient(
                                listOf(
                                    Color(0x4460A5FA),
                                    Color.Transparent
                                )
                            )
                        )
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Animación de balanceo mientras suena
                    val transition = rememberInfiniteTransition(label = "sway")
                    // While playing, the angle swings from -4 to 4 degrees and back, 1100 ms each
                    // way, so a full swing takes 2200 ms. When stopped, a fixed 0 state keeps the
                    // image upright. Both branches yield a State<Float> that the by delegate
                    // reads.
                    val angle by if (isPlaying) {
                        transition.animateFloat(
                            initialValue = -4f,
                            targetValue = 4f,
                            animationSpec = infiniteRepeatable(
                                animation = tween(durationMillis = 1100, easing = FastOutSlowInEasing),
                                repeatMode = RepeatMode.Reverse
                            ),
                            label = "angle"
                        )
                    } else {
                        remember { mutableStateOf(0f) }
                    }

                    // graphicsLayer reads angle inside its block, so each animation frame updates
                    // only the layer's rotation instead of recomposing the image.
                    Image(
                        painter = painterResource(id = R.drawable.tortu),
                        contentDescription = null,
                        modifier = Modifier
                            .size(130.dp)
                            .graphicsLayer { rotationZ = angle },
                        contentScale = ContentScale.Fit
                    )

                    Text(
                        "Alabanza en vivo",
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = Color(0xFFEFF3FB),
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Text(
                        "Radio El Nazareno — 24/7",
                        color = Color(0xFF9CA3AF),
                        style = MaterialTheme.typography.bodyMedium
                    )

                    // Controles
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The timer and sound-settings buttons call the activity's lambdas
                        // directly and hold no logic of their own.
                        GhostCircleButton(Icons.Filled.Bolt, onClick = onTimer, contentDesc = "Temporizador")
                        // The tap is only reported; the icon flips once the caller changes
                        // isPlaying and this screen recomposes.
                        Button(
                            onClick = onPlayPause,
                            shape = CircleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF1976D2)
                            )
                        ) { PlayPauseButtonContent(isPlaying) }
                        GhostCircleButton(Icons.Filled.GraphicEq, onClick = onVolumeSettings, contentDesc = "Ajustes de sonido")
                    }

                    // Slider de volumen
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment =Alignment.CenterHorizontally) {
                        // The incoming fraction is clamped before it reaches the Slider, so a
                        // value such as 1.3 or -0.2 from the caller shows as full or empty instead
                        // of being passed through as given.
                        // Values sent back through the callback are clamped again, so the caller
                        // only ever receives fractions in 0..1.
                        Slider(
                            value = volumeFraction.coerceIn(0f, 1f),
                            onValueChange = { onVolumeFractionChange(it.coerceIn(0f, 1f)) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }

            // The second card only describes the two side buttons and has no click handlers.
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    FeatureRow(Icons.Filled.Bolt, "Temporizador", "Detiene la radio cuando pasa el tiempo elegido")
                    FeatureRow(Icons.Filled.GraphicEq, "Ajustes de sonido", "Abre los ajustes de sonido del teléfono")
                }
            }

            // Leaves room at the end of the scroll content, so the last card can be scrolled above
            // the floating button.
            Spacer(Modifier.height(64.dp))
        }

        // FAB de acción (WhatsApp)
        FloatingActionButton(
            onClick = onWhatsapp,
            containerColor = Color(0xFF25D366),
            contentColor = Color.White,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(20.dp)
        ) {
            // A text label instead of an icon; the horizontal padding widens the button to fit it.
            Text("WhatsApp", modifier = Modifier.padding(horizontal = 16.dp), fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * A static pill label that shows the same text whether or not playback is running.
 */
@Composable
fun LiveBadge() {
    Surface(
        shape = CircleShape,
        color = Color(0xFFE74C3C),
        contentColor = Color.White
    ) {
        Text(
            "EN VIVO",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold
        )
    }
}

/** Content of the play/pause button: what a tap will do, drawn from [isPlaying]. */
@Composable
fun PlayPauseButtonContent(isPlaying: Boolean) {
    // Each icon has its own content description, so a screen reader announces the action a tap
    // will take.
    if (isPlaying) {
        Icon(Icons.Filled.Pause, contentDescription = "Pausar")
    } else {
        Icon(Icons.Filled.PlayArrow, contentDescription = "Reproducir")
    }
}

/**
 * Shared rounded surface for both cards. Content runs in a ColumnScope, so callers stack children
 * without their own Column, and the caller's modifier, such as the shadow, goes on the Surface.
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(22.dp),
        color = Color(0xD90B1225), // vidrio
        contentColor = Color.White,
        border = BorderStroke(1.dp, Color(0x1FFFFFFF))
    ) {
        Column(
            modifier = Modifier,
            content = content
        )
    }
}

/**
 * An icon tile beside a title and a description; the icon is decorative, with a null content
 * description, so screen readers get only the two texts.
 */
@Composable
fun FeatureRow(icon: ImageVector, title: String, desc: String) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = Color(0xFF111827),
            border = BorderStroke(1.dp, Color(0x1FFFFFFF))
        ) {
            // A fixed 36 dp box centres the icon, so every tile is the same size whatever the
            // icon's own bounds.
            Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, tint = Color(0xFFBDD4FF))
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(desc, color = Color(0xFF9CA3AF))
        }
    }
}

/**
 * An outlined circular button holding one icon; contentDesc becomes the icon's description, the
 * only text a screen reader gets for this button.
 */
@Composable
fun GhostCircleButton(icon: ImageVector, onClick: () -> Unit, contentDesc: String) {
    OutlinedButton(
        onClick = onClick,
        shape = CircleShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color(0xFF111827),
            contentColor = Color.White
        ),
        border = BorderStroke(1.dp, Color(0x22FFFFFF))
    ) {
        Icon(icon, contentDesc)
    }
}
