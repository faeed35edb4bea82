/*
 * Injects SQL into Go string literals that reach a known database call as its query argument,
 * either directly or through a variable or constant the literal initializes or is assigned to.
 * getLanguagesToInject filters hosts, requires an SQL language to be registered, and hands Go-file
 * literals to inject. inject chooses between the direct case and the variable case. In the
 * variable case it resolves the bound definition through findVariableDefinition and
 * findPrimaryDefinition, then tries each reference in the enclosing block. tryToInject maps a call
 * to its descriptor, reads the query argument index from SQL_CALLABLES and registers the literal's
 * value range.
 */
package com.selradex.injection;

import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.core.GoCallableDescriptor;
import com.selradex.inspections.core.GoCallableDescriptorSet;
import com.selradex.inspections.core.GoFunctionDescriptor;
import com.selradex.inspections.core.GoMethodDescriptor;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoReferencesSearch;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoVarReference;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSqlLanguageInjector implements MultiHostInjector {
  // callable -> index of the argument holding the SQL query
  private static final Map<GoCallableDescriptor, Integer> SQL_CALLABLES = ContainerUtil.newHashMap(
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Conn).ExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Conn).QueryContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Conn).QueryRowContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.DB).Exec"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.DB).ExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.DB).Prepare"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.DB).Query"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.DB).QueryContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.DB).QueryRow"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.DB).QueryRowContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Tx).Exec"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Tx).ExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Tx).Prepare"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Tx).Query"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Tx).QueryContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Tx).QueryRow"), 0),
    Pair.pair(GoMethodDescriptor.of("(*database/sql.Tx).QueryRowContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/gobuffalo/pop.Connection).RawQuery"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/gobuffalo/pop.Query).RawQuery"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.BindNamed"), 1),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.Get"), 2),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.GetContext"), 3),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.In"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.MustExec"), 1),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.MustExecContext"), 2),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.Named"), 0),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.NamedExec"), 1),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.NamedExecContext"), 2),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.NamedQuery"), 1),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.NamedQueryContext"), 2),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.Preparex"), 1),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.PreparexContext"), 2),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.Rebind"), 1),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.Select"), 2),
    Pair.pair(GoFunctionDescriptor.of("github.com/jmoiron/sqlx.SelectContext"), 3),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Conn).GetContext"), 2),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Conn).PreparexContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Conn).QueryRowxContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Conn).QueryxContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Conn).Rebind"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Conn).SelectContext"), 2),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).BindNamed"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).Get"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).GetContext"), 2),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).MustExec"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).MustExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).NamedExec"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).NamedExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).NamedQuery"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).NamedQueryContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).PrepareNamed"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).PrepareNamedContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).Preparex"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).PreparexContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).QueryRowx"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).QueryRowxContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).Queryx"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).QueryxContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).Rebind"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).Select"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.DB).SelectContext"), 2),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Rows).NamedQuery"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Rows).NamedQueryContext"), 2),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Stmt).Preparex"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).BindNamed"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).Get"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).GetContext"), 2),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).MustExec"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).MustExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).NamedExec"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).NamedExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).NamedQuery"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).PrepareNamed"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).PrepareNamedContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).Preparex"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).PreparexContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).QueryRowx"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).QueryRowxContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).Queryx"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).QueryxContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).Rebind"), 0),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).Select"), 1),
    Pair.pair(GoMethodDescriptor.of("(*github.com/jmoiron/sqlx.Tx).SelectContext"), 2),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.Execer).Exec"), 0),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.ExecerContext).ExecContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.Preparer).Prepare"), 0),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.PreparerContext).PrepareContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.Queryer).Query"), 0),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.Queryer).QueryRowx"), 0),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.Queryer).Queryx"), 0),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.QueryerContext).QueryContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.QueryerContext).QueryRowxContext"), 1),
    Pair.pair(GoMethodDescriptor.of("(github.com/jmoiron/sqlx.QueryerContext).QueryxContext"), 1)
  );

  /**
   * Built from the map's key set so that find can match a call to the same descriptor object that
   * is then used as the key into SQL_CALLABLES; adding an entry to the map is enough to cover
   * both.
   */
  private static final GoCallableDescriptorSet SQL_CALLABLES_SET = new GoCallableDescriptorSet(SQL_CALLABLES.keySet());

  @NotNull
  @Override
  public List<Class<? extends PsiElement>> elementsToInjectIn() {
    // String literals are the only element type offered to this injector.
    return new SmartList<>(GoStringLiteral.class);
  }

  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement host) {
    // Same guard as in GoRegexInjector: only valid, non-empty string literals are considered.
    if (!(host instanceof GoStringLiteral) || !host.isValid() || host.getTextRange().isEmpty()) {
      return;
    }

    // The SQL language is looked up by ID at each call; when no registered language has that ID
    // the result is null and nothing is injected.
    Language sql = Language.findLanguageByID("SQL");
    if (sql == null) return;

    PsiFile file = host.getContainingFile();
    // Literals inside other kinds of files are skipped, so everything below can rely on Go PSI.
    if (file instanceof GoFile) {
      inject(registrar, (GoStringLiteral)host, sql);
    }
  }

  /**
   * Decides whether the literal is bound to a variable or constant, in which case its usages are
   * searched, or stands on its own, in which case the literal itself must be the query argument.
   */
  private static void inject(@NotNull MultiHostRegistrar registrar, @NotNull GoStringLiteral host, @NotNull Language sql) {
    // The parent is a var/const spec or an assignment only when the literal is a right-hand value
    // there; for a literal written directly inside a call, findVariableDefinition returns null.
    PsiElement varSpec = host.getParent();
    GoVarOrConstDefinition definition = findVariableDefinition(host, varSpec);
    if (definition != null) {
      // A definition resolved into a different file ends processing here, without falling back to
      // the direct-argument check.
      if (!definition.getContainingFile().equals(host.getContainingFile())) {
        return;
      }

      // Usages are searched only inside the nearest enclosing block; a literal with no enclosing
      // block, such as a package-level declaration, is searched across its whole file.
      PsiElement topBlock = PsiTreeUtil.getParentOfType(host, GoBlock.class);
      // The final true asks the scope to ignore injected PSI, so usages inside already-injected
      // fragments are not visited.
      LocalSearchScope searchScope = new LocalSearchScope(new PsiElement[]{topBlock != null ? topBlock : host.getContainingFile()}, "", true);
      // stop searching at the first usage that gets injected
      GoReferencesSearch.search(definition, searchScope, true).forEach((Processor<PsiReference>)r -> {
        PsiElement element = r.getElement();
        // Returning false stops the search, so the literal is injected at most once even when the
        // variable feeds several SQL calls in the block.
        return !tryToInject(registrar, host, sql, element);
      });

      // A literal bound to a variable is never checked as a direct argument, even if no usage
      // matched.
      return;
    }

    // Direct case: the literal itself must sit at the query index of a known call.
    tryToInject(registrar, host, sql, host);
  }

  @Nullable
  private static GoVarOrConstDefinition findVariableDefinition(@NotNull GoStringLiteral host, @Nullable PsiElement varSpec) {
    if (varSpec instanceof GoVarOrConstSpec) {
      GoVarOrConstSpec<?> spec = (GoVarOrConstSpec<?>)varSpec;
      GoVarOrConstDefinition definition = GoPsiUtil.getCorrespondingLeftExpr(host,
                                                                             spec.getRightExpressionsList(),
                                                                             spec.getDefinitionList());
      return findPrimaryDefinition(definition);
    }

    if (varSpec instanceof GoAssignmentStatement) {
      GoAssignmentStatement assignment = (GoAssignmentStatement)varSpec;
      // In an assignment the left side is an expression, not a definition, so
      // findPrimaryDefinition resolves it through its reference.
      GoExpression definition = GoPsiUtil.getCorrespondingLeftExpr(host,
                                                                   assignment.getExpressionList(),
                                                                   assignment.getLeftHandExprList().getExpressionList());
      return findPrimaryDefinition(definition);
    }

    return null;
  }

  @Nullable
  private static GoVarOrConstDefinition findPrimaryDefinition(@Nullable PsiElement definition) {
    if (definition == null) {
      return null;
    }

    PsiReference reference = definition.getReference();
    if (reference instanceof GoReference || reference instanceof GoVarReference) {
      PsiElement primaryVariable = reference.resolve();
      if (primaryVariable != null) {
        return ObjectUtils.tryCast(primaryVariable, GoVarOrConstDefinition.class);
      }
    }

    // Covers the var/const spec case, where the left-hand element is the definition itself.
    return ObjectUtils.tryCast(definition, GoVarOrConstDefinition.class);
  }

  /**
   * Returns true only when an injection was registered, which is what lets the usage search in
   * inject stop early.
   */
  private static boolean tryToInject(@NotNull MultiHostRegistrar registrar,
                                     @NotNull GoStringLiteral host,
                                     @NotNull Language sql,
                                     @NotNull PsiElement target) {
    // target is either the literal itself or a reference to the variable holding it.
    GoCallExpr call = GoInspectionUtil.findCallFromArgument(target);
    if (call == null) return false;

    GoCallableDescriptor descriptor = SQL_CALLABLES_SET.find(call, false);
    if (descriptor == null) return false;

    // For example, a call matched to (*github.com/jmoiron/sqlx.DB).Get maps to 1, so target must
    // be the call's second argument expression; a matching call with target in any other position
    // is rejected.
    int sqlQueryArgumentIndex = SQL_CALLABLES.get(descriptor);
    if (!hasArgumentAtIndex(call, sqlQueryArgumentIndex, target)) return false;

    // The injected place is always the literal host's value range, even when target is a usage
    // elsewhere, so the SQL text is highlighted where the string is written.
    registrar.startInjecting(sql).addPlace(null, null, host, ElementManipulators.getValueTextRange(host)).doneInjecting();
    return true;
  }

  /**
   * Compares by identity against the argument expression at argumentIndex, after passing argument
   * through GoPsiUtil.skipParens. getOrElse yields null when the call has too few arguments;
   * because argument is non-null, that case returns false.
   */
  static boolean hasArgumentAtIndex(@NotNull GoCallExpr call, int argumentIndex, @NotNull PsiElement argument) {
    argument = GoPsiUtil.skipParens(argument);

    return argument == ContainerUtil.getOrElse(call.getArgumentList().getExpressionList(), argumentIndex, null);
  }
}
