/*
 * Wraps window content in a macOS frame that shares caption-bar info and a hit-test flag with
 * descendants and styles the native window through one styler per window. Background and title-bar
 * updates run as effects keyed on their inputs, and a movable window sends caption-bar drags and
 * double clicks to move and maximize actions.
 */
package com.evlato.salt.ui.platform.macos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowPlacement
import com.evlato.salt.ui.UnstableSaltUiApi
import com.evlato.salt.ui.window.LocalIsHitTestInCaptionBarState
import com.evlato.salt.ui.window.LocalSaltWindowInfo
import com.evlato.salt.ui.window.LocalWindowState
import com.evlato.salt.ui.window.SaltWindowProperties

@UnstableSaltUiApi
@Composable
fun FrameWindowScope.MacOSSaltWindowFrame(
    properties: SaltWindowProperties<ComposeWindow>,
    content: @Composable FrameWindowScope.() -> Unit
) {
    // Kept across recompositions and shared with content through the local below; the drag handler
    // reads its current value.
    val isHitTestInCaptionBarState = remember { mutableStateOf(false) }
    val windowInfo = remember(properties.captionBarHeight) {
        macOSSaltWindowInfo(
            captionBarHeight = properties.captionBarHeight
        )
    }
    // Recomputed on each recomposition; a changed value restarts the title-bar effect.
    val nativeCaptionBarHeight = macOSCaptionBarHeightInWindowCoordinates(
        window = window,
        captionBarHeightDp = windowInfo.captionBarHeight
    )

    CompositionLocalProvider(
        LocalSaltWindowInfo provides windowInfo,
        LocalIsHitTestInCaptionBarState provides isHitTestInCaptionBarState
    ) {
        val windowState = LocalWindowState.current
        val windowStyler = remember(window) { MacOSSaltWindowStyler(window) }

        // Disposes the styler when it leaves composition or a new window replaces it.
        DisposableEffect(windowStyler) {
            onDispose {
                windowStyler.dispose()
            }
        }

        LaunchedEffect(properties.backgroundType, properties.backgroundIsDarkTheme) {
            macOSSaltWindowFrameBackground(
                windowStyler = windowStyler,
                properties = properties
            )
        }
        LaunchedEffect(windowStyler, window.isUndecorated, nativeCaptionBarHeight) {
            // Only decorated windows get a title-bar update.
            if (!window.isUndecorated) {
                windowStyler.updateTitleBar(
                    captionBarHeight = nativeCaptionBarHeight
                )
            }
        }

        if (properties.moveable) {
            MacOSCaptionBarDragHandler(
                onDragStart = windowStyler::performWindowDrag,
                onDoubleClick = {
                    windowState.placement = when (windowState.placement) {
                        // Double click toggles placement: Maximized becomes Floating, and Floating
                        // or Fullscreen becomes Maximized.
                        WindowPlacement.Maximized -> WindowPlacement.Floating
                        else -> WindowPlacement.Maximized
                    }
                },
                window = window,
                captionBarHeight = nativeCaptionBarHeight,
                isHitTestInCaptionBar = isHitTestInCaptionBarState.value,
                canDrag = windowState.placement != WindowPlacement.Fullscreen
            )
        }

        content()
    }
}
