/*
 * Offers a benchmark loop in completion inside function bodies. The provider registered in the
 * constructor runs at identifier positions within a block and asks findBenchmarkParameterName for
 * the enclosing function's testing.B parameter. Only when one is found does it add a single lookup
 * item. Choosing that item runs a live template that swaps the typed "for" for the full loop
 * header and body.
 */
package com.selradex.completion;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.refactor.template.GoTemplate;
import com.selradex.statistics.GoCompletionUsageCollector;
import com.selradex.util.GoStdlibUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a "for i := 0; i < b.N; i++ {...}" template where a statement starts inside a function
 * that takes a *testing.B, named after that parameter.
 */
public class GoBenchmarkLoopCompletionContributor extends CompletionContributor {
  public GoBenchmarkLoopCompletionContributor() {
    // Basic completion only; the pattern limits the provider to identifiers inside a block, where
    // a statement can start.
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.insideBlockPattern(GoTypes.IDENTIFIER), new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    @NotNull ProcessingContext processingContext,
                                    @NotNull CompletionResultSet result) {
        String benchmark = findBenchmarkParameterName(parameters.getPosition());
        if (benchmark != null) addBenchmarkLoopCompletion(result, benchmark);
      }
    });
  }

  private static void addBenchmarkLoopCompletion(@NotNull CompletionResultSet result, @NotNull String benchmark) {
    String header = "for i := 0; i < " + benchmark + ".N; i++ {";
    // The item's text is just "for", so it matches what the user types; the tail shows the rest of
    // the header, e.g. " i := 0; i < b.N; i++ {...}" for a parameter named b.
    LookupElementBuilder builder = LookupElementBuilder.create("for").withTailText(header.substring("for".length()) + "...}").withInsertHandler((ctx, item) -> {
      // Usage is recorded before the file check, so it is counted even when the file isn't a
      // GoFile and nothing is inserted.
      GoCompletionUsageCollector.insertionHandlerCalled(ctx.getProject(), GoCompletionUsageCollector.HandlerId.BENCHMARK_LOOP_TEMPLATE);
      GoFile file = ObjectUtils.tryCast(ctx.getFile(), GoFile.class);
      if (file == null) return;

      GoTemplate template = new GoTemplate(file);
      template.addTextSegment(header + "\n");
      // The end variable puts the caret on the empty line between the header and the closing brace
      // once the template finishes.
      template.addEndVariable();
      template.addTextSegment("\n}");
      // The given range is the inserted "for" text, which the template replaces.
      template.startTemplate(ctx.getEditor(),
                             ctx.getStartOffset(),
                             GoBundle.message("go.completion.insert.benchmark.loop.command.name"),
                             TextRange.create(ctx.getStartOffset(), ctx.getTailOffset()));
    });
    // Attaches the same handler id to the item for GoMLCompletionFeatures.
    GoMLCompletionFeatures.addHandlerId(builder, GoCompletionUsageCollector.HandlerId.BENCHMARK_LOOP_TEMPLATE);
    // Priority 5 ranks the item above items of lower priority in the list.
    result.addElement(PrioritizedLookupElement.withPriority(builder, 5));
  }

  /** The name of the *testing.B parameter of the function around the position, e.g. "b"; else null. */
  @Nullable
  private static String findBenchmarkParameterName(@NotNull PsiElement position) {
    GoSignatureOwner function = PsiTreeUtil.getParentOfType(position, GoSignatureOwner.class);
    GoSignature signature = function != null ? function.getSignature() : null;
    if (signature == null) return null;
    // Blank parameters are skipped because the loop has to name the parameter; the first match
    // wins, so with two testing.B parameters only the first is used.
    for (GoParamDefinition parameter : signature.getParameters().getDefinitionList()) {
      if (!parameter.isBlank() && GoStdlibUtil.isTestingB(parameter.getGoType(null), parameter)) return parameter.getName();
    }
    return null;
  }
}
