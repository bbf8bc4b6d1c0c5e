/*
 * Public entry to a window's macOS title-bar and background natives. Style changes and disposal
 * are queued to AppKit's main thread without waiting, while performWindowDrag waits there to
 * report whether a current event existed.
 */
package com.evlato.salt.ui.platform.macos

import com.evlato.salt.ui.UnstableSaltUiApi
import com.evlato.salt.ui.window.SaltWindowBackgroundType
import java.awt.Window

@UnstableSaltUiApi
class MacOSSaltWindowStyler(window: Window) {
    private val titleBar = MacOSNativeWindowTitleBar(window)

    fun updateTitleBar(captionBarHeight: Float) =
        titleBar.dispatchOnMainThread { titleBar.updateTitleBar(captionBarHeight) }

    fun updateBackground(type: SaltWindowBackgroundType, isDark: Boolean) =
        titleBar.dispatchOnMainThread { titleBar.updateBackground(type, isDark) }

    fun performWindowDrag(): Boolean = titleBar.runOnMainThread(titleBar::performWindowDrag)

    /**
     * The main queue runs in order, so disposal follows any updates already queued.
     */
    fun dispose() = titleBar.dispatchOnMainThread(titleBar::dispose)
}
