/*
 * Gives a non-system-decorated Linux window a shadow that the client draws itself. The modifier
 * paints a rounded shadow into a transparent margin around the content. The effect writes that
 * same margin to the X11 window as _GTK_FRAME_EXTENTS, and rewrites it whenever the pixel size of
 * the margin changes.
 */
package com.evlato.salt.ui.platform.linux

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowDecoration
import com.sun.jna.Memory
import com.sun.jna.NativeLong
import com.sun.jna.platform.unix.X11
import java.awt.Window

internal object LinuxClientShadow {
    /**
     * Width of the transparent band on each side; the shadow elevation is half of it.
     */
    val margin = 12.dp
    val cornerRadius = 8.dp

    /**
     * Every decoration except SystemDefault takes the client-shadow path.
     */
    fun shouldUseClientShadow(decoration: WindowDecoration) = decoration != WindowDecoration.SystemDefault
}

/** Draws the client shadow around the rounded content, into the transparent margin. */
internal fun Modifier.linuxClientShadow() =
    shadow(LinuxClientShadow.margin / 2, RoundedCornerShape(LinuxClientShadow.cornerRadius))

/** Tells the X11 window manager the transparent shadow margin (_GTK_FRAME_EXTENTS, in pixels). */
@Composable
internal fun LinuxClientShadowEffect(window: Window, shadowMargin: Dp) {
    // Rounded to whole pixels because the property holds integers, e.g. 12 dp at density 1.5 gives
    // 18.
    val margin = with(LocalDensity.current) { shadowMargin.roundToPx() }
    // Keyed on window and pixel margin, so a new margin such as 0 replaces the old property.
    LaunchedEffect(window, margin) {
        withX11Window(window) { display, xWindow ->
            val extents = Memory(4L * NativeLong.SIZE)
            // All four sides get the same value; format-32 X properties are passed as native
            // longs, so the slots are NativeLong.SIZE bytes apart.
            for (i in 0 until 4) extents.setNativeLong(i * NativeLong.SIZE.toLong(), NativeLong(margin.toLong()))
            val atom = XInternAtom(display, "_GTK_FRAME_EXTENTS", false)
            // Replace mode overwrites any earlier value; 4 is the number of items, not bytes.
            XChangeProperty(display, xWindow, atom, X11.XA_CARDINAL, 32, X11.PropModeReplace, extents, 4)
        }
    }
}
