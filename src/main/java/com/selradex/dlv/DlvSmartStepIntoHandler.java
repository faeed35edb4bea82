/*
 * Builds the "smart step into" choices for the Delve debugger by finding every call on the current
 * source line and turning each resolvable callee into a variant. CallProcessor is fed PSI elements
 * by XDebuggerUtil.iterateLine, walks outward and inward through nested calls, and sorts callees
 * into plain function, method, interface method and function-value kinds. All variants from one
 * computation share a mutable last-line reference, which grows as multi-line calls are found.
 * Choosing a variant sends its goroutine id, that last line and the callee's identifying strings
 * to the debug process's smart-step-into support.
 */
package com.selradex.dlv;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.presentation.GoPsiPresentationBuilder;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler;
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.concurrency.Promise;

/**
 * Produces variants only while the session's debug process and current stack frame are Delve ones;
 * otherwise it offers nothing.
 */
public class DlvSmartStepIntoHandler extends XSmartStepIntoHandler<DlvSmartStepIntoHandler.Variant> {
  private final XDebugSession mySession;

  DlvSmartStepIntoHandler(@NotNull XDebugSession session) {
    mySession = session;
  }

  /**
   * Returns an empty list when the file has no document or the session is not suspended in a Delve
   * frame; otherwise the variants come back ordered by the callee's start offset, that is, in
   * source order.
   */
  @NotNull
  @Override
  public List<Variant> computeSmartStepVariants(@NotNull XSourcePosition position) {
    Document document = FileDocumentManager.getInstance().getDocument(position.getFile());
    if (document == null) return Collections.emptyList();

    DlvDebugProcess process = ObjectUtils.tryCast(mySession.getDebugProcess(), DlvDebugProcess.class);
    if (process == null) return Collections.emptyList();

    DlvStackFrame frame = ObjectUtils.tryCast(mySession.getCurrentStackFrame(), DlvStackFrame.class);
    if (frame == null) return Collections.emptyList();

    int line = position.getLine();
    // Calls whose callee starts before this offset began on an earlier line, so the processor
    // ignores them and also stops walking outward there.
    int minOffset = document.getLineStartOffset(line);
    CallProcessor processor = new CallProcessor(process, document, frame.getGoroutineId(), minOffset, line);
    XDebuggerUtil.getInstance().iterateLine(mySession.getProject(), document, line, processor);
    return ContainerUtil.sorted(processor.getVariants());
  }

  @Override
  public void startStepInto(@NotNull Variant variant, @Nullable XSuspendContext context) {
    stepInto(variant);
  }

  @Nullable
  Promise<?> stepInto(@NotNull Variant variant) {
    return variant.stepInto();
  }

  @Override
  public String getPopupTitle(@NotNull XSourcePosition position) {
    return GoBundle.message("go.debugger.smart.step.into.popup.title");
  }

  /**
   * Gathers variants for one line and records whether any call there could not be turned into a
   * variant.
   */
  private static final class CallProcessor implements Processor<PsiElement> {
    private final DlvDebugProcess myProcess;
    private final Document myDocument;
    private final long myGoroutineId;
    private final int myMinOffset;
    /**
     * One Ref shared with every variant it creates, so a variant made early still reads the final
     * value when stepped into, after later calls spanning more lines have raised it.
     */
    private final Ref<Integer> myMaxLine;
    private final List<Variant> myVariants = new ArrayList<>();
    /**
     * Stops the same call expression from being handled twice, since the recursion in process
     * reaches it both from elements on the line and from its parent or child calls.
     */
    private final Set<PsiElement> myVisitedCalls = new HashSet<>();
    /**
     * Keeps one variant per resolved declaration, so calling the same function twice on a line
     * yields a single entry.
     */
    private final Set<PsiElement> myVisitedResolves = new HashSet<>();
    /**
     * Interface method specs are merged here instead: the first call makes the variant, later
     * calls only add their receiver expression to it.
     */
    private final Map<PsiElement, InterfaceMethodCallVariant> myInterfaceMethods = new HashMap<>();
    /**
     * Set for any call whose target cannot be turned into a variant; only consulted by
     * getVariants.
     */
    private boolean myUnhandledCalls;

