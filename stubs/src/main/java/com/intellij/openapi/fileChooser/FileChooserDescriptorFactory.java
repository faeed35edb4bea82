// Stand-in for the host: the platform FileChooserDescriptorFactory.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
}
