// Stand-in for the host: EditorColorsSchemeImpl, a color scheme that may inherit from a parent scheme.
package com.intellij.openapi.editor.colors.impl;

import java.util.Properties;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorColorsSchemeImpl implements EditorColorsScheme {
  private final String myName;
  private final Properties myMetaProperties = new Properties();
  private final boolean myReadOnly;
  private EditorColorsScheme myParentScheme;
  private String myFontName;
  private int myFontSize;
  private boolean mySaveNeeded;

  public EditorColorsSchemeImpl(@NotNull String name, @Nullable EditorColorsScheme parentScheme, boolean readOnly) {
    myName = name;
    myParentScheme = parentScheme;
    myReadOnly = readOnly;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull Properties getMetaProperties() {
    return myMetaProperties;
  }

  /**
   * Only stored; no editor's font follows it here.
   */
  @Override
  public void setEditorFontName(String fontName) {
    myFontName = fontName;
  }

  @Override
  public void setEditorFontSize(int fontSize) {
    myFontSize = fontSize;
  }

  public boolean isReadOnly() {
    return myReadOnly;
  }

  public @Nullable EditorColorsScheme getParentScheme() {
    return myParentScheme;
  }

  public void setParent(@NotNull EditorColorsScheme parent) {
    myParentScheme = parent;
  }

  /**
   * Only records the flag; unlike the host, nothing here ever saves the scheme.
   */
  public void setSaveNeeded(boolean value) {
    mySaveNeeded = value;
  }
}
