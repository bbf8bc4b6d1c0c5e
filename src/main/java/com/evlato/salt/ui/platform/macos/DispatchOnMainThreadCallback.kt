package com.evlato.salt.ui.platform.macos

import com.sun.jna.Pointer

internal class DispatchOnMainThreadCallback(
    private val block: () -> Unit,
    private val titleBar: MacOSNativeWindowTitleBar
) : TitleBarDispatchCallback {
    override fun invoke(context: Pointer?) {
        try {
            // Failures from block are discarded, so nothing from it reaches the caller.
            runCatching(block)
        } finally {
            // Drop the strong reference that kept this callback alive until the native side ran it
            synchronized(titleBar.pendingMainThreadCallbacks) {
                titleBar.pendingMainThreadCallbacks.remove(this)
            }
        }
    }
}
