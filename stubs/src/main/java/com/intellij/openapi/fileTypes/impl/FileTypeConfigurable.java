// Stand-in for the host: FileTypeConfigurable, the settings page of file types and their file name patterns.
package com.intellij.openapi.fileTypes.impl;

import javax.swing.JComponent;
import javax.swing.JList;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.options.SearchableConfigurable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTypeConfigurable implements SearchableConfigurable {
  private final JList<String> myList = new JList<>();

  @Override
  public @NotNull String getId() {
    return "preferences.fileTypes";
  }

  @Override
  public String getDisplayName() {
    return "File Types";
  }

  @Override
  public @Nullable JComponent createComponent() {
    return myList;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }

  public void selectFileType(@NotNull FileType fileType) {
    // The list is never filled, so no type gets selected, unlike IntelliJ's page of all types.
    myList.setSelectedValue(fileType.getName(), true);
  }
}
