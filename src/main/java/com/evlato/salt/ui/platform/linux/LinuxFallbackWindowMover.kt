/*
 * Moves a window by hand. startDrag records the pointer and window positions, each updateDrag
 * shifts the window by the pointer's screen travel since then, and endDrag clears the flag.
 */
package com.evlato.salt.ui.platform.linux

import java.awt.Point
import java.awt.Window
import java.awt.event.MouseEvent

internal class LinuxFallbackWindowMover(private val window: Window) {
    var dragging = false
        private set
    private var pointerStart = Point()
    private var windowStart = Point()

    fun startDrag(e: MouseEvent) {
        pointerStart = e.locationOnScreen
        windowStart = window.location
        dragging = true
    }

    fun updateDrag(e: MouseEvent) {
        // Example: window at (100, 100), press at (300, 120), pointer at (360, 160) puts the
        // window at (160, 140).
        window.setLocation(windowStart.x + e.xOnScreen - pointerStart.x, windowStart.y + e.yOnScreen - pointerStart.y)
    }

    fun endDrag() {
        dragging = false
    }
}
