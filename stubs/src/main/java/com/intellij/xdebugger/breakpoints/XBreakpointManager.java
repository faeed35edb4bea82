// Stand-in for the host: XBreakpointManager, the breakpoints of a project: the types' default ones and the line breakpoints the user adds.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XBreakpointManager {
  private final Map<XBreakpointType<?, ?>, Set<XBreakpoint<?>>> myDefaultBreakpoints = new ConcurrentHashMap<>();
  private final List<XBreakpoint<?>> myBreakpoints = new CopyOnWriteArrayList<>();
  private final Project myProject;

  public XBreakpointManager(@NotNull Project project) {
    myProject = project;
  }

  /** Adds a breakpoint of the type on a line (0-based) of the file; the project's breakpoint listeners are told. */
  public @NotNull <T extends XBreakpointProperties> XLineBreakpoint<T> addLineBreakpoint(@NotNull XLineBreakpointType<T> type, @NotNull String fileUrl,
                                                                                         int line, @Nullable T properties) {
    LineBreakpoint<T> breakpoint = new LineBreakpoint<>(type, properties, fileUrl, line);
    myBreakpoints.add(breakpoint);
    myProject.getMessageBus().syncPublisher(XBreakpointListener.TOPIC).breakpointAdded(breakpoint);
    return breakpoint;
  }

  /** Takes away a breakpoint the user added. */
  public void removeBreakpoint(@NotNull XBreakpoint<?> breakpoint) {
    // Removing tells no listener in this stub, unlike the platform, which publishes
    // breakpointRemoved on XBreakpointListener.TOPIC, so a running session keeps the breakpoint
    // registered.
    myBreakpoints.remove(breakpoint);
  }

  /** The breakpoints the user added, in the order added. */
  public @NotNull XBreakpoint<?>[] getAllBreakpoints() {
    return myBreakpoints.toArray(new XBreakpoint<?>[0]);
  }

  /** The breakpoints that exist for the type without being set by the user (made by the type's createDefaultBreakpoint). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public @NotNull <B extends XBreakpoint<?>> Set<B> getDefaultBreakpoints(@NotNull XBreakpointType<B, ?> type) {
    XBreakpointType rawType = type;
    Set<XBreakpoint<?>> set = myDefaultBreakpoints.computeIfAbsent(type, t -> {
      Set<XBreakpoint<?>> created = new LinkedHashSet<>();
      XBreakpoint<?> breakpoint = rawType.createDefaultBreakpoint(properties -> new DefaultBreakpoint(rawType, (XBreakpointProperties)properties));
      if (breakpoint != null) created.add(breakpoint);
      return created;
    });
    return (Set<B>)(Set<?>)set;
  }

  private static final class LineBreakpoint<P extends XBreakpointProperties> extends DefaultBreakpoint<P> implements XLineBreakpoint<P> {
    private final String myFileUrl;
    private final int myLine;

    LineBreakpoint(@NotNull XLineBreakpointType<P> type, P properties, @NotNull String fileUrl, int line) {
      super(type, properties);
      myFileUrl = fileUrl;
      myLine = line;
    }

    @Override
    public int getLine() {
      return myLine;
    }

    @Override
    public @NotNull String getPresentableFilePath() {
      return VfsUtilCore.urlToPath(myFileUrl);
    }

    @Override
    public @Nullable XSourcePosition getSourcePosition() {
      return XDebuggerUtil.getInstance().createPosition(VirtualFileManager.getInstance().findFileByUrl(myFileUrl), myLine);
    }
  }

  private static class DefaultBreakpoint<P extends XBreakpointProperties> implements XBreakpoint<P> {
    private final XBreakpointType<?, P> myType;
    private final P myProperties;
    private boolean myEnabled = true;

    DefaultBreakpoint(@NotNull XBreakpointType<?, P> type, P properties) {
      myType = type;
      myProperties = properties;
    }

    @Override
    public boolean isEnabled() {
      return myEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
      // The new state is only stored and no listener is told, whereas the platform publishes
      // breakpointChanged.
      myEnabled = enabled;
    }

    @Override
    public P getProperties() {
      return myProperties;
    }

    @Override
    public @NotNull XBreakpointType<?, P> getType() {
      return myType;
    }

    @Override
    public XExpression getConditionExpression() {
      // This stub keeps no condition, while the platform returns the condition the user set, or
      // null if there is none.
      return null;
    }
  }
}