    private CallProcessor(@NotNull DlvDebugProcess process, @NotNull Document document, long goroutineId, int minOffset, int line) {
      myProcess = process;
      myDocument = document;
      myGoroutineId = goroutineId;
      myMinOffset = minOffset;
      myMaxLine = Ref.create(line + 1); // 'line' is 0-based, 'maxline' is 1-based
    }

    /**
     * Always returns true, so iterateLine keeps visiting every element of the line.
     */
    @Override
    public boolean process(PsiElement element) {
      GoCallExpr call = PsiTreeUtil.getParentOfType(element, GoCallExpr.class, false);
      GoReferenceExpression expression = ObjectUtils.tryCast(call != null ? call.getExpression() : null, GoReferenceExpression.class);
      // Only calls whose callee is a plain reference (such as f, pkg.F or x.M) are handled; a call
      // like f()() is skipped, and it is not flagged as unhandled.
      if (expression != null && expression.getTextRange().getStartOffset() >= myMinOffset && myVisitedCalls.add(call)) {
        updateMaxLine(call);
        ContainerUtil.addIfNotNull(myVariants, getVariant(expression));

        // Recursing on the parent finds the enclosing call, so in g(f()) reaching f also collects
        // g; the child loop collects calls nested in the arguments, even on following lines.
        process(call.getParent());
        for (GoCallExpr childCall : PsiTreeUtil.findChildrenOfType(call, GoCallExpr.class)) {
          process(childCall);
        }
      }
      return true;
    }

    private void updateMaxLine(@NotNull PsiElement element) {
      int expressionEndLine = myDocument.getLineNumber(element.getTextRange().getEndOffset()) + 1;
      if (expressionEndLine > myMaxLine.get()) {
        myMaxLine.set(expressionEndLine);
      }
    }

    /**
     * Resolves the callee and chooses the variant kind by the kind of declaration it points to; a
     * repeat target returns null without marking the call unhandled.
     */
    @Nullable
    private Variant getVariant(@NotNull GoReferenceExpression expr) {
      PsiElement resolve = expr.resolve();
      if (resolve instanceof GoFunctionDeclaration) {
        return myVisitedResolves.add(resolve) ? getFunctionVariant(expr, (GoFunctionDeclaration)resolve) : null;
      }
      if (resolve instanceof GoMethodDeclaration) {
        return myVisitedResolves.add(resolve) ? getMethodVariant(expr, (GoMethodDeclaration)resolve) : null;
      }
      // Interface specs skip myVisitedResolves because duplicates are merged inside
      // getInterfaceMethodVariant.
      if (resolve instanceof GoMethodSpec) {
        return getInterfaceMethodVariant(expr, (GoMethodSpec)resolve);
      }
      // Parameters, variables and fields can hold function values; getFunctionValueVariant decides
      // whether this one does.
      if (resolve instanceof GoParamDefinition || resolve instanceof GoVarDefinition || resolve instanceof GoFieldDefinition) {
        return myVisitedResolves.add(resolve) ? getFunctionValueVariant(expr, (GoTypeOwner)resolve) : null;
      }
      // Any other target, including a failed resolve, counts as an unhandled call.
      myUnhandledCalls = true;
      return null;
    }

    @Nullable
    private Variant getFunctionVariant(@NotNull GoReferenceExpression expr, @NotNull GoFunctionDeclaration resolved) {
      return createVariant(expr, resolved,
                           (offset, function, packagePath, text) -> new FunctionCallVariant(expr, text, myProcess, myGoroutineId, myMaxLine,
                                                                                            packagePath, function));
    }

    /**
     * A method without a resolvable receiver type cannot be named for the debugger, so it is
     * flagged as unhandled.
     */
    @Nullable
    private Variant getMethodVariant(@NotNull GoReferenceExpression expr, @NotNull GoMethodDeclaration resolved) {
      // The receiver's source text is passed as written, so a pointer receiver keeps its leading
      // star.
      GoType receiverType = resolved.getReceiverType();
      if (receiverType == null) {
        myUnhandledCalls = true;
        return null;
      }
      return createVariant(expr, resolved,
                           (offset, function, packagePath, text) -> new MethodCallVariant(expr, text, myProcess, myGoroutineId, myMaxLine,
                                                                                          packagePath, receiverType.getText(), function));
    }

