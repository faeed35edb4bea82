// Stand-in for the host: XAttachPresentationGroup, the group that processes to attach to are listed under.
package com.intellij.xdebugger.attach;

import org.jetbrains.annotations.NotNull;

public interface XAttachPresentationGroup<T> {
  int getOrder();

  @NotNull String getGroupName();
}
