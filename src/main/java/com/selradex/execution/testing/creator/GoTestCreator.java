/*
 * Base for Go test creators: offers the action only in ordinary Go source files and shares one
 * icon. Code fragments, files that are already tests and injected fragments are all excluded.
 */
package com.selradex.execution.testing.creator;

import com.selradex.GoIcons;
import com.selradex.execution.testing.GoTestFinder;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoFile;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.testIntegration.TestCreator;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class GoTestCreator implements TestCreator, ItemPresentation {
  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return file instanceof GoFile &&
           !(file instanceof GoCodeFragment) &&
           !GoTestFinder.isTestFile(file) &&
           !InjectedLanguageManager.getInstance(project).isInjectedFragment(file);
  }

  @Override
  public @Nullable Icon getIcon(boolean unused) {
    // Every subclass shows the same new-test icon, whatever the flag.
    return GoIcons.NEW_TEST;
  }
}
