package com.selradex.psi;

import com.selradex.GoFileType;
import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.properties.GoFileProperties;
import com.selradex.psi.properties.GoFilePropertiesParser;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.stubs.GoFileStub;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Go source file: the package clause, the import list and the top-level declarations. Lookups
 * of top-level declarations go through the stub tree when the file has one, so no AST is built.
 */
public class GoFile extends PsiFileBase {
  public GoFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, GoLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return GoFileType.INSTANCE;
  }

  @Override
  @Nullable
  public GoFileStub getStub() {
    StubElement<?> stub = super.getStub();
    return stub instanceof GoFileStub ? (GoFileStub)stub : null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof GoVisitor) ((GoVisitor)visitor).visitGoFile(this);
    else visitor.visitFile(this);
  }

  @Nullable
  public GoPackageClause getPackage() {
    return findChildByStubOrTree(GoPackageClause.class);
  }

  /**
   * The name written in the package clause, e.g. "foo_test" for an external test package; null
   * when the file has no package clause yet.
   */
  @Nullable
  public String getPackageName() {
    GoFileStub stub = getStub();
    if (stub != null) return stub.getPackageName();
    GoPackageClause packageClause = getPackage();
    return packageClause != null ? packageClause.getName() : null;
  }

  /**
   * The package name with the "_test" suffix of an external test package dropped, so a test file
   * and the files it tests share one name.
   */
  @Nullable
  public String getCanonicalPackageName() {
    String packageName = getPackageName();
    if (StringUtil.isNotEmpty(packageName) && StringUtil.endsWith(getName(), "_test.go")) {
      return StringUtil.trimEnd(packageName, "_test");
    }
    return packageName;
  }

  /**
   * Import path of the directory that holds this file, or null when it lies outside every GOPATH
   * and module root.
   */
  @Nullable
  public String getImportPath(boolean withVendoring) {
    return GoSdkUtil.getImportPath(getParent(), withVendoring);
  }

  @Nullable
  public GoFileProperties getFileProperties() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(new GoFilePropertiesParser().parse(getText()), this));
  }

  @Nullable
  public GoImportList getImportList() {
    return PsiTreeUtil.getChildOfType(this, GoImportList.class);
  }

  /**
   * Adds an import to the import list, e.g. addImport("fmt", null) adds import "fmt".
   */
  @NotNull
  public GoImportSpec addImport(@NotNull String path, @Nullable String alias) {
    GoImportList importList = getImportList();
    if (importList == null) throw new IncorrectOperationException("File has no import list: " + getName());
    return importList.addImport(path, alias);
  }

  @NotNull
  public List<GoImportSpec> getImports() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcImports(), this));
  }

  @NotNull
  protected List<GoImportSpec> calcImports() {
    GoImportList importList = getImportList();
    if (importList == null) return ContainerUtil.emptyList();
    List<GoImportSpec> result = new ArrayList<>();
    for (GoImportDeclaration declaration : importList.getImportDeclarationList()) {
      result.addAll(declaration.getImportSpecList());
    }
    return result;
  }

  /**
   * Import path to the first spec that imports it, blank ("_") imports included.
   */
  @NotNull
  public Map<String, GoImportSpec> getImportedPackagesMap() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcImportedPackagesMap(getImports()), this));
  }

  /**
   * Name by which the code of this file refers to a package (the alias, else the package name
   * taken from the path) to the specs that bring it in; dot and blank imports are under "." and
   * "_".
   */
  @NotNull
  public MultiMap<String, GoImportSpec> getImportMap() {
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(calcImportMap(getImports()).first, this));
  }

  @NotNull
  protected static Map<String, GoImportSpec> calcImportedPackagesMap(@NotNull List<GoImportSpec> imports) {
    Map<String, GoImportSpec> result = new LinkedHashMap<>();
    for (GoImportSpec spec : imports) {
      String path = spec.getPath();
      if (!path.isEmpty() && !result.containsKey(path)) result.put(path, spec);
    }
    return result;
  }

  /**
   * The first of the pair maps local names to specs; the second lists the specs that import the
   * same path as an earlier spec under the same name.
   */
  @NotNull
  protected static Pair<MultiMap<String, GoImportSpec>, List<GoImportSpec>> calcImportMap(@NotNull List<GoImportSpec> imports) {
    MultiMap<String, GoImportSpec> map = MultiMap.createLinked();
    List<GoImportSpec> duplicates = new ArrayList<>();
    for (GoImportSpec spec : imports) {
      String name = spec.isDot() ? "." : spec.isForSideEffects() ? "_" : spec.getLocalPackageName();
      if (name == null) continue;
      for (GoImportSpec previous : map.get(name)) {
        if (previous.getPath().equals(spec.getPath())) {
          duplicates.add(spec);
          break;
        }
      }
      map.putValue(name, spec);
    }
    return Pair.create(map, duplicates);
  }

  @NotNull
  public List<GoFunctionDeclaration> getFunctions() {
    return getTopLevel(GoFunctionDeclaration.class);
  }

  @NotNull
  public List<GoFunctionDeclaration> getFunctions(@NotNull String name) {
    return ContainerUtil.filter(getFunctions(), f -> name.equals(f.getName()));
  }

  public boolean hasMainFunction() {
    return ContainerUtil.exists(getFunctions("main"), f -> {
      GoSignature signature = f.getSignature();
      return signature == null || signature.getParameters().getParameterDeclarationList().isEmpty() && signature.getResult() == null;
    });
  }

  @NotNull
  public List<GoMethodDeclaration> getMethods() {
    return getTopLevel(GoMethodDeclaration.class);
  }

  @NotNull
  public List<GoTypeSpec> getTypes() {
    List<GoTypeSpec> result = new ArrayList<>();
    for (GoTypeDeclaration declaration : getTopLevel(GoTypeDeclaration.class)) {
      result.addAll(declaration.getTypeSpecList());
    }
    return result;
  }

  @NotNull
  public List<GoVarDefinition> getVars() {
    List<GoVarDefinition> result = new ArrayList<>();
    for (GoVarDeclaration declaration : getTopLevel(GoVarDeclaration.class)) {
      for (GoVarSpec spec : declaration.getVarSpecList()) {
        result.addAll(spec.getVarDefinitionList());
      }
    }
    return result;
  }

  @NotNull
  public List<GoVarDefinition> getVars(@NotNull String name) {
    return ContainerUtil.filter(getVars(), v -> name.equals(v.getName()));
  }

  @NotNull
  public List<GoConstDefinition> getConstants() {
    List<GoConstDefinition> result = new ArrayList<>();
    for (GoConstDeclaration declaration : getTopLevel(GoConstDeclaration.class)) {
      for (GoConstSpec spec : declaration.getConstSpecList()) {
        result.addAll(spec.getConstDefinitionList());
      }
    }
    return result;
  }

  /**
   * The // +build lines before the package clause that Go reads as build constraints: those of a
   * comment group that a blank line separates from what follows it. A group that runs straight
   * into the package clause is a package comment and constrains nothing.
   */
  @NotNull
  public List<PsiComment> getBuildFlagElements() {
    List<PsiComment> result = new ArrayList<>();
    List<PsiComment> group = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiComment) {
        if (GoPsiUtil.isBuildTagComment(child)) group.add((PsiComment)child);
      }
      else if (child instanceof PsiWhiteSpace) {
        if (StringUtil.countNewLines(child.getText()) > 1) {
          result.addAll(group);
          group.clear();
        }
      }
      else if (child.getNode().getElementType() != GoTypes.SEMICOLON_SYNTHETIC) {
        break;
      }
    }
    return result;
  }

  @NotNull
  private <T extends PsiElement> List<T> getTopLevel(@NotNull Class<T> aClass) {
    GoFileStub stub = getStub();
    if (stub == null) return PsiTreeUtil.getChildrenOfTypeAsList(this, aClass);
    List<T> result = new ArrayList<>();
    for (StubElement<?> childStub : stub.getChildrenStubs()) {
      PsiElement psi = childStub.getPsi();
      if (aClass.isInstance(psi)) result.add(aClass.cast(psi));
    }
    return result;
  }

  @Nullable
  private <T extends PsiElement> T findChildByStubOrTree(@NotNull Class<T> aClass) {
    GoFileStub stub = getStub();
    if (stub != null) {
      for (StubElement<?> childStub : stub.getChildrenStubs()) {
        PsiElement psi = childStub.getPsi();
        if (aClass.isInstance(psi)) return aClass.cast(psi);
      }
      return null;
    }
    return PsiTreeUtil.getChildOfType(this, aClass);
  }
}
