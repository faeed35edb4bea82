/*
 * Picks and implements how Delve debugger values appear in the IDE's variable tree. getRenderer
 * checks for unreadable and nil values first, then for a user override stored by setRenderer, and
 * otherwise falls back to a default chosen by exact match on the variable's Go type name. The
 * type-specific renderers decode time.Time, time.Duration, net.IP, net.IPMask, net.IPNet and
 * net/http.Request from the value's child fields, loading missing children from the debugger with
 * Eval requests. Any other value, when a project is known, goes to a renderer that evaluates the
 * type's zero-argument string method and falls back to the integer or plain default renderer.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.fmtstring.GoFmtStringUtil;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.stubs.index.GoMethodIndex;
import com.selradex.util.GoPathResolveScope;
import com.selradex.util.GoStdlibUtil;
import com.selradex.util.Value;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.presentation.XKeywordValuePresentation;
import com.intellij.xdebugger.frame.presentation.XNumericValuePresentation;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XStringValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchNodeImpl;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Instance state is only the map of user overrides. The renderer objects and helpers are static
 * and shared by every instance.
 */
public class DlvValueRenderers {
  /**
   * Go type names compared exactly against the variable's type field in getDefaultRenderer, each
   * selecting one type-specific renderer.
   */
  @NlsSafe private static final String TIME_DURATION = "time.Duration";
  @NlsSafe private static final String TIME_TIME = "time.Time";
  @NlsSafe private static final String NET_IP = "net.IP";
  @NlsSafe private static final String NET_IPMASK = "net.IPMask";
  @NlsSafe private static final String NET_IPNET = "net.IPNet";
  @NlsSafe private static final String NET_HTTP_REQUEST = "net/http.Request";
  @NlsSafe private static final String STRINGER = "Stringer";
  @NonNls private static final ZoneId UTC = ZoneId.of("UTC");
  @NlsSafe private static final String NIL = "<nil>";

  /**
   * Overrides keyed by the identity object from getId. A concurrent map, so getRenderer and
   * setRenderer need no extra lock around lookups and updates.
   */
  private final ConcurrentMap<Object, DlvValueRenderer> myCustomRenderers = new ConcurrentHashMap<>();

  @NotNull
  public DlvValueRenderer getRenderer(@Nullable DlvStackFrame frame,
                                      @NotNull XValueNode node,
                                      @NotNull DlvXValue value) {
    // These two checks come before the override lookup, so a renderer the user picked never
    // applies to unreadable or nil values.
    if (value.isUnreadable()) return new DlvUnreadableValueRenderer();
    if (value.isNil()) return new DlvNilValueRenderer();

    // With no frame, no identity is computed and only the default renderer can be returned.
    Object id = frame != null ? getId(frame, node) : null;
    DlvValueRenderer customRenderer = id != null ? myCustomRenderers.get(id) : null;
    return customRenderer != null ? customRenderer : getDefaultRenderer(node);
  }

  /**
   * Stores the user's choice for the node's identity, or drops it when getId yields null.
   */
  public void setRenderer(@NotNull DlvStackFrame frame, @NotNull XValueNode node, @NotNull DlvValueRenderer renderer) {
    Object id = getId(frame, node);
    if (id == null) return;

    DlvValueRenderer defaultRenderer = getDefaultRenderer(node);
    // This is a reference comparison, and getDefaultRenderer builds a new object for every
    // type-specific or Stringer case. It therefore matches only when the shared DEFAULT instance
    // comes back, and only then is the override removed instead of stored.
    if (renderer == defaultRenderer) {
      myCustomRenderers.remove(id);
    }
    else {
      myCustomRenderers.put(id, renderer);
    }
  }

  /**
   * Integer formats offered for user selection, in the order listed here.
   */
  @NotNull
  public static Collection<DlvValueRendererSelectableInUi> getRenderersSelectableInUi() {
    return Arrays.asList(
      BINARY,
      DECIMAL,
      HEX
    );
  }


  /**
   * Map key for watch nodes. equals compares the wrapped XExpression by reference while hashCode
   * delegates to it, so two distinct expression objects with the same text are separate keys.
   */
  private static final class WatchNodeIdentity {
    private final XExpression myExpression;

    private WatchNodeIdentity(@NotNull XExpression expression) {
      myExpression = expression;
    }

    @Override
    public int hashCode() {
      return myExpression.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof WatchNodeIdentity && myExpression == ((WatchNodeIdentity)obj).myExpression;
    }
  }

  /**
   * Returns a new renderer on each call. Values whose type has no dedicated renderer go through
   * the Stringer renderer when the value knows its project. Integer values use the integer
   * renderer from DlvSettings as that renderer's fallback, and other values use DEFAULT. Without a
   * node value or a project, DEFAULT is returned directly.
   */
  @NotNull
  private static DlvValueRenderer getDefaultRenderer(@NotNull XValueNode node) {
    DlvXValue dlvValue = DlvXValue.getNodeValue(node);
    if (dlvValue != null) {
      String type = dlvValue.getVariable().type;
      if (TIME_DURATION.equals(type)) return new DlvDurationValueRenderer();
      if (TIME_TIME.equals(type)) return new DlvTimeValueRenderer(dlvValue);
      if (NET_IP.equals(type)) return new DlvIpValueRenderer();
      if (NET_IPMASK.equals(type)) return new DlvIpMaskValueRenderer();
      if (NET_IPNET.equals(type)) return new DlvIpNetValueRenderer();
      if (NET_HTTP_REQUEST.equals(type)) return new DlvHttpRequestRenderer();

      Project project = dlvValue.getProject();
      if (project != null) {
        DlvValueRenderer defaultRenderer = dlvValue.getVariable().isInteger()
                                           ? DlvSettings.getInstance().getDefaultIntegerRenderer() : DEFAULT;
        return new DlvStringerValueRenderer(project, defaultRenderer, dlvValue);
      }
    }
    return DEFAULT;
  }

