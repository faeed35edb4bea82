// Stand-in for the host: TabbedLanguageCodeStylePanel, a language's code style page made of tabs.
package com.intellij.application.options;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  private final List<CodeStyleAbstractPanel> myTabs = new ArrayList<>();
  private final CodeStyleSettings mySettings;
  private JTabbedPane myTabbedPane;

  /**
   * This stub ignores language and currentSettings; the host's panel keeps the language as its
   * default language.
   */
  protected TabbedLanguageCodeStylePanel(@Nullable Language language, @NotNull CodeStyleSettings currentSettings,
                                         @NotNull CodeStyleSettings settings) {
    super(settings);
    mySettings = settings;
  }

  protected abstract void initTabs(@NotNull CodeStyleSettings settings);

  protected void addTab(@NotNull CodeStyleAbstractPanel tab) {
    myTabs.add(tab);
  }

  /** The indent options are shown by the host's own page; the stand-in host adds no tab for them. */
  protected void addIndentOptionsTab(@NotNull CodeStyleSettings settings) {
  }

  @Override
  public @NotNull JComponent getPanel() {
    if (myTabbedPane == null) {
      initTabs(mySettings);
      myTabbedPane = new JTabbedPane();
      for (CodeStyleAbstractPanel tab : myTabs) {
        JComponent panel = tab.getPanel();
        if (panel != null) myTabbedPane.addTab(tab.getTabTitle() != null ? tab.getTabTitle() : "", panel);
      }
    }
    return myTabbedPane;
  }

  @Override
  public void apply(@NotNull CodeStyleSettings settings) throws ConfigurationException {
    for (CodeStyleAbstractPanel tab : myTabs) tab.apply(settings);
  }

  @Override
  public boolean isModified(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) {
      if (tab.isModified(settings)) return true;
    }
    return false;
  }

  @Override
  protected void resetImpl(@NotNull CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) tab.reset(settings);
  }

  @Override
  protected int getRightMargin() {
    return 0;
  }

  @Override
  protected @Nullable EditorHighlighter createHighlighter(@NotNull EditorColorsScheme scheme) {
    return null;
  }

  @Override
  protected @NotNull FileType getFileType() {
    return FileTypes.PLAIN_TEXT;
  }

  @Override
  protected @Nullable String getPreviewText() {
    return null;
  }
}
