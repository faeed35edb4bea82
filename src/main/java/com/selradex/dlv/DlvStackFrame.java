/*
 * Shows one frame of a goroutine's stack in the debugger, identified to Delve by the goroutine id
 * and the frame index that every request from it carries. The source position and the title both
 * look up the file through the process by the Delve location. Variables come from two chained
 * requests, arguments then locals, which together fill the node in a single call. Only the error
 * text can change after construction, through setErr.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A frame of a goroutine's stack: its place in the source, its arguments and local variables as
 * Delve reads them, and an evaluator for expressions in its scope. The frame of a go statement
 * (where the goroutine was started) has no variables.
 */
public class DlvStackFrame extends XStackFrame {
  @NotNull private final DlvDebugProcess myProcess;
  @NotNull private final DlvApi.Location myLocation;
  @NotNull private final DlvStackFuncName myFuncName;
  private final long myGoroutineId;
  private final int myFrameId;
  /**
   * Volatile so that a write by setErr is seen by a later customizePresentation, which reads it
   * once into a local.
   */
  @Nullable private volatile String myErr;
  private final boolean myGoStatement;

  public DlvStackFrame(@NotNull DlvDebugProcess process,
                       @NotNull DlvApi.Location location,
                       @NotNull DlvStackFuncName funcName,
                       long goroutineId,
                       int frameId,
                       @Nullable String err,
                       boolean goStatement) {
    myProcess = process;
    myLocation = location;
    myFuncName = funcName;
    myGoroutineId = goroutineId;
    myFrameId = frameId;
    myErr = err;
    myGoStatement = goStatement;
  }

  @NotNull
  public DlvDebugProcess getProcess() {
    return myProcess;
  }

  @NotNull
  public DlvApi.Location getLocation() {
    return myLocation;
  }

  public long getGoroutineId() {
    return myGoroutineId;
  }

  public int getFrameId() {
    return myFrameId;
  }

  public boolean isGoStatement() {
    return myGoStatement;
  }

  public boolean hasErr() {
    return myErr != null;
  }

  public void setErr(@Nullable String err) {
    myErr = err;
  }

  @Nullable
  @Override
  public Object getEqualityObject() {
    // Frames built again for the same goroutine, frame index and location give equal hashes, so
    // they count as the same frame; the error text and function name play no part.
    return Objects.hash(myGoroutineId, myFrameId, myLocation);
  }

  @Nullable
  @Override
  public XDebuggerEvaluator getEvaluator() {
    // A go-statement frame has no scope to evaluate in; any other frame gets a new evaluator bound
    // to its own frame index and goroutine.
    return myGoStatement ? null : new DlvExpressionEvaluator(myProcess, myLocation, myFrameId, myGoroutineId);
  }

  @Nullable
  @Override
  public XSourcePosition getSourcePosition() {
    VirtualFile file = myProcess.findFile(myLocation);
    return file != null ? XDebuggerUtil.getInstance().createPosition(file, Math.max(0, myLocation.line - 1)) : null;
  }

  @Override
  public void customizePresentation(@NotNull ColoredTextContainer component) {
    VirtualFile file = myProcess.findFile(myLocation);
    // When the file can't be found, the path Delve gave is shown as it is, or nothing if that path
    // is null.
    String fileName = file != null ? file.getName() : StringUtil.notNullize(myLocation.file);
    component.append(myFuncName.getFuncName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    component.append(":" + myLocation.line + ", " + fileName, SimpleTextAttributes.GRAYED_ATTRIBUTES);
    if (StringUtil.isNotEmpty(myFuncName.getPackageImportPath())) {
      component.append(" [" + myFuncName.getPackageImportPath() + "]", SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
    // Read once so the null check and the append use the same value even if setErr runs in
    // between.
    String err = myErr;
    if (err != null) {
      component.append(" " + err, SimpleTextAttributes.ERROR_ATTRIBUTES);
    }
  }

  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    // A go-statement frame gets an empty, final child list without asking Delve.
    if (myGoStatement) {
      node.addChildren(XValueChildrenList.EMPTY, true);
      return;
    }
    // Arguments first, then locals, as the function declares them.
    myProcess.send(new DlvRequest.ListFunctionArgs(myFrameId, myGoroutineId))
      .thenAsync(args -> myProcess.send(new DlvRequest.ListLocalVars(myFrameId, myGoroutineId)).then(locals -> {
        // The node may have been dropped while the two requests ran; then nothing is added.
        if (node.isObsolete()) return null;
        XValueChildrenList list = new XValueChildrenList();
        addAll(list, args);
        addAll(list, locals);
        // True marks the list as the last, so the node is complete after this one call.
        node.addChildren(list, true);
        return null;
      }))
      .onError(error -> node.setErrorMessage(StringUtil.notNullize(error.getMessage(), error.getClass().getSimpleName())));
  }

  private void addAll(@NotNull XValueChildrenList list, @Nullable List<DlvApi.Variable> variables) {
    // A null list from Delve adds nothing.
    if (variables == null) return;
    for (DlvApi.Variable variable : variables) {
      // Each child keeps this frame index and goroutine, so any later load of its contents runs in
      // the same scope.
      list.add(DlvXValue.create(variable.name, myProcess, this, variable, myFrameId, myGoroutineId, AllIcons.Debugger.Value));
    }
  }
}
