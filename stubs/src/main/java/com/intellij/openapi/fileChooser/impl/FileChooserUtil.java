// Stand-in for the host: the platform FileChooserUtil.
package com.intellij.openapi.fileChooser.impl;

public final class FileChooserUtil {
}
