// Stand-in for the host: makes small PSI pieces from text.
package com.intellij.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class PsiParserFacade {
  /** Gives the facade of a project. */
  public static final class Service {
    private Service() {
    }

    @NotNull
    public PsiParserFacade getInstance(@NotNull Project project) {
      return PsiParserFacade.getInstance(project);
    }
  }

  public static final Service SERVICE = new Service();

  private static final PsiParserFacade INSTANCE = new PsiParserFacade();

  @NotNull
  public static PsiParserFacade getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  /** A whitespace element holding the text. */
  @NotNull
  public PsiElement createWhiteSpaceFromText(@NotNull String text) {
    return ASTFactory.whitespace(text).getPsi();
  }
}
