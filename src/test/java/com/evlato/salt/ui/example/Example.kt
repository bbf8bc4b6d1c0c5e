/*
 * Launches a demo desktop app whose single window changes its frame by platform. On macOS it keeps
 * the system decoration, uses the macOS frame and also opens a dialog. Elsewhere it draws an
 * undecorated, transparent window inside the Linux frame. LocalWindowState carries the window
 * state to whichever frame runs, and every frame wraps the same Body.
 */
package com.evlato.salt.ui.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowDecoration
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.evlato.salt.ui.platform.linux.LinuxSaltWindowFrame
import com.evlato.salt.ui.platform.macos.MacOSSaltDialogWindowFrame
import com.evlato.salt.ui.platform.macos.MacOSSaltWindowFrame
import com.evlato.salt.ui.window.LocalSaltWindowInfo
import com.evlato.salt.ui.window.LocalWindowState
import com.evlato.salt.ui.window.SaltWindowProperties
import com.evlato.salt.ui.window.captionBarHitTest

fun main(args: Array<String>) = application {
    val state = rememberWindowState()
    // Passing "macos" forces the macOS path on any system; otherwise the os.name property decides.
    val macOS = "macos" in args || System.getProperty("os.name").startsWith("Mac")
    val decoration = if (macOS) WindowDecoration.SystemDefault else WindowDecoration.Undecorated()
    // Transparency is turned on only for the undecorated, non-macOS window.
    Window(::exitApplication, state, title = "Salt UI", decoration = decoration, transparent = !macOS) {
        CompositionLocalProvider(LocalWindowState provides state) {
            if (macOS) MacOSSaltWindowFrame(SaltWindowProperties()) { Body() }
            else LinuxSaltWindowFrame(true, decoration, SaltWindowProperties()) { Body() }
        }
    }
    // The dialog exists only on the macOS path and reuses Body inside the macOS dialog frame.
    if (macOS) DialogWindow({}, title = "Dialog") { MacOSSaltDialogWindowFrame(SaltWindowProperties()) { Body() } }
}

@Composable
private fun Body() = Column {
    // The strip's height comes from the current frame's caption bar height, and captionBarHitTest
    // makes it the area you drag the window by.
    Box(Modifier.fillMaxWidth().height(LocalSaltWindowInfo.current.captionBarHeight).captionBarHitTest()) {
        BasicText("Salt UI", Modifier.align(Alignment.Center))
    }
    BasicText("Drag the caption bar, resize from an edge.", Modifier.padding(16.dp))
}
