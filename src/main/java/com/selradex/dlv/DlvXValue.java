package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XNamedValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import javax.swing.Icon;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * A Go value in the debugger's trees: a variable, a field, an element or an evaluated expression,
 * as Delve loaded it. Its text comes from the renderer chosen for it; its children are the fields,
 * elements, map entries or the pointee, loaded from Delve when the first load stopped short.
 */
public class DlvXValue extends XNamedValue {
  @NotNull private final DlvDebugProcess myProcess;
  @Nullable private final DlvStackFrame myFrame;
  @NotNull private volatile DlvApi.Variable myVariable;
  @Nullable private final DlvXValue myFollowedFrom;
  @Nullable private final Icon myIcon;
  final int myFrameId;
  final long myGoroutineId;

  private DlvXValue(@NotNull String name,
                    @NotNull DlvDebugProcess process,
                    @Nullable DlvStackFrame frame,
                    @NotNull DlvApi.Variable variable,
                    int frameId,
                    long goroutineId,
                    @Nullable Icon icon,
                    @Nullable DlvXValue followedFrom) {
    super(name);
    myProcess = process;
    myFrame = frame;
    myVariable = variable;
    myFrameId = frameId;
    myGoroutineId = goroutineId;
    myIcon = icon;
    myFollowedFrom = followedFrom;
  }

  @NotNull
  public static DlvXValue create(@NotNull String name,
                                 @NotNull DlvDebugProcess process,
                                 @Nullable DlvStackFrame frame,
                                 @NotNull DlvApi.Variable variable,
                                 int frameId,
                                 long goroutineId,
                                 @Nullable Icon icon) {
    return new DlvXValue(name, process, frame, variable, frameId, goroutineId, icon, null);
  }

  /**
   * The result of a function call: its only return value, or all of them as the children of one
   * node (none gives an empty node).
   */
  @NotNull
  public static DlvXValue createCallResult(@NotNull String expression,
                                           @NotNull List<DlvApi.Variable> returnValues,
                                           @NotNull DlvDebugProcess process,
                                           int frameId,
                                           long goroutineId) {
    if (returnValues.size() == 1) {
      return create(expression, process, null, returnValues.get(0), frameId, goroutineId, AllIcons.Debugger.Watch);
    }
    DlvApi.Variable results = new DlvApi.Variable();
    results.name = expression;
    results.type = "";
    results.value = "";
    results.kind = DlvApi.Variable.KIND_STRUCT;
    results.children = returnValues.toArray(new DlvApi.Variable[0]);
    results.len = returnValues.size();
    return create(expression, process, null, results, frameId, goroutineId, AllIcons.Debugger.Watch);
  }

  /** The Delve value shown by a tree node, null for any other node. */
  @Nullable
  public static DlvXValue getNodeValue(@Nullable XValueNode node) {
    return node instanceof XValueNodeImpl ? ObjectUtils.tryCast(((XValueNodeImpl)node).getValueContainer(), DlvXValue.class) : null;
  }

  /**
   * An expression that Delve can evaluate to load the variable again: by its address and type
   * when both are known (so that a field or element loads outside its scope), else its name.
   */
  @NotNull
  public static String evaluationExpression(@NotNull DlvApi.Variable variable) {
    if (!isZero(variable.addr) && StringUtil.isNotEmpty(variable.type)) {
      return "*(*\"" + variable.type + "\")(0x" + variable.addr.toString(16) + ")";
    }
    return StringUtil.notNullize(variable.name);
  }

  /**
   * A pointer's value as shown: the address it holds as {@code 0x...} when the settings show pointer addresses, else nothing.
   * Delve gives that address in decimal; other text is shown as Delve gives it.
   */
  @NotNull
  public static String pointerAddress(@NotNull DlvApi.Variable pointer) {
    if (!DlvSettings.getInstance().showPointerAddresses) return "";
    String value = StringUtil.notNullize(pointer.value);
    try {
      return "0x" + new BigInteger(value).toString(16);
    }
    catch (NumberFormatException e) {
      return value;
    }
  }

  @Contract(value = "null -> true", pure = true)
  public static boolean isZero(@Nullable BigInteger address) {
    return address == null || address.signum() == 0;
  }

  @NotNull
  public DlvApi.Variable getVariable() {
    return myVariable;
  }

  @NotNull
  public DlvDebugProcess getProcess() {
    return myProcess;
  }

  @Nullable
  public Project getProject() {
    return myProcess.getSession().getProject();
  }

  public boolean isUnreadable() {
    return myVariable.isUnreadable();
  }

  public boolean isNil() {
    return myVariable.isNil();
  }

  /** The value whose pointer was followed to reach this one, at the top of such a chain; this value when none was. */
  @NotNull
  public DlvXValue getTopFollowedPointer() {
    DlvXValue top = this;
    while (top.myFollowedFrom != null) top = top.myFollowedFrom;
    return top;
  }

  @Nullable
  @Override
  public String getEvaluationExpression() {
    return myVariable.name != null && !myVariable.name.isEmpty() && myFollowedFrom == null && myFrame != null
           ? myVariable.name
           : evaluationExpression(myVariable);
  }

