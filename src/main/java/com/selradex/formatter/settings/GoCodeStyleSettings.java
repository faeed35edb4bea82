/*
 * Holds the Go code style options as public mutable fields, whose initial values are the defaults.
 * They are registered under the name GoCodeStyleSettings inside the IDE's CodeStyleSettings
 * container. The two static getSettings overloads look up the instance for a whole project or for
 * one file. requiresLeadingSpace forwards to the prefix list object.
 */
package com.selradex.formatter.settings;

import com.intellij.application.options.CodeStyle;
import com.intellij.configurationStore.Property;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GoCodeStyleSettings extends CustomCodeStyleSettings {
  public boolean USE_BACK_QUOTES_FOR_IMPORTS;
  public boolean ADD_PARENTHESES_FOR_SINGLE_IMPORT;
  public boolean REMOVE_REDUNDANT_IMPORT_ALIASES;
  public boolean ADD_LEADING_SPACE_TO_COMMENTS;
  /**
   * Final, so the prefix list object is never replaced; only its contents change, through its own
   * methods.
   */
  public final GoCommentsWithoutLeadingSpace COMMENTS_WITHOUT_LEADING_SPACE = new GoCommentsWithoutLeadingSpace();
  public int FILL_PARAGRAPH_WIDTH = 80;
  public boolean RUN_GO_FMT_ON_REFORMAT = true;

  public ImportSorting IMPORT_SORTING = ImportSorting.GOIMPORTS;
  public boolean MOVE_ALL_IMPORTS_IN_ONE_DECLARATION;
  public boolean MOVE_ALL_STDLIB_IMPORTS_IN_ONE_GROUP;
  public boolean GROUP_STDLIB_IMPORTS;

  /**
   * Persisted under the external name GROUP_CURRENT_PROJECT_IMPORTS, not under the field name.
   */
  @Property(externalName = "GROUP_CURRENT_PROJECT_IMPORTS")
  public boolean CREATE_LOCAL_GROUP;
  public LocalGroupMode LOCAL_GROUP_MODE = LocalGroupMode.PROJECT;
  public String LOCAL_PACKAGE_PREFIXES = "";

  /**
   * Holds one of the platform's wrap constants, as the annotation marks; the default 0 is the
   * platform's do-not-wrap value.
   */
  @CommonCodeStyleSettings.WrapConstant
  public int WRAP_COMP_LIT;
  public boolean WRAP_COMP_LIT_NEWLINE_AFTER_LBRACE = true;
  public boolean WRAP_COMP_LIT_NEWLINE_BEFORE_RBRACE = true;

  @CommonCodeStyleSettings.WrapConstant
  public int WRAP_FUNC_PARAMS;
  public boolean WRAP_FUNC_PARAMS_NEWLINE_AFTER_LPAREN = true;
  public boolean WRAP_FUNC_PARAMS_NEWLINE_BEFORE_RPAREN = true;

  @CommonCodeStyleSettings.WrapConstant
  public int WRAP_FUNC_RESULT;
  public boolean WRAP_FUNC_RESULT_NEWLINE_AFTER_LPAREN = true;
  public boolean WRAP_FUNC_RESULT_NEWLINE_BEFORE_RPAREN = true;

  public enum ImportSorting {
    /**
     * Each constant carries a lowercase label that getDescription returns.
     */
    NONE("none"), GOFMT("gofmt"), GOIMPORTS("goimports");

    private final @NlsSafe String myDescription;

    ImportSorting(@NotNull @NlsSafe String description) {
      myDescription = description;
    }

    public @NotNull @Nls String getDescription() {
      return myDescription;
    }
  }

  public enum LocalGroupMode {
    PROJECT,
    PREFIX
  }

  public GoCodeStyleSettings(@NotNull CodeStyleSettings container) {
    super("GoCodeStyleSettings", container);
  }

  public boolean requiresLeadingSpace(@NotNull String commentText) {
    return COMMENTS_WITHOUT_LEADING_SPACE.requiresLeadingSpace(commentText);
  }

  public static GoCodeStyleSettings getSettings(Project project) {
    return CodeStyle.getSettings(project).getCustomSettings(GoCodeStyleSettings.class);
  }

  /**
   * Resolves settings for this file, which may differ from the project-wide result of
   * getSettings(Project).
   */
  public static GoCodeStyleSettings getSettings(PsiFile file) {
    return CodeStyle.getCustomSettings(file, GoCodeStyleSettings.class);
  }
}
