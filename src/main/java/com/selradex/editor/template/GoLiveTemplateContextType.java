package com.selradex.editor.template;

import com.selradex.GoLanguage;
import com.selradex.inspections.tag.GoTagLanguage;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoTag;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Go code, where the Go live templates apply; not inside comments or string literals.
 */
public class GoLiveTemplateContextType extends TemplateContextType {
  public GoLiveTemplateContextType() {
    this("Go");
  }

  protected GoLiveTemplateContextType(@NotNull String presentableName) {
    super(presentableName);
  }

  @Override
  public boolean isInContext(@NotNull TemplateActionContext templateActionContext) {
    PsiFile file = templateActionContext.getFile();
    if (!(file instanceof GoFile) && file.getLanguage() != GoLanguage.INSTANCE) return false;
    PsiElement element = elementAt(templateActionContext);
    return element == null || !(element instanceof PsiComment) && PsiTreeUtil.getParentOfType(element, GoStringLiteral.class, false) == null
                              && !(element.getParent() instanceof PsiComment);
  }

  @Nullable
  static PsiElement elementAt(@NotNull TemplateActionContext context) {
    int offset = context.getStartOffset();
    PsiFile file = context.getFile();
    // At the end of a word the caret is after the element that is being expanded.
    return offset == 0 ? file.findElementAt(offset) : file.findElementAt(offset - 1);
  }

  /** Where a declaration may stand: at the top level of a file, not inside a function body or after a qualifier. */
  public static class Declaration extends GoLiveTemplateContextType {
    public Declaration() {
      super("Go declaration");
    }

    @Override
    public boolean isInContext(@NotNull TemplateActionContext templateActionContext) {
      if (!super.isInContext(templateActionContext)) return false;
      PsiElement element = elementAt(templateActionContext);
      PsiElement parent = element != null ? element.getParent() : null;
      // a word typed at the top level is not yet a declaration: the parser leaves it in an error element
      while (parent instanceof PsiErrorElement) parent = parent.getParent();
      return element == null || parent instanceof PsiFile;
    }
  }

  /** Inside a struct field tag, parsed in the tag language. */
  public static class Tag extends TemplateContextType {
    public Tag() {
      super("Go struct tag");
    }

    @Override
    public boolean isInContext(@NotNull TemplateActionContext templateActionContext) {
      return templateActionContext.getFile().getLanguage() == GoTagLanguage.INSTANCE;
    }
  }

  /** Inside the string literal of a struct field tag in Go code. */
  public static class TagLiteral extends TemplateContextType {
    public TagLiteral() {
      super("Go struct tag literal");
    }

    @Override
    public boolean isInContext(@NotNull TemplateActionContext templateActionContext) {
      PsiElement element = elementAt(templateActionContext);
      GoStringLiteral literal = PsiTreeUtil.getParentOfType(element, GoStringLiteral.class, false);
      return literal != null && literal.getParent() instanceof GoTag;
    }
  }
}
