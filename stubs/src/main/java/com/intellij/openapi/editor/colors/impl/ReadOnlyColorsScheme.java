// Stand-in for the host: the platform ReadOnlyColorsScheme.
package com.intellij.openapi.editor.colors.impl;

public interface ReadOnlyColorsScheme extends com.intellij.openapi.editor.colors.EditorColorsScheme {
}
