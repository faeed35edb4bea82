/*
 * A Go file built in memory over a LightVirtualFile, holding a single expression or type instead
 * of a whole source file. createExpression and createType choose the element type that the parser
 * starts from. An optional context element ties the fragment to real code and stops being reported
 * once it turns invalid. Import specs live in a separate in-memory file that exists only when
 * imports are supported, and the import maps are derived from getImports on each call. Changing
 * the expected type clears caches and restarts analysis of the fragment.
 */
package com.selradex.psi;

import com.selradex.GoFileType;
import com.selradex.psi.impl.GoElementFactory;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.psi.impl.file.impl.FileManager;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Go file holding a standalone expression or type, with an optional context element,
 * an expected type and its own pseudo-import list.
 */
public final class GoCodeFragment extends GoFile implements PsiCodeFragment {
  /**
   * Set only on clones; while it is null, getViewProvider uses the provider from the superclass.
   */
  private FileViewProvider myViewProvider;
  /**
   * Returned by isPhysical; clones always set it to false whatever the source fragment had.
   */
  private boolean myPhysical;
  /**
   * Optional element the fragment is read against; getContext and getContextFile use it only while
   * it is still valid.
   */
  private final PsiElement myContext;
  /**
   * Holds the pseudo imports; it is null when imports are unsupported, and clones get a reparsed
   * copy rather than a shared instance.
   */
  private GoFile myFileWithPseudoImports;
  private final boolean mySupportsImports;
  /**
   * Null means no expected type; replace it only through setExpectedType so that caches and
   * analysis stay in step.
   */
  private GoType myExpectedType;
  private boolean myIgnoreVisibilityRules;

  private GoCodeFragment(@NotNull Project project, 
                         @NotNull CharSequence text, 
                         boolean isPhysical, 
                         @Nullable PsiElement context,
                         boolean supportsImports, 
                         @NotNull IElementType contentElementType) {
    // Backs the fragment with an in-memory file named fragment.go holding the given text, physical
    // or not as requested.
    super(PsiManagerEx.getInstanceEx(project).getFileManager()
            .createFileViewProvider(new LightVirtualFile("fragment.go", GoFileType.INSTANCE, text), isPhysical));
    ((SingleRootFileViewProvider)getViewProvider()).forceCachedPsi(this);
    // Makes the root a code fragment node whose contents are parsed as the given expression or
    // type element type.
    init(TokenType.CODE_FRAGMENT, contentElementType);
    myPhysical = isPhysical;
    myContext = context;
    mySupportsImports = supportsImports;
    // When imports are supported, the pseudo-import file starts as nothing but a package clause.
    myFileWithPseudoImports = mySupportsImports ? GoElementFactory.createFileFromText(project, "package a") : null;
  }

  @Contract("_, _, _, _, _ -> new")
  @NotNull
  public static GoCodeFragment createExpression(@NotNull Project project, 
                                                @NotNull CharSequence text, 
                                                boolean isPhysical,
                                                @Nullable PsiElement context, 
                                                boolean supportsImports) {
    // Its contents are parsed from the EXPRESSION element type.
    return new GoCodeFragment(project, text, isPhysical, context, supportsImports, GoCodeFragmentElementType.EXPRESSION);
  }

  @Contract("_, _, _, _, _ -> new")
  @NotNull
  public static GoCodeFragment createType(@NotNull Project project,
                                          @NotNull CharSequence text,
                                          boolean isPhysical,
                                          @Nullable PsiElement context,
                                          boolean supportsImports) {
    // Same as createExpression, except that the contents are parsed from the TYPE element type.
    return new GoCodeFragment(project, text, isPhysical, context, supportsImports, GoCodeFragmentElementType.TYPE);
  }

