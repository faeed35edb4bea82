/*
 * Registers one basic-completion provider for any position inside a GoBuildFile. The provider
 * takes the project and module of the file being edited and passes them to addBuildTagElements,
 * which fills the result with tag names. That method is public and static, so other completion
 * code can offer the same tags.
 */
package com.selradex.inspections.buildTag;

import com.selradex.GoConstants;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.util.ProcessingContext;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes tag names inside //go:build expressions.
 */
public class GoBuildCompletionContributor extends CompletionContributor implements DumbAware {
  public GoBuildCompletionContributor() {
    // The pattern matches any PSI element nested in the build expression file, so completion works
    // on a tag, on an operator or on blank space alike.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().inside(GoBuildFile.class), new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    @NotNull ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        Project project = parameters.getPosition().getProject();
        // The module may be null, and addBuildTagElements accepts that.
        addBuildTagElements(project, GoUtil.module(parameters.getOriginalFile()), result);
      }
    });
  }

  /**
   * Offers the operating systems, architectures and compilers Go knows, "cgo", "unix", "ignore",
   * the release tags up to the module's SDK version and, outside dumb mode, every tag used in the
   * project's build constraints.
   */
  public static void addBuildTagElements(@NotNull Project project, @Nullable Module module, @NotNull CompletionResultSet result) {
    // A LinkedHashSet keeps the first-seen order and drops repeats, so a project tag such as one
    // already in KNOWN_OS is offered only once.
    Set<String> tags = new LinkedHashSet<>();
    tags.addAll(GoConstants.KNOWN_OS);
    tags.addAll(GoConstants.KNOWN_ARCH);
    tags.addAll(GoConstants.KNOWN_COMPILERS);
    tags.add("cgo");
    tags.add("unix");
    tags.add("ignore");
    GoSdkVersion sdkVersion = GoSdkService.getInstance(project).getSdk(module).getMajorVersion();
    // The loop stops at the first release newer than the SDK, so it relies on values() listing
    // releases in ascending order. An SDK of 1.18 adds the tags for every release up to and
    // including 1.18. An UNKNOWN SDK never breaks the loop, so every release tag is added.
    for (GoSdkVersion version : GoSdkVersion.values()) {
      // UNKNOWN and GO_DEVEL are not releases, so they get no "go" tag.
      if (version == GoSdkVersion.UNKNOWN || version == GoSdkVersion.GO_DEVEL) continue;
      if (sdkVersion != GoSdkVersion.UNKNOWN && sdkVersion.isLessThan(version)) break;
      tags.add("go" + version);
    }
    // The contributor is DumbAware and so also runs while indexing, when FileBasedIndex may not be
    // queried; the index keys are then left out.
    if (!DumbService.isDumb(project)) {
      tags.addAll(FileBasedIndex.getInstance().getAllKeys(GoBuildTagIndex.KEY, project));
    }
    for (String tag : tags) {
      result.addElement(LookupElementBuilder.create(tag));
    }
  }
}
