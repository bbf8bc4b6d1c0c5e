/*
 * Turns left-button presses in the app's caption bar of an AWT window into native window drags,
 * and double clicks there into the caller's action. Each press is reported to a drag state, armed
 * or not. The next drag event asks that state to start the pending drag through onDragStart. The
 * listeners are attached once per window and detached when the effect leaves.
 */
package com.evlato.salt.ui.platform.macos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import com.evlato.salt.ui.UnstableSaltUiApi
import java.awt.Window
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

/**
 * Starts a native window drag ([onDragStart]) on the first drag event after a press in the marked
 * caption bar, above [captionBarHeight] in window coordinates; a double click there calls [onDoubleClick].
 */
@UnstableSaltUiApi
@Composable
fun MacOSCaptionBarDragHandler(
    onDragStart: () -> Boolean,
    onDoubleClick: (() -> Unit)?,
    window: Window,
    captionBarHeight: Float,
    isHitTestInCaptionBar: Boolean,
    canDrag: Boolean = true
) {
    // The listeners stay registered for the window and read the latest arguments through these.
    val currentOnDragStart by rememberUpdatedState(onDragStart)
    val currentOnDoubleClick by rememberUpdatedState(onDoubleClick)
    val currentCaptionBarHeight by rememberUpdatedState(captionBarHeight)
    val currentIsHitTestInCaptionBar by rememberUpdatedState(isHitTestInCaptionBar)
    val currentCanDrag by rememberUpdatedState(canDrag)

    // A new window detaches the listeners from the old one and attaches them with a fresh drag
    // state.
    DisposableEffect(window) {
        val dragState = MacOSCaptionBarDragState()
        val listener = object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                if (e.button != MouseEvent.BUTTON1) return
                // Only left presses count. y is in window coordinates and is compared with a
                // height the caller gives in the same units. A press outside the bar is still
                // reported, as unarmed.
                dragState.onPress(currentIsHitTestInCaptionBar && currentCanDrag && e.y < currentCaptionBarHeight)
            }

            override fun mouseDragged(e: MouseEvent) {
                // Consumed only when startPendingDrag reports true, so later listeners do not see
                // that drag.
                if (dragState.startPendingDrag(currentOnDragStart)) e.consume()
            }

            override fun mouseReleased(e: MouseEvent) {
                // Only left releases are passed on, matching the presses that are recorded.
                if (e.button == MouseEvent.BUTTON1) dragState.onRelease()
            }

            override fun mouseClicked(e: MouseEvent) {
                // A double click needs only the hit test, not canDrag or the height check that a
                // press needs.
                if (e.button != MouseEvent.BUTTON1 || e.clickCount != 2 || !currentIsHitTestInCaptionBar) return
                // With no action, the event is left unconsumed.
                val onDoubleClick = currentOnDoubleClick ?: return
                onDoubleClick()
                e.consume()
            }
        }
        // Both listener kinds are needed: presses, releases and clicks arrive through
        // MouseListener, drags through MouseMotionListener.
        window.addMouseListener(listener)
        window.addMouseMotionListener(listener)
        onDispose {
            window.removeMouseListener(listener)
            window.removeMouseMotionListener(listener)
        }
    }
}
