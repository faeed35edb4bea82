// Stand-in for the host: the platform FileChooser.
package com.intellij.openapi.fileChooser;

public final class FileChooser {
}
