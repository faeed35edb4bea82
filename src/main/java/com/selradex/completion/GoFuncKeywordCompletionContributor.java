/*
 * Adds completion items for the Go func keyword at top level. One provider offers the plain
 * keyword, a method template and an Implement Interface entry wherever the pattern matches. A
 * second provider is registered on the same pattern narrowed to test files, so in a test file both
 * providers contribute. It adds test and benchmark templates, and a fuzz template when the
 * module's SDK supports fuzzing. Every item has the lookup string func, so all of them match the
 * same typed prefix; tail and type text tell them apart, and the priority constants fix their
 * order. Each insert handler records its handler id in usage statistics before running a template
 * or the implement-interface intention.
 */
package com.selradex.completion;

import com.selradex.intentions.GoImplementInterfaceIntention;
import com.selradex.sdk.GoSdkService;
import com.selradex.statistics.GoCompletionUsageCollector;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class GoFuncKeywordCompletionContributor extends CompletionContributor {
  public static final String IMPLEMENT_INTERFACE_ITEM_TYPE_TEXT = "Implement Interface...";
  /**
   * Higher priority sorts earlier among matching items, so the order is keyword 5, test 4,
   * benchmark 3, method 2, implement interface 1, fuzz 0.
   */
  private static final int FUNC_KEYWORD_PRIORITY = 5;
  private static final int TEST_PRIORITY = 4;
  private static final int BENCHMARK_PRIORITY = 3;
  private static final int METHOD_PRIORITY = 2;
  private static final int IMPLEMENT_INTERFACE_PRIORITY = 1;
  private static final int FUZZ_PRIORITY = 0;

  public GoFuncKeywordCompletionContributor() {
    // The general provider applies wherever the top-level pattern matches, test files included.
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.topLevelPattern(), new MyProvider());
    // The same pattern with an extra test-file condition, so these items are added next to the
    // general ones, never instead of them.
    extend(CompletionType.BASIC, GoKeywordCompletionContributor.topLevelPattern().with(new GoCompletionContributor.GoTestFilePattern()), new MyInTestFileProvider());
  }

  private static final class MyProvider extends CompletionProvider<CompletionParameters> {
    /**
     * Shared stateless delegate that contributes the bare func keyword at FUNC_KEYWORD_PRIORITY.
     */
    @NotNull private static final GoKeywordCompletionProvider KEYWORD_COMPLETION_PROVIDER = 
      new GoKeywordCompletionProvider(FUNC_KEYWORD_PRIORITY, "func");

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
      KEYWORD_COMPLETION_PROVIDER.addCompletions(parameters, context, result);
      // Method item: its handler reports METHOD_TEMPLATE and passes the insertion context to the
      // template-based handler with the go_lang_meth template name; the tail text (*T) shows the
      // receiver form.
      LookupElementBuilder methodBuilder = LookupElementBuilder.create("func")
        .withTailText(" (*T)")
        .withTypeText("Method")
        .withInsertHandler((ctx, item) -> {
          GoCompletionUsageCollector.insertionHandlerCalled(ctx.getProject(), GoCompletionUsageCollector.HandlerId.METHOD_TEMPLATE);
          GoKeywordCompletionProvider.runTemplateBasedInsertHandler("go_lang_meth", ctx);
        });
      // Attaches to the item the same handler id that its insert handler reports when it runs.
      GoMLCompletionFeatures.addHandlerId(methodBuilder, GoCompletionUsageCollector.HandlerId.METHOD_TEMPLATE);
      result.addElement(PrioritizedLookupElement.withPriority(methodBuilder, METHOD_PRIORITY));
      // NEVER_AUTOCOMPLETE keeps this entry from being inserted by itself even when it is the only
      // match, since picking it deletes the text and starts the intention.
      LookupElement element = LookupElementBuilder.create("func")
        .withTypeText(IMPLEMENT_INTERFACE_ITEM_TYPE_TEXT)
        .withIcon(AllIcons.Actions.RealIntentionBulb)
        .withInsertHandler(new InvokeImplementInterfaceInsertHandler())
        .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE);
      GoMLCompletionFeatures.addHandlerId(element, GoCompletionUsageCollector.HandlerId.IMPLEMENT_INTERFACE);
      result.addElement(PrioritizedLookupElement.withPriority(element, IMPLEMENT_INTERFACE_PRIORITY));
    }
  }

  private static final class MyInTestFileProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Test item: its handler reports TEST_TEMPLATE and runs the go_lang_test template; the
      // benchmark item below follows the same shape with its own id and template.
      LookupElementBuilder testBuilder = LookupElementBuilder.create("func").withTailText(" Test").withInsertHandler((ctx, item) -> {
        GoCompletionUsageCollector.insertionHandlerCalled(ctx.getProject(), GoCompletionUsageCollector.HandlerId.TEST_TEMPLATE);
        GoKeywordCompletionProvider.runTemplateBasedInsertHandler("go_lang_test", ctx);
      });
      GoMLCompletionFeatures.addHandlerId(testBuilder, GoCompletionUsageCollector.HandlerId.TEST_TEMPLATE);
      result.addElement(PrioritizedLookupElement.withPriority(testBuilder, TEST_PRIORITY));
      LookupElementBuilder benchmarkBuilder = LookupElementBuilder.create("func").withTailText(" Benchmark").withInsertHandler((ctx, item) -> {
        GoCompletionUsageCollector.insertionHandlerCalled(ctx.getProject(), GoCompletionUsageCollector.HandlerId.BENCHMARK_TEMPLATE);
        GoKeywordCompletionProvider.runTemplateBasedInsertHandler("go_lang_bench", ctx);
      });
      GoMLCompletionFeatures.addHandlerId(benchmarkBuilder, GoCompletionUsageCollector.HandlerId.BENCHMARK_TEMPLATE);
      result.addElement(PrioritizedLookupElement.withPriority(benchmarkBuilder, BENCHMARK_PRIORITY));
      // Fuzz support is decided by the SDK configured for the module that contains the completion
      // position.
      PsiElement originalPosition = parameters.getPosition();
      GoSdkService service = GoSdkService.getInstance(originalPosition.getProject());
      Module module = GoUtil.module(originalPosition);
      // Without fuzzing support the fuzz item is simply left out; the test and benchmark items
      // above are added regardless.
      if (service.getSdk(module).supportsFuzzing()) {
        LookupElementBuilder fuzzBuilder = LookupElementBuilder.create("func").withTailText(" Fuzz").withInsertHandler((ctx, item) -> {
          GoCompletionUsageCollector.insertionHandlerCalled(ctx.getProject(), GoCompletionUsageCollector.HandlerId.FUZZ_TEMPLATE);
          GoKeywordCompletionProvider.runTemplateBasedInsertHandler("go_lang_fuzz", ctx);
        });
        GoMLCompletionFeatures.addHandlerId(fuzzBuilder, GoCompletionUsageCollector.HandlerId.FUZZ_TEMPLATE);
        result.addElement(PrioritizedLookupElement.withPriority(fuzzBuilder, FUZZ_PRIORITY));
      }
    }
  }

  /**
   * Insert handler that turns the chosen func item into the implement-interface action instead of
   * leaving text behind.
   */
  public static class InvokeImplementInterfaceInsertHandler implements InsertHandler<LookupElement> {
    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      GoCompletionUsageCollector.insertionHandlerCalled(context.getProject(), GoCompletionUsageCollector.HandlerId.IMPLEMENT_INTERFACE);
      Document document = context.getDocument();
      // Removes the inserted func text from start to tail offset, so the intention sees the code
      // as it was before the item was picked.
      document.deleteString(context.getStartOffset(), context.getTailOffset());
      // Commits so the PSI reflects the deletion before the intention reads the file through the
      // editor.
      context.commitDocument();
      Editor editor = context.getEditor();
      GoImplementInterfaceIntention.invoke(editor);
    }
  }
}
