/*
 * Drives real windows with an AWT Robot to check the Salt frames end to end. open runs a Compose
 * application on the Swing dispatcher and waits until the window shows with the pointer over it.
 * click moves, presses, drags and releases at content-pane coordinates. The assertions read the
 * shared WindowState, the AWT bounds, X properties through xprop, or native output captured by
 * stubOutput. The @After hook ends the application between tests.
 */
package com.evlato.salt.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.DialogState
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowDecoration
import androidx.compose.ui.window.WindowPlacement.Floating
import androidx.compose.ui.window.WindowPlacement.Maximized
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.awaitApplication
import com.evlato.salt.ui.platform.linux.LinuxSaltWindowFrame
import com.evlato.salt.ui.platform.macos.MacOSSaltDialogWindowFrame
import com.evlato.salt.ui.platform.macos.MacOSSaltWindowFrame
import com.evlato.salt.ui.window.LocalWindowState
import com.evlato.salt.ui.window.SaltWindowBackgroundType
import com.evlato.salt.ui.window.SaltWindowProperties
import com.evlato.salt.ui.window.WindowResizeEdge
import com.evlato.salt.ui.window.captionBarHitTest
import com.sun.jna.Library
import com.sun.jna.Native
import java.awt.Point
import java.awt.Rectangle
import java.awt.Robot
import java.awt.Window
import java.awt.event.InputEvent.BUTTON1_DOWN_MASK
import java.io.File
import javax.swing.RootPaneContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import org.junit.After
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

// Windows of 400x300 at (100, 100) under Xvfb without a window manager. In the Linux frame's 12 px
// shadow margin the caption bar spans y 12..52, with close, maximize and minimize at x 365, 319, 273.
class FramesTest {
    /**
     * Moves and presses the system pointer and samples screen pixels.
     */
    private val robot = Robot()
    /**
     * Shared with the window and LocalWindowState, so tests read and set minimize and placement
     * through it.
     */
    private val state = WindowState(position = WindowPosition(100.dp, 100.dp), size = DpSize(400.dp, 300.dp))
    /**
     * Every edge passed to the frame's resize callback, in order.
     */
    private val edges = mutableListOf<WindowResizeEdge>()
    /**
     * Compose state: assigning new properties mid-test recomposes the frame with them.
     */
    private var properties by mutableStateOf(SaltWindowProperties<ComposeWindow>(onResizeEdgeChange = { _, e -> edges += e }))
    private var closed = false
    /**
     * Set from the window's content; open polls isInitialized until composition has run.
     */
    private lateinit var shown: Window
    private var job: Job? = null

    @After
    fun close() {
        // Ends the application coroutine; the sleep gives the window time to go before the next
        // test.
        job?.cancel()
        Thread.sleep(500)
    }

    private fun open(content: @Composable ApplicationScope.() -> Unit) {
        // Launched without waiting, so this thread goes on to poll for the window.
        job = CoroutineScope(Dispatchers.Swing).launch { awaitApplication { content() } }
        // Waits until the window is mapped on top, with the pointer over it
        var tries = 100
        // At most 100 tries of 100 ms; mousePosition stays null until the pointer is over the
        // window.
        while (tries-- > 0 && (!::shown.isInitialized || !shown.isShowing || shown.mousePosition == null)) {
            // Once the window shows, each try moves the pointer to content (200, 150).
            if (::shown.isInitialized && shown.isShowing) point(200, 150).let { robot.mouseMove(it.x, it.y) }
            Thread.sleep(100)
        }
        // Settling time after the window is found, before any input.
        Thread.sleep(1000)
    }

    private fun openLinux() = open {
        // The same non-system decoration is passed to the frame, so the client-shadow path is
        // taken.
        Window({ closed = true }, state, decoration = WindowDecoration.Undecorated(), transparent = true) {
            // Publishes the AWT window to the test thread.
            shown = window
            CompositionLocalProvider(LocalWindowState provides state) {
                // The content is only the hit-tested bar, so presses below it land on plain
                // content.
                LinuxSaltWindowFrame(true, WindowDecoration.Undecorated(), properties) { CaptionBar() }
            }
        }
    }

