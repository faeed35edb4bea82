package com.selradex.template;

import com.selradex.template.psi.GoTemplateFile;
import com.selradex.template.psi.GoTemplateLiteral;
import com.selradex.template.psi.GoTemplatePipeline;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Completes the action keywords at the start of an action, and true, false and nil where an
 * operand may stand. Function names come from the references of the operands.
 */
public class GoTemplateCompletionContributor extends CompletionContributor {
  private static final List<String> ACTION_KEYWORDS =
    List.of("if", "else", "end", "range", "with", "define", "template", "block", "break", "continue");
  private static final List<String> CONSTANTS = List.of("true", "false", "nil");

  public GoTemplateCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(GoTemplateTypes.IDENTIFIER).inside(GoTemplateFile.class),
           new CompletionProvider<CompletionParameters>() {
             @Override
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           @NotNull ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               PsiElement position = parameters.getPosition();
               if (!isCompletionAllowed(position)) return;
               if (isActionStart(position)) {
                 for (String keyword : ACTION_KEYWORDS) result.addElement(LookupElementBuilder.create(keyword).bold());
               }
               for (String constant : CONSTANTS) result.addElement(LookupElementBuilder.create(constant).bold());
             }
           });
  }

  /**
   * An identifier where a function name or other operand may stand: a literal operand of a
   * pipeline, not a field name (".Name") and not text outside the actions.
   */
  public static boolean isCompletionAllowed(@NotNull PsiElement element) {
    PsiElement literal = element.getParent();
    return element.getNode().getElementType() == GoTemplateTypes.IDENTIFIER &&
           literal instanceof GoTemplateLiteral &&
           PsiTreeUtil.getParentOfType(literal, GoTemplatePipeline.class) != null;
  }

  /**
   * The first word of an action, or the word after "else".
   */
  private static boolean isActionStart(@NotNull PsiElement element) {
    PsiElement previous = PsiTreeUtil.prevVisibleLeaf(element);
    while (previous != null && previous.getNode().getElementType() == GoTemplateParserDefinition.COMMENT) {
      previous = PsiTreeUtil.prevVisibleLeaf(previous);
    }
    if (previous == null) return false;
    return previous.getNode().getElementType() == GoTemplateTypes.LDOUBLE_BRACE ||
           previous.getNode().getElementType() == GoTemplateTypes.ELSE;
  }
}
