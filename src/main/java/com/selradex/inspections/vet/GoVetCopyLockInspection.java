/*
 * Reports Go code that copies, by value, a value whose type is or contains a lock found through
 * the `sync` package's `Locker` interface. The code covers assignments, variable declarations,
 * range variables, receivers, parameters, returned values, call arguments and composite literal
 * elements. Each visitor method picks the copied expression or declared type and passes it to
 * `calculateSyncLockerPath`. That method walks through arrays and struct fields and returns the
 * chain of types from the copied type down to the lock, or an empty list when there is nothing to
 * report. A non-empty chain is rendered by `buildLockPath` into the registered problem. The
 * `Locker` interface is looked up lazily and cached in the inspection session.
 */
package com.selradex.inspections.vet;

import com.selradex.highlighting.legacyErrorInspections.GoRecursiveTypeInspection;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.core.GoInspectionBase;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoProblemsHolder;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.GoVisitor;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.quickfix.GoAddPointerQuickFix;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoVetCopyLockInspection extends GoInspectionBase {
  /**
   * Session user-data key that caches the resolved `Locker` interface, so the stdlib lookup runs
   * once per session when it succeeds.
   */
  private static final Key<GoInterfaceType> SYNC_LOCKER_INTERFACE = Key.create("GO_SYNC_LOCKER_INTERFACE");
  @NonNls private static final String LOCKER_INTERFACE_NAME = "Locker";
  @NonNls private static final String SYNC_PACKAGE_NAME = "sync";
  /**
   * The builtins and `unsafe` functions named below mark calls whose arguments are never reported.
   */
  @NonNls private static final String LEN_FUNCTION_NAME = "len";
  @NonNls private static final String CAP_FUNCTION_NAME = "cap";
  @NonNls private static final String SIZE_OF_FUNCTION_NAME = "Sizeof";
  @NonNls private static final String OFFSET_OF_FUNCTION_NAME = "Offsetof";
  /**
   * Stands in for the name in messages about function literals, which have no identifier.
   */
  @NonNls private static final String FUNC_TOKEN_TEXT = "func";
  @NonNls private static final String BLANK_NAME = "_";

  @Override
  @NotNull
  protected GoVisitor buildGoVisitor(@NotNull GoProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    // Every override calls `super` first and then reports its own element, so nested constructs
    // are still visited.
    return new GoVisitor() {
      @Override
      public void visitAssignmentStatement(@NotNull GoAssignmentStatement assignment) {
        super.visitAssignmentStatement(assignment);
        // Left targets and right expressions are paired by index inside `checkAssignments`.
        checkAssignments(assignment.getLeftHandExprList().getExpressionList(), assignment.getExpressionList(), assignment);
      }

      @Override
      public void visitVarSpec(@NotNull GoVarSpec varSpec) {
        super.visitVarSpec(varSpec);
        // A range clause is also a `GoVarSpec`. It is skipped here because `visitForStatement`
        // reports range variables at the `:=` or `=` token instead.
        if (varSpec instanceof GoRangeClause) return;
        checkAssignments(varSpec.getVarDefinitionList(), varSpec.getExpressionList(), varSpec);
      }

      @Override
      public void visitForStatement(@NotNull GoForStatement forStatement) {
        super.visitForStatement(forStatement);
        GoRangeClause rangeClause = forStatement.getRangeClause();
        if (rangeClause == null) return;
        PsiElement varAssign = rangeClause.getVarAssign();
        // The `:=` token is preferred, with `=` as the fallback. The chosen token is where the
        // problem is highlighted, and a clause with neither is ignored.
        PsiElement operator = varAssign != null ? varAssign : rangeClause.getAssign();
        if (operator == null) return;
        // With `:=` the newly defined variables are checked. With `=` the existing left
        // expressions are checked.
        List<? extends GoTypeOwner> typeOwners = varAssign != null ? rangeClause.getVarDefinitionList() : rangeClause.getLeftExpressionsList();
        for (GoTypeOwner typeOwner : typeOwners) {
          if (typeOwner.textMatches(BLANK_NAME)) continue;
          // The type of the range variable itself is used, not that of the ranged expression. For
          // example, in `for _, m := range mutexes` the `_` is skipped and `m` is reported when
          // its element type holds a lock.
          List<String> lockPath = calculateSyncLockerPath(typeOwner.getGoType(null), typeOwner);
          if (!lockPath.isEmpty()) {
            holder.registerProblem(operator, message("go.inspection.problem.range.var.copies.lock", code(typeOwner), buildLockPath(lockPath)));
          }
        }
      }

      @Override
      public void visitMethodDeclaration(@NotNull GoMethodDeclaration methodDeclaration) {
        super.visitMethodDeclaration(methodDeclaration);
        GoSignature signature = methodDeclaration.getSignature();
        if (signature == null) return;
        PsiElement identifier = methodDeclaration.getIdentifier();
        if (identifier == null) return;
        // Parameters are checked before the receiver, so a method can get problems on both.
        checkSignature(signature, identifier.getText());
        GoReceiver receiver = methodDeclaration.getReceiver();
        if (receiver == null) return;
        GoType receiverType = methodDeclaration.getReceiverType();
        if (receiverType == null) return;
        // A pointer receiver gives an empty path, because the underlying type of a pointer is not
        // a struct. Only value receivers are reported, with a quick fix that adds the pointer.
        List<String> lockPath = calculateSyncLockerPath(receiver.getType(), receiver);
        if (lockPath.isEmpty()) return;
        GoInspectionMessage message = message("go.inspection.problem.function.passes.lock.by.value", code(identifier),
                                              buildLockPath(lockPath));
        holder.registerProblem(receiverType, message, new GoAddPointerQuickFix(receiverType));
      }

      @Override
      public void visitFunctionDeclaration(@NotNull GoFunctionDeclaration functionDeclaration) {
        super.visitFunctionDeclaration(functionDeclaration);
        GoSignature signature = functionDeclaration.getSignature();
        if (signature == null) return;
        // Unlike the method case, the identifier is used without a null check.
        checkSignature(signature, functionDeclaration.getIdentifier().getText());
      }

      @Override
      public void visitFunctionLit(@NotNull GoFunctionLit functionLiteral) {
        super.visitFunctionLit(functionLiteral);
        GoSignature signature = functionLiteral.getSignature();
        if (signature == null) return;
        checkSignature(signature, FUNC_TOKEN_TEXT);
      }

      @Override
      public void visitReturnStatement(@NotNull GoReturnStatement returnStatement) {
        super.visitReturnStatement(returnStatement);
        for (GoExpression returnExpression : returnStatement.getExpressionList()) {
          List<String> lockPath = calculateSyncLockerPath(returnExpression);
          if (!lockPath.isEmpty()) {
            holder.registerProblem(returnExpression,
                                   message("go.inspection.problem.return.copies.lock.value", buildLockPath(lockPath)));
          }
        }
      }

      @Override
      public void visitCallExpr(@NotNull GoCallExpr callExpression) {
        super.visitCallExpr(callExpression);
        // Calls to `len`, `cap`, `unsafe.Sizeof` and `unsafe.Offsetof` are skipped entirely, so
        // none of their arguments are reported.
        if (GoPsiUtil.isBuiltinFunctionCall(callExpression, LEN_FUNCTION_NAME, CAP_FUNCTION_NAME) ||
            GoStdlibUtil.isUnsafeFunctionCall(callExpression, SIZE_OF_FUNCTION_NAME, OFFSET_OF_FUNCTION_NAME)) {
          return;
        }
        // Each argument is judged on its own. The problem sits on the argument, and the message
        // names the callee expression.
        for (GoExpression argumentExpression : callExpression.getArgumentList().getExpressionList()) {
          List<String> lockPath = calculateSyncLockerPath(argumentExpression);
          if (!lockPath.isEmpty()) {
            holder.registerProblem(argumentExpression,
                                   message("go.inspection.problem.call.copies.lock.value",
                                           code(callExpression.getExpression()), buildLockPath(lockPath)));
          }
        }
      }

      @Override
      public void visitCompositeLit(@NotNull GoCompositeLit compositeLiteral) {
        super.visitCompositeLit(compositeLiteral);
        GoLiteralValue literalValue = compositeLiteral.getLiteralValue();
        if (literalValue == null) return;
        List<GoElement> elements = literalValue.getElementList();
        // Only element values are checked, not keys. Elements lacking a value expression are
        // passed over.
        for (GoElement element : elements) {
          GoValue value = element.getValue();
          if (value == null) continue;
          GoExpression expression = value.getExpression();
          if (expression == null) continue;
          List<String> lockPath = calculateSyncLockerPath(expression);
          if (!lockPath.isEmpty()) {
            holder.registerProblem(expression, message("go.inspection.problem.literal.copies.lock.value", REF, buildLockPath(lockPath)));
          }
        }
      }

      private void checkAssignments(@NotNull List<? extends PsiElement> leftElements, @NotNull List<GoExpression> rightExpressions,
                                    @NotNull PsiElement sourceElement) {
        // Lists of unequal length, as in `a, b := f()`, have no one-to-one pairing, so the whole
        // statement is skipped.
        if (leftElements.size() != rightExpressions.size()) return;
        for (int i = 0; i < rightExpressions.size(); i++) {
          GoExpression rightExpression = rightExpressions.get(i);
          List<String> lockPath = calculateSyncLockerPath(rightExpression);
          if (!lockPath.isEmpty()) {
            if (sourceElement instanceof GoAssignmentStatement) {
              holder.registerProblem(rightExpression,
                                     message("go.inspection.problem.assignment.copies.lock.value", code(leftElements.get(i)),
                                             buildLockPath(lockPath)));
            }
            else {
              // The only callers are `visitAssignmentStatement` and `visitVarSpec`, so any
              // non-assignment source is a var spec.
              assert sourceElement instanceof GoVarSpec;
              holder.registerProblem(rightExpression,
                                     message("go.inspection.problem.variable.declaration.copies.lock.value", code(leftElements.get(i)),
                                             buildLockPath(lockPath)));
            }
          }
        }
      }

      // `signatureName` is used only in the message. A declaration such as `a, b T` is checked
      // once, because the problem is registered on its shared type.
      private void checkSignature(@NotNull GoSignature signature, @NotNull String signatureName) {
        for (GoParameterDeclaration parameterDeclaration : signature.getParameters().getParameterDeclarationList()) {
          GoType parameterType = parameterDeclaration.getType();
          if (parameterType == null) continue;
          List<String> lockPath = calculateSyncLockerPath(parameterType, parameterDeclaration);
          if (!lockPath.isEmpty()) {
            GoInspectionMessage message = message("go.inspection.problem.function.passes.lock.by.value", code(signatureName),
                                                  buildLockPath(lockPath));
            holder.registerProblem(parameterType, message, new GoAddPointerQuickFix(parameterType));
          }
        }
      }

      @NotNull
      private List<String> calculateSyncLockerPath(@NotNull GoExpression expression) {
        // composite literals and call results produce fresh values, so they are not reported as copies
        if (expression instanceof GoCompositeLit ||
            expression instanceof GoCallExpr ||
            (expression instanceof GoUnaryExpr && ((GoUnaryExpr)expression).getExpression() instanceof GoCallExpr)) {
          return ContainerUtil.emptyList();
        }
        return calculateSyncLockerPath(expression.getGoType(null), expression);
      }

      @NotNull
      private List<String> calculateSyncLockerPath(@Nullable GoType type, @Nullable PsiElement context) {
        // An unresolved type yields an empty path, which callers treat as nothing to report.
        if (type == null) return ContainerUtil.emptyList();
        GoType underlyingType = type.getUnderlyingType(context);
        // A type that refers back to itself returns early, so the recursive field walk below never
        // starts on it.
        if (GoRecursiveTypeInspection.hasRecursiveReference(underlyingType, underlyingType, new Stack<>(), new HashSet<>(),
                                                            GoPsiImplUtil.createContextOnElement(underlyingType), true)) {
          return ContainerUtil.emptyList();
        }
        // the path is collected from the locker type outward, so it is reversed afterwards
        List<String> reversedLockPath = new ArrayList<String>();
        // For `type A struct{ b B }` and `type B struct{ mu sync.Mutex }`, the recursion adds the
        // lock type first, then `B`, then `A`. Reversing gives roughly `[A, B, sync.Mutex]`.
        calculateSyncLockerPath(type, context, reversedLockPath);
        return ContainerUtil.reverse(reversedLockPath);
      }

      // Returns true once a lock is found. Type texts are appended innermost first as the
      // recursion unwinds.
      private boolean calculateSyncLockerPath(@Nullable GoType type, @Nullable PsiElement context, @NotNull List<String> lockPath) {
        if (type == null) return false;
        GoArrayOrSliceType arrayOrSliceType;
        // Fixed-size arrays are unwrapped to their element type, so `[2]sync.Mutex` is treated
        // like `sync.Mutex` and the path records the element type. A slice stops the loop and then
        // fails the struct test below.
        while ((arrayOrSliceType = ObjectUtils.tryCast(type.getUnderlyingType(context), GoArrayOrSliceType.class)) != null &&
               arrayOrSliceType.isArray()) {
          type = arrayOrSliceType.getType();
        }
        GoStructType structType = ObjectUtils.tryCast(type.getUnderlyingType(context), GoStructType.class);
        // Pointers, slices, maps and other non-struct types end this branch with false. For
        // example, a `*sync.Mutex` field is never reported.
        if (structType == null) return false;
        GoInterfaceType lockerInterface = getLockerInterface();
        // If the `Locker` interface cannot be found from this file, no lock can be detected and
        // nothing is reported.
        if (lockerInterface == null) return false;
        // A type counts as the lock itself only when the interface check fails with the fourth
        // flag set to true and succeeds with it set to false. Otherwise its fields are searched.
        if (!GoTypeUtil.isImplementsInterface(lockerInterface, type, false, true, context) &&
            GoTypeUtil.isImplementsInterface(lockerInterface, type, false, false, context)) {
          lockPath.add(GoRefactoringUtil.getTypeTextWithImports((GoFile)holder.getFile(), type).typeText);
          return true;
        }
        // Fields are tried in declaration order and the first one leading to a lock wins. Only one
        // path is reported even if several fields hold locks.
        for (GoNamedElement fieldDefinition : structType.getFieldDefinitions()) {
          if (calculateSyncLockerPath(fieldDefinition.getGoType(null), fieldDefinition, lockPath)) {
            lockPath.add(GoRefactoringUtil.getTypeTextWithImports((GoFile)holder.getFile(), type).typeText);
            return true;
          }
        }
        return false;
      }

      @Nullable
      private GoInterfaceType getLockerInterface() {
        GoInterfaceType syncLockerInterface = session.getUserData(SYNC_LOCKER_INTERFACE);
        // A failed lookup is not cached, so it is repeated on every later call within the session.
        if (syncLockerInterface == null) {
          syncLockerInterface = GoStdlibUtil.findInterface(holder.getFile(), SYNC_PACKAGE_NAME, LOCKER_INTERFACE_NAME);
          if (syncLockerInterface != null) {
            session.putUserData(SYNC_LOCKER_INTERFACE, syncLockerInterface);
          }
        }
        return syncLockerInterface;
      }

      @NotNull
      private String buildLockPath(@NotNull List<String> lockPath) {
        // The localized "contains" text, padded with spaces, joins consecutive types in the path.
        String separator = " " + GoBundle.message("go.inspection.problem.contains") + " ";
        String path = StringUtil.join(ContainerUtil.map(lockPath, type -> code(type)), separator);
        // A single-entry path uses the "is a locker" message. A longer one, such as `A contains B
        // contains sync.Mutex`, uses the "which is" form.
        String s = lockPath.size() > 1
                   ? String.format(GoBundle.message("go.inspection.problem.type.which.is.sync.locker"), path)
                   : String.format(GoBundle.message("go.inspection.problem.type.is.sync.locker"), path);
        return s;
      }
    };
  }
}
