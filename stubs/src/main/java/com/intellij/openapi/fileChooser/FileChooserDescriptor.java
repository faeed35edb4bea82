// Stand-in for the host: the platform FileChooserDescriptor.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
}
