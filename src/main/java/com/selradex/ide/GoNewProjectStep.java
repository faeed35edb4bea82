package com.selradex.ide;

import com.selradex.wizard.GoNewProjectSettings;
import com.selradex.wizard.GoProjectGenerator;
import com.selradex.wizard.GoProjectGeneratorPeer;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.platform.DirectoryProjectGenerator;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;

/**
 * The root step of the new-project dialog: the Go project generators registered in the descriptor
 * (Go modules, empty GOPATH project, dep, App Engine), one settings page each.
 */
public class GoNewProjectStep<T> extends DefaultActionGroup {
  private static final ExtensionPointName<DirectoryProjectGenerator<?>> GENERATORS =
    ExtensionPointName.create("com.intellij.directoryProjectGenerator");

  public GoNewProjectStep() {
    for (DirectoryProjectGenerator<?> generator : GENERATORS.getExtensionList()) {
      if (generator instanceof GoProjectGenerator<?> goGenerator) {
        add(new GoProjectSettingsStep<>(goGenerator));
      }
    }
  }

  /**
   * The settings page of a Go generator: the Go peer lays out the dialog's location field with the SDK
   * and its own fields, and asks the dialog to check the page again when the SDK changes.
   */
  private static final class GoProjectSettingsStep<S extends GoNewProjectSettings> extends ProjectSettingsStepBase<S> {
    private GoProjectSettingsStep(@NotNull GoProjectGenerator<S> generator) {
      super(generator);
    }

    @NotNull
    @Override
    protected JPanel createBasePanel() {
      GoProjectGeneratorPeer<S> peer = (GoProjectGeneratorPeer<S>)getPeer();
      JPanel panel = peer.createSettingsPanel(this, myLocationField);
      peer.registerValidators(this::checkValid);
      return panel;
    }
  }
}
