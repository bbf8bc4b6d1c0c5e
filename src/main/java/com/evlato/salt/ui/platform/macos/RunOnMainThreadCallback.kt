/*
 * Runs a block when invoked through JNA, storing its result in value or any thrown Throwable in
 * failure, both refs shared with the creator.
 */
package com.evlato.salt.ui.platform.macos

import com.sun.jna.Pointer
import kotlin.jvm.internal.Ref

internal class RunOnMainThreadCallback(
    private val value: Ref.ObjectRef<Any?>,
    private val block: () -> Any?,
    private val failure: Ref.ObjectRef<Throwable?>
) : TitleBarDispatchCallback {
    override fun invoke(context: Pointer?) {
        try {
            // If block throws, value keeps whatever it held before.
            value.element = block()
        } catch (throwable: Throwable) {
            failure.element = throwable
        }
    }
}
