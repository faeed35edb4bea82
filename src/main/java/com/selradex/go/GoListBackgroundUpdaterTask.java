/*
 * Fills a navigation popup in the background. It first adds a ready-made collection of elements,
 * then runs a definitions search and adds each hit after mapping it through a transform. Every
 * addition checks for cancellation and refreshes the progress text with a caption built from the
 * current element count. If the popup refuses an element, the indicator is cancelled and both the
 * preloaded loop and the search stop. On success, if the list ended up with only one element and
 * that element can be navigated to, the task jumps there and closes the popup.
 */
package com.selradex.go;

import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GoListBackgroundUpdaterTask<T extends PsiElement, D extends PsiElement> extends BackgroundUpdaterTask {
  private final DefinitionsScopedSearch.SearchParameters myParam;
  private final Function<? super Integer, @NlsContexts.PopupTitle String> myCreateTitle;
  private final QueryExecutorBase<T, ? super DefinitionsScopedSearch.SearchParameters> mySearch;
  private final Function<? super T, ? extends D> myTransform;
  private final Collection<D> myElements;

  GoListBackgroundUpdaterTask(@NotNull DefinitionsScopedSearch.SearchParameters param,
                              @NotNull @NlsContexts.ProgressTitle String popupTitle,
                              @NotNull Function<? super Integer, @NlsContexts.PopupTitle String> createTitle,
                              @NotNull QueryExecutorBase<T, ? super DefinitionsScopedSearch.SearchParameters> search,
                              @NotNull PsiElementListCellRenderer<PsiElement> renderer,
                              @NotNull Function<? super T, ? extends D> transform,
                              @NotNull Collection<D> elements) {
    // The list is sorted with the renderer's comparator, so the order matches the one the cell
    // renderer defines.
    super(param.getProject(), popupTitle, renderer.getComparator());
    myParam = param;
    myCreateTitle = createTitle;
    mySearch = search;
    myTransform = transform;
    myElements = elements;
  }

  @Override
  public String getCaption(int size) {
    return myCreateTitle.fun(size);
  }

  @Override
  public void run(@NotNull ProgressIndicator indicator) {
    super.run(indicator);
    // Preloaded elements go in before any search result; an early return here also skips the
    // search entirely.
    for (D element : myElements) {
      if (!updateComponent(indicator, element)) return;
    }
    // The transform may yield null; updateComponent skips such results but still returns true, so
    // the search keeps going.
    mySearch.execute(myParam, e -> updateComponent(indicator, myTransform.fun(e)));
  }

  /**
   * Returns false only when the popup rejects a non-null element. The search processor treats
   * false as "stop", so both loops end at the same point.
   */
  private boolean updateComponent(@NotNull ProgressIndicator indicator, @Nullable D element) {
    // Throws if the user has already cancelled, which stops the search before any further elements
    // are added.
    indicator.checkCanceled();
    if (element != null && !updateComponent(element)) {
      indicator.cancel();
      return false;
    }
    // The caption follows the live count; for example, after three elements the text is
    // createTitle(3).
    indicator.setText(myCreateTitle.fun(getCurrentSize()));
    return true;
  }

  @Override
  public void onSuccess() {
    super.onSuccess();
    NavigatablePsiElement target = ObjectUtils.tryCast(getTheOnlyOneElement(), NavigatablePsiElement.class);
    if (target != null && target.canNavigate()) {
      target.navigate(true);
      // The popup is closed because navigation already happened and a list with one entry gives no
      // choice.
      myPopup.cancel();
    }
  }
}
