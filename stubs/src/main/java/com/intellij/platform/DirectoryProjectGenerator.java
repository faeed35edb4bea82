// Stand-in for the host: the platform DirectoryProjectGenerator.
package com.intellij.platform;

public interface DirectoryProjectGenerator<T> {
}
