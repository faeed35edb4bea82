/*
 * Offers a fix for an unresolved identifier that adds the missing field to a Go struct type. The
 * target struct comes from one of two places: a struct literal whose key does not name an existing
 * field, or the type of the qualifier in a reference expression such as `p.x`. prepareEditor opens
 * an empty line after the struct's last field, or after its opening brace, and commits the
 * document. getTemplateParameters adds a TYPE parameter taken from the type the context expects,
 * and inside a write command it adds any imports that type text needs to the target file.
 */
package com.selradex.quickfix;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.unresolved.GoUnresolvedFixBase;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoValue;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoIntroduceFieldQuickFix extends GoUnresolvedFixBase<GoStructType> {

  public GoIntroduceFieldQuickFix(@NotNull PsiElement identifier) {
    // The identifier's text becomes the name, the localized word for "field" the kind, and the
    // last argument is a template id.
    super(identifier, identifier.getText(), GoBundle.message("go.terms.field"), "go_lang_introduce_field");
  }

  @Nullable
  @Override
  protected GoStructType findAnchor(@NotNull PsiElement reference) {
    // The literal-key case is tried first; only an identifier that is not an unresolved
    // struct-literal key falls back to the qualifier's type.
    GoElement element = findGoElement(reference);
    if (element != null) {
      GoType litType = GoPsiImplUtil.getUnwrappedTypeOfLiteralValue(element);
      // A literal of a non-struct type, such as a map literal, gives null, so there is no anchor.
      return litType != null ? ObjectUtils.tryCast(litType, GoStructType.class) : null;
    }
    else {
      return findStructByReferenceExpression(PsiTreeUtil.getNonStrictParentOfType(reference, GoReferenceExpression.class));
    }
  }

  @Override
  protected boolean prepareEditor(@NotNull Editor editor, @NotNull GoStructType anchor) {
    PsiElement lastFieldDeclaration = ContainerUtil.getLastItem(anchor.getFieldDeclarationList());
    PsiElement lastComment = lastFieldDeclaration != null ? ContainerUtil.getLastItem(GoDocumentationProvider.getAfterComments(lastFieldDeclaration)) : null;
    // Priority is the last trailing comment of the last field, then the last field itself, then
    // `{`. So an empty `struct{}` gets the new line right after the brace, and a field's trailing
    // comment stays on that field's line.
    PsiElement putAfter = ObjectUtils.chooseNotNull(ObjectUtils.chooseNotNull(lastComment, lastFieldDeclaration), anchor.getLbrace());
    // With no field and no brace there is nowhere to insert, so it returns false before touching
    // the editor.
    if (putAfter == null) return false;
    editor.getCaretModel().moveToOffset(putAfter.getTextRange().getEndOffset());
    EditorModificationUtil.insertStringAtCaret(editor, "\n");
    // Committing makes the PSI match the inserted newline before any later PSI-based step runs.
    PsiDocumentManager.getInstance(anchor.getProject()).commitDocument(editor.getDocument());
    return true;
  }

  @Nullable
  private static GoElement findGoElement(@NotNull PsiElement reference) {
    GoFieldName fieldName = PsiTreeUtil.getNonStrictParentOfType(reference, GoFieldName.class);
    if (fieldName == null) return null;
    PsiElement resolve = fieldName.resolve();
    // A key that already resolves to a named or embedded field is not missing, so no literal
    // element is returned.
    if (resolve instanceof GoFieldDefinition || resolve instanceof GoAnonymousFieldDefinition) return null;
    PsiElement key = fieldName.getParent();
    // The name's grandparent must be the keyed element of a literal; any other tree shape gives
    // null.
    return key != null ? ObjectUtils.tryCast(key.getParent(), GoElement.class) : null;
  }

  @Nullable
  public static GoStructType findStructByReferenceExpression(@Nullable PsiElement element) {
    GoReferenceExpression referenceExpression = ObjectUtils.tryCast(element, GoReferenceExpression.class);
    GoType type = getQualifierType(referenceExpression);
    // Only a type that resolves to a type spec with a struct underneath counts. For `p.x` with p
    // of type `*Point` and `type Point struct{...}`, the pointer is unwrapped to Point, which
    // resolves to its spec, and that spec's struct is returned.
    GoTypeSpec resolvedType = ObjectUtils.tryCast(type != null ? type.resolve(GoPsiImplUtil.createContextOnElement(element)) : null,
                                                  GoTypeSpec.class);
    return ObjectUtils.tryCast(resolvedType != null ? resolvedType.getSpecType().getType() : null, GoStructType.class);
  }

  @Nullable
  private static GoType getQualifierType(@Nullable GoReferenceExpression referenceExpression) {
    GoQualifier qualifier = referenceExpression != null ? referenceExpression.getQualifier() : null;
    // Only an expression qualifier is typed; any other qualifier, or none, gives null.
    GoType type = qualifier instanceof GoExpression ? ((GoExpression)qualifier).getGoType(null) : null;
    return GoTypeUtil.unwrapPointerAndParTypes(type);
  }

  @NotNull
  @Override
  protected Map<String, String> getTemplateParameters(@NotNull PsiFile targetFile, @NotNull PsiElement reference) {
    Map<String, String> result = super.getTemplateParameters(targetFile, reference);
    GoFile file = ObjectUtils.tryCast(targetFile, GoFile.class);
    if (file == null) return result;
    // A null expected type is still passed on, so getInterfaceIfNull can supply a type and TYPE
    // always gets some text.
    GoType fieldType = getExpectedFieldType(reference); 
    GoType type = GoTypeUtil.getInterfaceIfNull(fieldType, reference);
    GoRefactoringUtil.TypeTextWithImports typeText = GoRefactoringUtil.getTypeTextWithImports(file, type);
    result.put("TYPE", typeText.typeText);
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    // TYPE is returned even when the file has no document, but then no imports are added.
    if (document != null) {
      WriteCommandAction.runWriteCommandAction(file.getProject(), getName(), null, () -> {
        for (GoImport anImport : typeText.imports) {
          file.addImport(anImport.getImportPath(), anImport.getAlias());
        }
        // The import edits go through PSI, so postponed operations are flushed and the document is
        // unblocked for the text edits that follow.
        PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(document);
      }, file);
    }
    return result;
  }

  @Nullable
  public static GoType getExpectedFieldType(@NotNull PsiElement reference) {
    GoElement element = findGoElement(reference);
    if (element != null) {
      GoValue value = element.getValue();
      GoExpression expr = value != null ? value.getExpression() : null;
      // For `T{N: "s"}` the field's type is the type of `"s"`; a key with no value expression
      // gives null.
      return expr != null ? expr.getGoType(null) : null;
    }
    else if (reference instanceof GoExpression) {
      // Outside a literal, the first type the surrounding context expects is used, for example the
      // type on the other side of an assignment.
      return GoTypeUtil.getExpectedTypes((GoExpression)reference).getFirstType();
    }
    return null;
  }

  @Nullable
  @Override
  protected PsiElement getElementToReformat(@NotNull GoStructType anchor) {
    // The whole struct is reformatted, so the new field lines up with the existing ones.
    return anchor;
  }
}