  /**
   * Three identity schemes. A watch node is keyed by its expression. A tree node holding a
   * DlvXValue is keyed by the frame's function name plus the variable's address, so the same
   * variable at the same address keeps its override across later stops in that function. When the
   * frame has no function name, the result is null and no override can be read or set. Any other
   * node is its own key.
   */
  @Nullable
  private static Object getId(@NotNull DlvStackFrame frame, @NotNull XValueNode node) {
    if (node instanceof WatchNodeImpl) return new WatchNodeIdentity(((WatchNodeImpl)node).getExpression());
    if (node instanceof XValueNodeImpl) {
      DlvXValue dlvValue = ObjectUtils.tryCast(((XValueNodeImpl)node).getValueContainer(), DlvXValue.class);
      if (dlvValue != null) {
        DlvApi.Function function = frame.getLocation().function;
        String functionName = function != null ? function.name : null;
        DlvApi.Variable var = dlvValue.getVariable();
        return functionName != null ? Pair.create(functionName, var.addr) : null;
      }
    }
    return node;
  }

  /**
   * Shared base of BINARY, DECIMAL and HEX. It applies only to integer variables and wraps the
   * text from formatNumericValue in a numeric presentation.
   */
  @SuppressWarnings("SpellCheckingInspection")
  private abstract static class IntegerValueRenderer implements DlvValueRendererSelectableInUi {
    @Nls private final String myName;

    protected IntegerValueRenderer(@NotNull @Nls String name) {
      myName = name;
    }

    @Override
    @NotNull
    public @Nls String getName() {
      return myName;
    }

    @Override
    public boolean isApplicable(@Nullable DlvXValue value) {
      return value != null && value.getVariable().isInteger();
    }

    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      DlvApi.Variable var = value.getVariable();
      String presentation = formatNumericValue(var);
      return value.getTypePresentationAsync(node).then(typePresentation -> new XNumericValuePresentation(presentation) {
        @Override
        public @Nullable String getType() {
          return typePresentation;
        }

        @Override
        public @NotNull String getSeparator() {
          // The separator is dropped only when both the type and the value text are empty, so a
          // blank node does not show a lone separator.
          return StringUtil.isEmpty(typePresentation) && StringUtil.isEmpty(presentation) ? "" : super.getSeparator();
        }
      });
    }

