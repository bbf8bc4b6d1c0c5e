package com.evlato.salt.ui.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.WindowState
import com.evlato.salt.ui.UnstableSaltUiApi

@UnstableSaltUiApi
enum class CaptionButtonsAlign { Start, End }

@UnstableSaltUiApi
data class SaltWindowInfo(
    val captionBarHeight: Dp,
    val captionButtonsAlign: CaptionButtonsAlign,
    val captionButtonsWidth: Dp
)

@UnstableSaltUiApi
val LocalSaltWindowInfo = staticCompositionLocalOf<SaltWindowInfo> { error("No Salt window frame around") }

/** True while the pointer is over the caption bar that [captionBarHitTest] marks. */
@UnstableSaltUiApi
val LocalIsHitTestInCaptionBarState = staticCompositionLocalOf { mutableStateOf(false) }

@UnstableSaltUiApi
val LocalWindowState = staticCompositionLocalOf<WindowState> { error("LocalWindowState is not provided") }

/**
 * Marks the app's caption bar, where a press drags the window. Anything laid over it, such as the
 * caption buttons, takes the pointer out of it.
 */
@UnstableSaltUiApi
@Composable
fun Modifier.captionBarHitTest(): Modifier {
    val state = LocalIsHitTestInCaptionBarState.current
    return onPointerEvent(PointerEventType.Enter) { state.value = true }
        .onPointerEvent(PointerEventType.Exit) { state.value = false }
}
