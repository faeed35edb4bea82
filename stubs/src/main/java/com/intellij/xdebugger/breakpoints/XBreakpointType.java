// Stand-in for the host: XBreakpointType, a kind of breakpoint.
package com.intellij.xdebugger.breakpoints;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  private final String myId;
  private final String myTitle;

  protected XBreakpointType(@NotNull String id, @NotNull String title) {
    myId = id;
    myTitle = title;
  }

  public final @NotNull String getId() {
    return myId;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }

  public @Nullable P createProperties() {
    return null;
  }

  public abstract String getDisplayText(B breakpoint);

  public boolean shouldShowInBreakpointsDialog(@NotNull Project project) {
    return true;
  }

  public @NotNull Icon getEnabledIcon() {
    // Every type gets the exception-breakpoint icon in this stub, while the platform's default is
    // the plain breakpoint icon.
    return AllIcons.Debugger.Db_exception_breakpoint;
  }

  public @NotNull Icon getDisabledIcon() {
    return AllIcons.Debugger.Db_disabled_exception_breakpoint;
  }

  public @NotNull Icon getMutedEnabledIcon() {
    return getDisabledIcon();
  }

  public @NotNull Icon getMutedDisabledIcon() {
    return getDisabledIcon();
  }

  /** The breakpoint of this type that exists without the user setting it, or null if there is none. */
  public @Nullable B createDefaultBreakpoint(@NotNull XBreakpointCreator<P> creator) {
    return null;
  }

  public interface XBreakpointCreator<P extends XBreakpointProperties> {
    @NotNull XBreakpoint<P> createBreakpoint(@Nullable P properties);
  }
}
