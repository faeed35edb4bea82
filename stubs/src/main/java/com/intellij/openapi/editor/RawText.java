// Stand-in for the host: the platform RawText.
package com.intellij.openapi.editor;

public final class RawText {
}
