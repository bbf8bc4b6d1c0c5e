/*
 * Lets a Linux window be dragged and maximized from its caption area by attaching AWT listeners
 * for as long as the composable stays in the composition, then removing them on dispose. A left
 * press inside the caption bar, while moving and dragging are allowed, only arms a pending drag.
 * The first drag event then leaves maximized state if needed and tries LinuxX11WindowMover. After
 * the first X11 failure it switches to LinuxFallbackWindowMover for every later drag. A component
 * listener keeps the last non-maximized width for placing the restored window, and a left
 * double-click toggles maximized placement.
 */
package com.evlato.salt.ui.platform.linux

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowState
import com.evlato.salt.ui.UnstableSaltUiApi
import java.awt.Frame
import java.awt.Window
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

@UnstableSaltUiApi
@Composable
fun LinuxCaptionBarDragHandler(
    window: Window,
    isMoveable: Boolean,
    isHitTestInCaptionBar: Boolean,
    canDrag: Boolean = true,
    windowState: WindowState? = null
) {
    // rememberUpdatedState lets listeners created once per window read the latest arguments
    // without being re-registered.
    val currentIsMoveable by rememberUpdatedState(isMoveable)
    val currentIsHitTestInCaptionBar by rememberUpdatedState(isHitTestInCaptionBar)
    val currentCanDrag by rememberUpdatedState(canDrag)
    val currentWindowState by rememberUpdatedState(windowState)

    // Keyed on the window only, so a new window gets fresh listeners, a fresh lastWidth and
    // another X11 attempt.
    DisposableEffect(window) {
        val fallbackMover = LinuxFallbackWindowMover(window)
        var useX11Move = true
        var lastWidth = window.width
        // Remembers the floating width so a drag out of maximized state can restore it
        val windowListener = object : ComponentAdapter() {
            override fun componentResized(e: ComponentEvent) {
                // Only a Frame with both maximized bits counts as maximized; any other window
                // always records its width.
                val isMaximized = window is Frame &&
                    (window.extendedState and Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH
                if (!isMaximized) {
                    lastWidth = window.width
                }
            }
        }
        window.addComponentListener(windowListener)

        var pendingDrag = false
        var pendingDragEvent: MouseEvent? = null

        val mouseMotionListener = object : MouseMotionAdapter() {
            override fun mouseDragged(e: MouseEvent) {
                if (pendingDrag) {
                    pendingDrag = false
                    // The press event is preferred so the ratio and offsets are measured where the
                    // button went down, not where motion was first seen.
                    val event = pendingDragEvent ?: e
                    pendingDragEvent = null
                    val ws = currentWindowState
                    if (ws != null && ws.placement == WindowPlacement.Maximized) {
                        // Pressing at x 600 in a 1200-wide maximized window gives ratio 0.5; with
                        // lastWidth 800 and xOnScreen 600, newX is 600 - 400 = 200, keeping the
                        // cursor halfway across the restored window and at the same height below
                        // its top.
                        val widthRatio = event.x.toFloat() / window.width
                        ws.placement = WindowPlacement.Floating
                        val newX = (event.xOnScreen - lastWidth * widthRatio).toInt()
                        val newY = event.yOnScreen - event.y
                        window.setLocation(newX, newY)
                    }
                    // When X11 accepts the move, the fallback mover is never started on this path,
                    // so it does not handle this drag.
                    if (useX11Move) {
                        if (LinuxX11WindowMover.tryMove(window)) {
                            e.consume()
                            return
                        }
                        useX11Move = false
                    }
                    fallbackMover.startDrag(event)
                }
                // Events are consumed only while the fallback mover reports an active drag;
                // otherwise they pass on untouched.
                if (!fallbackMover.dragging) return
                fallbackMover.updateDrag(e)
                e.consume()
            }
        }

        val mouseListener = object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) {
                if (e.button != MouseEvent.BUTTON1) return
                if (!currentIsHitTestInCaptionBar) return
                if (!currentIsMoveable) return
                if (!currentCanDrag) return

                pendingDrag = true
                pendingDragEvent = e
                e.consume()
            }

            override fun mouseReleased(e: MouseEvent) {
                if (e.button != MouseEvent.BUTTON1) return
                // Clearing the pending state on every left release means a press without motion
                // never moves the window.
                pendingDrag = false
                pendingDragEvent = null
                if (fallbackMover.dragging) {
                    e.consume()
                }
                fallbackMover.endDrag()
            }

            override fun mouseClicked(e: MouseEvent) {
                if (e.button != MouseEvent.BUTTON1) return
                // Only a click count of exactly two toggles, and without a WindowState the
                // double-click does nothing.
                if (e.clickCount != 2) return
                if (!currentIsHitTestInCaptionBar) return
                val ws = currentWindowState ?: return

                if (ws.placement == WindowPlacement.Maximized) {
                    ws.placement = WindowPlacement.Floating
                } else {
                    ws.placement = WindowPlacement.Maximized
                }
                e.consume()
            }
        }

        window.addMouseListener(mouseListener)
        window.addMouseMotionListener(mouseMotionListener)

        onDispose {
            window.removeComponentListener(windowListener)
            window.removeMouseListener(mouseListener)
            window.removeMouseMotionListener(mouseMotionListener)
        }
    }
}
