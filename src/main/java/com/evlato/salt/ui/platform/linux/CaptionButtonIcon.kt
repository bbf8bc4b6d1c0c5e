package com.evlato.salt.ui.platform.linux

/**
 * 标题栏按钮图标
 */
private enum class CaptionButtonIcon {
    /**
     * One constant per caption button glyph; private to this file.
     */
    Fullscreen,
    BackToWindow,
    Minimize,
    Maximize,
    Restore,
    Close
}
