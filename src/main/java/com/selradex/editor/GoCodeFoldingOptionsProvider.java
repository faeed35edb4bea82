/*
 * Adds a Go section to the code folding settings page with three checkboxes: folding of one-line
 * returns, one-line panics, and format strings. Each checkbox reads and writes a public field of
 * the GoFoldingSettings instance directly through a getter and setter lambda pair.
 */
package com.selradex.editor;

import com.selradex.i18n.GoBundle;
import com.intellij.application.options.editor.CodeFoldingOptionsProvider;
import com.intellij.openapi.options.BeanConfigurable;

public class GoCodeFoldingOptionsProvider extends BeanConfigurable<GoFoldingSettings> implements CodeFoldingOptionsProvider {
  protected GoCodeFoldingOptionsProvider() {
    super(GoFoldingSettings.getInstance(), "Go");
    // The lambdas below capture this local reference, so every checkbox edits the object returned
    // by this call.
    GoFoldingSettings settings = GoFoldingSettings.getInstance();
    checkBox(GoBundle.message("go.settings.folding.one.line.return.checkbox"), () -> settings.isOneLineReturns,
             value -> settings.isOneLineReturns = value);
    checkBox(GoBundle.message("go.settings.folding.one.line.panics.checkbox"), () -> settings.isOneLinePanics, value -> settings.isOneLinePanics = value);
    checkBox(GoBundle.message("go.settings.folding.format.strings.checkbox"), () -> settings.isFmtStrings, value -> settings.isFmtStrings = value);
  }
}
