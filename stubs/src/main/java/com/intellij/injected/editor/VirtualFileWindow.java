// Stand-in for the host: VirtualFileWindow, the marker of the virtual file of an injected fragment.
package com.intellij.injected.editor;

public interface VirtualFileWindow {
}
