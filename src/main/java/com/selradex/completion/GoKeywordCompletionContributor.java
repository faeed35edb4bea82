package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoLeftHandExprList;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;

/**
 * The places where Go keywords may be typed, shared by the keyword contributors: the top level of
 * a file, the start of a statement in a block, and an unqualified reference. Offers the keywords
 * that start a declaration or a statement there; func, type, if and return come from their own
 * contributors.
 */
public class GoKeywordCompletionContributor extends CompletionContributor {
  private static final int KEYWORD_PRIORITY = 5;

  public GoKeywordCompletionContributor() {
    extend(CompletionType.BASIC, topLevelPattern(), new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "const", "var"));
    extend(CompletionType.BASIC, insideBlockPattern(GoTypes.IDENTIFIER),
           new GoKeywordCompletionProvider(KEYWORD_PRIORITY, "for", "var", "const", "switch", "select", "go", "defer", "goto"));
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

  /** A token of the given type that starts a statement of a block: {@code if}, {@code for}... */
  @NotNull
  public static PsiElementPattern.Capture<PsiElement> insideBlockPattern(@NotNull IElementType tokenType) {
    return psiElement(tokenType).with(new PatternCondition<PsiElement>("insideBlock") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        GoReferenceExpression reference = PsiTreeUtil.getParentOfType(element, GoReferenceExpression.class);
        if (reference == null || reference.getQualifier() != null) return false;
        GoStatement statement = PsiTreeUtil.getParentOfType(reference, GoStatement.class);
        if (statement == null || !(statement.getParent() instanceof GoBlock)) return false;
        if (statement.getTextRange().getStartOffset() != element.getTextRange().getStartOffset()) return false;
        // Only a lone name, not the left side of an assignment or a call.
        if (statement instanceof GoSimpleStatement) {
          GoLeftHandExprList list = ((GoSimpleStatement)statement).getLeftHandExprList();
          return list != null && list.getExpressionList().size() == 1 && list.getExpressionList().get(0) == reference;
        }
        return reference.getParent() == statement || reference.getParent() instanceof GoLeftHandExprList;
      }
    });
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