    /**
     * Identifies the interface by the name of its enclosing type spec and the value by the
     * qualifier's source text, e.g. w for w.Write(b).
     */
    @Nullable
    private Variant getInterfaceMethodVariant(@NotNull GoReferenceExpression expr, @NotNull GoMethodSpec resolved) {
      GoTypeSpec interfaceType = PsiTreeUtil.getParentOfType(resolved, GoTypeSpec.class);
      String receiverType = interfaceType != null ? interfaceType.getName() : null;
      if (receiverType == null) {
        myUnhandledCalls = true;
        return null;
      }
      GoQualifier qualifier = expr.getQualifier();
      if (!PsiTreeUtil.findChildrenOfType(qualifier, GoCallExpr.class).isEmpty()) {
        // `m.Foo()` but not `m.Bar().Foo()`
        myUnhandledCalls = true;
        return null;
      }
      String interfaceValue = qualifier != null ? qualifier.getText() : null;
      if (interfaceValue == null) {
        myUnhandledCalls = true;
        return null;
      }

      // A second call to the same interface method, e.g. r.Read() then s.Read(), returns null here
      // and leaves one variant holding both r and s.
      InterfaceMethodCallVariant existing = myInterfaceMethods.get(resolved);
      if (existing != null) {
        existing.addInterfaceValue(interfaceValue);
        return null;
      }

      InterfaceMethodCallVariant variant =
        createVariant(expr, resolved, (offset, function, packagePath, text) -> new InterfaceMethodCallVariant(expr, text, myProcess,
                                                                                                              myGoroutineId, myMaxLine,
                                                                                                              function, interfaceValue));
      if (variant != null) myInterfaceMethods.put(resolved, variant);
      return variant;
    }

    /**
     * Accepted only when the underlying type is a function type and the callee expression itself
     * contains no call; e.g. handler(x), where handler is a func-typed parameter, becomes a
     * variant named by its text handler.
     */
    @Nullable
    private Variant getFunctionValueVariant(@NotNull GoReferenceExpression expr, @NotNull GoTypeOwner resolve) {
      GoType type = resolve.getGoUnderlyingType(null);
      if (type instanceof GoFunctionType && PsiTreeUtil.findChildrenOfType(expr, GoCallExpr.class).isEmpty()) {
        String text = getVariantText(expr, type);
        if (text != null) {
          return new FunctionValueCallVariant(expr, text, myProcess, myGoroutineId, myMaxLine, expr.getText());
        }
      }
      myUnhandledCalls = true;
      return null;
    }

    /**
     * Shared by the three declaration-based kinds: any missing name, package path or display text
     * marks the call unhandled and returns null, so the factory only runs with all three present.
     */
    @Nullable
    <T> T createVariant(@NotNull GoReferenceExpression expr, @NotNull GoNamedElement resolved, @NotNull VariantFactory<T> factory) {
      String functionName = resolved.getName();
      if (functionName == null) {
        myUnhandledCalls = true;
        return null;
      }
      String packagePath = getPackagePath(resolved.getContainingFile());
      if (packagePath == null) {
        myUnhandledCalls = true;
        return null;
      }
      String text = getVariantText(expr, resolved);
      if (text == null) {
        myUnhandledCalls = true;
        return null;
      }
      return factory.create(expr.getTextRange().getStartOffset(), functionName, packagePath, text);
    }

