/*
 * Puts a run icon in the gutter beside the name of a `func main` declaration, but only in a
 * project Go file that GoRunUtil.isMainGoFile accepts. Each marker offers the registered executor
 * actions with one fixed tooltip.
 */
package com.selradex.execution;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.util.GoUtil;
import com.intellij.execution.lineMarker.ExecutorAction;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRunLineMarkerProvider extends RunLineMarkerContributor {
  /**
   * The tooltip text is the same for every marker, so the element argument is ignored.
   */
  private static final Function<PsiElement, String> TOOLTIP_PROVIDER = (Function<PsiElement, String>)e -> {
    return GoBundle.message("go.execution.run.application.tooltip");
  };

  @Nullable
  @Override
  public Info getInfo(@NotNull PsiElement e) {
    // Only the name token directly under a function declaration qualifies, so each `main`
    // declaration gets exactly one marker.
    if (e.getNode().getElementType() == GoTypes.IDENTIFIER) {
      PsiElement parent = e.getParent();
      PsiFile file = e.getContainingFile();
      // Code injected into another language's text gets no marker, even when it holds a `main`.
      if (InjectedLanguageManager.getInstance(e.getProject()).isInjectedFragment(file)) {
        return null;
      }
      if (GoUtil.isInProject(file)
          && GoRunUtil.isMainGoFile(file)
          && parent instanceof GoFunctionDeclaration
          && "main".equals(((GoFunctionDeclaration)parent).getName())) {

        return new Info(AllIcons.RunConfigurations.TestState.Run, TOOLTIP_PROVIDER, ExecutorAction.getActions(0));
      }
    }
    return null;
  }
}
