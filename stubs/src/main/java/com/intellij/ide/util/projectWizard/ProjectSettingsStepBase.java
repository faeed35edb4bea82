// Stand-in for the host: ProjectSettingsStepBase, the page of one project generator in the new-project dialog (location, the generator's settings, Create).
package com.intellij.ide.util.projectWizard;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectSettingsStepBase<T> extends AnAction implements Disposable {
  protected final DirectoryProjectGenerator<T> myProjectGenerator;
  protected LabeledComponent<TextFieldWithBrowseButton> myLocationField;
  private ProjectGeneratorPeer<T> myPeer;

  public ProjectSettingsStepBase(@NotNull DirectoryProjectGenerator<T> projectGenerator) {
    super(projectGenerator.getName(), projectGenerator.getDescription(), projectGenerator.getLogo());
    myProjectGenerator = projectGenerator;
  }

  /** The page as the dialog shows it when the generator is chosen: the location field and the generator's settings, checked once. */
  public @NotNull JPanel createPanel() {
    myPeer = myProjectGenerator.createPeer();
    myLocationField = createLocationComponent();
    JPanel panel = createBasePanel();
    checkValid();
    return panel;
  }

  /** The location field above the peer's component. */
  protected @NotNull JPanel createBasePanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myLocationField, BorderLayout.NORTH);
    panel.add(getPeer().getComponent(), BorderLayout.CENTER);
    return panel;
  }

  protected @NotNull LabeledComponent<TextFieldWithBrowseButton> createLocationComponent() {
    LabeledComponent<TextFieldWithBrowseButton> location = new LabeledComponent<>();
    location.setText("Location");
    location.setComponent(new TextFieldWithBrowseButton(new JTextField()));
    return location;
  }

  protected @NotNull ProjectGeneratorPeer<T> getPeer() {
    return myPeer;
  }

  /** Whether Create may run: see {@link #getProblem}. */
  public boolean checkValid() {
    return getProblem() == null;
  }

  /** What keeps Create from running: no location given, else the generator's problem with it, else the peer's with its settings. */
  public @Nullable String getProblem() {
    String location = myLocationField.getComponent().getText();
    if (location.isBlank()) return "Specify the project location";
    ValidationResult result = myProjectGenerator.validate(location);
    ValidationInfo info = result.isOk() ? getPeer().validate() : new ValidationInfo(result.getErrorMessage());
    return info == null ? null : info.message;
  }

  /**
   * Create: the folder at the location is made and opened as a project of one module rooted at it, and the
   * generator fills it (on the event thread) with the settings of the page. Nothing happens while the page is not valid.
   */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    if (!checkValid()) return;
    Path dir = Path.of(myLocationField.getComponent().getText());
    try {
      Files.createDirectories(dir);
    }
    catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
    String name = dir.getFileName().toString();
    ProjectImpl project = new ProjectImpl(name, dir.toString(), false);
    ModuleImpl module = new ModuleImpl(name, project, dir.resolve(name + ".iml").toString());
    VirtualFile baseDir = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.toString().replace('\\', '/'));
    ModuleRootManager.getInstance(module).addContentRoot(baseDir);
    ModuleManager.getInstance(project).addModule(module);
    ProjectManager.getInstance().openProject(project, true);
    T settings = getPeer().getSettings();
    ApplicationManager.getApplication().invokeAndWait(() -> myProjectGenerator.generateProject(project, baseDir, settings, module));
  }

  @Override
  public void dispose() {
  }
}
