// Stand-in for the host: ChooseByNamePopup, a popup where the user types a name and picks an element.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChooseByNamePopup implements ChooseByNamePopupComponent {
  /** The popup currently open in a project, kept in the project's user data. */
  public static final Key<ChooseByNamePopup> CHOOSE_BY_NAME_POPUP_IN_PROJECT_KEY = Key.create("ChooseByNamePopup");

  private final @Nullable Project myProject;
  private final ChooseByNameModel myModel;
  private final ChooseByNameItemProvider myProvider;
  private @Nullable Callback myCallback;
  private @Nullable Object myChosenElement;
  private boolean mySearchInAnyPlace;
  private boolean myDisposed;

  protected ChooseByNamePopup(@Nullable Project project,
                              @NotNull ChooseByNameModel model,
                              @NotNull ChooseByNameItemProvider provider,
                              @Nullable ChooseByNamePopup oldPopup,
                              @Nullable String predefinedText,
                              boolean mayRequestOpenInCurrentWindow,
                              int initialIndex) {
    myProject = project;
    myModel = model;
    myProvider = provider;
  }

  public void setSearchInAnyPlace(boolean searchInAnyPlace) {
    mySearchInAnyPlace = searchInAnyPlace;
  }

  public void setCheckBoxShortcut(@NotNull ShortcutSet shortcutSet) {
  }

  /** Shows the popup; without a screen the first element of the first name, in name order, that has one is chosen, else it closes as cancelled. */
  public void invoke(@NotNull Callback callback, @NotNull ModalityState modalityState, boolean allowMultipleSelection) {
    myCallback = callback;
    String[] names = myModel.getNames(false);
    Arrays.sort(names);
    for (String name : names) {
      List<?> elements = myModel.getElementsByName(name, false);
      if (!elements.isEmpty()) {
        myChosenElement = elements.get(0);
        close(true);
        return;
      }
    }
    close(false);
  }

  public @Nullable Object getChosenElement() {
    return myChosenElement;
  }

  protected boolean checkDisposed() {
    return myDisposed;
  }

  public void close(boolean isOk) {
    if (myDisposed) return;
    myDisposed = true;
    if (myProject != null && myProject.getUserData(CHOOSE_BY_NAME_POPUP_IN_PROJECT_KEY) == this) {
      myProject.putUserData(CHOOSE_BY_NAME_POPUP_IN_PROJECT_KEY, null);
    }
    if (isOk && myCallback != null && myChosenElement != null) myCallback.elementChosen(myChosenElement);
    if (myCallback != null) myCallback.onClose();
  }
}
