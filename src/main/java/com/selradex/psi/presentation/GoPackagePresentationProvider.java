/*
 * Supplies the IDE presentation for a Go package: its own name, the shared package icon, and a
 * localized type label.
 */
package com.selradex.psi.presentation;

import com.selradex.GoIcons;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.impl.GoPackage;
import com.intellij.ide.presentation.PresentationProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class GoPackagePresentationProvider extends PresentationProvider<GoPackage> {
  @Override
  public @Nullable String getName(GoPackage aPackage) {
    return aPackage.getName();
  }

  @Override
  public @Nullable Icon getIcon(GoPackage aPackage) {
    return GoIcons.PACKAGE;
  }

  @Override
  public @Nullable String getTypeName(GoPackage aPackage) {
    // Returns the same capitalized label from the message bundle for every package, whatever the
    // argument.
    return GoBundle.message("go.terms.package.capitalized");
  }
}
