/*
 * Find Usages for Go methods, which can also report references to the methods a method overrides.
 * For a method declaration it opens a method-specific dialog; other elements use the parent
 * handler's dialog. When the options ask for base methods and indexes are ready,
 * processElementUsages runs the super-method search, then runs a references search for each base
 * method it finds, and only after that does the parent's own usage search. The overridesBase flag
 * from the constructor is both passed to the dialog and used as the starting value of
 * findBaseMethods.
 */
package com.selradex.usages;

import com.selradex.go.GoGotoUtil;
import com.selradex.go.GoSuperMethodSearch;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoReferencesSearch;
import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.ReadActionProcessor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoMethodFindUsagesHandler extends GoFindUsagesHandler {
  @NotNull private final PsiElement myElement;
  /**
   * Passed to the dialog and used as the default for findBaseMethods in each new options object.
   */
  private final boolean myOverridesBase;

  GoMethodFindUsagesHandler(@NotNull PsiElement element, boolean overridesBase) {
    super(element);
    myElement = element;
    myOverridesBase = overridesBase;
  }

  @NotNull
  @Override
  public AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    if (myElement instanceof GoMethodDeclaration) {
      return new GoMethodFindUsagesDialog(myElement, myOverridesBase, toShowInNewTab, mustOpenInNewTab, isSingleFile, this);
    }
    return super.getFindUsagesDialog(isSingleFile, toShowInNewTab, mustOpenInNewTab);
  }

  @Override
  public boolean processElementUsages(@NotNull PsiElement element, @NotNull Processor<? super UsageInfo> processor,
                                      @NotNull FindUsagesOptions options) {
    // All four conditions must hold. In dumb mode the base-method pass is skipped, because the
    // super-method search needs indexes, but the normal search below still runs.
    if (element instanceof GoMethodDeclaration &&
        options instanceof GoMethodFindUsagesOptions &&
        ((GoMethodFindUsagesOptions)options).findBaseMethods &&
        !DumbService.isDumb((Project)ReadAction.compute(this::getProject))) {
      GoMethodDeclaration method = (GoMethodDeclaration)element;
      // A false result means the processor asked to stop, so the method returns at once and skips
      // the parent search as well.
      if (!(Boolean)ReadAction.compute(() -> GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.execute(GoGotoUtil.param(method), createFindBaseProcessor(options, processor)))) return false;
    }

    return super.processElementUsages(element, processor, options);
  }

  @NotNull
  private static Processor<GoNamedSignatureOwner> createFindBaseProcessor(@NotNull final FindUsagesOptions options,
                                                                          @NotNull final Processor<? super UsageInfo> processor) {
    final Processor<PsiReference> refProcessor = createRefProcessor(processor);
    // Called once for each base method found. When isUsages is off it returns true, so the
    // super-method search goes on without reporting anything.
    return goNamedSignatureOwner -> {
      SearchScope scope = options.searchScope;
      if (options.isUsages) {
        return GoReferencesSearch.search(new ReferencesSearch.SearchParameters(goNamedSignatureOwner, scope, true, options.fastTrack))
          .forEach(refProcessor);
      }
      return true;
    };
  }

  @NotNull
  private static Processor<PsiReference> createRefProcessor(@NotNull final Processor<? super UsageInfo> processor) {
    // Each reference is handled inside a read action, because the search may call back from a
    // background thread.
    return new ReadActionProcessor<PsiReference>() {
      @Override
      public boolean processInReadAction(@NotNull PsiReference ref) {
        TextRange range = ref.getRangeInElement();
        // The range is relative to the reference's element, so a reference at 3..7 inside its
        // element gives a UsageInfo spanning 3..7 of that element. The false marks it as a code
        // usage.
        return processor.process(new UsageInfo(ref.getElement(), range.getStartOffset(), range.getEndOffset(), false));
      }
    };
  }

  @NotNull
  @Override
  public FindUsagesOptions getFindUsagesOptions(@Nullable DataContext dataContext) {
    // Each call builds a fresh options object, so base-method lookup always starts at
    // myOverridesBase.
    return new GoMethodFindUsagesOptions(getProject(), myOverridesBase);
  }
}
