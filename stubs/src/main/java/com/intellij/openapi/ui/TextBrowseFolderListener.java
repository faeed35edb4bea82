// Stand-in for the host: the platform TextBrowseFolderListener.
package com.intellij.openapi.ui;

public class TextBrowseFolderListener {
}
