// Stand-in for the host: TextBrowseFolderListener, chooses a file for a TextFieldWithBrowseButton.
package com.intellij.openapi.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextBrowseFolderListener implements ActionListener {
  private final FileChooserDescriptor myDescriptor;
  private final Project myProject;
  private TextFieldWithBrowseButton myOwner;

  public TextBrowseFolderListener(@NotNull FileChooserDescriptor descriptor, @Nullable Project project) {
    myDescriptor = descriptor;
    myProject = project;
  }

  void setOwnerComponent(@NotNull TextFieldWithBrowseButton owner) {
    myOwner = owner;
  }

  /** Puts the chosen file's path in the field. */
  protected void onFileChosen(@NotNull VirtualFile chosenFile) {
    if (myOwner != null) myOwner.setText(chosenFile.getPresentableUrl());
  }

  /** The chooser dialog needs a screen; without one no file is chosen. */
  @Override
  public void actionPerformed(ActionEvent e) {
  }
}
