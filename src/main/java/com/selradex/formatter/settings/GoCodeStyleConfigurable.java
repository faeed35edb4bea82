/*
 * Supplies the Go code style settings page. The configurable builds a tabbed panel from the
 * current and the edited settings, with tabs for indentation, wrapping and braces, imports, and
 * other options. The wrapping tab shows a fixed Go snippet as its preview.
 */
package com.selradex.formatter.settings;

import com.selradex.GoLanguage;
import com.intellij.application.options.CodeStyleAbstractConfigurable;
import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.application.options.TabbedLanguageCodeStylePanel;
import com.intellij.application.options.codeStyle.WrappingAndBracesPanel;
import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCodeStyleConfigurable extends CodeStyleAbstractConfigurable {
  public GoCodeStyleConfigurable(@NotNull CodeStyleSettings settings, CodeStyleSettings cloneSettings) {
    // "Go" is the title shown for this settings page.
    super(settings, cloneSettings, "Go");
  }

  @Override
  protected @NotNull CodeStyleAbstractPanel createPanel(CodeStyleSettings settings) {
    return new GoCodeStyleMainPanel(getCurrentSettings(), settings);
  }

  @Override
  public String getHelpTopic() {
    // No help topic is linked.
    return null;
  }

  private static final class GoCodeStyleMainPanel extends TabbedLanguageCodeStylePanel {
    private GoCodeStyleMainPanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
      super(GoLanguage.INSTANCE, currentSettings, settings);
    }

    @Override
    protected void initTabs(CodeStyleSettings settings) {
      // The tabs appear in the order they are added here.
      addIndentOptionsTab(settings);
      addTab(new GoWrappingPanel(settings));
      addTab(new GoCodeStyleImportsPanel(settings));
      addTab(new GoCodeStyleOtherPanel(settings));
    }
  }

  private static class GoWrappingPanel extends WrappingAndBracesPanel {
    private GoWrappingPanel(CodeStyleSettings settings) {
      super(settings);
    }

    @Override
    @SuppressWarnings("UnstableApiUsage")
    public @Nullable Language getDefaultLanguage() {
      return GoLanguage.INSTANCE;
    }

    @Override
    protected String getPreviewText() {
      // Each function is long enough that wrapping options visibly change the call arguments, the
      // composite literal, the parameters or the results; the body is tab-indented as gofmt would
      // produce it.
      return "package main\n" +
             "\n" +
             "func f() {\n" +
             "\tprintln(100, 101, 102, 103, 104, 105)\n" +
             "}\n" +
             "\n" +
             "func g() {\n" +
             "\t_ = []int{100, 101, 102, 103, 104, 105}\n" +
             "}\n" +
             "\n" +
             "func h(p1 int, p2 int, p3 int, p4 int, p5 int, p6 int) {\n" +
             "}\n" +
             "\n" +
             "func j() (r1 int, r2 int, r3 int, r4 int, r5 int, r6 int) {\n" +
             "\treturn 0, 0, 0, 0, 0, 0\n" +
             "}\n";
    }
  }
}
