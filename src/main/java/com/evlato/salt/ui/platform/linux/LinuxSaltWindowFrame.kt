/*
 * Builds an undecorated Linux window frame around the caller's content. It publishes caption-bar
 * metrics and a shared caption hit-test flag to descendants through composition locals, and
 * attaches caption-bar dragging when the window is moveable. When the decoration calls for it, it
 * also adds a client-side shadow and rounded clipping. Minimize, maximize and close buttons and a
 * custom edge resizer are laid over the content. The current window placement decides the shadow
 * margin, whether resizing and dragging are allowed, and the maximize button's state.
 */
package com.evlato.salt.ui.platform.linux

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowDecoration
import androidx.compose.ui.window.WindowPlacement

import com.evlato.salt.ui.ChangeSaltThemeIsDark
import com.evlato.salt.ui.SaltTheme
import com.evlato.salt.ui.UnstableSaltUiApi
import com.evlato.salt.ui.window.CaptionButtonsAlign
import com.evlato.salt.ui.window.LocalIsHitTestInCaptionBarState
import com.evlato.salt.ui.window.LocalSaltWindowInfo
import com.evlato.salt.ui.window.LocalWindowState
import com.evlato.salt.ui.window.SaltWindowInfo
import com.evlato.salt.ui.window.SaltWindowProperties

import java.awt.event.WindowEvent

@UnstableSaltUiApi
@Composable
public fun FrameWindowScope.LinuxSaltWindowFrame(
    resizable: Boolean,
    decoration: WindowDecoration,
    properties: SaltWindowProperties<ComposeWindow>,
    content: @Composable FrameWindowScope.() -> Unit,
) {
    // Lets the resizer callback, which is created only once, read the latest properties instead of
    // the ones from the first composition.
    val currentProperties by rememberUpdatedState(properties)

    val isHitTestInCaptionBar = remember { mutableStateOf(false) }

    // Remembered once with the window; each edge change it reports is forwarded to
    // onResizeEdgeChange of whatever properties are current at that moment.
    val undecoratedWindowResizer = remember {
        UndecoratedWindowResizer(window) { edge ->
            currentProperties.onResizeEdgeChange(window, edge)
        }
    }

    // The reported button width is three button widths, which matches the three caption buttons
    // placed at the top end below.
    CompositionLocalProvider(
        LocalSaltWindowInfo provides SaltWindowInfo(
            captionBarHeight = properties.captionBarHeight,
            captionButtonsAlign = CaptionButtonsAlign.End,
            captionButtonsWidth = linuxCaptionButtonWidth * 3f
        ),
        LocalIsHitTestInCaptionBarState provides isHitTestInCaptionBar
    ) {
        val windowState = LocalWindowState.current

        // The drag handler is composed only for moveable windows; canDrag additionally turns
        // dragging off while the placement is Fullscreen.
        if (currentProperties.moveable) {
            // A fullscreen window can't be dragged.
            LinuxCaptionBarDragHandler(
                window = window,
                isMoveable = properties.moveable,
                isHitTestInCaptionBar = isHitTestInCaptionBar.value,
                canDrag = windowState.placement != WindowPlacement.Fullscreen,
                windowState = windowState
            )
        }

        val useClientShadow = LinuxClientShadow.shouldUseClientShadow(decoration)
        val isMaximizedOrFullScreen =
            windowState.placement == WindowPlacement.Maximized ||
                windowState.placement == WindowPlacement.Fullscreen
        // For example, with a client shadow and a Floating window the padding is
        // LinuxClientShadow.margin. When Maximized or Fullscreen it drops to 0.dp, so the content
        // reaches the window edge.
        val shadowMargin = if (useClientShadow && !isMaximizedOrFullScreen) {
            LinuxClientShadow.margin
        } else {
            0.dp
        }

        // This runs whenever the client shadow is in use, even while the margin is 0.dp.
        if (useClientShadow) {
            LinuxClientShadowEffect(window = window, shadowMargin = shadowMargin)
        }

        // Disable the built-in resizer of the window
        LaunchedEffect(window.undecoratedResizerThickness) {
            window.undecoratedResizerThickness = 0.dp
        }

        // isMaximizedOrFullScreen is derived from placement, so keying on placement re-runs this
        // block. Maximizing therefore disables edge resizing, and restoring re-enables it if
        // resizable.
        LaunchedEffect(
            resizable,
            windowState.placement
        ) {
            undecoratedWindowResizer.enabled =
                resizable && !isMaximizedOrFullScreen
        }

        Box(Modifier.fillMaxSize().padding(shadowMargin)) {
            // Rounded corners and the shadow modifier appear only when the margin is positive,
            // which means a client shadow on a floating window.
            val contentShape = if (shadowMargin > 0.dp) {
                RoundedCornerShape(LinuxClientShadow.cornerRadius)
            } else {
                RectangleShape
            }
            val shadowModifier = if (shadowMargin > 0.dp) {
                Modifier.linuxClientShadow()
            } else {
                Modifier
            }
            // The background is painted inside contentShape and children are clipped to it;
            // without a client shadow, shadowModifier is the plain Modifier.
            val contentShapeModifier = if (useClientShadow) {
                shadowModifier.background(SaltTheme.colors.background, contentShape).clip(contentShape)
            } else {
                shadowModifier
            }

            // Content is composed before the caption buttons, so the buttons draw above it.
            Box(Modifier.fillMaxSize().then(contentShapeModifier)) {
                content()

                // Right control buttons
                ChangeSaltThemeIsDark(properties.captionButtonIsDarkTheme) {
                    if (properties.captionButtonsVisible) {
                        Row(modifier = Modifier.align(Alignment.TopEnd)) {
                            LinuxCaptionButtonMinimize(
                                onClick = {
                                    windowState.isMinimized = true
                                },
                                enabled = properties.minimizeButtonEnabled
                            )

                            // Read at composition, so each click toggles between Maximized and
                            // Floating based on the placement at that time.
                            val isMaximized = windowState.placement == WindowPlacement.Maximized

                            // Disabled when the window is not resizable or is in Fullscreen, so
                            // the button cannot switch placement in those cases.
                            LinuxCaptionButtonMaximize(
                                onClick = {
                                    windowState.placement = if (isMaximized) {
                                        WindowPlacement.Floating
                                    } else {
                                        WindowPlacement.Maximized
                                    }
                                },
                                isMaximized,
                                enabled = properties.maximizeOrRestoreButtonEnabled &&
                                        resizable &&
                                        windowState.placement != WindowPlacement.Fullscreen
                            )

                            // Dispatching WINDOW_CLOSING runs the window's registered closing
                            // listeners, the same path as a system close request, rather than
                            // disposing the window directly.
                            LinuxCaptionButtonClose(
                                onClick = {
                                    window.dispatchEvent(
                                        WindowEvent(
                                            window,
                                            WindowEvent.WINDOW_CLOSING
                                        )
                                    )
                                }
                            )
                        }
                    }
                }
            }

            // Composed last inside the padded Box, so the resizer sits above the content and
            // caption buttons and can receive edge input; the layoutId tags it for the layout.
            undecoratedWindowResizer.Content(
                modifier = Modifier.layoutId("UndecoratedWindowResizer")
            )
        }
    }
}
