// Stand-in for the host: the platform NonProjectFileWritingAccessProvider.
package com.intellij.openapi.fileEditor.impl;

public class NonProjectFileWritingAccessProvider {
}
