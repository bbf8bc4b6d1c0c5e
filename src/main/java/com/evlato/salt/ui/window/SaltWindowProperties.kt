/*
 * Options of a Salt window frame: the background kind, the resize edge with its direction and
 * cursor, and a holder for caption, button, background and edge-callback settings.
 */
package com.evlato.salt.ui.window

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evlato.salt.ui.UnstableSaltUiApi
import java.awt.Cursor
import java.awt.Window

@UnstableSaltUiApi
enum class SaltWindowBackgroundType { Default, Blur }

/** The window edge under the pointer for resizing: x and y are -1 (left, top), 0 or 1 (right, bottom). */
@UnstableSaltUiApi
enum class WindowResizeEdge(internal val x: Int, internal val y: Int, internal val cursor: Int) {
    /**
     * None must stay first, because the resizer drops the first entry to skip it.
     */
    None(0, 0, Cursor.DEFAULT_CURSOR),
    Left(-1, 0, Cursor.W_RESIZE_CURSOR),
    Right(1, 0, Cursor.E_RESIZE_CURSOR),
    Top(0, -1, Cursor.N_RESIZE_CURSOR),
    Bottom(0, 1, Cursor.S_RESIZE_CURSOR),
    /**
     * Corners set both directions, so one drag changes the width and the height together.
     */
    TopLeft(-1, -1, Cursor.NW_RESIZE_CURSOR),
    TopRight(1, -1, Cursor.NE_RESIZE_CURSOR),
    BottomLeft(-1, 1, Cursor.SW_RESIZE_CURSOR),
    BottomRight(1, 1, Cursor.SE_RESIZE_CURSOR)
}

/**
 * W types the window handed to onResizeEdgeChange, e.g. ComposeWindow.
 */
@UnstableSaltUiApi
class SaltWindowProperties<W : Window>(
    val captionBarHeight: Dp = 40.dp,
    val moveable: Boolean = true,
    val captionButtonsVisible: Boolean = true,
    val captionButtonIsDarkTheme: Boolean = false,
    val minimizeButtonEnabled: Boolean = true,
    val maximizeOrRestoreButtonEnabled: Boolean = true,
    val backgroundType: SaltWindowBackgroundType = SaltWindowBackgroundType.Default,
    val backgroundIsDarkTheme: Boolean = false,
    val onResizeEdgeChange: (window: W, edge: WindowResizeEdge) -> Unit = { _, _ -> }
)
