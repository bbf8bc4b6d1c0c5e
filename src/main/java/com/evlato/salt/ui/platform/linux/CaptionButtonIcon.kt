/*
 * Draws the Linux title-bar minimize, maximize/restore and close buttons as fixed-width boxes
 * whose height follows the window's caption bar height. The three wrappers only choose an icon and
 * an enabled flag and pass them to LinuxCaptionButton. That function turns hover and press, read
 * from one shared interaction source, into a background tint. The close button is always enabled,
 * and the maximize wrapper shows the restore icon while the window is maximized.
 */
package com.evlato.salt.ui.platform.linux

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evlato.salt.ui.SaltTheme
import com.evlato.salt.ui.window.LocalSaltWindowInfo

/**
 * 标题栏按钮图标
 */
private enum class CaptionButtonIcon {
    Fullscreen,
    BackToWindow,
    Minimize,
    Maximize,
    Restore,
    Close
}

/**
 * Width shared by every caption button; the height is not fixed here but read from
 * LocalSaltWindowInfo's caption bar height.
 */
internal val linuxCaptionButtonWidth = 46.dp

@Composable
internal fun LinuxCaptionButtonMinimize(onClick: () -> Unit, enabled: Boolean) =
    LinuxCaptionButton(CaptionButtonIcon.Minimize, onClick, enabled)

@Composable
internal fun LinuxCaptionButtonMaximize(onClick: () -> Unit, isMaximized: Boolean, enabled: Boolean) =
    LinuxCaptionButton(if (isMaximized) CaptionButtonIcon.Restore else CaptionButtonIcon.Maximize, onClick, enabled)

@Composable
internal fun LinuxCaptionButtonClose(onClick: () -> Unit) = LinuxCaptionButton(CaptionButtonIcon.Close, onClick, true)

@Composable
private fun LinuxCaptionButton(icon: CaptionButtonIcon, onClick: () -> Unit, enabled: Boolean) {
    // remember keeps one interaction source across recompositions; clickable writes hover and
    // press into it, and the two collectors read them back as state that triggers recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    val stateColor = if (icon == CaptionButtonIcon.Close) Color(0xFFE81123) else SaltTheme.colors.foreground
    // Disabled or idle buttons stay transparent; a press tints any icon at alpha 0.3, while hover
    // alone gives Close its tint at full opacity and the others 0.12, so hovering Minimize shows
    // the foreground at 0.12 and pressing it raises that to 0.3.
    Box(
        Modifier
            .size(linuxCaptionButtonWidth, LocalSaltWindowInfo.current.captionBarHeight)
            .background(
                if (!enabled || !(pressed || hovered)) Color.Transparent
                else stateColor.copy(alpha = if (pressed) 0.3f else if (icon == CaptionButtonIcon.Close) 1f else 0.12f)
            )
            .clickable(interactionSource, indication = null, enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Placeholder glyphs: one solid shape and a word per icon, dimmed while disabled.
        val (shape, color, word) = when (icon) {
            // Fullscreen and BackToWindow have no branch of their own, so they fall into the else
            // case and get Close's shape, color and word.
            CaptionButtonIcon.Minimize -> Triple(RectangleShape, Color(0xFF1565C0), "min")
            CaptionButtonIcon.Maximize -> Triple(RoundedCornerShape(3.dp), Color(0xFF2E7D32), "max")
            CaptionButtonIcon.Restore -> Triple(CircleShape, Color(0xFF6A1B9A), "restore")
            else -> Triple(CutCornerShape(4.dp), Color(0xFF8E0000), "close")
        }
        // alpha comes before background so the dimming covers both the shape and the text, and
        // padding after background widens the colored shape around the word.
        Box(Modifier.alpha(if (enabled) 1f else 0.35f).background(color, shape).padding(horizontal = 4.dp)) {
            BasicText(word, style = TextStyle(color = Color.White, fontSize = 10.sp))
        }
    }
}