    @Composable
    private fun CaptionBar() = Box(Modifier.fillMaxWidth().height(40.dp).captionBarHitTest())

    /**
     * Offsets the content pane's screen origin by (x, y); the tests' coordinates include the Linux
     * shadow margin.
     */
    private fun point(x: Int, y: Int) = (shown as RootPaneContainer).contentPane.locationOnScreen.apply { translate(x, y) }

    // The pointer moves in and rests first, so Compose sees it arrive before the press.
    private fun click(x: Int, y: Int, count: Int = 1, dx: Int = 0, dy: Int = 0) {
        val p = point(x, y)
        robot.mouseMove(p.x, p.y - 1)
        robot.mouseMove(p.x, p.y)
        Thread.sleep(500)
        // Flushes queued AWT events so the enter is handled before the press.
        robot.waitForIdle()
        // count 2 repeats quick press-release pairs, which AWT counts as a double click.
        repeat(count) {
            robot.mousePress(BUTTON1_DOWN_MASK)
            // Four steps to the full offset: dx 60 moves by 15, 30, 45 and 60 and releases at the
            // last; with no offset, all four stay in place.
            for (i in 1..4) robot.mouseMove(p.x + dx * i / 4, p.y + dy * i / 4)
            robot.mouseRelease(BUTTON1_DOWN_MASK)
        }
        Thread.sleep(500)
    }

    @Test
    fun linuxCaptionButtons() {
        openLinux()
        click(273, 32)
        // The minimize button at x 273 sets isMinimized.
        assertTrue(state.isMinimized)
        // Cleared through the state so the window is back for the next click.
        state.isMinimized = false
        click(319, 32)
        assertEquals(Maximized, state.placement)
        // While maximized there is no margin, so restore is hit 12 px left and up of (319, 32).
        click(331, 20) // restore, with no margin while maximized
        assertEquals(Floating, state.placement)
        // A new instance with maximize disabled; the click below must leave the window floating.
        properties = SaltWindowProperties(maximizeOrRestoreButtonEnabled = false)
        click(319, 32)
        assertEquals(Floating, state.placement)
        // The close button at x 365 runs the close request, which sets closed.
        click(365, 32)
        assertTrue(closed)
    }

    @Test
    fun linuxClientShadowOnlyWhileFloating() {
        openLinux()
        // The X window id, passed to xprop's -id option.
        val handle = (shown as ComposeWindow).windowHandle.toString()
        // Runs xprop at each call, reading the property as the X server currently holds it.
        val extents = { ProcessBuilder("xprop", "-id", handle, "_GTK_FRAME_EXTENTS").start().inputStream.reader().readText() }
        // Screen color at content (x, 150): x 4 is in the shadow margin, x 30 in the content.
        val pixel = { x: Int -> point(x, 150).let { robot.getPixelColor(it.x, it.y) } }
        // Floating: 12 px extents on each side, and the margin pixel differs from the content
        // pixel.
        assertTrue("12, 12, 12, 12" in extents() && pixel(4) != pixel(30))
        state.placement = Maximized
        Thread.sleep(500)
        // Maximized: zero extents, and the two pixels match.
        assertTrue("0, 0, 0, 0" in extents() && pixel(4) == pixel(30))
    }

