// Stand-in for the host: AbstractFileType, a user-defined file type with a syntax table.
package com.intellij.openapi.fileTypes.impl;

import javax.swing.Icon;

import com.intellij.ide.highlighter.custom.SyntaxTable;
import org.jetbrains.annotations.NotNull;

public class AbstractFileType implements CustomSyntaxTableFileType {
  private final String myName;
  private final String myDescription;
  private final SyntaxTable mySyntaxTable;

  public AbstractFileType(@NotNull String name, @NotNull String description, @NotNull SyntaxTable syntaxTable) {
    myName = name;
    myDescription = description;
    mySyntaxTable = syntaxTable;
  }

  @Override
  public @NotNull SyntaxTable getSyntaxTable() {
    return mySyntaxTable;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull String getDescription() {
    return myDescription;
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "";
  }

  @Override
  public Icon getIcon() {
    // No icon here; IntelliJ shows its custom file type icon.
    return null;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
