/*
 * Defines one non-line breakpoint type that stands for the debugger's built-in stops on
 * unrecovered panics and fatal throws. The platform asks createDefaultBreakpoint for a default
 * instance, which starts enabled, and this type is hidden from the breakpoints dialog.
 * isErrorBreakpoint recognizes those built-in stops in breakpoint data by their reserved negative
 * ids. findDefaultErrorBreakpoint fetches the default instance registered for a project so that
 * other code can consult it.
 */
package com.selradex.dlv.breakpoint;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.i18n.GoBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.impl.breakpoints.XBreakpointUtil;

import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DlvErrorBreakpointType
  extends XBreakpointType<XBreakpoint<DlvErrorBreakpointProperties>, DlvErrorBreakpointProperties> {

  // ids the debugger uses for its built-in panic and fatal-throw breakpoints
  private static final int UNRECOVERED_PANIC_ID = -1;
  private static final int FATAL_THROW_ID = -2;
  @NonNls public static final String ID = "DlvErrorBreakpoint";

  public DlvErrorBreakpointType() {
    super(ID, GoBundle.message("go.debugger.error.breakpoint.title"));
  }

  @Override
  public String getDisplayText(XBreakpoint<DlvErrorBreakpointProperties> breakpoint) {
    return GoBundle.message("go.debugger.error.breakpoint.display.text");
  }

  @Nullable
  @Override
  public XBreakpoint<DlvErrorBreakpointProperties> createDefaultBreakpoint(@NotNull XBreakpointCreator<DlvErrorBreakpointProperties> creator) {
    // The creator registers the breakpoint with fresh, empty properties.
    XBreakpoint<DlvErrorBreakpointProperties> breakpoint = creator.createBreakpoint(new DlvErrorBreakpointProperties());
    breakpoint.setEnabled(true);
    return breakpoint;
  }

  @Override
  public boolean shouldShowInBreakpointsDialog(@NotNull Project project) {
    return false;
  }

  @NotNull
  @Override
  public Icon getEnabledIcon() {
    return AllIcons.Debugger.Db_exception_breakpoint;
  }

  @NotNull
  @Override
  public Icon getDisabledIcon() {
    return AllIcons.Debugger.Db_disabled_exception_breakpoint;
  }

  @NotNull
  @Override
  public Icon getMutedEnabledIcon() {
    return AllIcons.Debugger.Db_exception_breakpoint;
  }

  @NotNull
  @Override
  public Icon getMutedDisabledIcon() {
    return AllIcons.Debugger.Db_exception_breakpoint;
  }

  @Nullable
  @Override
  public DlvErrorBreakpointProperties createProperties() {
    return new DlvErrorBreakpointProperties();
  }

  public static boolean isErrorBreakpoint(@NotNull DlvApi.Breakpoint point) {
    // Only the two reserved ids match. For example, id -2 returns true, while a positive id such
    // as 3 returns false.
    return point.id == UNRECOVERED_PANIC_ID || point.id == FATAL_THROW_ID;
  }

  @Nullable
  public static XBreakpoint<DlvErrorBreakpointProperties> findDefaultErrorBreakpoint(@NotNull Project project) {
    // tryCast gives null when no type is registered under ID or the registered type is another
    // class, so the method returns null instead of throwing.
    DlvErrorBreakpointType errorType = ObjectUtils.tryCast(XBreakpointUtil.findType(ID), DlvErrorBreakpointType.class);
    if (errorType == null) return null;
    XBreakpointManager breakpointManager = XDebuggerManager.getInstance(project).getBreakpointManager();
    Set<XBreakpoint<DlvErrorBreakpointProperties>> breakpoints = breakpointManager.getDefaultBreakpoints(errorType);
    // getFirstItem returns null when no default breakpoint exists for this type.
    return ContainerUtil.getFirstItem(breakpoints);
  }

  @NotNull
  public static String getErrorBreakpointTitle() {
    // Uses the same message key as the constructor's title, so both texts stay the same.
    return GoBundle.message("go.debugger.error.breakpoint.title");
  }
}
