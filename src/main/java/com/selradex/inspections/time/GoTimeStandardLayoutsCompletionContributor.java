/*
 * Offers the Go standard library's layout constants, qualified by the time package name, as
 * completions for the first argument of a call that GoTimeInjector.isGoTimeExpression accepts. The
 * contributor matches any basic completion inside an argument list, and the provider narrows this
 * down to the first argument of such a call in a Go file. It then works out how the time package
 * is named in the file, and it gives up when the package is dot-imported. The constants come from
 * the SDK const block that declares ANSIC, and each one is added as a lookup string such as
 * "time.ANSIC" with raised priority. It is DumbAware, although it reads from a stub index.
 */
package com.selradex.inspections.time;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.completion.GoAutoImportInsertHandler;
import com.selradex.completion.GoCompletionUtil;
import com.selradex.completion.GoLookupElementOptions;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.stubs.index.GoAllPublicNamesIndex;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoTimeStandardLayoutsCompletionContributor extends CompletionContributor implements DumbAware {
  public GoTimeStandardLayoutsCompletionContributor() {
    // The pattern is broad, so it matches any argument position, and the provider does the precise
    // filtering.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().inside(GoArgumentList.class),
           new GoTimeStandardLayoutCompletionProvider());
  }

  private static class GoTimeStandardLayoutCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      PsiElement position = parameters.getPosition();
      GoFile goFile = ObjectUtils.tryCast(position.getContainingFile(), GoFile.class);
      if (goFile == null) return;

      GoReferenceExpression expr = ObjectUtils.tryCast(position.getParent(), GoReferenceExpression.class);
      GoArgumentList argList = expr != null ? ObjectUtils.tryCast(expr.getParent(), GoArgumentList.class) : null;
      // Index is -1 when the caret is not a reference expression directly in an argument list, so
      // only the first argument passes; for example f(a, <caret>) gives 1 and returns.
      int index = argList != null ? argList.getExpressionList().indexOf(expr) : -1;
      if (index != 0) return;
      if (!GoTimeInjector.isGoTimeExpression(expr)) return;

      GoImport timeImport = getTimeImport(goFile, position);
      // A dot import makes the names unqualified, and this provider then offers nothing.
      if (".".equals(timeImport.getAlias())) return;
      // A null alias means the package is reachable as "time", so with import t "time" the lookup
      // string becomes "t.ANSIC", and without one it becomes "time.ANSIC".
      String timePackageQualifier = timeImport.getAlias() == null ? "time" : timeImport.getAlias();
      for (GoConstDefinition timeLayoutConstant : getTimeLayoutConstants(position.getProject())) {
        GoLookupElementOptions options = new GoLookupElementOptions()
          .setLookupString(timePackageQualifier + "." + timeLayoutConstant.getName())
          .setInsertHandler(GoAutoImportInsertHandler.Lazy.VARIABLE_OR_FUNCTION_INSERT_HANDLER)
          .setPriorityDelta(5);
        result.addElement(GoCompletionUtil.createVariableLikeLookupElement(timeLayoutConstant, options));
      }
    }
  }

  // Locates time.ANSIC in the SDK and collects every constant declared in the same const block.
  private static @NotNull List<GoConstDefinition> getTimeLayoutConstants(@NotNull Project project) {
    List<GoConstDefinition> timeANSIC = new ArrayList<>();
    // The callback returns true so that every index entry is visited, and only constants in SDK
    // files are kept.
    StubIndex.getInstance().processElements(GoAllPublicNamesIndex.ALL_PUBLIC_NAMES, "time.ANSIC", project, null, GoNamedElement.class, element -> {
      if (element instanceof GoConstDefinition && GoSdkUtil.isInSdk(element.getContainingFile())){
        timeANSIC.add((GoConstDefinition)element);
      }
      return true;
    });

    // getOnlyItem returns null unless exactly one match was found, so zero or several SDK
    // definitions of time.ANSIC yield an empty list.
    GoConstDefinition ansiC = ContainerUtil.getOnlyItem(timeANSIC);
    GoConstDeclaration constBlock = ansiC != null ? PsiTreeUtil.getParentOfType(ansiC, GoConstDeclaration.class) : null;
    if (constBlock == null) return Collections.emptyList();

    List<GoConstDefinition> result = new ArrayList<>();
    // A spec can declare several names, so each spec's definitions are flattened in source order.
    for (GoConstSpec spec : constBlock.getSpecList()) {
      result.addAll(spec.getConstDefinitionList());
    }

    return result;
  }

  /**
   * Returns the time import as the file already names it, or the name that a new import would
   * need.
   */
  private static @NotNull GoImport getTimeImport(@NotNull GoFile file, @NotNull PsiElement context) {
    for (GoImportSpec anImport : file.getImportMap().values()) {
      if ("time".equals(anImport.getPath())) {
        String alias = anImport.getAlias();
        // A blank import binds no name, so it is skipped and the search goes on.
        if (!"_".equals(alias)) {
          // The alias here may be null, which means no alias, or "." for a dot import, which the
          // caller rejects.
          return new GoImport("time", alias);
        }
      }
    }

    // When no usable import exists, the generator starts from "time" and avoids names already
    // visible at the caret; the alias stays null when "time" itself is free.
    String alias = UniqueNameGenerator.generateUniqueName("time", GoNameSuggestionProvider.getNamesInContext(context));
    return new GoImport("time", "time".equals(alias) ? null : alias);
  }
}
