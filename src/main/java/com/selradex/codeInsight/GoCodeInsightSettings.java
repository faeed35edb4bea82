/*
 * Application-wide Go editing, rename and paste settings, persisted under the state name "Go" in
 * editor.codeinsight.xml. The platform saves the instance returned by getState and pushes loaded
 * values back through loadState, so the field defaults apply only until a stored state is loaded.
 * Most setters only store their value. setEnableTypeParametersSupport also, when the value really
 * changes, schedules a rebuild of PSI, open files and highlighting in every open project, so that
 * analysis reflects the new setting.
 */
package com.selradex.codeInsight;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiManager;
import com.intellij.util.ThreeState;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

import static com.intellij.util.ThreeState.UNSURE;

/**
 * The category marks this state as code settings for the platform's settings grouping.
 */
@State(name = "Go", storages = @Storage("editor.codeinsight.xml"), category = SettingsCategory.CODE)
public final class GoCodeInsightSettings implements PersistentStateComponent<GoCodeInsightSettings> {
  /**
   * ThreeState adds UNSURE beside YES and NO; it is the default for the three rename follow-up
   * options here and for JSON conversion on paste.
   */
  private ThreeState myRenamePackageOnDirectoryRenaming = UNSURE;
  private ThreeState myRenameDirectoryOnPackageRenaming = UNSURE;
  private ThreeState myRenameCorrespondingTestOrProductionFile = UNSURE;
  /**
   * For each renamed kind (function, variable, type, package), comment search defaults to on and
   * non-code search defaults to off.
   */
  private boolean myRenameSearchInCommentsForFunction = true;
  private boolean myRenameSearchNonCodeForFunction = false;
  private boolean myRenameSearchInCommentsForVariable = true;
  private boolean myRenameSearchNonCodeForVariable = false;
  private boolean myRenameSearchInCommentsForType = true;
  private boolean myRenameSearchNonCodeForType = false;
  private boolean myRenameSearchInCommentsForPackage = true;
  private boolean myRenameSearchNonCodeForPackage = false;
  private boolean mySuggestParametersNames = true;
  private boolean myShowAutoImportVariantsInAutoPopup = true;
  private boolean myIndentOnEnterInRawStrings = false;
  private boolean myDocumentationInParameterPopup = false;
  private boolean myDetectGoPackageFromClipboard = false;
  private ThreeState myConvertJsonOnPaste = UNSURE;
  private boolean myEnableTypeParametersSupport = true;

  /**
   * One shared instance per application, taken from the service container rather than constructed,
   * so every caller sees the same loaded values.
   */
  public static GoCodeInsightSettings getInstance() {
    return ApplicationManager.getApplication().getService(GoCodeInsightSettings.class);
  }

  @NotNull
  @Override
  public GoCodeInsightSettings getState() {
    // Returns the live object rather than a copy, so whatever the setters last stored is exactly
    // what gets saved.
    return this;
  }

  @Override
  public void loadState(@NotNull GoCodeInsightSettings state) {
    // Copies the loaded values into this instance instead of replacing it, so references already
    // held through getInstance stay valid and see the loaded settings.
    XmlSerializerUtil.copyBean(state, this);
  }

  public boolean isRenameSearchInCommentsForFunction() {
    return myRenameSearchInCommentsForFunction;
  }

  public void setRenameSearchInCommentsForFunction(boolean renameSearchInCommentsForFunction) {
    myRenameSearchInCommentsForFunction = renameSearchInCommentsForFunction;
  }

  public boolean isRenameSearchNonCodeForFunction() {
    return myRenameSearchNonCodeForFunction;
  }

  public void setRenameSearchNonCodeForFunction(boolean searchNonCodeForFunction) {
    myRenameSearchNonCodeForFunction = searchNonCodeForFunction;
  }

  public boolean isRenameSearchInCommentsForVariable() {
    return myRenameSearchInCommentsForVariable;
  }

  public void setRenameSearchInCommentsForVariable(boolean renameSearchInCommentsForVariable) {
    myRenameSearchInCommentsForVariable = renameSearchInCommentsForVariable;
  }

  public boolean isRenameSearchNonCodeForVariable() {
    return myRenameSearchNonCodeForVariable;
  }

  public void setRenameSearchNonCodeForVariable(boolean renameSearchNonCodeForVariable) {
    myRenameSearchNonCodeForVariable = renameSearchNonCodeForVariable;
  }

  public boolean isRenameSearchInCommentsForType() {
    return myRenameSearchInCommentsForType;
  }

  public void setRenameSearchInCommentsForType(boolean renameSearchInCommentsForType) {
    myRenameSearchInCommentsForType = renameSearchInCommentsForType;
  }

  public boolean isRenameSearchNonCodeForType() {
    return myRenameSearchNonCodeForType;
  }

  public void setRenameSearchNonCodeForType(boolean renameSearchNonCodeForType) {
    myRenameSearchNonCodeForType = renameSearchNonCodeForType;
  }

  public boolean isRenameSearchInCommentsForPackage() {
    return myRenameSearchInCommentsForPackage;
  }

