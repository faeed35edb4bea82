// Stand-in for the host: XBreakpointManager, the breakpoints of a project.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.NotNull;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XBreakpointManager {
  private final Map<XBreakpointType<?, ?>, Set<XBreakpoint<?>>> myDefaultBreakpoints = new ConcurrentHashMap<>();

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

  private static final class DefaultBreakpoint<P extends XBreakpointProperties> implements XBreakpoint<P> {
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
      return null;
    }
  }
}
