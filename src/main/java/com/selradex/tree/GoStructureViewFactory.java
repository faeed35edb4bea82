package com.selradex.tree;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outline of a Go file: its types with their fields and methods, functions, variables and
 * constants.
 */
public class GoStructureViewFactory implements PsiStructureViewFactory {
  @Nullable
  @Override
  public StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile) {
    return psiFile instanceof GoFile ? new Builder(new Element(psiFile)) : null;
  }

  /** Holds the root of the outline. */
  public static final class Builder implements StructureViewBuilder {
    private final Element myRoot;

    Builder(@NotNull Element root) {
      myRoot = root;
    }

    @NotNull
    public Element getRoot() {
      return myRoot;
    }
  }

  /** One node of the outline, standing for a file or a declaration. */
  public static class Element {
    private final PsiElement myElement;

    public Element(@NotNull PsiElement element) {
      myElement = element;
    }

    @NotNull
    public PsiElement getValue() {
      return myElement;
    }

    /** The name of the declaration, {@code func} for a function literal, the file name for a file. */
    @Nullable
    public String getPresentableText() {
      if (myElement instanceof GoFile) return ((GoFile)myElement).getName();
      if (myElement instanceof GoFunctionLit) return "func";
      if (myElement instanceof GoNamedElement) {
        String name = ((GoNamedElement)myElement).getName();
        return StringUtil.isEmpty(name) ? myElement.getText() : name;
      }
      return myElement.getText();
    }

    /** The receiver type of a method, for telling apart methods of the same name. */
    @Nullable
    public String getLocationString() {
      if (myElement instanceof GoMethodDeclaration) {
        GoType receiver = ((GoMethodDeclaration)myElement).getReceiverType();
        return receiver != null ? receiver.getText() : null;
      }
      return null;
    }

    @NotNull
    public List<Element> getChildren() {
      List<Element> result = new ArrayList<>();
      if (myElement instanceof GoFile) {
        GoFile file = (GoFile)myElement;
        file.getTypes().forEach(e -> result.add(new Element(e)));
        file.getFunctions().forEach(e -> result.add(new Element(e)));
        file.getVars().forEach(e -> result.add(new Element(e)));
        file.getConstants().forEach(e -> result.add(new Element(e)));
        // Methods go under their types; those of types declared elsewhere stay at the top.
        for (GoMethodDeclaration method : file.getMethods()) {
          GoTypeSpec spec = method.resolveTypeSpec();
          if (spec == null || spec.getContainingFile() != file) result.add(new Element(method));
        }
      }
      else if (myElement instanceof GoTypeSpec) {
        GoTypeSpec spec = (GoTypeSpec)myElement;
        GoType type = spec.getSpecType().getType();
        if (type instanceof GoStructType) {
          ((GoStructType)type).getFieldDefinitions().forEach(e -> result.add(new Element(e)));
        }
        else if (type instanceof GoInterfaceType) {
          ((GoInterfaceType)type).getMethods().forEach(e -> result.add(new Element(e)));
        }
        for (GoMethodDeclaration method : spec.getMethods()) {
          if (method.getContainingFile() == spec.getContainingFile()) result.add(new Element(method));
        }
      }
      return result;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Element && ((Element)o).myElement.equals(myElement);
    }

    @Override
    public int hashCode() {
      return myElement.hashCode();
    }
  }
}
