package com.evlato.salt.ui.platform.macos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.window.DialogWindowScope
import com.evlato.salt.ui.UnstableSaltUiApi
import com.evlato.salt.ui.window.LocalIsHitTestInCaptionBarState
import com.evlato.salt.ui.window.LocalSaltWindowInfo
import com.evlato.salt.ui.window.SaltWindowProperties

/**
 * Supplies the window info and caption-bar hit-test state to the content, styles the native
 * window, and adds caption-bar dragging only when the window is moveable.
 */
@UnstableSaltUiApi
@Composable
fun DialogWindowScope.MacOSSaltDialogWindowFrame(
    properties: SaltWindowProperties<ComposeDialog>,
    content: @Composable DialogWindowScope.() -> Unit
) {
    // Shared through a composition local; its value is read below, so a change recomposes this
    // frame.
    val isHitTestInCaptionBarState = remember { mutableStateOf(false) }
    // Keyed on the caption bar height, so the info is rebuilt only when that height changes.
    val windowInfo = remember(properties.captionBarHeight) {
        macOSSaltWindowInfo(properties.captionBarHeight)
    }
    // Not remembered, so it is recomputed from the current window on every recomposition.
    val nativeCaptionBarHeight = macOSCaptionBarHeightInWindowCoordinates(
        window,
        windowInfo.captionBarHeight
    )

    CompositionLocalProvider(
        LocalSaltWindowInfo provides windowInfo,
        LocalIsHitTestInCaptionBarState provides isHitTestInCaptionBarState
    ) {
        val windowStyler = remember(window) {
            MacOSSaltWindowStyler(window)
        }

        // Keyed on the styler, so the previous styler is disposed when the window changes or the
        // frame leaves composition.
        DisposableEffect(windowStyler) {
            onDispose {
                windowStyler.dispose()
            }
        }

        LaunchedEffect(properties.backgroundType, properties.backgroundIsDarkTheme) {
            windowStyler.updateBackground(properties.backgroundType, properties.backgroundIsDarkTheme)
        }

        // Restarts when decoration or the computed height changes; undecorated windows skip title
        // bar styling.
        LaunchedEffect(windowStyler, window.isUndecorated, nativeCaptionBarHeight) {
            if (!window.isUndecorated) {
                windowStyler.updateTitleBar(nativeCaptionBarHeight)
            }
        }

        if (properties.moveable) {
            // Only drag start is forwarded to the styler; double-click gets no handler.
            MacOSCaptionBarDragHandler(
                onDragStart = windowStyler::performWindowDrag,
                onDoubleClick = null,
                window = window,
                captionBarHeight = nativeCaptionBarHeight,
                isHitTestInCaptionBar = isHitTestInCaptionBarState.value
            )
        }

        content()
    }
}
