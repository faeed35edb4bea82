package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoCaseClause;
import com.selradex.psi.GoExprCaseClause;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.impl.GoPsiUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.psiElement;

/**
 * The places where Go keywords may be typed, shared by the keyword contributors: the top level of
 * a file, the start of a statement in a block or a case clause, and an unqualified reference. Offers the keywords
 * that start a declaration or a statement there (import only before any other declaration; break
 * in a for, switch or select, continue in a for, fallthrough at the end of an expression switch's
 * clause that is not its last); func, type, if and return come from their own contributors.
 */
public class GoKeywordCompletionContributor extends CompletionContributor {
  private static final int KEYWORD_PRIORITY = 5;

  public GoKeywordCompletionContributor() {
    extend(CompletionType.BASIC, topLevelPattern(), new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "const", "var"));
    extend(CompletionType.BASIC, insideBlockPattern(GoTypes.IDENTIFIER),
           new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "for", "var", "const", "switch", "select", "go", "defer", "goto"));
    extend(CompletionType.BASIC, topLevelPattern().with(new PatternCondition<PsiElement>("beforeDeclarations") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        return onlyImportsBefore(element);
      }
    }), new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "import"));
    extend(CompletionType.BASIC, statementPattern("inBreakable", s -> GoPsiUtil.getBreakStatementOwner(s) != null),
           new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "break"));
    extend(CompletionType.BASIC, statementPattern("inLoop", s -> GoPsiUtil.getContinueStatementOwner(s) != null),
           new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "continue"));
    extend(CompletionType.BASIC, statementPattern("endOfSwitchClause", GoKeywordCompletionContributor::mayFallThrough),
           new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "fallthrough"));
  }

  /** Whether the top-level element has only the package clause, imports and comments before it. */
  private static boolean onlyImportsBefore(@NotNull PsiElement element) {
    PsiElement topLevel = element;
    while (topLevel.getParent() != null && !(topLevel.getParent() instanceof GoFile)) topLevel = topLevel.getParent();
    boolean packageClause = false;
    for (PsiElement e = topLevel.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (e instanceof GoPackageClause) packageClause = true;
      else if (!(e instanceof PsiWhiteSpace || e instanceof PsiComment || e instanceof GoImportList || e instanceof GoImportDeclaration)) return false;
    }
    return packageClause;
  }

  /** The last statement of a clause of an expression switch, but not of its last clause. */
  private static boolean mayFallThrough(@NotNull GoStatement statement) {
    if (!(statement.getParent() instanceof GoExprCaseClause clause) || !(clause.getParent() instanceof GoExprSwitchStatement switchStatement)) {
      return false;
    }
    List<GoExprCaseClause> clauses = switchStatement.getExprCaseClauseList();
    return ContainerUtil.getLastItem(clause.getStatementList()) == statement && ContainerUtil.getLastItem(clauses) != clause;
  }

  /** A lone name that starts a statement, in a block or a case clause, where the statement passes the check. */
  @NotNull
  private static PsiElementPattern.Capture<PsiElement> statementPattern(@NotNull String debugName, @NotNull Predicate<GoStatement> check) {
    return psiElement(GoTypes.IDENTIFIER).with(new PatternCondition<PsiElement>(debugName) {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        GoStatement statement = statementStartedBy(element);
        return statement != null && check.test(statement);
      }
    });
  }

  /** An identifier at the top level of a file, where a declaration may start. */
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> topLevelPattern() {
    return psiElement(GoTypes.IDENTIFIER).with(new PatternCondition<PsiElement>("topLevel") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        PsiElement parent = element.getParent();
        // A name typed between declarations parses as an error element of the file, perhaps
        // inside a dangling reference or type.
        while (parent != null && !(parent instanceof GoFile)) {
          if (!(parent instanceof PsiErrorElement) && !(parent instanceof GoReferenceExpressionBase)
              && !(parent.getParent() instanceof PsiErrorElement) && !(parent.getParent() instanceof GoFile)) {
            return false;
          }
          parent = parent.getParent();
        }
        return parent != null && PsiTreeUtil.getParentOfType(element, GoBlock.class) == null;
      }
    });
  }

  /** A token of the given type that starts a statement of a block or a case clause: {@code if}, {@code for}... */
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> insideBlockPattern(@NotNull IElementType tokenType) {
    return psiElement(tokenType).with(new PatternCondition<PsiElement>("insideBlock") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        return statementStartedBy(element) != null;
      }
    });
  }

  /** The statement of a block or a case clause that the element, a lone unqualified name, starts; else null. */
  @Nullable
  private static GoStatement statementStartedBy(@NotNull PsiElement element) {
    GoReferenceExpression reference = PsiTreeUtil.getParentOfType(element, GoReferenceExpression.class);
    if (reference == null || reference.getQualifier() != null) return null;
    GoStatement statement = PsiTreeUtil.getParentOfType(reference, GoStatement.class);
    if (statement == null || !(statement.getParent() instanceof GoBlock || statement.getParent() instanceof GoCaseClause)) return null;
    if (statement.getTextRange().getStartOffset() != element.getTextRange().getStartOffset()) return null;
    // Only a lone name, not the left side of an assignment or a call.
    if (statement instanceof GoSimpleStatement) {
      GoLeftHandExprList list = ((GoSimpleStatement)statement).getLeftHandExprList();
      return list != null && list.getExpressionList().size() == 1 && list.getExpressionList().get(0) == reference ? statement : null;
    }
    return reference.getParent() == statement || reference.getParent() instanceof GoLeftHandExprList ? statement : null;
  }

  /** The identifier of an unqualified reference expression, where a value is expected. */
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> referenceExpression() {
    return psiElement(GoTypes.IDENTIFIER).withParent(psiElement(GoReferenceExpression.class).with(new GoNonQualifiedReference()));
  }

  public static class GoNonQualifiedReference extends PatternCondition<GoReferenceExpressionBase> {
    public GoNonQualifiedReference() {
      super("non qualified reference");
    }

    @Override
    public boolean accepts(@NotNull GoReferenceExpressionBase element, ProcessingContext context) {
      return element.getQualifier() == null;
    }
  }
}
