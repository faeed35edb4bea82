// Stand-in for the host: lets the user choose one of several expressions or targets in a popup.
// Without a screen nobody can choose, so the first one is taken; on a screen showChooser lists them in the chooser popup.
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.intellij.util.Consumer;
import com.intellij.util.Function;

import java.awt.GraphicsEnvironment;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class IntroduceTargetChooser {
  private IntroduceTargetChooser() {
  }

  public static <T extends PsiElement> void showChooser(@NotNull Editor editor, @NotNull List<? extends T> expressions,
                                                        @NotNull Pass<? super T> callback,
                                                        @NotNull Function<? super T, String> renderer) {
    showChooser(editor, expressions, callback, renderer, "Expressions");
  }

  /** On a screen, the host's chooser popup lists the items as the renderer writes them; the chosen one is handed to the callback. */
  public static <T extends PsiElement> void showChooser(@NotNull Editor editor, @NotNull List<? extends T> expressions,
                                                        @NotNull Pass<? super T> callback,
                                                        @NotNull Function<? super T, String> renderer, @NotNull String title) {
    if (expressions.isEmpty()) return;
    if (GraphicsEnvironment.isHeadless()) {
      callback.accept(expressions.get(0));
      return;
    }
    List<String> items = expressions.stream().map(renderer::fun).toList();
    JBPopupFactory.getInstance().createPopupChooserBuilder(items).setTitle(title)
      .setItemChosenCallback(item -> callback.accept(expressions.get(items.indexOf(item)))).createPopup().showInBestPositionFor(editor);
  }

  public static <T extends IntroduceTarget> void showIntroduceTargetChooser(@NotNull Editor editor, @NotNull List<? extends T> targets,
                                                                            @NotNull Consumer<? super T> callback, @NotNull String title,
                                                                            int selection) {
    if (targets.isEmpty()) return;
    callback.consume(targets.get(selection >= 0 && selection < targets.size() ? selection : 0));
  }
}
