/*
 * Callers of marked classes, functions and properties must opt in; the marker stays in binaries.
 */
package com.evlato.salt.ui

@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class UnstableSaltUiApi
