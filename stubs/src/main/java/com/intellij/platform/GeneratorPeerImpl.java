// Stand-in for the host: the platform GeneratorPeerImpl.
package com.intellij.platform;

public class GeneratorPeerImpl<T> implements ProjectGeneratorPeer<T> {
}
