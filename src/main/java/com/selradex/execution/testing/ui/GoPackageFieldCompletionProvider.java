/*
 * Offers Go import-path completions inside a text field. On each completion request it asks the
 * module producer for the current modules and adds the import paths of each module through the
 * shared import-path completion. A constructor flag picks a search scope with or without
 * libraries, and the vendored-path flag is passed through unchanged. Editors it creates also show
 * a completion hint unless the project is the default one.
 */
package com.selradex.execution.testing.ui;

import com.selradex.completion.GoImportPathsCompletionProvider;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.EditorTextField;
import com.intellij.util.Consumer;
import com.intellij.util.NotNullProducer;
import com.intellij.util.TextFieldCompletionProvider;
import com.intellij.util.textCompletion.TextCompletionUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoPackageFieldCompletionProvider extends TextFieldCompletionProvider {
  @NotNull private final NotNullProducer<? extends Collection<Module>> myModuleProducer;
  private final boolean myUseVendoredPathsIfPossible;
  private final boolean myIncludeLibraries;

  public GoPackageFieldCompletionProvider(@NotNull final NotNullProducer<? extends Collection<Module>> modulesProducer,
                                          boolean useVendoredPathsIfPossible,
                                          boolean includeLibraries) {
    myModuleProducer = modulesProducer;
    myUseVendoredPathsIfPossible = useVendoredPathsIfPossible;
    myIncludeLibraries = includeLibraries;
  }

  /** Installs the completion hint on created editors, except for the default project. */
  @Override
  @NotNull
  public EditorTextField createEditor(final Project project,
                                      final boolean shouldHaveBorder,
                                      @Nullable final Consumer<? super Editor> editorConstructionCallback) {
    // The caller's callback runs first, and the hint is installed after it; the hint needs an
    // EditorEx, so other editor types get no hint.
    final EditorTextField editor = super.createEditor(project, shouldHaveBorder, editor1 -> {
      if (editorConstructionCallback != null) {
        editorConstructionCallback.consume(editor1);
      }
      if (editor1 instanceof EditorEx && !project.isDefault()) {
        TextCompletionUtil.installCompletionHint((EditorEx)editor1);
      }
    });
    return editor;
  }

  @Override
  protected void addCompletionVariants(@NotNull final String text,
                                       final int offset,
                                       @NotNull final String prefix,
                                       @NotNull final CompletionResultSet result) {
    // The modules are produced again on every request, so the results follow the module set at
    // that moment; an empty collection adds no variants.
    for (Module module : myModuleProducer.produce()) {
      // With libraries included the full module scope is used, otherwise a scope built from the
      // module's project that leaves libraries out.
      GlobalSearchScope scope = myIncludeLibraries ? GoUtil.moduleScope(module) : GoUtil.moduleScopeWithoutLibraries(module.getProject(), module);
      GoImportPathsCompletionProvider.addCompletions(result, module, null, scope, true, myUseVendoredPathsIfPossible);
    }
  }
}
