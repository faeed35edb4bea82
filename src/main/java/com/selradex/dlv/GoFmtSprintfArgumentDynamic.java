/*
 * Resolves one format argument from a Dlv variable by following a dotted path that starts at the
 * receiver name. For example, "r.a.b" walks field a and then field b of receiver r, stepping
 * through single-child pointers along the way. Scalar and string results become a Value by parsing
 * their text as a Go expression in a throwaway file inside a read action. Byte slices and arrays
 * are fetched with a separate Eval request to the debugger. Any other shape yields null.
 * getValueAddress and getAccessorsDepth reuse the same path.
 */
package com.selradex.dlv;

import com.selradex.dlv.protocol.DlvApi;
import com.selradex.dlv.protocol.DlvRequest;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.util.Value;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigInteger;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

class GoFmtSprintfArgumentDynamic implements GoFmtSprintfArgument {
  private final Project myProject;
  private final String myReceiverName;
  private final String myExpression;
  private final boolean myDereference;
  private final boolean myTakeAddress;

  GoFmtSprintfArgumentDynamic(@NotNull Project project, 
                              @NotNull String receiverName,
                              @NotNull String expression,
                              boolean dereference,
                              boolean takeAddress) {
    myProject = project;
    myReceiverName = receiverName;
    myExpression = expression;
    myDereference = dereference;
    myTakeAddress = takeAddress;
  }

  @Nullable
  public BigInteger getValueAddress(@NotNull DlvApi.Variable receiver) {
    DlvApi.Variable field = getVariable(receiver, myExpression);
    // Gives an address only for a pointer field, or when the address is to be taken; otherwise
    // null.
    return field != null && (field.isPtr() || myTakeAddress) ? field.addr : null;
  }

  @Override
  @NotNull
  public Promise<@Nullable Value> getValue(@NotNull DlvXValue dlvXValue, DlvApi.@NotNull Variable receiver) {
    DlvApi.Variable var = getVariable(receiver, myExpression);
    if (var == null) {
      return Promises.resolvedPromise(null);
    }

    // Dereferences only a pointer with exactly one loaded child; a pointer without loaded children
    // is kept as is.
    if (myDereference && var.isPtr() && var.children.length == 1) {
      var = var.children[0];
    }

    if (!var.isSlice() && !var.isArray()) {
      DlvApi.Variable finalVar = var;
      return Promises.resolvedPromise(ReadAction.compute(() -> {
        try {
          // Strings are wrapped in backquotes to form a raw literal, so their text is parsed
          // without escape processing; other values are parsed as plain expressions.
          GoExpression expression = finalVar.isString()
                                    ? GoElementFactory.createStringLiteral(myProject, "`" + finalVar.value + "`")
                                    : tryCreateExpression(finalVar.value);
          return expression != null ? expression.getValue() : null;
        }
        catch (Throwable e) {            // a value that cannot be evaluated yields no value
          return null;
        }
      }));
    }

    // Matches both []uint8 and [N]uint8. A recursion depth of 0 loads only the top-level variable,
    // whose bytes DlvUtil then reads.
    if (var.type.endsWith("]uint8")) {
      DlvRequest.DlvLoadConfig config = new DlvRequest.DlvLoadConfig().setMaxVariableRecurse(0);
      String expr = DlvXValue.evaluationExpression(var);
      return dlvXValue.getProcess()
        .send(new DlvRequest.Eval(expr, dlvXValue.myFrameId, dlvXValue.myGoroutineId, config))
        .thenAsync(variable -> {
          byte[] bytes = DlvUtil.readBytes(variable);
          return Promises.resolvedPromise(bytes != null ? Value.of(new Value.ByteArray(bytes)) : null);
        });
    }

    return Promises.resolvedPromise(null);
  }

  @Nullable
  private GoExpression tryCreateExpression(@NotNull String text) {
    // Wraps the text in a minimal function body so it parses; the first expression found is used.
    GoFile file = GoElementFactory.createFileFromText(myProject, "package a; func a() {\n " + text + "}");
    return PsiTreeUtil.findChildOfType(file, GoExpression.class);
  }

  @Nullable
  private DlvApi.Variable getVariable(@NotNull DlvApi.Variable receiver, @NotNull String expression) {
    List<String> accessors = StringUtil.split(expression, ".");
    // A path without dots matches only the receiver itself: with receiver name "r", "r" returns
    // the receiver and "x" returns null.
    if (accessors.size() < 2) {
      return expression.equals(myReceiverName) ? receiver : null;
    }

    String first = ContainerUtil.getFirstItem(accessors);
    if (!myReceiverName.equals(first)) {
      return null;
    }

    DlvApi.Variable result = receiver;
    for (String fieldName : ContainerUtil.subList(accessors, 1)) {
      // Once a field is missing, result becomes null and stays null for the remaining steps.
      if (result != null && result.isPtr() && result.children.length == 1) {
        result = result.children[0];
      }
      result = result != null ? DlvUtil.getByName(result.children, fieldName) : null;
    }

    return result;
  }

  int getAccessorsDepth() {
    List<String> accessors = StringUtil.split(myExpression, ".");
    // Counts field steps after the receiver: "r.a.b" gives 2, "r" gives 0.
    return accessors.size() > 1 ? accessors.size() - 1 : 0;
  }
}
