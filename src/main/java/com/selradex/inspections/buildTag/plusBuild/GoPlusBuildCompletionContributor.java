/*
 * Offers basic code completion inside plus-build expression files by delegating to the shared
 * build-tag completion logic. The constructor registers one provider for any element inside a
 * GoPlusBuildFile. On each request the provider takes the project from the caret element and the
 * module from the original file, then passes both, with the result set, to
 * GoBuildCompletionContributor.addBuildTagElements. Implementing DumbAware keeps it available
 * while indexes are being built.
 */
package com.selradex.inspections.buildTag.plusBuild;

import com.selradex.inspections.buildTag.GoBuildCompletionContributor;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class GoPlusBuildCompletionContributor extends CompletionContributor implements DumbAware {
  public GoPlusBuildCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().inside(GoPlusBuildFile.class), new GoPlusBuildCompletionProvider());
  }

  private static class GoPlusBuildCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      Project project = parameters.getPosition().getProject();
      // The original file is used because the completion position lies in a copy of the file.
      Module module = GoUtil.module(parameters.getOriginalFile());
      GoBuildCompletionContributor.addBuildTagElements(project, module, result);
    }
  }
}
