// Stand-in for the host: CommandProcessor, runs user commands (named, undoable units of change).
package com.intellij.openapi.command;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stand-in host keeps no undo history; a command has a name while it runs, and the outermost one ends with the
 * postponed formatting of its PSI changes ({@link CodeEditUtil}).
 */
public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  private static final ThreadLocal<String> ourCurrentCommandName = new ThreadLocal<>();

  public static @NotNull CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(@Nullable Project project, @NotNull Runnable command, @Nls @Nullable String name,
                             @Nullable Object groupId) {
    String outer = ourCurrentCommandName.get();
    ourCurrentCommandName.set(name != null ? name : "");
    try {
      command.run();
      // the outermost command ends with the postponed formatting of what its PSI changes touched
      if (outer == null) CodeEditUtil.doPostponedFormatting();
    }
    finally {
      ourCurrentCommandName.set(outer);
    }
  }

  public void executeCommand(@Nullable Project project, @NotNull Runnable command, @Nls @Nullable String name,
                             @Nullable Object groupId, @Nullable Document document) {
    executeCommand(project, command, name, groupId);
  }

  public void runUndoTransparentAction(@NotNull Runnable action) {
    action.run();
  }

  /** The name of the command this thread runs, or null outside a command. */
  public @Nullable String getCurrentCommandName() {
    return ourCurrentCommandName.get();
  }
}
