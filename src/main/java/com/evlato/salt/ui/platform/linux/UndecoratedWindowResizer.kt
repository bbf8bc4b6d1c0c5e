/*
 * Lays invisible grab areas along the four edges and four corners of an undecorated window, and
 * resizes the window when they are dragged. Each area shows its resize cursor and reports the edge
 * under the pointer through onEdgeChange. During a drag, the new bounds come from the bounds
 * captured at the press plus the pointer's screen displacement since the press. Nothing is laid
 * out until enabled is set.
 */
package com.evlato.salt.ui.platform.linux

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.evlato.salt.ui.window.WindowResizeEdge
import java.awt.Cursor
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window

/**
 * Depth of the grab strips along each side.
 */
private val edgeThickness = 4.dp
/**
 * Side of each corner square; side strips are padded by it at both ends, so the corners own the
 * ends.
 */
private val cornerSize = 8.dp

internal class UndecoratedWindowResizer(
    private val window: Window,
    private val onEdgeChange: (WindowResizeEdge) -> Unit
) {
    /**
     * Compose state, so setting it adds or removes the areas on recomposition.
     */
    var enabled by mutableStateOf(false)

    @Composable
    fun Content(modifier: Modifier) {
        if (!enabled) return
        Box(modifier.fillMaxSize()) {
            // drop(1) skips None, the first entry, leaving the eight edges and corners.
            for (edge in WindowResizeEdge.entries.drop(1)) {
                // x == 0 is a top or bottom strip spanning the width between the corners;
                // otherwise the area is a thin left or right strip or, when y is also set, a
                // corner square.
                val width = if (edge.x == 0) {
                    Modifier.fillMaxWidth().padding(horizontal = cornerSize)
                } else {
                    Modifier.width(if (edge.y == 0) edgeThickness else cornerSize)
                }
                // Mirror of the width rule: y == 0 is a left or right strip spanning the height
                // between the corners.
                val height = if (edge.y == 0) {
                    Modifier.fillMaxHeight().padding(vertical = cornerSize)
                } else {
                    Modifier.height(if (edge.x == 0) edgeThickness else cornerSize)
                }
                // BiasAlignment maps -1, 0 and 1 to start, center and end, so Left (-1, 0) sits
                // mid-left and BottomRight (1, 1) in the bottom-right corner.
                Box(
                    Modifier.align(BiasAlignment(edge.x.toFloat(), edge.y.toFloat())).then(width).then(height)
                        .pointerHoverIcon(PointerIcon(Cursor(edge.cursor)))
                        .pointerInput(edge) { trackResize(edge) }
                )
            }
        }
    }

    // Works in screen coordinates, since the area itself moves with the edge it drags.
    private suspend fun PointerInputScope.trackResize(edge: WindowResizeEdge) = awaitPointerEventScope {
        // Screen position of the press, or null while no press is in progress on this area.
        var start: Point? = null
        // Bounds at the press; every move resizes from these, not from the current bounds.
        var bounds = window.bounds
        while (true) {
            val event = awaitPointerEvent()
            // Events without an AWT event have no screen position and are skipped.
            val pointer = event.awtEventOrNull?.locationOnScreen ?: continue
            when (event.type) {
                PointerEventType.Enter -> onEdgeChange(edge)
                // During a drag the pointer may leave the area, and the reported edge is kept.
                PointerEventType.Exit -> if (start == null) onEdgeChange(WindowResizeEdge.None)
                PointerEventType.Press -> {
                    start = pointer
                    bounds = window.bounds
                }
                // A release can carry the last move with it.
                PointerEventType.Move, PointerEventType.Release ->
                    start?.let { resize(edge, bounds, pointer.x - it.x, pointer.y - it.y) }
            }
            // Cleared only after the resize above, so a release still applies its final
            // displacement.
            if (event.type == PointerEventType.Release) start = null
        }
    }

    /**
     * edge.x and edge.y pick and sign the deltas, so only the sides that the edge moves change.
     * Each dimension is held at the window's minimum size or above, and for left or top edges the
     * origin shifts so that the opposite side stays put.
     */
    private fun resize(edge: WindowResizeEdge, bounds: Rectangle, dx: Int, dy: Int) {
        // Right edge with dx 50 turns width 400 into 450; a left edge negates dx, so dragging left
        // widens.
        val width = maxOf(bounds.width + edge.x * dx, window.minimumSize.width)
        val height = maxOf(bounds.height + edge.y * dy, window.minimumSize.height)
        // TopLeft from (100, 100, 450, 300) with dx -30 and dy -20 gives a 480x320 size, x = 100 +
        // 450 - 480 = 70 and y = 100 + 300 - 320 = 80. When the minimum size clamps, the near edge
        // stops moving.
        window.setBounds(
            if (edge.x < 0) bounds.x + bounds.width - width else bounds.x,
            if (edge.y < 0) bounds.y + bounds.height - height else bounds.y,
            width,
            height
        )
    }
}
