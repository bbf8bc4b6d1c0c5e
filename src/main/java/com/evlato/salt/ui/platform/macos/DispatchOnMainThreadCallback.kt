package com.evlato.salt.ui.platform.macos

import com.sun.jna.Pointer
import kotlin.jvm.internal.Ref

internal class DispatchOnMainThreadCallback(
    private val block: () -> Unit,
    private val titleBar: MacOSNativeWindowTitleBar,
    private val callback: Ref.ObjectRef<TitleBarDispatchCallback>
) : TitleBarDispatchCallback {
    override fun invoke(context: Pointer?) {
        try {
            // Failures from block are discarded, so nothing from it reaches the caller.
            runCatching(block)
        } finally {
            // Drop the strong reference that kept this callback alive until the native side ran it
            synchronized(titleBar.pendingMainThreadCallbacks) {
                // The ref must be set before dispatch, or removal throws instead.
                val registered = callback.element
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property callback has not been initialized"
                    )
                titleBar.pendingMainThreadCallbacks.remove(registered)
            }
        }
    }
}