    /**
     * Builds the popup label from the callee's signature parameters, rendered on one line without
     * parameter names.
     */
    @Nullable
    private static String getVariantText(@NotNull GoReferenceExpression expr, @NotNull PsiElement signatureOwner) {
      GoSignature signature = ObjectUtils.doIfCast(signatureOwner, GoSignatureOwner.class, owner -> owner.getSignature());
      GoParameters parameters = signature != null ? signature.getParameters() : null;
      if (parameters == null) return null;
      String name = expr.getText();
      // Methods are labelled by receiver type, e.g. a Close method on *File shows as
      // *File.Close(...), and interface specs by the interface's name; plain functions and
      // function values keep the callee text as written.
      if (signatureOwner instanceof GoMethodDeclaration) {
        GoType receiverType = ((GoMethodDeclaration)signatureOwner).getReceiverType();
        if (receiverType == null) return null;
        name = receiverType.getText() + "." + ((GoMethodDeclaration)signatureOwner).getName();
      }
      if (signatureOwner instanceof GoMethodSpec) {
        GoTypeSpec interfaceType = PsiTreeUtil.getParentOfType(signatureOwner, GoTypeSpec.class);
        if (interfaceType == null) return null;
        name = interfaceType.getName() + "." + ((GoMethodSpec)signatureOwner).getName();
      }
      return name + "(" + getParametersText(parameters) + ")";
    }

    @NotNull
    private static String getParametersText(@NotNull GoParameters parameters) {
      return GoPsiPresentationBuilder.create().withoutResolve().withoutParameterNames().oneline().build(parameters);
    }

    /**
     * For any package other than main, the import path is taken with the file's vendoring setting,
     * falling back to the package name when no import path is known.
     */
    @Nullable // null means no such package
    private static String getPackagePath(@NotNull GoFile file) {
      String packageName = file.getPackageName();
      if ("main".equals(packageName)) return packageName;
      String importPath = file.getImportPath(GoVendoringUtil.isVendoringEnabled(file));
      return importPath != null ? importPath : file.getPackageName();
    }

    /**
     * With exactly one variant and at least one unhandled call, returns an empty list; with two
     * variants and an unhandled call, or one variant and none, the list is returned unchanged.
     */
    @NotNull
    List<Variant> getVariants() {
      return myUnhandledCalls && myVariants.size() == 1 ? Collections.emptyList() : myVariants;
    }

    /**
     * Lets createVariant build each kind with one shared validation path while the lambda picks
     * the subclass and its extra fields.
     */
    private interface VariantFactory<T> {
      @NotNull
      T create(int offset, @NotNull String function, @NotNull String packagePath, @NotNull String text);
    }
  }

  /**
   * A single entry in the popup; it highlights the whole call and steps the goroutine that was
   * current when the variants were computed.
   */
  public abstract static class Variant extends XSmartStepIntoVariant implements Comparable<Variant> {
    private final PsiElement myHighlightElement;
    private final int myStartOffset;
    private final String myText;
    /**
     * Read only when stepping, so it reflects the final line limit of the whole computation.
     */
    private final Ref<Integer> myMaxLineNum;
    final DlvDebugProcess myProcess;
    final long myGoroutineId;
    boolean myShouldFail;

    protected Variant(@NotNull GoReferenceExpression expr,
                      @NotNull String text,
                      @NotNull DlvDebugProcess process,
                      long goroutineId,
                      @NotNull Ref<Integer> maxLineNum) {
      // The parent of the callee is normally the call expression, so the highlight covers callee
      // and arguments.
      myHighlightElement = expr.getParent();
      myStartOffset = expr.getTextRange().getStartOffset();
      myText = text;
      myProcess = process;
      myGoroutineId = goroutineId;
      myMaxLineNum = maxLineNum;
    }

    @Nullable
    @Override
    public TextRange getHighlightRange() {
      return myHighlightElement != null ? myHighlightElement.getTextRange() : null;
    }

    @Override
    public String getText() {
      return myText;
    }

    /**
     * Reads the shared limit at step time and delegates to the kind-specific overload.
     */
    @NotNull
    Promise<?> stepInto() {
      return stepInto(myMaxLineNum.get());
    }

    @NotNull
    abstract Promise<?> stepInto(int maxLineNum);

    /**
     * Orders by the callee's start offset, which gives the source order used for the sorted popup
     * list.
     */
    @Override
    public int compareTo(@NotNull Variant o) {
      return Integer.compare(myStartOffset, o.myStartOffset);
    }

    /**
     * When set in tests, each subclass sends an empty name instead of its real one.
     */
    @TestOnly
    void setShouldFail(boolean shouldFail) {
      myShouldFail = shouldFail;
    }
  }

