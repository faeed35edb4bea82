// Stand-in for the host: the platform ProjectGeneratorPeer.
package com.intellij.platform;

public interface ProjectGeneratorPeer<T> {
}
