/*
 * JNA callback shape for libdispatch's function variants, taking their context pointer.
 */
package com.evlato.salt.ui.platform.macos

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal interface TitleBarDispatchCallback : Callback {
    fun invoke(context: Pointer?)
}
