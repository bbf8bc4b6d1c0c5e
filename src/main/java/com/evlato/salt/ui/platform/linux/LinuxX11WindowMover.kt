package com.evlato.salt.ui.platform.linux

import com.sun.jna.JNIEnv
import com.sun.jna.Native
import com.sun.jna.NativeLong
import com.sun.jna.Pointer
import com.sun.jna.platform.unix.X11
import com.sun.jna.ptr.IntByReference
import com.sun.jna.ptr.NativeLongByReference
import com.sun.jna.ptr.PointerByReference
import java.awt.Toolkit
import java.awt.Window

/** Runs [block] on a new X display connection with the window's X11 id; null off X11 or without a display. */
internal fun <T> withX11Window(window: Window, block: X11.(X11.Display, X11.Window) -> T): T? {
    if (Toolkit.getDefaultToolkit().javaClass.name != "sun.awt.X11.XToolkit") return null
    val x11 = X11.INSTANCE
    val display = x11.XOpenDisplay(null) ?: return null
    return try {
        x11.block(display, X11.Window(Native.getWindowID(window)))
    } finally {
        x11.XCloseDisplay(display)
    }
}

internal object LinuxX11WindowMover {
    /** Hands the drag to the window manager (_NET_WM_MOVERESIZE); false when it doesn't support that. */
    fun tryMove(window: Window): Boolean = withX11Window(window) { display, xWindow ->
        val root = XDefaultRootWindow(display)
        val moveResize = XInternAtom(display, "_NET_WM_MOVERESIZE", false)
        val atoms = PointerByReference()
        val count = NativeLongByReference()
        XGetWindowProperty(display, root, XInternAtom(display, "_NET_SUPPORTED", false), NativeLong(0), NativeLong(4096),
            false, X11.XA_ATOM, X11.AtomByReference(), IntByReference(), count, NativeLongByReference(), atoms)
        val supported = atoms.value?.let { list ->
            (0 until count.value.toInt()).any { list.getNativeLong(it * NativeLong.SIZE.toLong()) == moveResize }.also { XFree(list) }
        }
        if (supported != true) return@withX11Window false
        AwtX11.ungrabPointer()
        val x = IntByReference()
        val y = IntByReference()
        XQueryPointer(display, root, X11.WindowByReference(), X11.WindowByReference(), x, y,
            IntByReference(), IntByReference(), IntByReference())
        val event = X11.XEvent()
        event.setType(X11.XClientMessageEvent::class.java)
        event.xclient.apply {
            type = X11.ClientMessage
            this.window = xWindow
            message_type = moveResize
            format = 32
            data.setType(Array<NativeLong>::class.java)
            // Pointer on the root window, _NET_WM_MOVERESIZE_MOVE, button 1, sent by a normal app
            longArrayOf(x.value.toLong(), y.value.toLong(), 8, 1, 1).forEachIndexed { i, v -> data.l[i] = NativeLong(v) }
        }
        XSendEvent(display, root, 0, NativeLong((X11.SubstructureRedirectMask or X11.SubstructureNotifyMask).toLong()), event)
        true // sent when the display closes
    } ?: false
}

/**
 * AWT's own X connection, through the natives that the JDK's libawt_xawt exports: the press's implicit
 * pointer grab belongs to that connection, and only it can release the grab for the window manager.
 */
private object AwtX11 {
    init {
        Native.register(AwtX11::class.java, System.getProperty("java.home") + "/lib/libawt_xawt.so")
    }

    @JvmStatic external fun awt_Lock(env: JNIEnv)
    @JvmStatic external fun awt_Unlock(env: JNIEnv)
    @JvmStatic external fun Java_sun_awt_X11GraphicsDevice_getDisplay(env: JNIEnv, device: Pointer?): Long
    @JvmStatic external fun XUngrabPointer(display: Pointer, time: NativeLong): Int
    @JvmStatic external fun XFlush(display: Pointer): Int

    fun ungrabPointer() {
        awt_Lock(JNIEnv.CURRENT)
        try {
            val display = Pointer(Java_sun_awt_X11GraphicsDevice_getDisplay(JNIEnv.CURRENT, null))
            XUngrabPointer(display, NativeLong(X11.CurrentTime.toLong()))
            XFlush(display)
        } finally {
            awt_Unlock(JNIEnv.CURRENT)
        }
    }
}