  /** The type as shown next to the value (short package names), or null when types are hidden. */
  @NotNull
  public Promise<@Nullable String> getTypePresentationAsync(@NotNull XValueNode node) {
    String type = myVariable.type;
    if (!DlvSettings.getInstance().showTypes || StringUtil.isEmpty(type)) return Promises.resolvedPromise(null);
    AsyncPromise<String> result = new AsyncPromise<>();
    DlvDebugProcess.runInBackground(() -> {
      try {
        result.setResult(ReadAction.compute(() -> myProcess.getSymbolPrettier().prettifyType(type)));
      }
      catch (RuntimeException e) {
        result.setResult(type);
      }
    });
    return result;
  }

  /**
   * The types met going down from this value through interfaces to the concrete value: for an
   * error holding a *T, ["error", "*T"].
   */
  @NotNull
  public Promise<List<String>> getTypePartsAsync(@NotNull XValueNode node) {
    List<String> parts = new ArrayList<>();
    DlvApi.Variable variable = myVariable;
    while (variable != null) {
      parts.add(StringUtil.notNullize(variable.type));
      variable = variable.isInterface() && variable.children.length == 1 ? variable.children[0] : null;
    }
    return Promises.resolvedPromise(parts);
  }

  /** The presentation the value's renderer gives it. */
  @NotNull
  public Promise<@Nullable XValuePresentation> computePresentation(@NotNull XValueNode node) {
    return myProcess.getRenderers().getRenderer(myFrame, node, this).getPresentation(node, this);
  }

  @Override
  public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
    computePresentation(node).onSuccess(presentation -> {
      if (presentation != null && !node.isObsolete()) {
        node.setPresentation(myIcon != null ? myIcon : AllIcons.Debugger.Value, presentation, hasChildren());
      }
    });
  }

  private boolean hasChildren() {
    DlvApi.Variable variable = myVariable;
    if (variable.isUnreadable() || variable.isNil()) return false;
    if (variable.children.length > 0) return !(variable.isPtr() && variable.children[0].kind == DlvApi.Variable.KIND_INVALID);
    return (variable.isStructure() || variable.isArray() || variable.isSlice() || variable.isMap()) && variable.len > 0;
  }

  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    DlvApi.Variable variable = myVariable;
    if (needsLoading(variable)) {
      // The first load stopped at Delve's depth or length limits: load this value again.
      myProcess.send(new DlvRequest.Eval(evaluationExpression(variable), myFrameId, myGoroutineId))
        .onSuccess(loaded -> {
          if (loaded != null) myVariable = loaded;
          addChildren(node, myVariable);
        })
        .onError(error -> node.setErrorMessage(StringUtil.notNullize(error.getMessage(), error.getClass().getSimpleName())));
      return;
    }
    addChildren(node, variable);
  }

  private static boolean needsLoading(@NotNull DlvApi.Variable variable) {
    if (variable.isNil() || variable.isUnreadable()) return false;
    if (variable.isStructure() || variable.isArray() || variable.isSlice()) return variable.children.length < variable.len;
    if (variable.isMap()) return variable.children.length < 2 * variable.len;
    return (variable.isPtr() || variable.isInterface()) && variable.children.length == 0 && !isZero(variable.addr);
  }

  private void addChildren(@NotNull XCompositeNode node, @NotNull DlvApi.Variable variable) {
    if (node.isObsolete()) return;
    XValueChildrenList list = new XValueChildrenList();
    DlvApi.Variable[] children = variable.children;
    if (variable.isMap()) {
      for (int i = 0; i + 1 < children.length; i += 2) {
        DlvXValue key = child("key", children[i], null);
        DlvXValue value = child("value", children[i + 1], null);
        list.add(new DlvMapEntryXValue("[" + i / 2 + "]", key, value));
      }
    }
    else if (variable.isArray() || variable.isSlice()) {
      for (int i = 0; i < children.length; i++) {
        list.add(child("[" + i + "]", children[i], null));
      }
    }
    else if ((variable.isPtr() || variable.isInterface()) && children.length == 1) {
      // The pointee (or the value inside the interface) shows its own children here.
      DlvApi.Variable target = children[0];
      if (target.kind != DlvApi.Variable.KIND_INVALID) {
        DlvXValue followed = child(StringUtil.notNullize(target.name, "*" + getName()), target, this);
        if (followed.hasChildren()) {
          followed.computeChildren(node);
          return;
        }
        list.add(followed);
      }
    }
    else {
      for (DlvApi.Variable child : children) {
        list.add(child(StringUtil.notNullize(child.name), child, null));
      }
    }
    node.addChildren(list, true);
  }

  @NotNull
  private DlvXValue child(@NotNull String name, @NotNull DlvApi.Variable variable, @Nullable DlvXValue followedFrom) {
    return new DlvXValue(name, myProcess, myFrame, variable, myFrameId, myGoroutineId, null, followedFrom);
  }

  @Override
  public String toString() {
    return getName() + " = " + myVariable.value;
  }

}
