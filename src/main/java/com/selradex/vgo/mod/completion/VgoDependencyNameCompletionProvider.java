/*
 * Suggests dependency paths for module specifications by delegating to the Go import-path
 * provider. Inside a module spec it widens the prefix matcher to span from the identifier's start
 * to the caret, so a typed path with dots and slashes is matched as one prefix. It searches the
 * completion file's module scope without libraries, and stops when there is no module.
 */
package com.selradex.vgo.mod.completion;

import com.selradex.completion.GoImportPathsCompletionProvider;
import com.selradex.util.GoUtil;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class VgoDependencyNameCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    // getOriginalPosition can be null; getParentOfType then yields null and the prefix is left
    // unchanged.
    VgoModuleSpec moduleSpec = PsiTreeUtil.getParentOfType(parameters.getOriginalPosition(), VgoModuleSpec.class);
    if (moduleSpec != null) {
      VgoReplacement replacement = PsiTreeUtil.getParentOfType(moduleSpec, VgoReplacement.class);
      // A replacement target starting with "." is a relative local path such as "../lib", so
      // import-path suggestions are skipped for it.
      if (replacement != null && replacement.getTarget() == moduleSpec && moduleSpec.getIdentifier().getText().startsWith("."))
        return;
      // For example, if the identifier starts at offset 40 and the caret is at 52, the prefix is
      // the 12 characters of document text between them, read from the editor.
      TextRange range = TextRange.create(moduleSpec.getIdentifier().getTextRange().getStartOffset(), parameters.getOffset());
      String prefix = parameters.getEditor().getDocument().getText(range);
      result = result.withPrefixMatcher(result.getPrefixMatcher().cloneWithPrefix(prefix));
    }

    PsiFile completionFile = parameters.getOriginalFile();
    Module module = GoUtil.module(completionFile);
    if (module == null) return;
    GlobalSearchScope scope = GoUtil.moduleScopeWithoutLibraries(module.getProject(), module);
    GoImportPathsCompletionProvider.addCompletions(result, module, completionFile, scope, false, true);
  }
}