  public void setRenameSearchInCommentsForPackage(boolean renameSearchInCommentsForPackage) {
    myRenameSearchInCommentsForPackage = renameSearchInCommentsForPackage;
  }

  public boolean isRenameSearchNonCodeForPackage() {
    return myRenameSearchNonCodeForPackage;
  }

  public void setRenameSearchNonCodeForPackage(boolean renameSearchNonCodeForPackage) {
    myRenameSearchNonCodeForPackage = renameSearchNonCodeForPackage;
  }

  public boolean isSuggestParametersNames() {
    return mySuggestParametersNames;
  }

  public void setSuggestParametersNames(boolean suggestParametersNames) {
    mySuggestParametersNames = suggestParametersNames;
  }

  public boolean isShowAutoImportVariantsInAutoPopup() {
    return myShowAutoImportVariantsInAutoPopup;
  }

  public void setShowAutoImportVariantsInAutoPopup(boolean showAutoImportVariantsInAutoPopup) {
    myShowAutoImportVariantsInAutoPopup = showAutoImportVariantsInAutoPopup;
  }

  public ThreeState getRenameDirectoryOnPackageRenaming() {
    return myRenameDirectoryOnPackageRenaming;
  }

  public void setRenameDirectoryOnPackageRenaming(ThreeState renameDirectoryOnPackageRenaming) {
    myRenameDirectoryOnPackageRenaming = renameDirectoryOnPackageRenaming;
  }

  public ThreeState getRenameCorrespondingTestOrProductionFile() {
    return myRenameCorrespondingTestOrProductionFile;
  }

  public void setRenameCorrespondingTestOrProductionFile(ThreeState renameCorrespondingTestProductionFiles) {
    myRenameCorrespondingTestOrProductionFile = renameCorrespondingTestProductionFiles;
  }

  public ThreeState getRenamePackageOnDirectoryRenaming() {
    return myRenamePackageOnDirectoryRenaming;
  }

  public void setRenamePackageOnDirectoryRenaming(ThreeState renamePackageOnDirectoryRenaming) {
    myRenamePackageOnDirectoryRenaming = renamePackageOnDirectoryRenaming;
  }

  public boolean isIndentOnEnterInRawStrings() {
    return myIndentOnEnterInRawStrings;
  }

  public void setIndentOnEnterInRawStrings(boolean indentOnEnterInRawStrings) {
    myIndentOnEnterInRawStrings = indentOnEnterInRawStrings;
  }

  public boolean isShowDocumentationInParameterPopup() {
    return myDocumentationInParameterPopup;
  }

  public void setShowDocumentationInParameterPopup(boolean documentationInParameter) {
    myDocumentationInParameterPopup = documentationInParameter;
  }

  public boolean isDetectGoPackageFromClipboard() {
    return myDetectGoPackageFromClipboard;
  }

  public void setDetectGoPackageFromClipboard(boolean value) {
    myDetectGoPackageFromClipboard = value;
  }

  public ThreeState getConvertJsonOnPaste() {
    return myConvertJsonOnPaste;
  }

  public void setConvertJsonOnPaste(ThreeState convertJsonOnPaste) {
    myConvertJsonOnPaste = convertJsonOnPaste;
  }

  public boolean isEnableTypeParametersSupport() {
    return myEnableTypeParametersSupport;
  }

  public void setEnableTypeParametersSupport(boolean enableTypeParametersSupport) {
    // Comparing before assigning means the costly refresh runs only on an actual change; setting
    // true when the value is already true just stores it again.
    boolean changed = myEnableTypeParametersSupport != enableTypeParametersSupport;
    myEnableTypeParametersSupport = enableTypeParametersSupport;
    if (changed) {
      // The refresh is deferred, so it runs after this setter returns; getters already report the
      // new value before any project has been refreshed.
      ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> {
        for (Project project : ProjectManager.getInstance().getOpenProjects()) {
          // Order matters: cached PSI from the old setting is dropped first, open files are
          // reparsed so their trees are rebuilt, and the analyzer restarts last so highlighting
          // runs on the new trees.
          PsiManager.getInstance(project).dropPsiCaches();
          reparseAllOpenFiles(project);
          DaemonCodeAnalyzer.getInstance(project).restart();
        }
      });
    }
  }

  /**
   * Collects the files shown in this project's text editors; non-text editors and editors without
   * a virtual file are left out. A file open in two editors appears twice in the list.
   */
  private static void reparseAllOpenFiles(@NotNull Project project) {
    List<VirtualFile> openFiles = StreamEx
      .of(FileEditorManager.getInstance(project).getAllEditors())
      .select(TextEditor.class)
      .map(TextEditor::getEditor)
      .select(EditorEx.class)
      .map(EditorEx::getVirtualFile)
      .nonNull()
      .toList();
    // The true flag includes files that are open in editors, which here is every file in the list;
    // with false the reparse would leave them out.
    PsiDocumentManager.getInstance(project).reparseFiles(openFiles, true);
  }
}
