// Stand-in for the host: XAttachHost, a machine whose processes the debugger can attach to.
package com.intellij.xdebugger.attach;

public interface XAttachHost {
}
