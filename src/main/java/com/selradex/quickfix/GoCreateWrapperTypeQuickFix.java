/*
 * Makes a named type out of a type that cannot be embedded. It parses the text `type <name> <type
 * text>` in a scratch file and inserts the resulting type declaration after the top-level
 * declaration that holds the type, with a blank-line separator between them. It then puts the new
 * name in place of the type. The name comes from uniqueName, which scans the type specs of every
 * Go file in the file's directory.
 */
package com.selradex.quickfix;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a type that cannot be embedded (a slice, map, pointer to a pointer...) embeddable: declares
 * a named type for it after the declaration that holds it and embeds that name instead.
 */
public class GoCreateWrapperTypeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private static final String WRAPPER_NAME = "Wrapper";

  public GoCreateWrapperTypeQuickFix(@NotNull GoType type) {
    super(type);
  }

  @NotNull
  @Override
  public String getText() {
    return getFamilyName();
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return GoBundle.message("go.fix.create.wrapper.type.name");
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // The fix may run after the tree has changed; if the start element is no longer a type in a Go
    // file, nothing is touched.
    if (!(startElement instanceof GoType) || !(file instanceof GoFile)) return;
    GoTopLevelDeclaration declaration = GoPsiImplUtil.getTopLevelDeclaration(startElement);
    if (declaration == null) return;
    // The name is picked before anything is inserted, so the wrapper being added is not counted
    // among the taken names.
    String name = uniqueName((GoFile)file);
    // For `[]int` and name Wrapper the scratch text is `package foo` then `type Wrapper []int`;
    // the parent of its first type spec is the whole type declaration, which is what gets copied
    // in.
    GoTypeSpec spec = ContainerUtil.getFirstItem(
      GoElementFactory.createFileFromText(project, "package foo\ntype " + name + " " + startElement.getText()).getTypes());
    PsiElement wrapper = spec != null ? spec.getParent() : null;
    if (wrapper == null) return;
    PsiElement parent = declaration.getParent();
    // addAfter returns the copy that now sits in the tree. That copy, not the scratch `wrapper`,
    // anchors the separator and serves as the context for the new type reference.
    PsiElement added = parent.addAfter(wrapper, declaration);
    parent.addBefore(GoElementFactory.createNewLine(project, 2), added);
    startElement.replace(GoElementFactory.createType(project, name, added));
  }

  /**
   * "Wrapper", or "Wrapper2", "Wrapper3"... when the package already has a type of that name.
   */
  @NotNull
  private static String uniqueName(@NotNull GoFile file) {
    Set<String> taken = new HashSet<>();
    PsiElement directory = file.getContainingDirectory();
    // Without a directory, only the file itself is scanned.
    PsiElement[] files = directory != null ? directory.getChildren() : new PsiElement[]{file};
    for (PsiElement child : files) {
      if (!(child instanceof GoFile)) continue;
      for (GoTypeSpec spec : ((GoFile)child).getTypes()) taken.add(spec.getName());
    }
    String name = WRAPPER_NAME;
    // The counter starts at 2, so no "Wrapper1" is made. With Wrapper and Wrapper2 taken, the loop
    // tries Wrapper2, then Wrapper3, and returns Wrapper3.
    for (int i = 2; taken.contains(name); i++) name = WRAPPER_NAME + i;
    return name;
  }
}
