package com.selradex.dlv.attach;

import com.selradex.i18n.GoBundle;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.xdebugger.attach.XAttachPresentationGroup;

import org.jetbrains.annotations.NotNull;

/**
 * The group that lists the local Go processes a debugger can attach to.
 */
public final class GoLocalAttachGroup implements XAttachPresentationGroup<ProcessInfo> {
  public static final GoLocalAttachGroup INSTANCE = new GoLocalAttachGroup();

  private GoLocalAttachGroup() {
  }

  @Override
  public int getOrder() {
    return 0;
  }

  @NotNull
  @Override
  public String getGroupName() {
    return GoBundle.message("go.debugger.attach.local.group.name");
  }
}
