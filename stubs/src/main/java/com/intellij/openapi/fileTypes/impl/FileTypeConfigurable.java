// Stand-in for the host: the platform FileTypeConfigurable.
package com.intellij.openapi.fileTypes.impl;

public class FileTypeConfigurable {
}
