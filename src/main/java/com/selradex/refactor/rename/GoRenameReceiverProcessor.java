/*
 * Renames a Go method receiver and, by default, renames the receivers of every other method of the
 * same type to the same name. substituteElementToRename runs first and stores the chosen mode in
 * the instance field renameOneReceiver. Types that are not found, or that have at most one method,
 * rename one receiver. Unit tests take the mode from a static string, and otherwise a popup asks
 * the user. prepareRenaming then reads that field and, unless it is set, adds each method's
 * receiver to allRenames inside a progress task.
 */
package com.selradex.refactor.rename;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.impl.StartMarkAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.util.ObjectUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GoRenameReceiverProcessor extends GoRenamePsiElementProcessor {
  private static final Logger LOG = Logger.getInstance(GoRenameReceiverProcessor.class);
  /**
   * Written by substituteElementToRename and read later by prepareRenaming; it keeps its value
   * until it is assigned again, and only the test disposer resets it to false.
   */
  private boolean renameOneReceiver;
  /**
   * Compared by equals with getRenameOneReceiverMode() in unit test mode, so null or any other
   * label selects renaming all receivers.
   */
  private static String ourTestingRenameMode;

  public static void setTestingRenameMode(@NotNull String mode, @NotNull Disposable disposable) {
    ourTestingRenameMode = mode;
    // On disposal this clears both the static mode and the registered extension instance's flag,
    // so one test's choice does not carry into the next.
    Disposer.register(disposable, () -> {
      GoRenameReceiverProcessor processor = (GoRenameReceiverProcessor)RenamePsiElementProcessor.EP_NAME.findExtension(GoRenameReceiverProcessor.class);
      Objects.requireNonNull(processor).renameOneReceiver = false;
      ourTestingRenameMode = null;
    });
  }

  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof GoReceiver;
  }

  @Override
  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames) {
    // With the flag set, allRenames gets no extra entries and only the element being renamed
    // changes.
    if (renameOneReceiver) return;
    GoReceiver receiver = ObjectUtils.tryCast(element, GoReceiver.class);
    GoTypeSpec typeSpec = GoPsiImplUtil.getTypeSpecFromReceiver(receiver);
    if (typeSpec == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Cannot rename receiver: type is not found", element.getText(), element.getClass().getSimpleName());
      }
      return;
    }
    // The project is read inside a read action before the scan, because the scan below runs inside
    // the progress task.
    Project project = ReadAction.compute(element::getProject);
    // runReadActionInSmartMode waits for indexing to finish before reading, and the true argument
    // makes the task cancellable. For example, a type T with methods A and B whose receivers are
    // both t, renamed to x, puts both receivers into allRenames with "x".
    ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> DumbService.getInstance(project).runReadActionInSmartMode(() -> {
      for (GoMethodDeclaration decl : typeSpec.getMethods()) {
        GoReceiver methodReceiver = decl.getReceiver();
        // Methods without a receiver are skipped, so no null key is added.
        if (methodReceiver != null) {
          allRenames.put(methodReceiver, newName);
        }
      }
    }), GoBundle.message("go.refactoring.rename.looking.for.method.usages.progress.title"), true, project);
  }

  @Override
  public void substituteElementToRename(@NotNull PsiElement element, @NotNull Editor editor, @NotNull Pass<PsiElement> renameCallback) {
    GoTypeSpec typeSpec = GoPsiImplUtil.getTypeSpecFromReceiver(ObjectUtils.tryCast(element, GoReceiver.class));
    // With zero or one method there is nothing else to rename, so the user is not asked.
    if (typeSpec == null || typeSpec.getMethods().size() <= 1) {
      renameOneReceiver = true;
      renameCallback.pass(element);
    }
    else if (ApplicationManager.getApplication().isUnitTestMode()) {
      LOG.debug("Rename methods of typeSpec: " + typeSpec + "; rename mode: " + ourTestingRenameMode);
      renameOneReceiver = getRenameOneReceiverMode().equals(ourTestingRenameMode);
      renameCallback.pass(element);
    }
    else if (StartMarkAction.canStart(editor) != null) renameCallback.pass(element);
    else {
      JBPopupFactory.getInstance().createPopupChooserBuilder(Arrays.asList(getRenameAllReceiversMode(), getRenameOneReceiverMode()))
        .setMovable(false)
        .setResizable(false)
        .setRequestFocus(true)
        .setItemChosenCallback(chosen -> {
          // renameCallback is passed the element only from this callback, so the rename goes on
          // only once an item is chosen.
          renameOneReceiver = getRenameOneReceiverMode().equals(chosen);
          renameCallback.pass(element);
        })
        .createPopup().showInBestPositionFor(editor);
    }
  }

  /**
   * These localized labels serve both as popup items and as mode keys, and they are matched by
   * equals against the chosen item and the test mode.
   */
  @NotNull
  public static String getRenameOneReceiverMode() {
    return GoBundle.message("go.refactoring.rename.current.receiver.option");
  }

  @NotNull
  public static String getRenameAllReceiversMode() {
    return GoBundle.message("go.refactoring.rename.all.receivers.option");
  }
}
