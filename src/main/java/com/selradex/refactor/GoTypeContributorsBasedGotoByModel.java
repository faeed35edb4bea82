/*
 * Feeds a choose-by-name popup from a Go type contributor. getNames collects the names the
 * contributor reports in the scope the check box picks, and getElementsByName collects the
 * matching items in the same scope. getElementName reads back the name of a chosen element. A
 * disposable contributor is tied to this model, so it is disposed along with it.
 */
package com.selradex.refactor;

import com.selradex.go.GoTypeContributor;
import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.indexing.FindSymbolParameters;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A "choose by name" model over the Go types a type contributor finds: the project's types, or,
 * with the check box, those of the libraries too.
 */
public class GoTypeContributorsBasedGotoByModel implements ChooseByNameModel, Disposable {
  private final Project myProject;
  private final GoTypeContributor myContributor;
  private final String myPromptText;

  public GoTypeContributorsBasedGotoByModel(@NotNull Project project, @NotNull GoTypeContributor contributor, @NotNull String promptText) {
    myProject = project;
    myContributor = contributor;
    myPromptText = promptText;
    // Registering the contributor as a child is why dispose itself can be empty: the Disposer
    // disposes children along with their parent.
    if (contributor instanceof Disposable) Disposer.register(this, (Disposable)contributor);
  }

  @NotNull
  @Override
  public String getPromptText() {
    return myPromptText;
  }

  @Nullable
  @Override
  public String getCheckBoxName() {
    return "Include non-project types";
  }

  @Override
  public String @NotNull [] getNames(boolean checkBoxState) {
    // A linked set drops names reported more than once and keeps the order in which they came.
    Set<String> names = new LinkedHashSet<>();
    myContributor.processNames(name -> {
      names.add(name);
      return true;
    }, FindSymbolParameters.searchScopeFor(myProject, checkBoxState), null);
    return ArrayUtil.toStringArray(names);
  }

  /** The types with the name. */
  @NotNull
  @Override
  public List<NavigationItem> getElementsByName(@NotNull String name, boolean checkBoxState) {
    List<NavigationItem> result = new ArrayList<>();
    myContributor.processElementsWithName(name, item -> {
      result.add(item);
      return true;
    }, new FindSymbolParameters(name, name, FindSymbolParameters.searchScopeFor(myProject, checkBoxState)));
    return result;
  }

  @Nullable
  @Override
  public String getElementName(@NotNull Object element) {
    // Only named elements have a name to show; anything else gives null.
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }

  @Override
  public void dispose() {
  }
}
