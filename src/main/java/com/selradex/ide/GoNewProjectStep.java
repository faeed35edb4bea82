package com.selradex.ide;

import com.selradex.wizard.GoProjectGenerator;
import com.selradex.wizard.GoProjectGeneratorPeer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The root step of the new-project dialog: the Go project generators registered in the descriptor
 * (Go modules, empty GOPATH project, dep, App Engine), one entry each.
 */
public class GoNewProjectStep<T> extends DefaultActionGroup {
  private static final ExtensionPointName<DirectoryProjectGenerator<?>> GENERATORS =
    ExtensionPointName.create("com.intellij.directoryProjectGenerator");

  @NotNull private final List<DirectoryProjectGenerator<?>> myGenerators = new ArrayList<>();

  public GoNewProjectStep() {
    for (DirectoryProjectGenerator<?> generator : GENERATORS.getExtensionList()) {
      if (generator instanceof GoProjectGenerator) {
        myGenerators.add(generator);
        add(new GeneratorEntry(generator));
      }
    }
  }

  @NotNull
  public List<DirectoryProjectGenerator<?>> getGenerators() {
    return myGenerators;
  }

  /**
   * The settings page of a generator as the dialog shows it: a Go peer builds its form with the dialog's
   * project location field and asks the dialog to check the page again when the SDK changes; the
   * settings that the peer gives afterwards are those of the form.
   */
  @NotNull
  public static JComponent createSettingsPanel(@NotNull ProjectGeneratorPeer<?> peer,
                                               @NotNull Disposable parentDisposable,
                                               @NotNull LabeledComponent<TextFieldWithBrowseButton> locationComponent,
                                               @NotNull Runnable checkValid) {
    if (!(peer instanceof GoProjectGeneratorPeer<?> goPeer)) return peer.getComponent();
    JPanel panel = goPeer.createSettingsPanel(parentDisposable, locationComponent);
    goPeer.registerValidators(checkValid);
    return panel;
  }

  /**
   * An entry of the step; choosing it selects the generator, whose settings page does the rest.
   */
  private static final class GeneratorEntry extends AnAction {
    @NotNull private final DirectoryProjectGenerator<?> myGenerator;

    private GeneratorEntry(@NotNull DirectoryProjectGenerator<?> generator) {
      super(generator.getName());
      myGenerator = generator;
    }

    @Override
    public void actionPerformed(@NotNull com.intellij.openapi.actionSystem.AnActionEvent e) {
      // the dialog shows the generator's settings page (createSettingsPanel); nothing runs before it is filled
    }

    @NotNull
    DirectoryProjectGenerator<?> getGenerator() {
      return myGenerator;
    }
  }
}
