/*
 * Builds call postfix templates from a GoFunctionCallTemplateOptions builder. The options supply
 * the id, name, text, condition and topmost flag to the editable base, and the default text calls
 * the function through a LOCAL_FUNCTION_NAME variable. On expansion, addTemplateVariables fills
 * that variable with the name under which the current file can reach the function, adding a
 * missing import on the way. The constructor reads the options once, so they must be fully set
 * before it runs.
 */
package com.selradex.postfix;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps the expression into a call: {@code s.len} becomes {@code len(s)}, {@code s.sort} becomes
 * {@code sort.Strings(s)}. A function of a package is called through the name the file imports the
 * package under; the import is added when missing.
 */
public class GoFunctionCallPostfixTemplate extends GoEditablePostfixTemplate {
  /**
   * Shared by the default text built in getTemplateText and the value set in addTemplateVariables;
   * changing one side alone breaks the substitution.
   */
  private static final String LOCAL_FUNCTION_NAME = "LOCAL_FUNCTION_NAME";

  @Nullable private final String myPackageName;
  @NotNull private final String myFunctionName;

  public GoFunctionCallPostfixTemplate(@NotNull PostfixTemplateProvider provider, @NotNull GoFunctionCallTemplateOptions options) {
    // With no condition set, an empty set goes to the base instead of a singleton.
    super(options.getTemplateId(), options.getTemplateName(), options.getTemplateText(), "",
          options.myCondition != null ? Collections.singleton(options.myCondition) : Collections.emptySet(),
          options.myTopmost, provider, true);
    myPackageName = options.myPackageName;
    myFunctionName = options.myFunctionName;
  }

  @Override
  protected void addTemplateVariables(@NotNull PsiElement element, @NotNull Template template) {
    super.addTemplateVariables(element, template);
    // The false flag means the template never stops at the function name; it is filled in as a
    // constant.
    template.addVariable(LOCAL_FUNCTION_NAME, new ConstantNode(getLocalFunctionName(element.getContainingFile())), false);
  }

  @NotNull
  private String getLocalFunctionName(@Nullable PsiFile file) {
    // A builtin such as len has no package and is called without a qualifier.
    if (myPackageName == null) return myFunctionName;
    // The default qualifier is the last path segment, and the leading slash makes a path without
    // slashes work as well: sort gives sort, path/filepath gives filepath.
    String qualifier = StringUtil.substringAfterLast("/" + myPackageName, "/");
    if (file instanceof GoFile) {
      GoImportSpec existing = null;
      // The loop scans every import, so if the path is imported more than once, the last matching
      // spec wins.
      for (GoImportSpec spec : ((GoFile)file).getImports()) {
        if (myPackageName.equals(spec.getPath())) existing = spec;
      }
      // Only a physical file gets the new import; a non-physical one keeps the path-derived
      // qualifier and is left unchanged.
      if (existing == null && file.isPhysical()) {
        ((GoFile)file).addImport(myPackageName, null);
      }
      else if (existing != null && existing.getLocalPackageName() != null) {
        // The local name that the existing import spec reports replaces the path-derived
        // qualifier.
        qualifier = existing.getLocalPackageName();
      }
    }
    // A dot import brings the package's names into file scope, so the call goes unqualified;
    // otherwise sort and Strings give sort.Strings.
    return ".".equals(qualifier) ? myFunctionName : qualifier + "." + myFunctionName;
  }

  /** What the call template is made of; setters return the options for chaining. */
  public static class GoFunctionCallTemplateOptions {
    @Nullable private String myTemplateId;
    @Nullable private String myTemplateName;
    @Nullable private String myPackageName;
    @NotNull private String myFunctionName = "";
    @Nullable private String myTemplateText;
    private boolean myTopmost;
    /**
     * Chooses between the two default endings in getTemplateText.
     */
    private boolean myHasSeveralParameters;
    /**
     * When null, the constructor passes no condition to the base.
     */
    @Nullable private GoPostfixTemplateExpressionCondition myCondition;

    @NotNull
    public GoFunctionCallTemplateOptions setTemplateId(@NotNull String templateId) {
      myTemplateId = templateId;
      return this;
    }

    @NotNull
    public GoFunctionCallTemplateOptions setTemplateName(@NotNull String templateName) {
      myTemplateName = templateName;
      return this;
    }

    @NotNull
    public GoFunctionCallTemplateOptions setPackageName(@NotNull String packageName) {
      myPackageName = packageName;
      return this;
    }

    @NotNull
    public GoFunctionCallTemplateOptions setFunctionName(@NotNull String functionName) {
      myFunctionName = functionName;
      return this;
    }

    @NotNull
    public GoFunctionCallTemplateOptions setTemplateText(@NotNull String templateText) {
      myTemplateText = templateText;
      return this;
    }

    @NotNull
    public GoFunctionCallTemplateOptions setTopmost(boolean topmost) {
      myTopmost = topmost;
      return this;
    }

    /** The call takes more arguments after the expression; the caret stops after a comma. */
    @NotNull
    public GoFunctionCallTemplateOptions setHasSeveralParameters(boolean hasSeveralParameters) {
      myHasSeveralParameters = hasSeveralParameters;
      return this;
    }

    @NotNull
    public GoFunctionCallTemplateOptions setCondition(@NotNull GoPostfixTemplateExpressionCondition condition) {
      myCondition = condition;
      return this;
    }

    @NotNull
    String getTemplateId() {
      // An explicit id wins; otherwise package and function are joined, e.g. sort and Strings give
      // sort.Strings, while a builtin gives just len.
      if (myTemplateId != null) return myTemplateId;
      return myPackageName != null ? myPackageName + "." + myFunctionName : myFunctionName;
    }

    @NotNull
    String getTemplateName() {
      return myTemplateName != null ? myTemplateName : myFunctionName;
    }

    @NotNull
    String getTemplateText() {
      if (myTemplateText != null) return myTemplateText;
      // For a single argument this gives $LOCAL_FUNCTION_NAME$($EXPR$)$END$. With several
      // parameters it gives $LOCAL_FUNCTION_NAME$($EXPR$, $END$), which leaves the caret waiting
      // for the next argument.
      return "$" + LOCAL_FUNCTION_NAME + "$($EXPR$" + (myHasSeveralParameters ? ", $END$)" : ")$END$");
    }
  }
}
