/*
 * Arms a drag on press, fires it at most once via startPendingDrag, and disarms it on release.
 */
package com.evlato.salt.ui.platform.macos

internal class MacOSCaptionBarDragState {
    private var dragPending = false

    fun onPress(canStartDrag: Boolean) {
        dragPending = canStartDrag
    }

    fun startPendingDrag(onDrag: () -> Boolean): Boolean {
        if (!dragPending) return false
        // If onDrag fails, the drag stays armed so a later call can retry.
        if (!onDrag()) return false
        dragPending = false
        return true
    }

    fun onRelease() {
        dragPending = false
    }
}
