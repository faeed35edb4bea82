// Stand-in for the host: WriteCommandAction, a command that changes files in a write action.
package com.intellij.openapi.command;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static void runWriteCommandAction(@Nullable Project project, @NotNull Runnable runnable) {
    runWriteCommandAction(project, null, null, runnable);
  }

  public static void runWriteCommandAction(@Nullable Project project, @Nls @Nullable String commandName,
                                           @Nullable String groupId, @NotNull Runnable runnable, @NotNull PsiFile @NotNull ... files) {
    // The files are ignored in this stub, unlike the host, which first makes sure they are
    // writable and gives up the command if they cannot be made so.
    CommandProcessor.getInstance().executeCommand(project, () -> WriteAction.run(runnable::run), commandName, groupId);
  }

  public static @NotNull Builder writeCommandAction(@Nullable Project project, @NotNull PsiFile @NotNull ... files) {
    return new Builder(project);
  }

  public static final class Builder {
    private final Project myProject;

    private Builder(@Nullable Project project) {
      myProject = project;
    }

    public <E extends Throwable> void run(@NotNull ThrowableRunnable<E> action) throws E {
      compute(() -> {
        action.run();
        return null;
      });
    }

    @SuppressWarnings("unchecked")
    public <R, E extends Throwable> R compute(@NotNull ThrowableComputable<R, E> action) throws E {
      Object[] result = new Object[1];
      Throwable[] thrown = new Throwable[1];
      CommandProcessor.getInstance().executeCommand(myProject, () -> {
        try {
          result[0] = WriteAction.compute(action);
        }
        catch (Throwable t) {
          thrown[0] = t;
        }
      }, null, null);
      if (thrown[0] != null) throw (E)thrown[0];
      return (R)result[0];
    }
  }
}