    abstract @NotNull String formatNumericValue(@NotNull DlvApi.Variable var);
  }

  /**
   * Parses the decimal text with BigInteger and keeps only its low 64 bits via longValue. As a
   * result, "5" gives "0b101", while "-1" and the largest uint64 both give "0b" followed by 64
   * ones. Text that is not a decimal integer is shown unchanged.
   */
  static final DlvValueRendererSelectableInUi BINARY = new IntegerValueRenderer(GoBundle.message("go.debugger.renderers.binary.name")) {
    @NotNull
    @Override
    public String formatNumericValue(@NotNull DlvApi.Variable var) {
      String value = var.value;
      try {
        long longValue = new BigInteger(value, 10).longValue();
        return "0b" + Long.toBinaryString(longValue);
      }
      catch (NumberFormatException e) {
        return StringUtil.notNullize(value);
      }
    }
  };

  /**
   * Shows the value text exactly as received, or an empty string when there is none.
   */
  static final DlvValueRendererSelectableInUi DECIMAL = new IntegerValueRenderer(GoBundle.message("go.debugger.renderers.decimal.name")) {
    @Override
    @NotNull
    public String formatNumericValue(@NotNull DlvApi.Variable var) {
      return StringUtil.notNullize(var.value);
    }
  };

  /**
   * Uses the same low-64-bit conversion as BINARY, then upper-cases the digits. For example, "255"
   * becomes "0xFF", while "-1" and 18446744073709551615 both become "0xFFFFFFFFFFFFFFFF".
   * Non-numeric text passes through unchanged.
   */
  static final DlvValueRendererSelectableInUi HEX = new IntegerValueRenderer(GoBundle.message("go.debugger.renderers.hex.name")) {
    @Override
    @NotNull
    public String formatNumericValue(@NotNull DlvApi.Variable var) {
      String value = var.value;
      try {
        long longValue = new BigInteger(value, 10).longValue();
        return "0x" + StringUtil.toUpperCase(Long.toHexString(longValue));
      }
      catch (NumberFormatException e) {
        return StringUtil.notNullize(value);
      }
    }
  };

  /**
   * Fallback renderer, also used by the time and HTTP renderers when decoding fails. Pointers show
   * the address from pointerAddress instead of their value text. The kind checks below run in
   * order: number, string, bool, slice or array, then plain text.
   */
  private static final DlvValueRenderer DEFAULT = new DlvValueRenderer() {
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      DlvApi.Variable var = value.getVariable();
      String varValue = var.isPtr() ? DlvXValue.pointerAddress(var) : ObjectUtils.notNull(var.value, "");
      return value.getTypePresentationAsync(node).then(typePresentation -> {
        if (var.isNumber()) {
          return new XNumericValuePresentation(varValue) {
            @Override
            public @Nullable String getType() {
              return typePresentation;
            }

            @Override
            public @NotNull String getSeparator() {
              return StringUtil.isEmpty(typePresentation) && StringUtil.isEmpty(varValue) ? "" : super.getSeparator();
            }
          };
        }
        if (var.isString()) {
          return new XStringValuePresentation(varValue) {
            @Override
            public @Nullable String getType() {
              return typePresentation;
            }
          };
        }
        if (var.isBool()) {
          return new XKeywordValuePresentation(varValue) {
            @Override
            public @Nullable String getType() {
              return typePresentation;
            }

            @Override
            public @NotNull String getSeparator() {
              return StringUtil.isEmpty(typePresentation) && StringUtil.isEmpty(varValue) ? "" : super.getSeparator();
            }
          };
        }
        // Slices and arrays show only their length, plus capacity for slices, never their
        // elements.
        return var.isSlice() || var.isArray()
               ? new DefaultSliceOrArrayPresentation(var, typePresentation)
               : new DlvRegularValuePresentation(varValue, typePresentation);
      });
    }
  };

  /**
   * Uses " = " as the separator unless both the value and the type are empty, in which case no
   * separator is shown.
   */
  private static class DlvRegularValuePresentation extends XRegularValuePresentation {
    private DlvRegularValuePresentation(@NotNull String value, @Nullable String type) {
      super(value, type, StringUtil.isEmpty(value) && StringUtil.isEmpty(type) ? "" : " = ");
    }
  }

  /**
   * For example, a slice with len 3 and cap 8 shows "len:3, cap:8", and an array with len 4 shows
   * "len:4".
   */
  static class DefaultSliceOrArrayPresentation extends DlvRegularValuePresentation {
    private DefaultSliceOrArrayPresentation(@NotNull DlvApi.Variable var, @Nullable String type) {
      super("len:" + var.len + (var.isSlice() ? ", cap:" + var.cap : ""), type);
    }
  }

  /**
   * Decodes the wall, ext and loc fields of time.Time. When the top bit of wall is set, bits 30 to
   * 62 hold seconds since MONOTONIC_TIME_ORIGIN and ext is printed as the "m=" reading. Otherwise
   * ext holds seconds since NON_MONOTONIC_TIME_ORIGIN and loc supplies the zone. A null result
   * from computeValue sends the node to DEFAULT.
   */
  private static final class DlvTimeValueRenderer implements DlvValueRenderer {
    // the lower 30 bits of time.Time.wall hold the nanoseconds
    private static final BigInteger NANOS_MASK = BigInteger.valueOf((1L << 30) - 1);
    private static final LocalDateTime MONOTONIC_TIME_ORIGIN = LocalDateTime.of(1885, Month.JANUARY, 1, 0, 0);
    private static final LocalDateTime NON_MONOTONIC_TIME_ORIGIN = LocalDateTime.of(1, Month.JANUARY, 1, 0, 0);

    /**
     * The value this renderer was built for. Its process, frame and goroutine are used when loc
     * must be loaded from the debugger.
     */
    private final DlvXValue myValue;

    private DlvTimeValueRenderer(@NotNull DlvXValue value) {
      myValue = value;
    }

    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      return computeValue(value.getVariable()).thenAsync(v -> v != null
                                                              ? value.getTypePresentationAsync(node)
                                                                .then(presentationType -> new DlvRegularValuePresentation(v, presentationType))
                                                              : DEFAULT.getPresentation(node, value));
    }

    /**
     * Worked example: wall = 2^63 + (5 << 30) + 7 sets the flag bit, giving seconds 5 and nanos 7.
     * That yields 1885-01-01 00:00:05.000000007 UTC, which is then shown in the system default
     * zone. Missing fields or unparsable numbers give a null result.
     */
    private @NotNull Promise<@Nullable String> computeValue(@NotNull DlvApi.Variable var) {
      DlvApi.Variable[] children = var.children;
      DlvApi.Variable w = DlvUtil.getByName(children, "wall");
      DlvApi.Variable e = DlvUtil.getByName(children, "ext");
      DlvApi.Variable l = DlvUtil.getByName(children, "loc");
      if (w != null && e != null && l != null) {
        try {
          BigInteger wall = new BigInteger(w.value);
          long ext = Long.valueOf(e.value);
          long nanos = wall.and(NANOS_MASK).longValue();
          if (hasMonotonic(wall)) {
            // The flag bit is cleared before shifting so it does not end up in the seconds count.
            long seconds = wall.clearBit(Long.SIZE - 1).shiftRight(30).longValue();
            // In this branch loc is not consulted; the instant is always converted to the IDE's
            // default zone.
            ZonedDateTime time = ZonedDateTime.of(MONOTONIC_TIME_ORIGIN, UTC).plusSeconds(seconds).plusNanos(nanos).withZoneSameInstant(ZoneId.systemDefault());
            String nanoFormat = getNanoFormat(time.getNano());
            return Promises.resolvedPromise(time.format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss" + nanoFormat + " ZZZ 'm=" + formatMonotonicTime(ext) + "'")));
          }
          else {
            // Zone lookup may need a debugger round trip, so the formatted text is produced once
            // that promise resolves. An unknown zone gives null.
            return getZoneId(l).thenAsync(zoneId -> {
              if (zoneId == null) return Promises.resolvedPromise(null);
              ZonedDateTime time = ZonedDateTime.of(NON_MONOTONIC_TIME_ORIGIN, UTC).plusSeconds(ext).plusNanos(nanos).withZoneSameInstant(zoneId);
              String nanoFormat = getNanoFormat(time.getNano());
              return Promises.resolvedPromise(time.format(DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss" + nanoFormat + " ZZZ")));
            });
          }
        }
        catch (NumberFormatException | DateTimeException ignore) {
        }
      }
      return Promises.resolvedPromise(null);
    }

    /**
     * Builds a fraction pattern just wide enough to show nanos without trailing zeros. For
     * example, 120000000 has 7 trailing zeros and gives ".SS", so the time prints ".12". 7 gives
     * nine S characters, and 0 gives no fraction at all.
     */
    private static @NotNull String getNanoFormat(int nanos) {
      if (nanos == 0) return "";
      int numZeros = 0;
      int value = nanos;
      while (value > 0 && value % 10 == 0) {
        numZeros++;
        value /= 10;
      }
      return "." + StringUtil.repeat("S", 9 - numZeros);
    }

    /**
     * Tests bit 63, the highest bit of the 64-bit wall word.
     */
    private static boolean hasMonotonic(@NotNull BigInteger wall) {
      return wall.testBit(Long.SIZE - 1);
    }

    /**
     * Splits the absolute nanoseconds into seconds and a nine-digit remainder, then reapplies the
     * sign to the seconds. For example, -1500000000 gives "-1.500000000" and 0 gives
     * "+0.000000000".
     */
    private static @NotNull String formatMonotonicTime(long ext) {
      long abs = Math.abs(ext);
      long seconds = abs / TimeUnit.SECONDS.toNanos(1);
      long nanos = abs - seconds * TimeUnit.SECONDS.toNanos(1);
      return String.format("%+d.%09d", Long.signum(ext) * seconds, nanos);
    }

    /**
     * Expects the loc pointer to have exactly one child, the pointee; any other child count yields
     * null. A pointee at address zero is treated as UTC. Otherwise the location's fields are
     * loaded if needed, and its name field selects the zone.
     */
    private @NotNull Promise<@Nullable ZoneId> getZoneId(@NotNull DlvApi.Variable locationPointer) {
      if (locationPointer.children.length != 1) return Promises.resolvedPromise(null);
      DlvApi.Variable location = locationPointer.children[0];
      if (BigInteger.ZERO.equals(location.addr)) return Promises.resolvedPromise(UTC);
      return loadChildrenIfNeeded(myValue, location).then(value -> {
        DlvApi.Variable locName = DlvUtil.getByName(value.children, "name");
        if (locName == null) return null;
        @NonNls String value2 = locName.value;
        switch (value2) {
          // These two names try the runtime's zone data first and fall back to fixed offsets only
          // when it lacks them.
          case "Asia/Qostanay": return tryGetZoneId(value2, 6);
          case "Asia/Qyzylorda": return tryGetZoneId(value2, 5);
          // The names below map to fixed offsets, so times shown for them never shift for daylight
          // saving.
          case "Factory": return ZoneId.of(ZoneOffset.ofHours(0).getId());
          case "EST": return ZoneId.of(ZoneOffset.ofHours(-5).getId());
          case "HST": return ZoneId.of(ZoneOffset.ofHours(-10).getId());
          case "MST": return ZoneId.of(ZoneOffset.ofHours(-7).getId());
          case "ROC": return ZoneId.of(ZoneOffset.ofHours(8).getId());
          // "Local" is shown in the IDE's default zone. A name outside the switch that ZoneId.of
          // rejects gives null, which makes the whole time fall back to DEFAULT.
          case "Local": return ZoneId.systemDefault();
          default: try {
            return ZoneId.of(value2);
          }
          catch (DateTimeException ignore) {
            return null;
          }
        }
      });
    }
  }

  /**
   * For example, if the runtime's zone data lacks "Asia/Qostanay", the result is a fixed +06:00
   * zone.
   */
  @NotNull
  private static ZoneId tryGetZoneId(@NotNull String zoneName, int offsetHours) {
    try {
      return ZoneId.of(zoneName);
    }
    catch (DateTimeException ignore) {
      return ZoneId.of(ZoneOffset.ofHours(offsetHours).getId());
    }
  }

  /**
   * A variable with no children is evaluated again through an Eval request in the original value's
   * frame and goroutine, and the promise yields the reloaded variable. A variable that already has
   * children is returned as is. A value that genuinely has no fields is therefore requested again
   * on each call.
   */
  private static Promise<DlvApi.Variable> loadChildrenIfNeeded(@NotNull DlvXValue value, @NotNull DlvApi.Variable var) {
    return var.children.length == 0
           ? value.getProcess().send(new DlvRequest.Eval(DlvXValue.evaluationExpression(var), value.myFrameId, value.myGoroutineId))
           : Promises.resolvedPromise(var);
  }

  /**
   * Renders the nanosecond count as a number followed by a readable duration comment. When the
   * count does not parse as a long, only the numeric text is shown.
   */
  private static class DlvDurationValueRenderer implements DlvValueRenderer {
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      return value.getTypePresentationAsync(node).then(typePresentation ->
        new XValuePresentation() {
          @Override
          public void renderValue(@NotNull XValueTextRenderer renderer) {
            String numericValue = getNumericValue(value.getVariable().value);
            renderer.renderNumericValue(numericValue);
            try {
              long ns = Long.parseLong(numericValue);
              renderer.renderSpecialSymbol(" ");
              renderer.renderComment(formatDuration(ns));
            }
            catch (NumberFormatException ignore) {
            }
          }

          @Override
          public String getType() {
            return typePresentation;
          }
        });
    }

    /**
     * Maps the names of time unit constants, with or without the parenthesized count, to
     * nanoseconds. For example, "Minute (60000000000)" and "Minute" both give "60000000000". Any
     * other text passes through unchanged.
     */
    @NonNls
    private static String getNumericValue(@NotNull @NonNls String value) {
      switch (value) {
        case "Nanosecond":
        case "Nanosecond (1)": return "1";
        case "Microsecond":
        case "Microsecond (1000)": return "1000";
        case "Millisecond":
        case "Millisecond (1000000)": return "1000000";
        case "Second":
        case "Second (1000000000)": return "1000000000";
        case "Minute":
        case "Minute (60000000000)": return "60000000000";
        case "Hour":
        case "Hour (3600000000000)": return "3600000000000";
        default: return value;
      }
    }

    /**
     * Sub-second values use a single unit: 999 gives "999ns", 1500 gives "1.5µs" and 2500000 gives
     * "2.5ms". Longer values are built from seconds upward. 3723500000000 gives "3.5s", then
     * "2m3.5s", then "1h2m3.5s". Hours are not reduced further, and zero fields are kept only
     * below the highest unit, so 60 seconds gives "1m0s".
     */
    @NonNls
    private static String formatDuration(long ns) {
      if (ns == 0) return "0s";

      String sign = ns < 0 ? "-" : "";
      ns = Math.abs(ns);

      if (ns < TimeUnit.MICROSECONDS.toNanos(1)) {
        return sign + ns + "ns";
      }
      if (ns < TimeUnit.MILLISECONDS.toNanos(1)) {
        long micros = TimeUnit.NANOSECONDS.toMicros(ns);
        return sign + micros + getFraction(ns, TimeUnit.MICROSECONDS.toNanos(1)) + "µs";
      }
      if (ns < TimeUnit.SECONDS.toNanos(1)) {
        long millis = TimeUnit.NANOSECONDS.toMillis(ns);
        return sign + millis + getFraction(ns, TimeUnit.MILLISECONDS.toNanos(1)) + "ms";
      }

      long seconds = TimeUnit.NANOSECONDS.toSeconds(ns);
      String result = seconds % 60 + getFraction(ns, TimeUnit.SECONDS.toNanos(1)) + "s";

      long minutes = seconds / 60;
      if (minutes > 0) result = minutes % 60 + "m" + result;

      long hours = minutes / 60;
      if (hours > 0) result = hours + "h" + result;

      return sign + result;
    }

    /**
     * Returns the part of value below precision as a decimal fraction, zero-padded to
     * log10(precision) digits with trailing zeros trimmed. For example, value 1500 with precision
     * 1000 gives ".500", trimmed to ".5". Value 1000050 with precision 1000000 gives ".00005". An
     * exact multiple gives "".
     */
    @NotNull
    private static String getFraction(long value, long precision) {
      long fraction = value - precision * (value / precision);
      if (fraction == 0) return "";
      String width = String.valueOf((int)Math.log10(precision));
      return StringUtil.trimTrailing(String.format(".%0" + width + "d", fraction), '0');
    }
  }

  /**
   * Formats net.IP byte contents. Unreadable bytes give an empty string and an empty slice gives
   * "<nil>". Four or sixteen bytes are formatted as an address, and any other length becomes "?"
   * followed by hex.
   */
  private static class DlvIpValueRenderer implements DlvValueRenderer {
    /**
     * Matches two or more consecutive "0:" groups in the expanded address text; a single zero
     * group is never compressed.
     */
    private static final Pattern ZERO_RUN = Pattern.compile("(0:){2,}");

    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      return value.getTypePresentationAsync(node).then(typePresentation -> {
        return new DlvRegularValuePresentation(formatValidAddress(value.getVariable()), typePresentation);
      });
    }

    @NotNull
    private static String formatValidAddress(@NotNull DlvApi.Variable var) {
      byte[] bytes = DlvUtil.readBytes(var);
      if (bytes == null) return "";
      if (bytes.length == 0) return "<nil>";
      String address = formatValidAddress(bytes);
      return address != null ? address : formatInvalidAddress(bytes);
    }

    /**
     * InetAddress returns dotted text for 4 bytes and for IPv4-mapped 16-byte input. Other IPv6
     * addresses come back as eight uncompressed groups, and the longest zero run among them is
     * collapsed. For example, "0:0:0:0:0:0:0:1" has its run starting at offset 0, so the extra
     * leading colon yields "::1".
     */
    @Nullable
    private static String formatValidAddress(byte @NotNull [] bytes) {
      if (bytes.length != 4 && bytes.length != 16) return null;
      try {
        String hostAddress = InetAddress.getByAddress(bytes).getHostAddress();
        TextRange longestRun = findLongestZeroRun(hostAddress);
        if (longestRun == null) return hostAddress;

        return longestRun.getStartOffset() == 0
               ? ":" + longestRun.replace(hostAddress, ":")
               : longestRun.replace(hostAddress, ":");
      }
      catch (UnknownHostException e) {
        return null;
      }
    }

    /**
     * The text gets a trailing ":" so a run at the end still matches. A match that starts inside a
     * group such as "80" in "fe80" is moved two characters right. If only one zero group is then
     * left, it is skipped. Ties keep the first run. For "fe80:0:0:0:0:0:0:1", the match at 3
     * shifts to [5,17), giving "fe80::1". The final intersection trims the added colon, so
     * "1:0:0:0:0:0:0:0" becomes "1::".
     */
    @Nullable
    private static TextRange findLongestZeroRun(@NotNull String s) {
      Matcher matcher = ZERO_RUN.matcher(s + ":");

      TextRange longestRun = null;
      while (matcher.find()) {
        int start = matcher.start();
        int end = matcher.end();
        if (start > 0 && s.charAt(matcher.start() - 1) != ':') {
          start += 2;
          if (end - start == 2) continue;
        }

        TextRange run = TextRange.create(start, end);
        if (longestRun == null || run.getLength() > longestRun.getLength()) {
          longestRun = run;
        }
      }

      return longestRun != null ? longestRun.intersection(TextRange.allOf(s)) : null;
    }

    /**
     * For example, the three bytes 01 02 03 give "?010203".
     */
    @NotNull
    private static String formatInvalidAddress(byte[] bytes) {
      return "?" + StringUtil.toHexString(bytes);
    }
  }

  /**
   * Unlike the other renderers, this one shows no type. Unreadable bytes render nothing, and an
   * empty mask renders "<nil>". Otherwise the hex bytes are shown, with a "/n" comment when the
   * mask is a contiguous prefix.
   */
  private static class DlvIpMaskValueRenderer implements DlvValueRenderer {
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      return Promises.resolvedPromise(new XValuePresentation() {
        @Override
        public void renderValue(@NotNull XValueTextRenderer renderer) {
          byte[] bytes = DlvUtil.readBytes(value.getVariable());
          if (bytes == null) return;
          if (bytes.length == 0) {
            renderer.renderValue("<nil>");
          }
          else {
            renderer.renderNumericValue(StringUtil.toHexString(bytes));
            int maskLength = getSimpleMaskLength(bytes);
            if (maskLength != -1) renderer.renderComment(" /" + maskLength);
          }
        }
      });
    }

    // number of leading one bits, or -1 if the mask is not a contiguous prefix of ones
    private static int getSimpleMaskLength(byte[] bytes) {
      // Trace: ff ff f0 00 counts 16 for the full bytes and 4 for f0; the rest is zero, so the
      // result is 20. ff 0f fails at the second byte, since bits remain after the leading ones,
      // and gives -1. Sixteen ff bytes give 128, and an empty array gives 0.
      int result = 0;
      for (int i = 0; i < bytes.length; i++) {
        int b = Byte.toUnsignedInt(bytes[i]);
        if (b == 0xff) {
          result += Byte.SIZE;
          continue;
        }
        while ((b & 0x80) != 0) {
          result++;
          b = (b << 1) & 0xff;
        }
        if (b != 0) return -1;
        for (int j = i + 1; j < bytes.length; j++) {
          if (Byte.toUnsignedInt(bytes[j]) != 0) return -1;
        }
        break;
      }
      return result;
    }
  }

  private static class DlvIpNetValueRenderer implements DlvValueRenderer {
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      return value.getTypePresentationAsync(node).then(typePresentation -> {
        return new DlvRegularValuePresentation(formatMask(value.getVariable()), typePresentation);
      });
    }

    @NotNull
    private static String formatMask(@NotNull DlvApi.Variable var) {
      DlvApi.Variable[] children = var.children;
      DlvApi.Variable ipField = DlvUtil.getByName(children, "IP");
      DlvApi.Variable maskField = DlvUtil.getByName(children, "Mask");
      if (ipField == null || maskField == null) return "";
      byte[] ipBytes = DlvUtil.readBytes(ipField);
      byte[] maskBytes = DlvUtil.readBytes(maskField);
      if (ipBytes == null || maskBytes == null) return "";
      // "<nil>" is shown only when both slices are empty. An empty IP alone fails
      // formatValidAddress, whose length check rejects it, so the result is "".
      if (ipBytes.length == 0 && maskBytes.length == 0) return "<nil>";

      String address = DlvIpValueRenderer.formatValidAddress(ipBytes);
      // Because && binds tighter than ||, this rejects an unformattable address, or an IPv6
      // address whose mask is not 16 bytes.
      if (address == null || address.contains(":") && maskBytes.length != 16) {
        return "";
      }

      // An IPv4 address paired with a 16-byte mask uses only the last four mask bytes.
      if (!address.contains(":") && maskBytes.length == 16) {
        maskBytes = new byte[]{maskBytes[12], maskBytes[13], maskBytes[14], maskBytes[15]};
      }

      int maskLength = DlvIpMaskValueRenderer.getSimpleMaskLength(maskBytes);
      String mask = maskLength != -1 ? String.valueOf(maskLength) : StringUtil.toHexString(maskBytes);
      return address + "/" + mask;
    }
  }

  private static final class DlvHttpRequestRenderer implements DlvValueRenderer {
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      String m = getStringValueByName(value.getVariable().children, "Method");
      if (StringUtil.isEmpty(m)) return DEFAULT.getPresentation(node, value);
      DlvApi.Variable u = DlvUtil.getByName(value.getVariable().children, "URL");
      DlvApi.Variable url = u != null && u.isPtr() ? u.children[0] : null;
      if (url == null) return DEFAULT.getPresentation(node, value);

      // The URL pointee may arrive without its fields, so they are loaded before scheme, host and
      // path are read.
      return value.getTypePresentationAsync(node).thenAsync(typePresentation -> loadChildrenIfNeeded(value, url).then(urlValue -> {
        String path = getStringValueByName(urlValue.children, "Path");
        String host = getStringValueByName(urlValue.children, "Host");
        String scheme = getStringValueByName(urlValue.children, "Scheme");
        String presentation =
          StringUtil.isNotEmpty(scheme) && StringUtil.isNotEmpty(host)
          ? String.format("%s %s://%s%s", m, scheme, host, path)
          : StringUtil.isEmpty(path)
            ? m
            : String.format("%s %s", m, path);
        return new DlvRegularValuePresentation(presentation, typePresentation);
      }));
    }

    /**
     * Returns null when the field is missing or is not a string.
     */
    @Nullable
    private static String getStringValueByName(DlvApi.Variable[] vars, @NotNull @NonNls String name) {
      DlvApi.Variable var = DlvUtil.getByName(vars, name);
      return var != null && var.isString() ? var.value : null;
    }
  }

  /**
   * Presents a value through its type's own string method. It finds a zero-parameter method
   * returning string, turns the method's single return expression into a GoFmtSprintfEvaluator,
   * and evaluates that against the debuggee's value. Whenever no evaluator can be built, the
   * renderer given at construction is used instead.
   */
  private static final class DlvStringerValueRenderer implements DlvValueRenderer {
    /**
     * Per-session cache from Go type name to evaluator. Weak keys let entries go away with their
     * sessions. Ref lets a null result be cached, so a type without a usable method is not looked
     * up again. All access is synchronized on the map itself.
     */
    private static final Map<XDebugSession, Map<String, Ref<GoFmtSprintfEvaluator>>> ourEvaluatorCache = new WeakHashMap<>();

    private final Project myProject;
    private final DlvValueRenderer myDefaultRenderer;
    private final DlvXValue myValue;

    private DlvStringerValueRenderer(@NotNull Project project,
                                     @NotNull DlvValueRenderer defaultRenderer,
                                     @NotNull DlvXValue dlvXValue) {
      myProject = project;
      myDefaultRenderer = defaultRenderer;
      myValue = dlvXValue;
    }

    /**
     * If the node became obsolete while the evaluator was being built, the promise is rejected and
     * nothing is rendered.
     */
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      DlvApi.Variable var = value.getVariable();
      return getFmtEvaluatorAsync(node).thenAsync(evaluator -> {
        if (node.isObsolete()) return Promises.rejectedPromise();
        if (evaluator == null) return myDefaultRenderer.getPresentation(node, value);
        int maxAccessorDepth = evaluator.getMaxDynamicArgumentAccessorsDepth();
        // reload the value with deeper children when the format arguments need them
        if (maxAccessorDepth != 0 &&
            (maxAccessorDepth != 1 || var.len != 0 && var.children.length <= 0)) {
          return value.getTypePresentationAsync(node).thenAsync(type -> {
            String expression = DlvXValue.evaluationExpression(var);
            // Array elements are not loaded, and recursion is limited to the accessor depth, at
            // most 3. On this path a null evaluation gives a null presentation rather than the
            // fallback renderer.
            DlvRequest.DlvLoadConfig config = new DlvRequest.DlvLoadConfig()
              .setMaxArrayValues(0)
              .setMaxVariableRecurse(Math.min(maxAccessorDepth, 3));
            return myValue.getProcess().send(new DlvRequest.Eval(expression, myValue.myFrameId, myValue.myGoroutineId, config))
              .thenAsync(loadedValue -> evaluator.eval(myValue, loadedValue))
              .then(o -> o != null ? (XValuePresentation)new DlvRegularValuePresentation(o, type) : null);
          });
        }
        // On the direct path, a null evaluation result falls back to the default renderer.
        return value.getTypePresentationAsync(node).thenAsync(type -> {
          return evaluator.eval(myValue, var).thenAsync(data -> data != null
                                                                ? Promises.resolvedPromise(new DlvRegularValuePresentation(data, type))
                                                                : myDefaultRenderer.getPresentation(node, value));
        });
      });
    }

    /**
     * Runs the index lookup on a pooled thread, and the promise resolves with the evaluator or
     * null.
     */
    @NotNull
    private Promise<GoFmtSprintfEvaluator> getFmtEvaluatorAsync(@NotNull XValueNode node) {
      AsyncPromise<GoFmtSprintfEvaluator> result = new AsyncPromise<>();
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        result.setResult(getFmtEvaluator(node));
      });
      return result;
    }

    /**
     * Returns null for an obsolete node without touching the cache. The lock is held while the
     * evaluator is computed, so concurrent requests wait and reuse the stored result, including a
     * stored null.
     */
    @Nullable
    private GoFmtSprintfEvaluator getFmtEvaluator(@NotNull XValueNode node) {
      if (node.isObsolete()) return null;

      synchronized (ourEvaluatorCache) {
        XDebugSession session = myValue.getProcess().getSession();
        String type = myValue.getVariable().type;
        Map<String, Ref<GoFmtSprintfEvaluator>> evaluators = ourEvaluatorCache.get(session);
        Ref<GoFmtSprintfEvaluator> evaluator = evaluators != null ? evaluators.get(type) : null;
        if (evaluator == null) {
          // Index and PSI access happen inside a read action.
          evaluator = Ref.create(ReadAction.compute(() -> getFmtEvaluatorInner()));
          evaluators = ourEvaluatorCache.computeIfAbsent(session, it -> new HashMap<>());
          evaluators.put(type, evaluator);
        }

        return evaluator.get();
      }
    }

    /**
     * Needs a method body with exactly one return statement that returns exactly one expression. A
     * constant becomes a static "%s" argument. A bare reference becomes one dynamic argument read
     * through the receiver. A fmt.Sprintf call whose format is a string constant becomes that
     * format with converted arguments. Every other shape returns null.
     */
    @Nullable
    private GoFmtSprintfEvaluator getFmtEvaluatorInner() {
      GoMethodDeclaration stringMethod = findStringMethod();
      GoBlock block = stringMethod != null ? stringMethod.getBlock() : null;
      GoReturnStatement rst = ObjectUtils.tryCast(ContainerUtil.getOnlyItem(
        SyntaxTraverser.psiTraverser(block).filter(GoReturnStatement.class).toList()
      ), GoReturnStatement.class);
      GoExpression re = ContainerUtil.getOnlyItem(rst != null ? rst.getExpressionList() : null);
      if (re == null) return null;

      @NonNls String stringMethodName = stringMethod != null ? stringMethod.getName() : null;
      // The flag is set only for methods named debugString or DebugString.
      boolean printDiagnostics = "debugString".equals(stringMethodName) || "DebugString".equals(stringMethodName);
      Value value = re.getValue();
      if (value != null) {
        return new GoFmtSprintfEvaluator("%s", Collections.singletonList(new GoFmtSprintfArgumentStatic(value)), printDiagnostics);
      }

      GoReceiver receiver = stringMethod != null ? stringMethod.getReceiver() : null;
      String receiverName = receiver != null ? receiver.getName() : null;
      // Non-constant returns are resolved against the receiver by name, so an unnamed or "_"
      // receiver gives no evaluator.
      if (receiverName == null || "_".equals(receiverName)) return null;

      if (re instanceof GoReferenceExpression) {
        return new GoFmtSprintfEvaluator("%s", Collections.singletonList(new GoFmtSprintfArgumentDynamic(
          re.getProject(), receiverName, re.getText(), false, false
        )), printDiagnostics);
      }

      if (re instanceof GoCallExpr) {
        GoCallExpr call = (GoCallExpr)re;
        if (GoStdlibUtil.isStdLibCall(call, "fmt", "Sprintf")) {
          List<GoExpression> arguments = call.getArgumentList().getExpressionList();
          GoExpression formatArg = ContainerUtil.getFirstItem(arguments);
          @Nullable String format = formatArg != null ? GoFmtStringUtil.getStringValue(formatArg) : null;
          if (format == null) return null;
          List<GoFmtSprintfArgument> args = getFmtArguments(receiverName, arguments.subList(1, arguments.size()));
          if (args == null) return null;
          return new GoFmtSprintfEvaluator(format, args, printDiagnostics);
        }
      }

      return null;
    }

    /**
     * Converts each Sprintf argument; a single unsupported argument makes the whole list null.
     * Constants become static arguments. A reference x, *x, &x, or a builtin conversion T(x)
     * becomes a dynamic argument over x. The fourth constructor argument is true only for *x. The
     * fifth is true for &x, or when x's type is a pointer.
     */
    @Nullable
    private static List<GoFmtSprintfArgument> getFmtArguments(@NotNull String receiverName, @NotNull List<GoExpression> arguments) {
      List<GoFmtSprintfArgument> args = new ArrayList<>();
      for (GoExpression arg : arguments) {
        GoFmtSprintfArgument fmtArg = null;
        Value value = arg.getValue();
        if (value != null) {
          fmtArg = new GoFmtSprintfArgumentStatic(value);
        }
        else if (arg instanceof GoReferenceExpression) {
          GoType type = arg.getGoType(null);
          fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, arg.getText(), false, type instanceof GoPointerType);
        }
        else if (arg instanceof GoUnaryExpr) {
          GoUnaryExpr unaryExpr = (GoUnaryExpr)arg;
          if (unaryExpr.getMul() != null && unaryExpr.getExpression() instanceof GoReferenceExpression) {
            fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, unaryExpr.getExpression().getText(), true, false);
          }
          else if (unaryExpr.getBitAnd() != null && unaryExpr.getExpression() instanceof GoReferenceExpression) {
            fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, unaryExpr.getExpression().getText(), false, true);
          }
        }
        else if (arg instanceof GoCallExpr) {
          GoCallExpr call = (GoCallExpr)arg;
          // Only single-argument calls whose callee resolves to a type declared in the builtin
          // file are accepted. The argument's underlying type must also be identical to that type,
          // as with string(s.kind) when kind's underlying type is string.
          GoExpression callArgument = ContainerUtil.getOnlyItem(call.getArgumentList().getExpressionList());
          if (callArgument != null) {
            GoReferenceExpression callExpression = ObjectUtils.tryCast(call.getExpression(), GoReferenceExpression.class);
            GoTypeSpec typeConversionCall = ObjectUtils.tryCast(callExpression != null ? callExpression.resolve() : null, GoTypeSpec.class);
            if (typeConversionCall != null && GoPsiImplUtil.isBuiltinFile(typeConversionCall.getContainingFile())) {
              GoType type = callArgument.getGoType(null);
              if (type != null && GoTypeUtil.identical(
                type.getUnderlyingType(callArgument), typeConversionCall.getSpecType(), true, arg
              )) {
                fmtArg = new GoFmtSprintfArgumentDynamic(arg.getProject(), receiverName, callArgument.getText(), false, type instanceof GoPointerType);
              }
            }
          }
        }
        if (fmtArg == null) return null;
        args.add(fmtArg);
      }
      return args;
    }

    /**
     * Returns null in dumb mode, without a module, or when the type name cannot be parsed.
     * Main-package types are searched in the process's main package scope, and other types in a
     * GOPATH resolve scope. The first method found that has no parameters, returns string, and
     * belongs to the matching package wins.
     */
    @Nullable
    private GoMethodDeclaration findStringMethod() {
      Module module = DlvUtil.getModule(myValue.getProcess().getSession());
      if (DumbService.getInstance(myProject).isDumb() || module == null) return null;

      DlvNamedType dlvNamedType = DlvNamedType.parse(myValue.getVariable().type);
      if (dlvNamedType == null) return null;

      GlobalSearchScope scope = dlvNamedType.isFromMainPackage()
                                ? myValue.getProcess().getMainPackageScope()
                                : GoPathResolveScope.create(myProject, module, null);
      if (scope == null) return null;

      boolean vendoring = GoVendoringUtil.isVendoringEnabled(module);
      Set<String> pkgNames = myValue.getProcess().getSymbolPrettier().getPackageNames(dlvNamedType.getDlvPackagePath());
      // Loop order sets priority: package names from the symbol prettier come first, then method
      // names in the order the registry value lists them.
      for (String pkgName : pkgNames) {
        Collection<GoMethodDeclaration> methods = GoMethodIndex.find(getNameForMethodIndex(pkgName, dlvNamedType), myProject, scope, null);
        String methodNames = Registry.stringValue("go.debugger.presentation.methods");
        for (String methodName : StringUtil.split(methodNames, ",")) {
          methodName = methodName.trim();
          if (methodName.isEmpty()) continue;

          for (GoMethodDeclaration method : methods) {
            if (!methodName.equals(method.getName())) continue;
            GoSignature signature = method.getSignature();
            if (signature == null) continue;

            int paramsCount = signature.getParameters().getParameterDeclarationList().size();
            if (paramsCount != 0) continue;
            GoType resultType = signature.getResultType();
            if (GoTypeUtil.isString(resultType, method)) {
              // A method matches if the type is from the main package, if its package path is
              // "command-line-arguments", or if that path equals the import path of the method's
              // file, computed with vendoring taken into account.
              if (dlvNamedType.isFromMainPackage() ||
                  dlvNamedType.getPackagePath().equals("command-line-arguments") ||
                  dlvNamedType.getPackagePath().equals(((GoNamedElement)method).getContainingFile().getImportPath(vendoring))) {
                return method;
              }
            }
          }
        }
      }
      return null;
    }

    /**
     * For example, package "foo" and type "Bar" give "foo.Bar", and an empty package name gives
     * just "Bar".
     */
    @NotNull
    private static String getNameForMethodIndex(@NotNull String packageName, @NotNull DlvNamedType dlvNamedType) {
      return StringUtil.isEmpty(packageName)
             ? dlvNamedType.getTypeName()
             : packageName + "." + dlvNamedType.getTypeName();
    }
  }

  /**
   * Passes the type text and the variable's unreadable text to DvlUnreadableValuePresentation.
   */
  private static final class DlvUnreadableValueRenderer implements DlvValueRenderer {
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      return value.getTypePresentationAsync(node).then(typePresentation -> {
        return new DvlUnreadableValuePresentation(typePresentation, value.getVariable().unreadable);
      });
    }
  }

  /**
   * Renders the keyword nil. When the value sits behind an interface holding a non-zero pointer,
   * it renders a typed form such as "*MyErr(nil)" instead.
   */
  private static final class DlvNilValueRenderer implements DlvValueRenderer {
    @Override
    public @NotNull Promise<@Nullable XValuePresentation> getPresentation(@NotNull XValueNode node, @NotNull DlvXValue value) {
      return value.getTypePresentationAsync(node).thenAsync(
        typePresentation -> getNonNilConcreteValueTypeAsync(node, value).then(
          typedNil -> new XValuePresentation() {

            @Override
            public void renderValue(@NotNull XValueTextRenderer renderer) {
              if (typedNil != null) {
                renderer.renderValue(typedNil);
              } else {
                renderer.renderKeywordValue("nil");
              }
            }

            @Override
            public @Nullable String getType() {
              return typePresentation;
            }
          })
      );
    }

    /**
     * A value counts as a typed nil when its top followed pointer is an interface with one child
     * at a non-zero address. The type parts after the first are then nested and wrapped around
     * "nil". For example, ["error", "*MyErr"] gives "*MyErr(nil)", and ["a", "b", "c"] gives
     * "b(c(nil))". A single part, or no typed nil, gives null, which renders as plain nil.
     */
    private static @NotNull Promise<@Nullable String> getNonNilConcreteValueTypeAsync(@NotNull XValueNode node, @NotNull DlvXValue value) {
      DlvXValue pointer = value.getTopFollowedPointer();
      var variable = pointer != null ? pointer.getVariable() : null;
      boolean isTypedNil = variable != null && variable.isInterface() && variable.children.length == 1 && !DlvXValue.isZero(variable.children[0].addr);
      if (isTypedNil) {
        return value.getTypePartsAsync(node).then(typeParts -> {
          if (typeParts.size() > 1) {
            List<String> typeExceptFirst = typeParts.subList(1, typeParts.size());
            return String.join("(", typeExceptFirst)
                   + "(" + "nil" + ")".repeat(typeExceptFirst.size());
          }
          return null;
        });
      }
      return Promises.resolvedPromise(null);
    }
  }
}
