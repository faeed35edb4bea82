/*
 * Stores five legacy import-layout options so that values saved under this older settings object
 * can be carried over into GoCodeStyleSettings. Each setter writes its field and bumps the
 * modification count only when the value actually changes. migrateToCodeStyle uses two default
 * checks and a field-by-field comparison to decide the outcome. Values are copied only when these
 * options differ from both their defaults and the target, and the target still holds its defaults.
 */
package com.selradex.codeInsight.imports;

import com.selradex.formatter.settings.GoCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class GoObsoleteImportsSettings extends GoImportsSettings {
  /**
   * This property exists only in order to migrate existing state to code style settings.
   */
  GoCodeStyleSettings.ImportSorting myImportSorting = GoCodeStyleSettings.ImportSorting.GOFMT;
  /**
   * This property exists only in order to migrate existing state to code style settings.
   */
  boolean myMoveAllImportsInOneDeclaration;
  /**
   * This property exists only in order to migrate existing state to code style settings.
   */
  boolean myMoveAllStdlibImportsInOneGroup;
  /**
   * This property exists only in order to migrate existing state to code style settings.
   */
  boolean myGroupStdlibImports;
  /**
   * This property exists only in order to migrate existing state to code style settings.
   */
  boolean myGroupCurrentProjectImports;

  /**
   * The same rule holds for every setter here: assigning the current value leaves the modification
   * count untouched, so only real changes register as modifications.
   */
  public void setMoveAllImportsInOneDeclaration(boolean moveAllImportsInOneDeclaration) {
    if (myMoveAllImportsInOneDeclaration != moveAllImportsInOneDeclaration) {
      myMoveAllImportsInOneDeclaration = moveAllImportsInOneDeclaration;
      incModificationCount();
    }
  }

  public void setGroupStdlibImports(boolean groupStdlibImports) {
    if (myGroupStdlibImports != groupStdlibImports) {
      myGroupStdlibImports = groupStdlibImports;
      incModificationCount();
    }
  }

  public void setMoveAllStdlibImportsInOneGroup(boolean moveAllStdlibImportsInOneGroup) {
    if (myMoveAllStdlibImportsInOneGroup != moveAllStdlibImportsInOneGroup) {
      myMoveAllStdlibImportsInOneGroup = moveAllStdlibImportsInOneGroup;
      incModificationCount();
    }
  }

  public void setGroupCurrentProjectImports(boolean groupCurrentProjectImports) {
    if (myGroupCurrentProjectImports != groupCurrentProjectImports) {
      myGroupCurrentProjectImports = groupCurrentProjectImports;
      incModificationCount();
    }
  }

  public void setImportSorting(GoCodeStyleSettings.ImportSorting importSorting) {
    if (myImportSorting != importSorting) {
      myImportSorting = importSorting;
      incModificationCount();
    }
  }

  public GoCodeStyleSettings.ImportSorting getImportSorting() {
    return myImportSorting;
  }

  public boolean isMoveAllImportsInOneDeclaration() {
    return myMoveAllImportsInOneDeclaration;
  }

  public boolean isMoveAllStdlibImportsInOneGroup() {
    return myMoveAllStdlibImportsInOneGroup;
  }

  public boolean isGroupStdlibImports() {
    return myGroupStdlibImports;
  }

  public boolean isGroupCurrentProjectImports() {
    return myGroupCurrentProjectImports;
  }

  /**
   * Outcome of migrating these settings into the code style settings.
   */
  public enum MigrationResult {
    NOT_NEEDED,
    MIGRATED,
    REJECTED
  }

  /**
   * A fresh instance supplies the defaults from the field initializers, which are GOFMT sorting
   * and all four flags false. True means nothing was ever customized here, so there is nothing to
   * migrate.
   */
  private boolean hasDefaultCodeStyleSettings() {
    GoObsoleteImportsSettings defaults = new GoObsoleteImportsSettings();
    return myImportSorting == defaults.myImportSorting &&
           myMoveAllImportsInOneDeclaration == defaults.myMoveAllImportsInOneDeclaration &&
           myMoveAllStdlibImportsInOneGroup == defaults.myMoveAllStdlibImportsInOneGroup &&
           myGroupStdlibImports == defaults.myGroupStdlibImports &&
           myGroupCurrentProjectImports == defaults.myGroupCurrentProjectImports;
  }

  /**
   * The target counts as untouched when it matches a fresh instance, meaning GOFMT sorting and all
   * four flags false on the code style side.
   */
  private static boolean hasDefaultImportsSettings(@NotNull GoCodeStyleSettings settings) {
    GoObsoleteImportsSettings defaults = new GoObsoleteImportsSettings();
    return defaults.sameSettingsAs(settings);
  }

  /**
   * The names do not line up one to one: myGroupCurrentProjectImports is compared with
   * CREATE_LOCAL_GROUP, and the other four pair with the fields of matching meaning.
   */
  public boolean sameSettingsAs(@NotNull GoCodeStyleSettings settings) {
    return settings.IMPORT_SORTING == myImportSorting &&
           settings.MOVE_ALL_IMPORTS_IN_ONE_DECLARATION == myMoveAllImportsInOneDeclaration &&
           settings.MOVE_ALL_STDLIB_IMPORTS_IN_ONE_GROUP == myMoveAllStdlibImportsInOneGroup &&
           settings.GROUP_STDLIB_IMPORTS == myGroupStdlibImports &&
           settings.CREATE_LOCAL_GROUP == myGroupCurrentProjectImports;
  }

  @NotNull
  public MigrationResult migrateToCodeStyle(@NotNull GoCodeStyleSettings codeStyleSettings) {
    if (!hasDefaultCodeStyleSettings() && !sameSettingsAs(codeStyleSettings)) {
      // A target that was already customized is never overwritten. The caller learns of the
      // conflict through REJECTED, and the target is left unchanged.
      if (!hasDefaultImportsSettings(codeStyleSettings)) {
        return MigrationResult.REJECTED;
      }
      codeStyleSettings.IMPORT_SORTING = myImportSorting;
      codeStyleSettings.MOVE_ALL_IMPORTS_IN_ONE_DECLARATION = myMoveAllImportsInOneDeclaration;
      codeStyleSettings.MOVE_ALL_STDLIB_IMPORTS_IN_ONE_GROUP = myMoveAllStdlibImportsInOneGroup;
      codeStyleSettings.GROUP_STDLIB_IMPORTS = myGroupStdlibImports;
      codeStyleSettings.CREATE_LOCAL_GROUP = myGroupCurrentProjectImports;
      return MigrationResult.MIGRATED;
    }
    return MigrationResult.NOT_NEEDED;
  }
}
