package com.evlato.salt.ui.platform.macos

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evlato.salt.ui.window.CaptionButtonsAlign
import com.evlato.salt.ui.window.SaltWindowInfo
import com.evlato.salt.ui.window.SaltWindowProperties
import java.awt.Window

// The traffic lights and the space around them at the start of the title bar
private val trafficLightsWidth = 80.dp

internal fun macOSSaltWindowInfo(captionBarHeight: Dp) =
    SaltWindowInfo(captionBarHeight, CaptionButtonsAlign.Start, trafficLightsWidth)

/** The caption height in the window's points: dp to pixels by the density, pixels to points by the screen's scale. */
@Composable
internal fun macOSCaptionBarHeightInWindowCoordinates(window: Window, captionBarHeightDp: Dp): Float {
    val pixels = with(LocalDensity.current) { captionBarHeightDp.toPx() }
    return pixels / (window.graphicsConfiguration?.defaultTransform?.scaleX?.toFloat() ?: 1f)
}

internal fun macOSSaltWindowFrameBackground(windowStyler: MacOSSaltWindowStyler, properties: SaltWindowProperties<*>) =
    windowStyler.updateBackground(properties.backgroundType, properties.backgroundIsDarkTheme)