    @Test
    fun linuxEdgeResize() {
        openLinux()
        // Drags the right edge 50 px: the width goes from 400 to 450 and the origin stays.
        click(386, 150, dx = 50)
        assertEquals(Rectangle(100, 100, 450, 300), shown.bounds)
        // Drags the top-left corner by (-30, -20): the origin moves by that much and the size
        // grows by it.
        click(14, 14, dx = -30, dy = -20)
        assertEquals(Rectangle(70, 80, 480, 320), shown.bounds)
        // Enters report Right and TopLeft; an exit outside a drag reports None.
        assertTrue(edges.containsAll(listOf(WindowResizeEdge.Right, WindowResizeEdge.TopLeft, WindowResizeEdge.None)))
    }

    @Test
    fun linuxCaptionBarDrag() {
        openLinux()
        // y 100 is below the bar, so the drag leaves the window where it is.
        click(100, 100, dx = 60, dy = 40) // below the bar
        assertEquals(Point(100, 100), shown.location)
        click(100, 30, dx = 60, dy = 40)
        // Inside the bar the window follows the (60, 40) drag.
        assertEquals(Point(160, 140), shown.location)
        click(100, 30, count = 2)
        // A double click in the bar toggles maximize.
        assertEquals(Maximized, state.placement)
        // y 20, since the margin is gone while maximized.
        click(100, 20, count = 2)
        assertEquals(Floating, state.placement)
        state.placement = Maximized
        Thread.sleep(500)
        click(100, 20, dx = 30, dy = 30)
        // A caption drag from Maximized returns the window to Floating.
        assertEquals(Floating, state.placement)
    }

    /**
     * libc calls to redirect file descriptor 1 itself, which native writes use and System.setOut
     * would not change.
     */
    private interface LibC : Library {
        fun dup(fd: Int): Int
        fun dup2(fd: Int, to: Int): Int
        fun open(path: String, flags: Int): Int
    }

    // What the macOS stand-in prints to the process's stdout
    private fun stubOutput(block: () -> Unit): String {
        val libc = Native.load("c", LibC::class.java)
        val file = File.createTempFile("stub", ".log")
        // Keeps a copy of the current stdout descriptor for restoring.
        val stdout = libc.dup(1)
        // Opens the temp file write-only (flags 1) and makes it descriptor 1.
        libc.dup2(libc.open(file.path, 1), 1)
        try {
            block()
            // Closes the application inside the redirect, so output written while shutting down is
            // captured too.
            close()
        } finally {
            // Restores stdout even if the block throws.
            libc.dup2(stdout, 1)
        }
        return file.readText()
    }

    /**
     * Splitting yields one more piece than there are separators, so this counts the occurrences.
     */
    private fun String.drags() = split("performWindowDragWithEvent:").size - 1

    @Test
    fun macOSWindowFrame() {
        val log = stubOutput {
            open {
                Window({}, state) {
                    shown = window
                    CompositionLocalProvider(LocalWindowState provides state) {
                        MacOSSaltWindowFrame(SaltWindowProperties(backgroundType = SaltWindowBackgroundType.Blur)) { CaptionBar() }
                    }
                }
            }
            // A 40 px drag in the caption bar, expected to log one performWindowDragWithEvent:
            // call.
            click(100, 20, dx = 40)
            // A double click in the bar, which must maximize without logging another drag.
            click(100, 20, count = 2)
        }
        // The title-bar and blur setup reached the natives.
        assertTrue("setTitlebarAppearsTransparent:" in log && "addTitlebarAccessoryViewController:" in log && "setBlendingMode:" in log)
        assertEquals(1, log.drags(), log)
        assertEquals(Maximized, state.placement)
    }

    @Test
    fun macOSDialogFrame() {
        val log = stubOutput {
            open {
                DialogWindow({}, DialogState(position = state.position)) {
                    shown = window
                    MacOSSaltDialogWindowFrame(SaltWindowProperties()) { CaptionBar() }
                }
            }
            // In the dialog there is no margin, so y 20 is inside the 40 dp bar.
            click(100, 20, dx = 40)
            // y 60 is below the bar, so no second drag may be logged.
            click(100, 60, dx = 40)
        }
        assertEquals(1, log.drags(), log)
    }
}
