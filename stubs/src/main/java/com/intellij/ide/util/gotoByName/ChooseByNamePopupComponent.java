// Stand-in for the host: ChooseByNamePopupComponent, a "choose by name" chooser and its result callback.
package com.intellij.ide.util.gotoByName;

public interface ChooseByNamePopupComponent {
  abstract class Callback {
    public abstract void elementChosen(Object element);

    public void onClose() {
    }
  }
}
