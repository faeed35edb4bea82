// Stand-in for the host: the platform FileTypeDescriptor.
package com.intellij.openapi.fileChooser;

public class FileTypeDescriptor extends FileChooserDescriptor {
}