  @Override
  protected GoCodeFragment clone() {
    // Copies the whole tree first, then gives the copy its own non-physical view provider over a
    // new LightVirtualFile with the same name, language and text.
    GoCodeFragment clone = (GoCodeFragment)cloneImpl((FileElement)calcTreeElement().clone());
    FileManager fileManager = ((PsiManagerEx)getManager()).getFileManager();
    SingleRootFileViewProvider cloneViewProvider = (SingleRootFileViewProvider)fileManager
      .createFileViewProvider(new LightVirtualFile(getName(), getLanguage(), getText()), false);
    // Makes the new provider return the clone as its PSI; storing it in myViewProvider lets
    // getViewProvider find it.
    cloneViewProvider.forceCachedPsi(clone);
    clone.myViewProvider = cloneViewProvider;
    clone.myPhysical = false;
    // Pseudo imports are copied by reparsing their text, so the two fragments never share an
    // import file.
    clone.myFileWithPseudoImports = mySupportsImports ? GoElementFactory.createFileFromText(getProject(), myFileWithPseudoImports.getText()) 
                                                      : null;
    // Records this fragment as the clone's original file.
    clone.myOriginalFile = this;
    clone.myIgnoreVisibilityRules = myIgnoreVisibilityRules;
    return clone;
  }

  @NotNull
  @Override
  public FileViewProvider getViewProvider() {
    // Clones use the provider set in clone; fragments made by the constructor fall back to the
    // superclass provider.
    FileViewProvider provider = myViewProvider != null ? myViewProvider : super.getViewProvider();
    return provider;
  }

  @Override
  public boolean isPhysical() {
    return myPhysical;
  }

  @Override
  @Nullable
  public PsiElement getContext() {
    // Returns null both when no context was given and when the context element is no longer valid.
    return myContext != null && myContext.isValid() ? myContext : null;
  }

  @Nullable
  public GoFile getContextFile() {
    // Null when there is no valid context or when the context's containing file is not a GoFile.
    return myContext != null && myContext.isValid() ? ObjectUtils.tryCast(myContext.getContainingFile(), GoFile.class) : null;
  }

  public void forceResolveScope(GlobalSearchScope scope) {
  }

  public GlobalSearchScope getForcedResolveScope() {
    // Ignores any scope passed to forceResolveScope and returns the fragment's normal resolve
    // scope.
    return getResolveScope();
  }

  public boolean supportsImports() {
    return mySupportsImports;
  }

  @Nullable
  @Override
  public GoImportList getImportList() {
    // Looks for the import list in the pseudo-import file, not in the fragment's own tree.
    return PsiTreeUtil.findChildOfType(myFileWithPseudoImports, GoImportList.class);
  }

  @NotNull
  @Override
  public List<GoImportSpec> getImports() {
    List<GoImportSpec> list = calcImports();
    return list;
  }

  @Override
  @NotNull
  public Map<String, GoImportSpec> getImportedPackagesMap() {
    // Rebuilt from getImports on every call.
    Map<String, GoImportSpec> map = calcImportedPackagesMap(getImports());
    return map;
  }

  @Override
  @NotNull
  public MultiMap<String, GoImportSpec> getImportMap() {
    // Rebuilt from getImports on every call; only the first element of the pair from calcImportMap
    // is kept.
    MultiMap<String, GoImportSpec> importMap = calcImportMap(getImports()).first;
    return importMap;
  }

  @Nullable
  public GoExpression getExpression() {
    // Checks only direct children of the fragment root and returns the first expression, or null.
    return PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  @Nullable
  public GoType getType() {
    // Checks only direct children of the fragment root and returns the first type node, or null.
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }

  @Nullable
  public GoType getExpectedType() {
    return myExpectedType;
  }

  public boolean isIgnoreVisibilityRules() {
    return myIgnoreVisibilityRules;
  }

  public void setIgnoreVisibilityRules(boolean ignoreVisibilityRules) {
    myIgnoreVisibilityRules = ignoreVisibilityRules;
  }

  public void setExpectedType(@Nullable GoType expectedType) {
    GoType oldExpectedType = myExpectedType;
    myExpectedType = expectedType;
    // Compares by reference, so setting the same object again does nothing, while an equal but
    // different object still triggers a refresh.
    if (oldExpectedType != expectedType) {
      clearCaches();
      // Restarts code analysis of this fragment so that highlighting reflects the new expected
      // type.
      DaemonCodeAnalyzer.getInstance(getProject()).restart(this);
    }
  }
}
