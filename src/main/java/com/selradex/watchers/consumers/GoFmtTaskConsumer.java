/*
 * Defines the "go fmt" file-watcher template. It starts from the shared defaults, runs the Go
 * executable macro with fmt and the current file path, and sets the output to that same file path
 * so the watcher tracks the file it rewrote.
 */
package com.selradex.watchers.consumers;

import com.selradex.i18n.GoBundle;
import com.selradex.macros.GoExecutableMacro;
import com.intellij.ide.macro.FilePathMacro;
import com.intellij.plugins.watcher.model.TaskOptions;

import org.jetbrains.annotations.NotNull;

public class GoFmtTaskConsumer extends GoToolTaskConsumer {
  @Override
  @NotNull
  public TaskOptions getOptionsTemplate() {
    TaskOptions options = createDefaultOptions();
    options.setName("go fmt");
    options.setDescription(GoBundle.message("go.file.watcher.go.fmt.description"));
    options.setProgram("$" + new GoExecutableMacro().getName() + "$");
    options.setArguments("fmt $" + new FilePathMacro().getName() + "$");
    options.setOutput("$" + new FilePathMacro().getName() + "$");
    return options;
  }
}
