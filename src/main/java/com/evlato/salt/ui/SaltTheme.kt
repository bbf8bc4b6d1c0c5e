/*
 * Supplies a light or a dark pair of background and foreground colors through a static composition
 * local. ChangeSaltThemeIsDark provides one pair to its content, and SaltTheme.colors reads the
 * pair from the nearest provider, or the light pair when there is no provider.
 */
package com.evlato.salt.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

@UnstableSaltUiApi
class SaltColors(val background: Color, val foreground: Color)

private val lightSaltColors = SaltColors(background = Color(0xFFF5F5F5), foreground = Color(0xFF1C1C1C))
private val darkSaltColors = SaltColors(background = Color(0xFF1E1E1E), foreground = Color(0xFFEEEEEE))
/**
 * Static local: providing a different pair recomposes the whole provided subtree, not only the
 * readers.
 */
private val LocalSaltColors = staticCompositionLocalOf { lightSaltColors }

@UnstableSaltUiApi
object SaltTheme {
    val colors: SaltColors
        @Composable @ReadOnlyComposable get() = LocalSaltColors.current
}

@UnstableSaltUiApi
@Composable
fun ChangeSaltThemeIsDark(isDark: Boolean, content: @Composable () -> Unit) =
    CompositionLocalProvider(LocalSaltColors provides if (isDark) darkSaltColors else lightSaltColors, content = content)
