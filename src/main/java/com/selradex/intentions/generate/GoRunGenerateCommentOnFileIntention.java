/*
 * Offers an intention that runs the generate executor on the single file under the caret.
 * isAvailable puts the file name into the displayed text and leaves the decision to the base
 * class. createExecutor builds the executor through GoGenerateFileAction.goGenerateExecutor,
 * passing the element's module, the file's parent directory and the file's full path. The shortcut
 * shown for the intention is borrowed from the registered "GoGenerateFileAction" action.
 */
package com.selradex.intentions.generate;

import com.selradex.actions.tool.GoGenerateFileAction;
import com.selradex.i18n.GoBundle;
import com.selradex.util.GoCommandLineParameter;
import com.selradex.util.GoExecutor;
import com.selradex.util.GoUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ShortcutProvider;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoRunGenerateCommentOnFileIntention extends GoRunGenerateCommentIntentionBase implements ShortcutProvider  {
  public GoRunGenerateCommentOnFileIntention() {
    // Passes false to the base constructor, the same value the package intention's no-argument
    // constructor uses.
    super(false);
  }

  @Override
  protected boolean isAvailable(@Nullable VirtualFile file, @NotNull PsiElement element) {
    // With no file, the text keeps its previous value, but the base class still decides
    // availability.
    if (file != null) {
      setText(GoBundle.message("go.intention.run.go.generate.text", file.getName()));
    }
    return super.isAvailable(file, element);
  }

  @Nullable
  @Override
  protected GoExecutor createExecutor(@NotNull Project project, @NotNull VirtualFile file, @NotNull PsiElement element) {
    // The argument is the file path wrapped as a path parameter, not the package path the package
    // intention passes.
    return GoGenerateFileAction.goGenerateExecutor(project, GoUtil.module(element), file.getParent(),
                                                   GoCommandLineParameter.path(file.getPath()));
  }

  @Nullable
  @Override
  public ShortcutSet getShortcut() {
    // The action is looked up on every call; if nothing is registered under that id, no shortcut
    // is reported.
    AnAction action = findAction();
    return action != null ? action.getShortcutSet() : null;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.run.go.generate.on.file.name");
  }

  private static AnAction findAction() {
    return ActionManager.getInstance().getAction("GoGenerateFileAction");
  }
}
