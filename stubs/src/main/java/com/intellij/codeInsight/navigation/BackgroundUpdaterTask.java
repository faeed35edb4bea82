// Stand-in for the host: a background search that adds the elements it finds to a list of targets.
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BackgroundUpdaterTask extends Task.Backgroundable {
  private final Comparator<? super PsiElement> myComparator;
  private final List<PsiElement> myData = new ArrayList<>();
  /** The popup that shows the list ({@link #createPopup}); without a screen it is never shown. */
  protected JBPopup myPopup = JBPopupFactory.getInstance().createPopupChooserBuilder(myData).createPopup();

  public BackgroundUpdaterTask(@Nullable Project project, @NotNull String title, @Nullable Comparator<? super PsiElement> comparator) {
    super(project, title);
    myComparator = comparator;
  }

  /**
   * The chooser popup of the elements found, as they are when it is shown, under the caption for their number (else the title); the
   * chosen one goes to the callback. Once cancelled (as when the search found a single element and went there) it is not shown.
   */
  public @NotNull JBPopup createPopup(@NotNull String title, @NotNull ListCellRenderer<Object> renderer,
                                      @NotNull Consumer<? super PsiElement> callback) {
    String caption = getCaption(getCurrentSize());
    JBPopup chooser = JBPopupFactory.getInstance().createPopupChooserBuilder(myData).setTitle(caption != null ? caption : title)
      .setRenderer(renderer).setItemChosenCallback(callback).createPopup();
    myPopup = new JBPopup() {
      private boolean myCancelled;

      @Override
      public void showInBestPositionFor(@NotNull Editor editor) {
        if (!myCancelled) chooser.showInBestPositionFor(editor);
      }

      @Override
      public void showUnderneathOf(@NotNull Component component) {
        if (!myCancelled) chooser.showUnderneathOf(component);
      }

      @Override
      public void cancel() {
        myCancelled = true;
        chooser.cancel();
      }

      @Override
      public void dispose() {
        cancel();
      }
    };
    return myPopup;
  }

  /** Searches for more elements; there is nothing more to search for unless a subclass says so. */
  @Override
  public void run(@NotNull ProgressIndicator indicator) {
  }

  /** The title of the list when it holds that many elements, or null for none. */
  public @Nullable String getCaption(int size) {
    return getTitle();
  }

  /** Adds a found element (once); false if the search is to stop. */
  public boolean updateComponent(@NotNull PsiElement element) {
    synchronized (myData) {
      if (myData.contains(element)) return true;
      myData.add(element);
      if (myComparator != null) myData.sort(myComparator);
    }
    return true;
  }

  /** How many elements have been found so far. */
  protected int getCurrentSize() {
    synchronized (myData) {
      return myData.size();
    }
  }

  /** The only element found, or null if none or several were. */
  protected @Nullable PsiElement getTheOnlyOneElement() {
    synchronized (myData) {
      return myData.size() == 1 ? myData.get(0) : null;
    }
  }
}
