// Stand-in for the host: LocalAttachHost, this machine as a host to attach to.
package com.intellij.xdebugger.attach;

public final class LocalAttachHost implements XAttachHost {
  public static final LocalAttachHost INSTANCE = new LocalAttachHost();

  private LocalAttachHost() {
  }
}
