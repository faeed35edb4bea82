// Stand-in for the host: the platform FileChooserFactory.
package com.intellij.openapi.fileChooser;

public abstract class FileChooserFactory {
}
