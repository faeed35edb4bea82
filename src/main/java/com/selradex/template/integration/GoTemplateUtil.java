/*
 * Helpers for the gotype: hint comment in Go templates and for the text/template package.
 * trimTypeHintCommentPrefix takes the hint text out of a comment, parseTypeHint splits it into an
 * import path and an optional type name, and getTypeFromHint resolves that to a type.
 * getDotTypeHint ties these steps together for a statement list. processBuiltinFunctions feeds the
 * entries of the builtins variable found in text/template to a processor.
 */
package com.selradex.template.integration;

import com.selradex.psi.GoElement;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoType;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.template.GoTemplateParserDefinition;
import com.selradex.template.psi.GoTemplateEmptyStatement;
import com.selradex.template.psi.GoTemplateStatementList;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairProcessor;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTemplateUtil {
  @NonNls public static final String TYPE_HINT_PREFIX = "gotype:";

  public static void processBuiltinFunctions(@NotNull Project project, @NotNull PairProcessor<? super String, ? super GoElement> processor) {
    GoPsiUtil.processMapEntries(findBuiltinFunctionsVar(project), processor);
  }

  @Nullable
  private static GoVarDefinition findBuiltinFunctionsVar(@NotNull Project project) {
    Ref<GoVarDefinition> result = Ref.create();
    // Returning false from the callback stops the package walk, so the first file that declares
    // builtins wins; if none does, the ref stays empty and null is returned.
    GoPackageUtil.processFilesInPackage("text/template", project, null, ResolveState.initial(), file -> {
      if (file instanceof GoFile) {
        GoVarDefinition varDefinition = ContainerUtil.getFirstItem(((GoFile)file).getVars("builtins"));
        if (varDefinition != null) {
          result.set(varDefinition);
          return false;
        }
      }
      return true;
    });
    return result.get();
  }

  @Nullable
  public static GoType getTypeFromHint(@NotNull Project project, @NotNull GoTemplateDotTypeHint hint) {
    String type = hint.getType();
    // A hint with only an import path, such as x.y/z, resolves to no type.
    return type != null ? GoTypeUtil.findType(project, hint.getImportPath(), type) : null;
  }

  @Nullable
  public static GoTemplateDotTypeHint getDotTypeHint(@Nullable PsiElement element) {
    GoTemplateStatementList statementList = ObjectUtils.tryCast(element, GoTemplateStatementList.class);
    if (statementList == null) return null;
    // Only the first hint comment found among the list's empty statements is used.
    String hintText = findHintText(statementList);
    if (hintText != null) {
      return parseTypeHint(hintText);
    }
    return null;
  }

  @Nullable
  private static String findHintText(@NotNull GoTemplateStatementList statementList) {
    for (PsiElement child : statementList.getChildren()) {
      if (child instanceof GoTemplateEmptyStatement) {
        for (PsiElement statementChild = child.getFirstChild(); statementChild != null; statementChild = statementChild.getNextSibling()) {
          if (GoTemplateParserDefinition.COMMENT == statementChild.getNode().getElementType()) {
            String trimStart = trimTypeHintCommentPrefix(statementChild.getText());
            if (trimStart != null) {
              return StringUtil.trim(StringUtil.trimEnd(trimStart, "*/"));
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  public static String trimTypeHintCommentPrefix(@NotNull String text) {
    String noCommentStart = StringUtil.trimStart(text, "/*");
    if (noCommentStart.length() == text.length()) return null;
    String noSpaces = StringUtil.trimLeading(noCommentStart);
    String noPrefix = StringUtil.trimStart(noSpaces, TYPE_HINT_PREFIX);
    if (noPrefix.length() == noSpaces.length()) return null;
    return StringUtil.trimLeading(noPrefix);
  }

  @Nullable
  public static GoTemplateDotTypeHint parseTypeHint(@Nullable String hintText) {
    if (hintText == null) return null;
    // Splits at the last dot: x.y/z.T gives path x.y/z and type T, while text with no dot, such as
    // fmt, becomes a path with no type.
    int lastDot = hintText.lastIndexOf('.');
    if (lastDot == -1) return new GoTemplateDotTypeHint(hintText, null);
    // A slash after the last dot means the dot belongs to the import path, not a type name
    int slashAfterDot = hintText.indexOf('/', lastDot);
    // For x.y/z the last dot is followed by a slash, so the whole text stays the import path and
    // the type is null.
    return slashAfterDot != -1 ? new GoTemplateDotTypeHint(hintText, null) 
                               : new GoTemplateDotTypeHint(hintText.substring(0, lastDot), hintText.substring(lastDot + 1));
  }
}
