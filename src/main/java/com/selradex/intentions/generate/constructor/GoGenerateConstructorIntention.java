/*
 * Generates a constructor function for a top-level struct type. invoke runs outside a write
 * action, so it can first resolve the type spec and gather the fields: a chooser dialog of
 * non-blank fields, the static test list in unit test mode, or none when the struct has no such
 * fields. Only then does generate run inside WriteAction.run. generate collects each selected
 * field's name and type text and builds a live template, which it starts right after the enclosing
 * type declaration. Each parameter is a primary template variable that a same-named secondary
 * variable mirrors in the struct literal, so editing a parameter name updates the literal too.
 */
package com.selradex.intentions.generate.constructor;

import com.selradex.i18n.GoBundle;
import com.selradex.intentions.GoBaseIntentionAction;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGenerateConstructorIntention extends GoBaseIntentionAction implements HighPriorityAction {
  // Fields used instead of the chooser dialog in unit test mode
  static List<GoMemberChooserNode> ourTestSelectedFields;

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.intention.generate.constructor.name");
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false lets the modal chooser open before any write; each generate call wraps
    // itself in WriteAction.run.
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    GoTypeSpec typeSpec = findTypeSpec(element);
    // The type spec must be top-level and name a struct type directly: `type T struct{...}`
    // qualifies, `type T int` does not.
    if (!GoPsiUtil.isTopLevelDeclaration(typeSpec)) {
      return false;
    }
    return typeSpec.getSpecType().getType() instanceof GoStructType;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    // The template needs an editor to start in, so without one nothing happens.
    if (editor == null) {
      return;
    }
    GoTypeSpec goTypeSpec = findTypeSpec(element);
    if (!GoPsiUtil.isTopLevelDeclaration(goTypeSpec)) {
      return;
    }
    // Repeats the isAvailable checks so invoke stops silently when they no longer hold.
    GoStructType structType = ObjectUtils.tryCast(goTypeSpec.getSpecType().getType(), GoStructType.class);
    if (structType == null) {
      return;
    }
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      WriteAction.run(() -> generate(editor, goTypeSpec, ourTestSelectedFields));
    }
    else {
      // Blank fields are never offered as constructor parameters.
      List<GoNamedElement> definitions = ContainerUtil.filter(structType.getFieldDefinitions(), it -> !it.isBlank());
      // With no eligible fields, no dialog appears and the constructor gets an empty parameter
      // list.
      if (definitions.isEmpty()) {
        WriteAction.run(() -> generate(editor, goTypeSpec, ContainerUtil.emptyList()));
      }
      else {
        GoMemberChooserNode[] fieldNodes = ContainerUtil.map2Array(definitions, GoMemberChooserNode.class,
                                                                   info -> new GoMemberChooserNode(info));
        GoMemberChooser dialog = new GoMemberChooser(fieldNodes, project, null);
        dialog.setTitle(GoBundle.message("go.intention.select.fields.dialog.title"));
        // Cancelling the dialog generates nothing.
        if (dialog.showAndGet()) {
          WriteAction.run(() -> generate(editor, goTypeSpec, dialog.getSelectedElements()));
        }
      }
    }
  }

  @Nullable
  private static GoTypeSpec findTypeSpec(@NotNull PsiElement element) {
    // Finds the nearest of either type, starting with the element itself.
    PsiElement declaration = PsiTreeUtil.getNonStrictParentOfType(element, GoTypeSpec.class, GoTypeDeclaration.class);
    if (declaration instanceof GoTypeSpec) {
      return (GoTypeSpec)declaration;
    }
    if (declaration instanceof GoTypeDeclaration) {
      List<GoTypeSpec> list = ((GoTypeDeclaration)declaration).getTypeSpecList();
      // In a grouped declaration with two or more specs, the target is ambiguous, so none is
      // chosen.
      return list.size() == 1 ? list.get(0) : null;
    }
    return null;
  }

  private static void generate(@NotNull Editor editor,
                               @NotNull GoTypeSpec typeSpec,
                               @NotNull List<GoMemberChooserNode> selectedFieldNodes) {
    // The PSI may have been invalidated while the dialog was open, so stale input aborts
    // generation.
    if (!typeSpec.isValid()) {
      return;
    }
    GoTypeDeclaration typeDeclaration = PsiTreeUtil.getParentOfType(typeSpec, GoTypeDeclaration.class);
    if (typeDeclaration == null || !typeDeclaration.isValid()) {
      return;
    }

    List<FieldInfo> fields = new SmartList<FieldInfo>();
    for (GoMemberChooserNode nodeInfo : selectedFieldNodes) {
      PsiElement element = nodeInfo.getPsiElement();
      if (!element.isValid()) {
        // One invalid selection aborts the whole generation rather than being skipped.
        return;
      }
      GoNamedElement namedElement = ObjectUtils.tryCast(element, GoNamedElement.class);
      // Selections that are not non-blank field definitions are skipped, while an empty name or an
      // unresolved type below aborts everything.
      if (GoPsiImplUtil.isFieldDefinition(namedElement) && !namedElement.isBlank()) {
        String name = namedElement.getName();
        if (StringUtil.isEmptyOrSpaces(name)) {
          return;
        }
        GoType goType = namedElement.getGoType(null);
        if (goType == null) {
          return;
        }
        // The type is copied as its source text, e.g. `map[string]int`.
        fields.add(new FieldInfo(name, goType.getText()));
      }
    }

    String typeName = typeSpec.getName();
    if (typeName == null) {
      return;
    }

    GoTemplate template = new GoTemplate(typeSpec.getContainingFile());
    template.addTextSegment("func ");
    // Exported `Point` gives `NewPoint`; unexported `point` gives `newPoint`.
    String constructor = typeSpec.isPublic() ? "New" + typeName : "new" + StringUtil.capitalize(typeName);
    template.addVariable(constructor, true);
    // For an exported Point with int fields X and Y, the segments build `func NewPoint(x int, y
    // int) *Point {`, then `return &Point{X: x, Y: y}`, then the end caret and a closing brace.
    setupFunctionParameters(template, fields);
    template.addTextSegment(" *" + typeName);
    template.addTextSegment(" {\n\t");
    template.addTextSegment("\t\treturn &" + typeName);
    setupStructLiteralArguments(template, fields);
    // When template editing finishes, the caret lands right after the struct literal.
    template.addEndVariable();
    template.addTextSegment("\n}");

    // The offset is the end of the whole type declaration, so a grouped `type (...)` block stays
    // intact.
    template.startTemplate(editor, typeDeclaration.getTextRange().getEndOffset(), GoBundle.message("go.intention.generate.constructor.name"), null);
  }

  private static void setupFunctionParameters(@NotNull GoTemplate template, @NotNull List<FieldInfo> fields) {
    template.addTextSegment("(");
    for (int i = 0; i < fields.size(); i++) {
      FieldInfo field = fields.get(i);
      // Each parameter's default name is the field name decapitalized, e.g. `Name` becomes `name`.
      template.addPrimaryVariable(parameterVariableName(i), new ConstantNode(StringUtil.decapitalize(field.getName())));
      template.addTextSegment(" " + field.getType());
      // A separator goes only between parameters; an empty field list yields `()`.
      if (i != fields.size() - 1) {
        template.addTextSegment(", ");
      }
    }
    template.addTextSegment(")");
  }

  private static void setupStructLiteralArguments(@NotNull GoTemplate template, @NotNull List<FieldInfo> fields) {
    template.addTextSegment("{");
    for (int i = 0; i < fields.size(); i++) {
      FieldInfo field = fields.get(i);
      template.addTextSegment(field.getName() + ": ");
      // Mirrors the primary variable with the same index, so the literal value tracks the
      // parameter name.
      template.addSecondaryVariable(parameterVariableName(i));
      if (i != fields.size() - 1) {
        template.addTextSegment(", ");
      }
    }
    template.addTextSegment("}");
  }

  @NotNull
  @NonNls
  private static String parameterVariableName(int index) {
    // Both loops call this with the same index, which is what links each parameter to its literal
    // entry.
    return "PARAM" + index;
  }

  /**
   * Holds an immutable pair of a field name and its type text, captured before the template is
   * built.
   */
  private static final class FieldInfo {
    private final String name;
    private final String type;

    private FieldInfo(@NotNull String name, @NotNull String type) {
      this.name = name;
      this.type = type;
    }

    @NotNull
    private String getName() {
      return name;
    }

    @NotNull
    private String getType() {
      return type;
    }
  }
}
