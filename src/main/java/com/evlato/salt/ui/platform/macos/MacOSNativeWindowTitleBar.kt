package com.evlato.salt.ui.platform.macos

import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.awt.ComposeWindow
import com.evlato.salt.ui.window.SaltWindowBackgroundType
import com.sun.jna.Function
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer
import java.awt.Window
import kotlin.jvm.internal.Ref

/**
 * The window's NSWindow, reached through the Objective-C runtime (libobjc), and AppKit's main
 * thread, reached through libdispatch's main queue. The title-bar natives must run on that thread.
 */
internal class MacOSNativeWindowTitleBar(private val window: Window) {
    /** Async callbacks kept alive here until the main thread has run them. */
    val pendingMainThreadCallbacks = mutableSetOf<TitleBarDispatchCallback>()

    private val system = NativeLibrary.getInstance("System")
    private val mainQueue = system.getGlobalVariableAddress("_dispatch_main_q")
    private var accessory: Pointer? = null
    private var effectView: Pointer? = null

    private val nsWindow
        get() = Pointer((window as? ComposeWindow)?.windowHandle ?: (window as ComposeDialog).windowHandle)

    fun <T> runOnMainThread(block: () -> T): T {
        if (system.getFunction("pthread_main_np").invokeInt(emptyArray()) != 0) return block()
        val value = Ref.ObjectRef<Any?>()
        val failure = Ref.ObjectRef<Throwable?>()
        dispatch("dispatch_sync_f", RunOnMainThreadCallback(value, block, failure))
        failure.element?.let { throw it }
        @Suppress("UNCHECKED_CAST")
        return value.element as T
    }

    fun dispatchOnMainThread(block: () -> Unit) {
        val callback = DispatchOnMainThreadCallback(block, this)
        synchronized(pendingMainThreadCallbacks) { pendingMainThreadCallbacks.add(callback) }
        dispatch("dispatch_async_f", callback)
    }

    private fun dispatch(function: String, callback: TitleBarDispatchCallback) =
        system.getFunction(function).invokeVoid(arrayOf(mainQueue, null, callback))

    /** Transparent title bar over full-size content, title hidden, stretched to [captionBarHeight] points. */
    fun updateTitleBar(captionBarHeight: Float) {
        val window = nsWindow
        window.send("setTitlebarAppearsTransparent:", 1L)
        window.send("setTitleVisibility:", 1L) // NSWindowTitleHidden
        // NSWindowStyleMaskFullSizeContentView
        window.send("setStyleMask:", Pointer.nativeValue(window.send("styleMask")) or (1L shl 15))
        // An accessory view under the standard 28-point title bar adds the rest of the height, with
        // the traffic lights still in the title bar. The window holds the views we release.
        accessory.send("removeFromParentViewController")
        val view = cls("NSView").send("alloc").send("init")
        view.send("setFrameSize:", 0.0, (captionBarHeight - 28f).coerceAtLeast(0f).toDouble())
        accessory = cls("NSTitlebarAccessoryViewController").send("alloc").send("init")
        accessory.send("setView:", view)
        accessory.send("setLayoutAttribute:", 4L) // NSLayoutAttributeBottom
        window.send("addTitlebarAccessoryViewController:", accessory)
        view.send("release")
        accessory.send("release")
    }

    // The blur is a vibrancy view behind the content.
    fun updateBackground(type: SaltWindowBackgroundType, isDark: Boolean) {
        val window = nsWindow
        val name = cls("NSString").send("stringWithUTF8String:", if (isDark) "NSAppearanceNameDarkAqua" else "NSAppearanceNameAqua")
        window.send("setAppearance:", cls("NSAppearance").send("appearanceNamed:", name))
        effectView.send("removeFromSuperview")
        effectView = null
        if (type != SaltWindowBackgroundType.Blur) return
        effectView = cls("NSVisualEffectView").send("alloc").send("init")
        effectView.send("setBlendingMode:", 0L) // behind the window
        effectView.send("setState:", 1L) // always active
        effectView.send("setAutoresizingMask:", 18L) // width and height sizable
        effectView.send("setFrameSize:", this.window.width.toDouble(), this.window.height.toDouble())
        window.send("contentView").send("addSubview:positioned:relativeTo:", effectView, -1L, null) // NSWindowBelow
        effectView.send("release")
    }

    fun performWindowDrag(): Boolean {
        val event = cls("NSApplication").send("sharedApplication").send("currentEvent") ?: return false
        nsWindow.send("performWindowDragWithEvent:", event)
        return true
    }

    fun dispose() {
        accessory.send("removeFromParentViewController")
        effectView.send("removeFromSuperview")
        accessory = null
        effectView = null
    }

    private fun objc(function: String, vararg args: Any?): Pointer? =
        Function.getFunction("objc", function).invokePointer(args)

    private fun cls(name: String) = objc("objc_getClass", name)

    // A fixed-arity call typed by its arguments: objc_msgSend must not be called as a variadic.
    private fun Pointer?.send(selector: String, vararg args: Any?) =
        objc("objc_msgSend", this, objc("sel_registerName", selector), *args)
}
