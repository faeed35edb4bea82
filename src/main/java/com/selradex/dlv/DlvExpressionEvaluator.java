/*
 * Evaluates debugger watch and hover expressions against a Delve-backed Go process at one stack
 * frame and goroutine. Plain expressions go straight to an Eval request. Expressions that the Go
 * parser shows to contain a call are run as injected function calls, and these are allowed only
 * from the top frame with a known current function. A call is driven by sending Call, then sending
 * ContinueCall again and again until the goroutine is back at the starting function and line with
 * a stack no deeper than before; the return values then become the result. Hover ranges are picked
 * from the PSI, skipping expressions with calls when side effects are not allowed.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.ExpressionInfo;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XStackFrame;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.CancellablePromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

class DlvExpressionEvaluator extends XDebuggerEvaluator {

  private final DlvDebugProcess myProcess;
  /**
   * Position of the evaluated frame. handleCallResult treats a return to this function name and
   * line as the point where an injected call may have finished.
   */
  private @NotNull final DlvApi.Location myLocation;
  /**
   * Zero means the top frame, the only frame from which calls are attempted.
   */
  private final int myFrameId;
  private final long myGoroutineId;

  DlvExpressionEvaluator(@NotNull DlvDebugProcess process, @NotNull DlvApi.Location location, int frameId, long goroutineId) {
    myProcess = process;
    myLocation = location;
    myFrameId = frameId;
    myGoroutineId = goroutineId;
  }

  @Override
  public void evaluate(@NotNull String expr, @NotNull XEvaluationCallback callback, @Nullable XSourcePosition expressionPosition) {
    // A parsed call anywhere in the text, even inside a larger expression, sends the whole
    // expression down the call path.
    if (hasCalls(expr)) {
      if (myFrameId != 0) {
        callback.errorOccurred(GoBundle.message("go.debugger.cannot.evaluate.call", GoBundle.message("go.debugger.non.top.frame.selected")));
      }
      else if (myLocation.function == null) {
        callback.errorOccurred(GoBundle.message("go.debugger.cannot.evaluate.call", GoBundle.message("go.debugger.missing.current.function")));
      }
      else {
        // The stack is fetched before the call so its depth can later show whether frames of the
        // injected call are still live.
        myProcess.getStacktrace(myGoroutineId).thenAsync(stack ->
          myProcess.send(new DlvRequest.Call(expr))
          .thenAsync(state -> handleCallResult(stack, expr, callback, state))
          .onError(err -> {
            String msg = err.getMessage();
            // Known lookup failures get a bundle hint appended, chosen by which substring the
            // Delve error contains.
            if (msg.contains("could not find symbol value for")) {
              msg += GoBundle.message("go.debugger.unused.functions.are.not.included.message");
            } else if (msg.contains(" has no member ")) {
              msg += GoBundle.message("go.debugger.unused.methods.are.not.included.message");
            }
            callback.errorOccurred(msg);
          }));
      }
    }
    else {
      // With no call, one Eval runs at this frame and goroutine, and the result is wrapped as a
      // value shown with the watch icon.
      myProcess.send(new DlvRequest.Eval(expr, myFrameId, myGoroutineId))
        .onSuccess(v -> callback.evaluated(DlvXValue.create(expr, myProcess, null, v, myFrameId, myGoroutineId,
                                                            AllIcons.Debugger.Watch)))
        .onError(err -> callback.errorOccurred(err.getMessage()));
    }
  }

  private boolean hasCalls(@NotNull String expr) {
    // PSI creation and traversal need read access, taken synchronously here.
    return ApplicationManager.getApplication().runReadAction((Computable<Boolean>) () -> {
        // Wrapping the text in a function body lets it parse as a statement. Only the first
        // statement found is searched, so "f(x) + 1" yields a GoCallExpr and true.
        GoFile file = GoElementFactory.createFileFromText(myProcess.getSession().getProject(), "package a; func a() { " + expr + "}");
        GoStatement statement = PsiTreeUtil.findChildOfType(file, GoStatement.class);
        return statement != null && PsiTreeUtil.findChildOfType(statement, GoCallExpr.class) != null;
    });
  }

  @Nullable
  private static PsiElement findElementAt(@Nullable PsiFile file, int offset) {
    return file != null ? file.findElementAt(offset) : null;
  }

  @Override
  public @NotNull Promise<ExpressionInfo> getExpressionInfoAtOffsetAsync(@NotNull Project project,
                                                                         @NotNull Document document,
                                                                         int offset,
                                                                         boolean sideEffectsAllowed) {
    // Runs in a non-blocking read action on a pooled thread after documents are committed, so the
    // PSI matches the editor text.
    return ReadAction.nonBlocking(() -> {
      GoTypeOwner e = null;
      try {
        PsiElement at = findElementAt(PsiDocumentManager.getInstance(project).getPsiFile(document), offset);
        // The nearest enclosing expression or variable, constant or parameter definition sets the
        // highlighted range; a null file or element leaves e null.
        e = PsiTreeUtil.getParentOfType(at, GoExpression.class, GoVarDefinition.class, GoConstDefinition.class, GoParamDefinition.class);
        // When side effects are not allowed, a range containing any call is rejected so that
        // hovering cannot invoke code.
        if (!sideEffectsAllowed && containsCalls(e)) {
          e = null;
        }
      }
      catch (IndexNotReadyException ignored) {
      }
      // An IndexNotReadyException above leaves e null, and a null result means no expression at
      // this offset.
      return e != null ? new ExpressionInfo(e.getTextRange()) : null;
    }).withDocumentsCommitted(project).submit(AppExecutorUtil.getAppExecutorService());
  }


  /**
   * Passing strict=false makes the element itself count, so a bare call like len(s) is found.
   */
  private static boolean containsCalls(@Nullable PsiElement e) {
    return PsiTreeUtil.findChildOfType(e, GoCallExpr.class, false) != null ||
           PsiTreeUtil.findChildOfType(e, GoBuiltinCallExpr.class, false) != null;
  }

  /**
   * One step of a recursive loop: each stop either completes the call or sends ContinueCall and
   * recurses with the new state, while initialStack stays the baseline throughout.
   */
  private @NotNull Promise<Void> handleCallResult(@NotNull List<XStackFrame> initialStack,
                                       @NotNull String expr,
                                       @NotNull XEvaluationCallback callback,
                                       @NotNull DlvApi.DebuggerState state) {
    DlvApi.Location currentLocation = DlvUtil.getCurrentLocation(state);
    // Comparing function name and line tells a return to the caller apart from a stop inside the
    // callee.
    boolean inInitialLocation = currentLocation != null
                                && Objects.equals(getFunctionName(myLocation), getFunctionName(currentLocation))
                                && myLocation.line == currentLocation.line;
    if (inInitialLocation) {
      return myProcess.getStacktrace(myGoroutineId).thenAsync(stack -> {
        // Same place but a deeper stack means the stop is in a frame below the original one, so
        // the call has not finished yet.
        if (stack.size() > initialStack.size()) {
          return myProcess.send(new DlvRequest.ContinueCall())
            .thenAsync(s -> handleCallResult(initialStack, expr, callback, s));
        }
        // Return values come from the current thread of the final state; a missing thread or list
        // gives an empty result.
        List<DlvApi.Variable> returnValues = state.currentThread != null ? state.currentThread.returnValues : null;
        callback.evaluated(DlvXValue.createCallResult(expr, returnValues != null ? returnValues : Collections.emptyList(), myProcess, myFrameId, myGoroutineId));
        return Promises.resolvedPromise(null);
      });
    }
    else {
      return myProcess.send(new DlvRequest.ContinueCall()).thenAsync(s -> handleCallResult(initialStack, expr, callback, s));
    }
  }

  @Nullable
  private static String getFunctionName(@NotNull DlvApi.Location loc) {
    DlvApi.Function function = loc.function;
    return function != null ? function.name : null;
  }
}
