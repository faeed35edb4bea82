// Stand-in for the host: ReadOnlyColorsScheme, a bundled color scheme that cannot be changed.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.EditorColorsScheme;

public interface ReadOnlyColorsScheme extends EditorColorsScheme {
}
