// Stand-in for the host: the platform DirectoryProjectConfigurator.
package com.intellij.platform;

public interface DirectoryProjectConfigurator {
}
