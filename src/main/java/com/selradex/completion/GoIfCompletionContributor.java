/*
 * Adds completion for the Go if keyword inside blocks: the plain keyword through the shared
 * keyword provider, plus an item for "if value != nil {...}". That item's insert handler builds a
 * live template. Its VALUE slot is prefilled when the last variable assigned or declared by the
 * statement just before the cursor has an error type; otherwise the slot offers completion. The
 * previous statement may be an assignment, a short variable declaration or a var declaration with
 * exactly one spec, and in each case only its last target is checked.
 */
package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.statistics.GoCompletionUsageCollector;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.impl.VariableNode;
import com.intellij.codeInsight.template.macro.CompleteMacro;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIfCompletionContributor extends CompletionContributor {
  /**
   * Stateless delegate that contributes the bare if keyword with priority 5.
   */
  @NotNull private static final GoKeywordCompletionProvider KEYWORD_COMPLETION_PROVIDER = new GoKeywordCompletionProvider(5, "if");

  public GoIfCompletionContributor() {
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.insideBlockPattern(GoTypes.IDENTIFIER), new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    @NotNull ProcessingContext processingContext,
                                    @NotNull CompletionResultSet result) {
        KEYWORD_COMPLETION_PROVIDER.addCompletions(parameters, processingContext, result);
        // Both items share priority 5 and the lookup string if, so they appear together for the
        // same prefix.
        addIfNotNilCompletion(result);
      }
    });
  }

  private static void addIfNotNilCompletion(@NotNull CompletionResultSet result) {
    LookupElementBuilder builder = LookupElementBuilder.create("if").withTailText(" value != nil {...}").withInsertHandler((ctx, item) -> {
      GoCompletionUsageCollector.insertionHandlerCalled(ctx.getProject(), GoCompletionUsageCollector.HandlerId.IF_VALUE_NOT_NIL_TEMPLATE);
      // The template needs a GoFile; for any other file the handler stops after recording usage
      // and leaves the inserted text as it is.
      GoFile file = ObjectUtils.tryCast(ctx.getFile(), GoFile.class);
      if (file == null) return;

      // The template reads "if ", the VALUE field, " != nil {", a newline, the end caret position
      // and a closing brace on its own line; after "n, err := f()" it yields if err != nil with
      // the caret inside the body.
      GoTemplate template = new GoTemplate(file);
      template.addTextSegment("if ");
      template.addPrimaryVariable("VALUE", getValue(ctx));
      template.addTextSegment(" != nil {\n");
      template.addEndVariable();
      template.addTextSegment("\n}");
      // The template starts at the start offset, and the range passed covers the inserted lookup
      // text from start to tail offset.
      template.startTemplate(ctx.getEditor(),
                             ctx.getStartOffset(),
                             GoBundle.message("go.completion.insert.if.not.nil.statement.command.name"),
                             TextRange.create(ctx.getStartOffset(), ctx.getTailOffset()));
    });
    GoMLCompletionFeatures.addHandlerId(builder, GoCompletionUsageCollector.HandlerId.IF_VALUE_NOT_NIL_TEMPLATE);
    result.addElement(PrioritizedLookupElement.withPriority(builder, 5));
  }

  @NotNull
  private static Expression getValue(@NotNull InsertionContext context) {
    // Empty text counts the same as no variable and falls back to the completion macro.
    GoTypeOwner errorVariable = findErrorVariableInPreviousStatement(context);
    String errorVariableText = errorVariable != null ? errorVariable.getText() : "";
    // A found variable becomes the fixed default of VALUE; otherwise CompleteMacro fills the field
    // by invoking completion at that spot.
    return StringUtil.isNotEmpty(errorVariableText)
           ? new VariableNode("VALUE", new ConstantNode(errorVariableText))
           : new MacroCallNode(new CompleteMacro());
  }

  @Nullable
  private static GoTypeOwner findErrorVariableInPreviousStatement(@NotNull InsertionContext context) {
    // Finds the statement at the start offset, then skips whitespace and comments backward to the
    // sibling before it; a sibling that is not a statement leaves prevStatement null.
    PsiElement elementAt = context.getFile().findElementAt(context.getStartOffset());
    GoStatement statement = PsiTreeUtil.getParentOfType(elementAt, GoStatement.class);
    GoStatement prevStatement = ObjectUtils.tryCast(PsiTreeUtil.skipWhitespacesAndCommentsBackward(statement), GoStatement.class);
    // For an assignment such as "x, err = f()" the left-hand expressions are the candidates.
    if (prevStatement instanceof GoAssignmentStatement) {
      List<GoExpression> assigned = ((GoAssignmentStatement)prevStatement).getLeftHandExprList().getExpressionList();
      return getLastError(assigned);
    }
    else if (prevStatement instanceof GoSimpleStatement) {
      // A simple statement counts only when it holds a short variable declaration; otherwise the
      // candidate list is empty.
      GoShortVarDeclaration declaration = ((GoSimpleStatement)prevStatement).getShortVarDeclaration();
      List<GoVarDefinition> definitions = declaration != null ? declaration.getVarDefinitionList() : Collections.emptyList();
      return getLastError(definitions);
    }
    // Other statements, and a null previous statement, fall through to the var-declaration check.
    GoVarDeclaration declaration = prevStatement != null ? prevStatement.getVarDeclaration() : null;
    List<GoVarSpec> specs = declaration != null ? declaration.getVarSpecList() : Collections.emptyList();
    // getOnlyItem gives null unless there is exactly one spec, so "var a, err = f()" is checked
    // but a grouped var block with two specs is not.
    GoVarSpec spec = ContainerUtil.getOnlyItem(specs);
    List<GoVarDefinition> definitions = spec != null ? spec.getDefinitionList() : Collections.emptyList();
    return getLastError(definitions);
  }

  @Nullable
  private static GoTypeOwner getLastError(@NotNull List<? extends GoTypeOwner> assigned) {
    // Only the last target is checked: for "err, n := f()" the last one is n, so nothing is
    // prefilled even though err is an error.
    GoTypeOwner last = ContainerUtil.getLastItem(assigned);
    // A type is computed only for reference expressions and variable definitions; any other last
    // item, or an empty list, passes a null type to isError.
    GoType type = last instanceof GoReferenceExpression || last instanceof GoVarDefinition ? ((GoTypeOwner)last).getGoType(null) : null;
    return GoTypeUtil.isError(type, last) ? last : null;
  }
}
