/*
 * Base for intentions that generate accessor methods for fields of a top-level Go struct type.
 * isAvailable and invoke both resolve the struct's type spec from the caret and gather the names
 * of the type's existing methods. Subclasses decide through canGenerateAccessor whether a field
 * still needs an accessor, and write it into a template through generateAccessor. invoke lets the
 * user choose fields, appends one accessor per field to a shared GoTemplate and starts that
 * template after the type declaration inside a write action. FieldInfo derives the getter and
 * setter names from a field name.
 */
package com.selradex.intentions;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.generate.constructor.GoMemberChooser;
import com.selradex.intentions.generate.constructor.GoMemberChooserNode;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GoCreateFieldAccessorIntention extends GoBaseIntentionAction {
  protected static final String RECEIVER_TYPE_VARIABLE = "RECEIVER_TYPE";
  protected static final String RECEIVER_NAME_VARIABLE = "RECEIVER_NAME";

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;

    GoTypeSpec typeSpec = getTopLevelStructTypeSpec(element);
    if (typeSpec == null) return false;
    // getTopLevelStructTypeSpec reached this spec from a struct whose parent is its spec type, so
    // the spec's type is expected to be that struct.
    GoStructType struct = Objects.requireNonNull((GoStructType)typeSpec.getSpecType().getType());
    // These are the names of methods already declared for the type, with null names dropped;
    // canGenerateAccessor checks against them so existing accessors are not generated again.
    Set<String> methods = typeSpec.getAllMethods().stream()
      .map(it -> it.getName())
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    for (GoNamedElement field : struct.getFieldDefinitions()) {
      // The loop returns true at the first field that is non-public, non-blank, has a name and a
      // declared type, and passes canGenerateAccessor.
      if (field instanceof GoFieldDefinition && !field.isPublic() && !field.isBlank()) {
        FieldInfo fieldInfo = getFieldInfo((GoFieldDefinition)field);
        if (fieldInfo != null && canGenerateAccessor(methods, fieldInfo)) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The generated methods go into the file outside the struct, so the whole file must be
    // writable.
    return currentFile;
  }

  @Override
  public boolean startInWriteAction() {
    // invoke may show a modal chooser before any edit, so the write action is opened only around
    // startTemplate.
    return false;
  }

  @Override
  protected boolean isAvailableInCodeFragment() {
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    GoTypeSpec typeSpec = getTopLevelStructTypeSpec(element);
    if (typeSpec == null) return;
    GoStructType struct = Objects.requireNonNull((GoStructType)typeSpec.getSpecType().getType());
    Set<String> methods = typeSpec.getAllMethods().stream()
      .map(it -> it.getName())
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());

    List<GoFieldDefinition> selectedFields = selectFields(editor, element, struct, methods);
    // An empty list means the dialog was cancelled or no field qualified, and nothing is
    // generated.
    if (selectedFields.isEmpty()) return;

    // primary is true only for the first field, and a blank line is placed before each later
    // accessor. With three fields, "\n\n" is added before the second and the third.
    boolean primary = true;
    GoTemplate template = new GoTemplate((GoFile)element.getContainingFile());
    for (GoFieldDefinition field : selectedFields) {
      if (!primary) {
        template.addTextSegment("\n\n");
      }
      // Every selected field came from candidates whose getFieldInfo was non-null, so this lookup
      // is expected to succeed again.
      FieldInfo fieldInfo = Objects.requireNonNull(getFieldInfo(field));
      generateAccessor(template, methods, fieldInfo, typeSpec, primary);
      primary = false;
    }

    // The template is inserted at the end offset of the enclosing type declaration, so the
    // accessors follow it directly.
    GoTypeDeclaration typeDeclaration = Objects.requireNonNull(PsiTreeUtil.getParentOfType(typeSpec, GoTypeDeclaration.class));
    WriteAction.run(() -> template.startTemplate(editor, typeDeclaration.getTextRange().getEndOffset(),
                                                 GoBundle.message("go.intention.create.field.getter.and.setter.command.name"), null));
  }

  @NotNull
  private List<GoFieldDefinition> selectFields(@NotNull Editor editor,
                                               @NotNull PsiElement at,
                                               @NotNull GoStructType struct,
                                               @NotNull Set<String> methods) {
    // The editor selection is used if there is one; otherwise the range of the field declaration
    // under the caret is used. A field declaration is preselected when its start or end offset
    // falls inside that range.
    TextRange range = editor.getSelectionModel().hasSelection()
                      ? new TextRange(editor.getSelectionModel().getSelectionStart(), editor.getSelectionModel().getSelectionEnd())
                      : null;
    if (range == null) {
      GoFieldDeclaration fieldDecl = PsiTreeUtil.getParentOfType(at, GoFieldDeclaration.class);
      if (fieldDecl != null) {
        range = fieldDecl.getTextRange();
      }
    }
    List<GoFieldDefinition> fields = new ArrayList<>();
    List<GoMemberChooserNode> fieldNodes = new ArrayList<>();
    List<GoMemberChooserNode> nodesToSelect = new ArrayList<>();
    for (GoFieldDeclaration fieldDecl : struct.getFieldDeclarationList()) {
      // Example: in a struct with `a int` and then `b int`, a selection covering only the `b int`
      // line preselects b and leaves a unselected.
      boolean select = range != null && (range.contains(fieldDecl.getTextRange().getStartOffset()) ||
                                         range.contains(fieldDecl.getTextRange().getEndOffset()));
      for (GoFieldDefinition field : fieldDecl.getFieldDefinitionList()) {
        FieldInfo fieldInfo = getFieldInfo(field);
        // Only fields with a name, a declared type and no accessor blocked by canGenerateAccessor
        // become candidates. Unlike isAvailable, this loop does not check isPublic or isBlank.
        if (fieldInfo != null && canGenerateAccessor(methods, fieldInfo)) {
          fields.add(field);
          GoMemberChooserNode node = new GoMemberChooserNode(field);
          fieldNodes.add(node);
          if (select) nodesToSelect.add(node);
        }
      }
    }
    // in tests the chooser dialog is skipped: take the fields of the declaration at the caret, or all of them
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      GoFieldDeclaration fieldDecl = PsiTreeUtil.getParentOfType(at, GoFieldDeclaration.class);
      if (fieldDecl != null) {
        return ContainerUtil.filter(fields, candidate -> fieldDecl.getFieldDefinitionList().contains(candidate));
      }
      return fields;
    }

    // The chooser receives no extra option components.
    GoMemberChooser chooser = new GoMemberChooser(fieldNodes.toArray(new GoMemberChooserNode[0]), struct.getProject(), new JComponent[0], false);
    chooser.setTitle(GoBundle.message("go.intention.select.fields.dialog.title"));
    chooser.selectElements(nodesToSelect.toArray(ClassMember.EMPTY_ARRAY));
    if (!chooser.showAndGet()) {
      return Collections.emptyList();
    }
    // Every node was built from a GoFieldDefinition, so the cast recovers it.
    return ContainerUtil.map(chooser.getSelectedElements(), node -> (GoFieldDefinition)node.getPsiElement());
  }

  @Nullable
  static FieldInfo getFieldInfo(@NotNull GoFieldDefinition fieldDefinition) {
    String fieldName = fieldDefinition.getName();
    // A null or empty name yields null. The type comes from the parent GoFieldDeclaration, so a
    // field whose parent is not a field declaration, or that has no declared type, also yields
    // null.
    if (StringUtil.isEmpty(fieldName)) return null;
    GoType fieldType = ObjectUtils.doIfCast(fieldDefinition.getParent(), GoFieldDeclaration.class, declaration -> declaration.getType());
    return fieldType != null ? new FieldInfo(fieldName, fieldType) : null;
  }

  protected abstract boolean canGenerateAccessor(@NotNull Set<String> methods, @NotNull FieldInfo field);

  protected abstract void generateAccessor(@NotNull GoTemplate template,
                                           @NotNull Set<String> methods,
                                           @NotNull FieldInfo field,
                                           @NotNull GoTypeSpec typeSpec,
                                           boolean primary);

  @Nullable
  private static GoTypeSpec getTopLevelStructTypeSpec(@Nullable PsiElement element) {
    // Each step of the chain struct, spec type, type spec must match exactly. A caret inside an
    // anonymous struct nested as a field type therefore finds the inner struct and returns null.
    // The type declaration must also be top level.
    GoStructType struct = PsiTreeUtil.getParentOfType(element, GoStructType.class);
    GoSpecType specType = ObjectUtils.tryCast(struct != null ? struct.getParent() : null, GoSpecType.class);
    GoTypeSpec typeSpec = ObjectUtils.tryCast(specType != null ? specType.getParent() : null, GoTypeSpec.class);
    GoTypeDeclaration typeDecl = PsiTreeUtil.getParentOfType(typeSpec, GoTypeDeclaration.class);
    return typeDecl != null && GoPsiUtil.isTopLevelDeclaration(typeDecl) ? typeSpec : null;
  }

  protected static final class FieldInfo {
    private final String fieldName;
    private final String getterName;
    private final String setterName;
    private final GoType fieldType;

    private FieldInfo(@NotNull String fieldName, @NotNull GoType fieldType) {
      // getFieldInfo already filters out empty names; this check keeps the capitalized names below
      // non-empty for any other caller.
      if (fieldName.isEmpty()) throw new IllegalArgumentException("field name cannot be empty");
      this.fieldName = fieldName;
      // Only the first character is capitalized: field "count" gives getter "Count" and setter
      // "SetCount".
      this.getterName = StringUtil.capitalize(fieldName);
      this.setterName = "Set" + this.getterName;
      this.fieldType = fieldType;
    }

    @NotNull
    public String getFieldName() {
      return this.fieldName;
    }

    @NotNull
    public String getGetterName() {
      return this.getterName;
    }

    @NotNull
    public String getSetterName() {
      return this.setterName;
    }

    @NotNull
    public GoType getFieldType() {
      return this.fieldType;
    }
  }
}
