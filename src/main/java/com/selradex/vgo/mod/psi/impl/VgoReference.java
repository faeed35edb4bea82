/*
 * One slash-separated segment of a module spec's path. It resolves in one of two ways depending on
 * whether the unquoted path starts with ".". Local paths behave as ordinary file references to
 * directories. Other paths resolve only at their final non-empty segment to the Go packages found
 * by import path. A replacement's target is looked up by its source's path.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoReplacement;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VgoReference extends FileReference {
  public VgoReference(@NotNull VgoReferenceSet referenceSet, TextRange range, int index, @NotNull String text) {
    super(referenceSet, range, index, text);
  }

  @Override
  protected PsiElement rename(String name) throws IncorrectOperationException {
    PsiElement element = getElement();
    // Rename only rewrites local paths; any other reference keeps its text.
    if (!isLocalPath()) return element;
    VgoReplacement replacement = ObjectUtils.tryCast(element.getParent(), VgoReplacement.class);
    // A local replacement target is written back with a "./" prefix, so renaming to lib stores
    // ./lib.
    return replacement != null && element == replacement.getTarget()
           ? super.rename("./" + name)
           : element;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // Narrows the segment to the part GoStringManipulator reports as unquoted, then shifts it to
    // the segment's start offset within the element.
    return GoStringManipulator.unquotedRange(getText()).shiftRight(super.getRangeInElement().getStartOffset());
  }

  @Override
  public Object @NotNull [] getVariants() {
    // Completion is offered only for local paths.
    Object[] objects = isLocalPath() ? super.getVariants() : ArrayUtil.EMPTY_OBJECT_ARRAY;
    return objects;
  }

  @Override
  protected ResolveResult @NotNull [] innerResolve(boolean caseSensitive, @NotNull PsiFile containingFile) {
    if (isLocalPath()) {
      return super.innerResolve(caseSensitive, containingFile);
    } 
    VgoModuleSpec moduleSpec = ObjectUtils.tryCast(getElement(), VgoModuleSpec.class);
    // Only one segment resolves, so the whole import path maps to packages once rather than per
    // segment.
    if (moduleSpec == null || !isLastOrRightBeforeEmptySegments())
      return ResolveResult.EMPTY_ARRAY;

    VgoReplacement replacement = ObjectUtils.tryCast(moduleSpec.getParent(), VgoReplacement.class);
    String text;
    // A replacement target resolves through the source's path, so the target points at the
    // packages being replaced.
    if (replacement != null && moduleSpec == replacement.getTarget()) {
      VgoModuleSpec moduleSpecToReplace = replacement.getSource();
      text = moduleSpecToReplace.getIdentifier().getText();
    }
    else {
      text = moduleSpec.getIdentifier().getText();
    }
    text = StringUtil.unquoteString(text);
    // Looks up packages by import path within the file's project and module, with a resolve
    // context built from the file.
    Collection<GoPackage> packages = GoPackageUtil.findByImportPath(text, containingFile.getProject(), GoUtil.module(containingFile),
                                                      GoPsiImplUtil.createContextOnElement(containingFile));
    // Packages without a navigable element are dropped.
    return PsiElementResolveResult.createResults(ContainerUtil.mapNotNull(packages, goPackage -> goPackage.getNavigableElement()));
  }

  private boolean isLocalPath() {
    return isLocalPath(ObjectUtils.tryCast(getElement(), VgoModuleSpec.class));
  }

  public static boolean isLocalPath(@Nullable VgoModuleSpec moduleSpec) {
    // Examples: ./lib and ../x count as local, and a path without a leading dot does not.
    return moduleSpec != null && StringUtil.unquoteString(moduleSpec.getIdentifier().getText()).startsWith(".");
  }

  private boolean isLastOrRightBeforeEmptySegments() {
    FileReference[] refs = getFileReferenceSet().getAllReferences();
    // Walks back from the last segment over empty ones. For segments a, b and an empty one, index
    // 1 returns true, while index 0 stops at b and returns false.
    for (int i = refs.length - 1; i >= 0; --i) {
      if (getIndex() == i) return true;
      if (!refs[i].getText().isEmpty()) break;
    }
    return false;
  }
}
