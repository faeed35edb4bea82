/*
 * Static helpers that back the generated PSI interfaces of the module file: module specs, the
 * module directive, version ranges and the go version directive. Module specs get their path
 * references, cached per element and built by VgoReferenceSet, and they expose their path and
 * optional version as identifier children. The module directive's name and the go version are read
 * from a bound stub when one exists, so the AST need not be loaded. Otherwise they fall back to
 * the element's text.
 */
package com.selradex.vgo.mod.psi.impl;

import com.selradex.psi.impl.manipulator.GoStringManipulator;
import com.selradex.vgo.mod.psi.VgoGoVersionDirective;
import com.selradex.vgo.mod.psi.VgoModuleDirective;
import com.selradex.vgo.mod.psi.VgoModuleSpec;
import com.selradex.vgo.mod.psi.VgoTypes;
import com.selradex.vgo.mod.psi.VgoVersionRange;
import com.selradex.vgo.mod.psi.stub.VgoGoVersionDirectiveStub;
import com.selradex.vgo.mod.psi.stub.VgoModuleDirectiveStub;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VgoPsiImplUtil {
  @NotNull
  private static final TokenSet IDENTIFIER = TokenSet.create(VgoTypes.IDENTIFIER);

  private VgoPsiImplUtil() {
  }

  @NotNull
  public static FileReference @NotNull [] getReferences(@NotNull VgoModuleSpec moduleSpec) {
    // The cache depends on the spec element itself, so any edit to the spec rebuilds the whole
    // reference array.
    FileReference[] cachedValue = CachedValuesManager.getCachedValue(moduleSpec,
                                                 () -> CachedValueProvider.Result.create(new VgoReferenceSet(moduleSpec).getAllReferences(), moduleSpec));
    return cachedValue;
  }
  
  @NotNull
  public static PsiElement getIdentifier(@NotNull VgoModuleSpec moduleSpec) {
    ASTNode[] children = moduleSpec.getNode().getChildren(IDENTIFIER);
    // A spec holds a path identifier and an optional version identifier, so index 0 is always the
    // path.
    assert children.length == 1 || children.length == 2;
    PsiElement module = children[0].getPsi();
    return module;
  }
  
  @Nullable
  public static PsiElement getModuleVersion(@NotNull VgoModuleSpec moduleSpec) {
    ASTNode[] children = moduleSpec.getNode().getChildren(IDENTIFIER);
    assert children.length == 1 || children.length == 2;
    // With a single identifier there is no version, as in a bare path.
    if (children.length == 1) return null;
    return children[1].getPsi();
  }

  @Nullable
  public static String getName(@NotNull VgoModuleDirective moduleDirective) {
    // getGreenStub returns the stub only while it is still bound, so the stored name is used
    // without parsing.
    VgoModuleDirectiveStub stub = ((VgoModuleDirectiveImpl)moduleDirective).getGreenStub();
    if (stub != null) return stub.getName();
    PsiElement module = moduleDirective.getIdentifier();
    // Surrounding quotes are stripped, so a quoted path yields the bare path.
    return module != null ? GoStringManipulator.unquote(module.getText()) : null;
  }

  @Nullable
  public static PsiElement getNameIdentifier(@NotNull VgoModuleDirective moduleDirective) {
    return moduleDirective.getIdentifier();
  }

  @Nullable
  public static PsiNamedElement setName(@NotNull VgoModuleDirective moduleDirective, @NotNull String name) {
    PsiElement moduleName = moduleDirective.getIdentifier();
    if (moduleName == null) {
      return null;
    }
    // The range is relative to the directive, which lets the directive's own manipulator rewrite
    // only the name's characters.
    TextRange range = moduleName.getTextRangeInParent();
    return (PsiNamedElement)CachingReference.getManipulator(moduleDirective).handleContentChange(moduleDirective, range, name);
  }

  public static int getTextOffset(@NotNull VgoModuleDirective moduleDirective) {
    PsiElement moduleName = moduleDirective.getIdentifier();
    // Points at the start of the name; without a name it points at the end of the directive.
    return moduleName != null ? moduleName.getTextRange().getStartOffset() : moduleDirective.getTextRange().getEndOffset();
  }
  
  @NotNull
  public static List<PsiElement> getVersions(@NotNull VgoVersionRange versionRange) {
    // Returns every identifier child in source order, or an empty list when there are none.
    return ContainerUtil.map(versionRange.getNode().getChildren(IDENTIFIER), ASTNode::getPsi);
  }

  @Nullable
  public static String getVersion(@NotNull VgoGoVersionDirective goVersionDirective) {
    VgoGoVersionDirectiveStub stub = ((VgoGoVersionDirectiveImpl)goVersionDirective).getGreenStub();
    // Unlike getName, the AST fallback returns the raw text without unquoting.
    if (stub != null) return stub.getGoVersion();
    PsiElement version = goVersionDirective.getGoVersion();
    return version != null ? version.getText() : null;
  }
}