  /**
   * Identifies the target by package path and function name.
   */
  private static final class FunctionCallVariant extends Variant {
    private final String myPackagePath;
    private final String myFunctionName;

    private FunctionCallVariant(@NotNull GoReferenceExpression expr,
                                @NotNull String text,
                                @NotNull DlvDebugProcess process,
                                long goroutineId,
                                @NotNull Ref<Integer> maxLineNum,
                                @NotNull String packagePath,
                                @NotNull String functionName) {
      super(expr, text, process, goroutineId, maxLineNum);
      myPackagePath = packagePath;
      myFunctionName = functionName;
    }

    @NotNull
    @Override
    Promise<?> stepInto(int maxLineNum) {
      String functionName = myShouldFail ? "" : myFunctionName;
      return myProcess.getSmartStepInto().smartStepIntoFunction(myGoroutineId, maxLineNum, myPackagePath, functionName);
    }
  }

  /**
   * Identifies the target by package path, receiver type text and method name.
   */
  private static final class MethodCallVariant extends Variant {
    private final String myPackagePath;
    private final String myReceiverType;
    private final String myFunctionName;

    private MethodCallVariant(@NotNull GoReferenceExpression expr,
                              @NotNull String text,
                              @NotNull DlvDebugProcess process,
                              long goroutineId,
                              @NotNull Ref<Integer> maxLineNum,
                              @NotNull String packagePath,
                              @NotNull String receiverType,
                              @NotNull String functionName) {
      super(expr, text, process, goroutineId, maxLineNum);
      myPackagePath = packagePath;
      myReceiverType = receiverType;
      myFunctionName = functionName;
    }

    @NotNull
    @Override
    Promise<?> stepInto(int maxLineNum) {
      String functionName = myShouldFail ? "" : myFunctionName;
      return myProcess.getSmartStepInto().smartStepIntoMethod(myGoroutineId, maxLineNum, myPackagePath, myReceiverType, functionName);
    }
  }

  /**
   * Identifies the target by method name and the set of expressions whose dynamic value may be the
   * receiver.
   */
  private static final class InterfaceMethodCallVariant extends Variant {
    private final String myFunctionName;
    private final Set<String> myInterfaceValues;

    private InterfaceMethodCallVariant(@NotNull GoReferenceExpression expr,
                                       @NotNull String text,
                                       @NotNull DlvDebugProcess process,
                                       long goroutineId,
                                       @NotNull Ref<Integer> maxLineNum,
                                       @NotNull String functionName,
                                       @NotNull String interfaceValue) {
      super(expr, text, process, goroutineId, maxLineNum);
      myFunctionName = functionName;
      myInterfaceValues = ContainerUtil.set(interfaceValue);
    }

    @NotNull
    @Override
    Promise<?> stepInto(int maxLineNum) {
      String functionName = myShouldFail ? "" : myFunctionName;
      return myProcess.getSmartStepInto().smartStepIntoInterfaceMethod(myGoroutineId, maxLineNum, myInterfaceValues, functionName);
    }

    /**
     * Called by CallProcessor for later calls to the same interface method on the line; the set
     * drops duplicate expressions.
     */
    void addInterfaceValue(@NotNull String interfaceValue) {
      myInterfaceValues.add(interfaceValue);
    }
  }

  /**
   * Identifies the target only by the source text of the function-valued expression, since no
   * declaration is known.
   */
  private static final class FunctionValueCallVariant extends Variant {
    private final String myFunctionValue;

    private FunctionValueCallVariant(@NotNull GoReferenceExpression expr,
                                     @NotNull String text,
                                     @NotNull DlvDebugProcess process,
                                     long goroutineId,
                                     @NotNull Ref<Integer> maxLineNum,
                                     @NotNull String functionValue) {
      super(expr, text, process, goroutineId, maxLineNum);
      myFunctionValue = functionValue;
    }

    @NotNull
    @Override
    Promise<?> stepInto(int maxLineNum) {
      String functionValue = myShouldFail ? "" : myFunctionValue;
      return myProcess.getSmartStepInto().smartStepIntoFunctionValue(myGoroutineId, maxLineNum, functionValue);
    }
  }
}
