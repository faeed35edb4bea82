package com.selradex.psi.impl;

import com.selradex.GoConstants;
import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.project.GoGenericsLibraryRootsProvider;
import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoBinaryExpr;
import com.selradex.psi.GoBlock;
import com.selradex.psi.GoBuiltinCallExpr;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCallLikeExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCompositeLit;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoConstSpec;
import com.selradex.psi.GoConstraintElem;
import com.selradex.psi.GoConstraintTerm;
import com.selradex.psi.GoConversionExpr;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExprSwitchStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoForClause;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoImportDeclaration;
import com.selradex.psi.GoImportList;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoIndexOrSliceExpr;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLabelRef;
import com.selradex.psi.GoLiteral;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMapType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoPackageClause;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoRecvStatement;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoReferenceExpressionBase;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSimpleStatement;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStringLiteral;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.selradex.psi.GoTopLevelDeclaration;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeAssertionExpr;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeParamDefinition;
import com.selradex.psi.GoTypeParameterDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoUnaryExpr;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarSpec;
import com.selradex.psi.impl.generics.GoInstantiatedElement;
import com.selradex.psi.impl.generics.GoInstantiatedSignature;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.psi.impl.generics.GoTypeArgument;
import com.selradex.psi.impl.generics.GoTypeInstantiationKt;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.stubs.GoImportSpecStub;
import com.selradex.stubs.GoPackageClauseStub;
import com.selradex.util.GoImportsSorter;
import com.selradex.util.GoPathUseScope;
import com.selradex.util.GoUtil;
import com.selradex.util.Value;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Go semantics that PSI elements delegate to: types of expressions (with untyped constants as
 * in the Go spec), underlying types, the universe scope, resolve contexts and small tree edits.
 */
public final class GoPsiImplUtil {
  /**
   * The element a lookup is made for. Where it differs from the element being resolved (a
   * substituted generic body, a synthetic file), it decides the package, module and build context.
   */
  private static final Key<PsiElement> CONTEXT = Key.create("GoPsiImplUtil.CONTEXT");
  /**
   * The element being resolved right now.
   */
  private static final Key<PsiElement> CURRENT_ELEMENT = Key.create("GoPsiImplUtil.CURRENT_ELEMENT");
  private static final Key<GoFile> BUILTIN_RESOURCE_FILE = Key.create("GoPsiImplUtil.BUILTIN_RESOURCE_FILE");

  private static final String BUILTIN_PACKAGE = "builtin";
  private static final String UNSAFE_PACKAGE = "unsafe";

  private GoPsiImplUtil() {
  }

  public enum ChannelDirection {
    SEND, RECEIVER, BIDIRECTIONAL
  }

  // ---- resolve contexts ----

  @NotNull
  public static ResolveState createContextOnElement(@NotNull PsiElement element) {
    return ResolveState.initial().put(CONTEXT, element);
  }

  @Nullable
  public static PsiElement getContextElement(@Nullable ResolveState state) {
    return state != null ? state.get(CONTEXT) : null;
  }

  @NotNull
  public static ResolveState withCurrentElement(@Nullable ResolveState state, @NotNull PsiElement element) {
    return ObjectUtils.notNull(state, ResolveState.initial()).put(CURRENT_ELEMENT, element);
  }

  @Nullable
  public static PsiElement getCurrentElement(@Nullable ResolveState state) {
    return state != null ? state.get(CURRENT_ELEMENT) : null;
  }

  // ---- the universe scope ----

  /**
   * True for declarations of the universe scope (package builtin).
   */
  @Contract("null -> false")
  public static boolean builtin(@Nullable PsiElement element) {
    return element != null && isBuiltinFile(element.getContainingFile());
  }

  @Contract("null -> false")
  public static boolean isBuiltinFile(@Nullable PsiFile file) {
    if (!(file instanceof GoFile)) return false;
    GoFile goFile = (GoFile)file;
    if (!BUILTIN_PACKAGE.equals(goFile.getPackageName())) return false;
    if (file.getUserData(BUILTIN_RESOURCE_FILE) != null || GoGenericsLibraryRootsProvider.isGenericsStubFile(file)) return true;
    return BUILTIN_PACKAGE.equals(goFile.getImportPath(false));
  }

  @Contract("null -> false")
  public static boolean isUnsafeFile(@Nullable PsiFile file) {
    return file instanceof GoFile && UNSAFE_PACKAGE.equals(((GoFile)file).getPackageName()) &&
           UNSAFE_PACKAGE.equals(((GoFile)file).getImportPath(false));
  }

  /**
   * The file that declares the predeclared identifiers: the generics stub when enabled, else the
   * SDK's builtin package, else the copy bundled with the plug-in.
   */
  @Nullable
  public static GoFile findBuiltinFile(@NotNull PsiElement context) {
    Project project = context.getProject();
    GoFile stub = GoGenericsLibraryRootsProvider.getGenericsStubFile(project);
    if (stub != null) return stub;
    GoFile sdkFile = GoSdkUtil.findBuiltinFile(context);
    if (sdkFile != null) return sdkFile;
    return getBundledBuiltinFile(project);
  }

  @Nullable
  private static GoFile getBundledBuiltinFile(@NotNull Project project) {
    GoFile cached = project.getUserData(BUILTIN_RESOURCE_FILE);
    if (cached != null && cached.isValid()) return cached;
    String text;
    try (InputStream stream = GoPsiImplUtil.class.getResourceAsStream("/genericsStub/builtin.go")) {
      if (stream == null) return null;
      text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("builtin.go", GoLanguage.INSTANCE, text);
    if (!(file instanceof GoFile)) return null;
    file.putUserData(BUILTIN_RESOURCE_FILE, (GoFile)file);
    project.putUserData(BUILTIN_RESOURCE_FILE, (GoFile)file);
    return (GoFile)file;
  }

  /**
   * The predeclared type with the given name (int, string, error, ...), as a named type.
   */
  @Nullable
  public static GoType getBuiltinType(@NotNull String name, @Nullable PsiElement context) {
    if (context == null) return null;
    GoFile builtin = findBuiltinFile(context);
    if (builtin == null) return null;
    for (GoTypeSpec spec : builtin.getTypes()) {
      if (name.equals(spec.getName())) return spec.getSpecType();
    }
    return null;
  }

  // ---- unwrapping ----

  @Contract("null -> null")
  public static GoExpression unwrapParentheses(@Nullable GoExpression o) {
    GoExpression result = o;
    while (result instanceof GoParenthesesExpr) {
      result = ((GoParenthesesExpr)result).getExpression();
    }
    return result;
  }

  @Contract("null -> null")
  public static GoType unwrapGoParType(@Nullable GoType type) {
    GoType result = type;
    while (result instanceof GoParType) {
      result = ((GoParType)result).getType();
    }
    return result;
  }

  /**
   * Strips parentheses and dereferences: {@code (*p)} gives {@code p}.
   */
  @Contract("null -> null")
  public static GoExpression unwrapMulOrPar(@Nullable GoExpression o) {
    GoExpression result = o;
    while (true) {
      if (result instanceof GoParenthesesExpr) {
        result = ((GoParenthesesExpr)result).getExpression();
      }
      else if (result instanceof GoUnaryExpr && ((GoUnaryExpr)result).getMul() != null) {
        result = ((GoUnaryExpr)result).getExpression();
      }
      else {
        return result;
      }
    }
  }

  @Nullable
  public static GoReferenceExpression unwrapMulOrParOfReference(@Nullable GoExpression o) {
    return ObjectUtils.tryCast(unwrapMulOrPar(o), GoReferenceExpression.class);
  }

  @Contract("null -> null")
  public static GoType unwrapPointerIfNeeded(@Nullable GoType type) {
    GoType unwrapped = unwrapGoParType(type);
    return unwrapped instanceof GoPointerType ? ((GoPointerType)unwrapped).getType() : type;
  }

  /**
   * The name of a named type, seen through parentheses and one pointer: {@code T} in
   * {@code (*T)}.
   */
  @Nullable
  public static GoTypeReferenceExpression findTypeReference(@Nullable GoType type) {
    GoType unwrapped = unwrapGoParType(type);
    if (unwrapped instanceof GoPointerType) unwrapped = unwrapGoParType(((GoPointerType)unwrapped).getType());
    return unwrapped != null ? unwrapped.getTypeReferenceExpression() : null;
  }

  @Nullable
  public static GoTypeSpec getTypeSpecSafe(@Nullable GoType type) {
    if (type == null) return null;
    PsiElement parent = PsiTreeUtil.getStubOrPsiParent(type);
    return ObjectUtils.tryCast(parent, GoTypeSpec.class);
  }

  @Nullable
  public static GoTypeSpec getTypeSpecFromReceiver(@Nullable GoTypeOwner receiver) {
    GoType type = receiver instanceof GoReceiver ? ((GoReceiver)receiver).getType() : receiver != null ? receiver.getGoType(null) : null;
    GoTypeReferenceExpression reference = findTypeReference(type);
    PsiElement resolve = reference != null ? reference.resolve() : null;
    return ObjectUtils.tryCast(resolve, GoTypeSpec.class);
  }

  /**
   * Receiver names used by the methods of a type.
   */
  @NotNull
  public static Set<String> getReceiversNames(@Nullable GoTypeSpec spec) {
    if (spec == null) return Collections.emptySet();
    Set<String> result = new LinkedHashSet<>();
    for (GoMethodDeclaration method : spec.getMethods()) {
      GoReceiver receiver = method.getReceiver();
      String name = receiver != null ? receiver.getName() : null;
      if (StringUtil.isNotEmpty(name) && !"_".equals(name)) result.add(name);
    }
    return result;
  }

  @Contract("null -> false")
  public static boolean isFieldDefinition(@Nullable PsiElement element) {
    return element instanceof GoFieldDefinition || element instanceof GoAnonymousFieldDefinition;
  }

  /**
   * True when the element follows a selector dot, so it names a member rather than a local.
   */
  public static boolean prevDot(@Nullable PsiElement element) {
    PsiElement prev = element != null ? PsiTreeUtil.prevVisibleLeaf(element) : null;
    return prev != null && prev.getNode().getElementType() == GoTypes.DOT;
  }

  @NotNull
  public static String getFqn(@Nullable String packageName, @NotNull String name) {
    return StringUtil.isEmpty(packageName) ? name : packageName + "." + name;
  }

  /**
   * A package name made from a directory or import path element: characters that cannot appear in
   * an identifier become underscores.
   */
  @NotNull
  public static String sanitizePackageName(@Nullable String name) {
    if (name == null) return "";
    String last = name.contains("/") ? name.substring(name.lastIndexOf('/') + 1) : name;
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < last.length(); i++) {
      char c = last.charAt(i);
      result.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
    }
    if (result.length() > 0 && Character.isDigit(result.charAt(0))) result.insert(0, '_');
    return result.toString();
  }

  @Nullable
  public static GoTopLevelDeclaration getTopLevelDeclaration(@Nullable PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof GoTopLevelDeclaration && e.getParent() instanceof GoFile) return (GoTopLevelDeclaration)e;
    }
    return null;
  }

  @Nullable
  public static <T extends PsiElement> T getNonStrictTopmostParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    T result = aClass.isInstance(element) ? aClass.cast(element) : null;
    T parent = PsiTreeUtil.getTopmostParentOfType(element, aClass);
    return parent != null ? parent : result;
  }

  // ---- processing of named elements ----

  public static boolean processNamedElements(@NotNull GoScopeProcessor processor,
                                             @NotNull ResolveState state,
                                             @NotNull Collection<? extends GoNamedElement> elements) {
    return processNamedElements(processor, state, elements, false);
  }

  /**
   * Feeds the elements to the processor until it stops. With {@code byName}, elements whose name
   * differs from the desired one are skipped before the processor sees them.
   */
  public static boolean processNamedElements(@NotNull GoScopeProcessor processor,
                                             @NotNull ResolveState state,
                                             @NotNull Collection<? extends GoNamedElement> elements,
                                             boolean byName) {
    String desiredName = byName && !processor.isCompletion() ? processor.getDesiredName() : null;
    for (GoNamedElement element : elements) {
      if (element == null || !element.isValid()) continue;
      if (desiredName != null && !desiredName.equals(element.getName())) continue;
      if (!processor.execute(element, state)) return false;
    }
    return true;
  }

  // ---- references ----

  @Nullable
  public static PsiReference getReference(@NotNull GoVarDefinition o) {
    // Only a name of a short variable declaration may refer to an existing variable (one already
    // declared in the same block is reused rather than redeclared).
    return o.getParent() instanceof GoShortVarDeclaration ? new GoVarReference(o) : null;
  }

  @NotNull
  public static PsiReference getReference(@NotNull GoLabelRef o) {
    return new GoLabelReference(o);
  }

  @NotNull
  public static PsiReference getReference(@NotNull GoTypeReferenceExpression o) {
    return new GoTypeParametersAwareTypeReference(o, GoReference.getIdentifierRange(o));
  }

  @NotNull
  public static PsiReference getReference(@NotNull GoFieldName o) {
    return new GoFieldNameReference(o, GoReference.getIdentifierRange(o));
  }

  @Nullable
  public static PsiElement resolve(@NotNull GoReferenceExpressionBase o) {
    PsiReference reference = o.getReference();
    return reference != null ? reference.resolve() : null;
  }

  @Nullable
  public static PsiElement resolve(@NotNull GoReferenceExpressionBase o, @Nullable ResolveState state) {
    PsiReference reference = o.getReference();
    if (reference instanceof GoReference) return ((GoReference)reference).resolve(state);
    return reference != null ? reference.resolve() : null;
  }

  /**
   * The packages an import spec brings in, found by the registered import resolvers for its path.
   */
  @NotNull
  public static Collection<GoPackage> resolve(@NotNull GoImportSpec spec, @Nullable ResolveState state) {
    ResolveState context = withCurrentElement(state, spec);
    if (getContextElement(context) == null) context = context.put(CONTEXT, spec);
    Collection<GoPackage> packages = GoPackageUtil.findByImportPath(spec.getPath(), spec.getProject(), GoUtil.module(spec), context);
    return packages != null ? packages : Collections.emptyList();
  }

  /**
   * The declaration with a signature that a call invokes, or null for calls of function values.
   */
  @Nullable
  public static GoSignatureOwner resolveCall(@Nullable GoCallLikeExpr call) {
    GoExpression callee = call != null ? unwrapMulOrPar(call.getExpression()) : null;
    if (callee instanceof GoIndexOrSliceExpr) callee = ((GoIndexOrSliceExpr)callee).getExpression();
    GoReferenceExpression reference = ObjectUtils.tryCast(unwrapParentheses(callee), GoReferenceExpression.class);
    return reference != null ? ObjectUtils.tryCast(reference.resolve(), GoSignatureOwner.class) : null;
  }

  public static boolean isPanic(@NotNull GoCallExpr call) {
    return GoPsiUtil.isBuiltinFunctionCall(call, "panic");
  }

  /**
   * The qualifier of a method expression, such as {@code T} in {@code T.Method} or
   * {@code (*T)} in {@code (*T).Method}; null when the reference is not one.
   */
  @Nullable
  public static GoType getMethodExpressionQualifier(@NotNull GoReferenceExpression reference, @Nullable ResolveState state) {
    GoExpression qualifier = ObjectUtils.tryCast(reference.getQualifier(), GoExpression.class);
    if (qualifier == null) return null;
    GoType type = GoPsiUtil.getTypeIfTypeReference(qualifier);
    if (type == null) return null;
    PsiElement resolve = reference.resolve(state);
    return resolve instanceof GoMethodDeclaration ? type : null;
  }

  public static boolean isIota(@Nullable PsiElement element) {
    if (element instanceof GoReferenceExpression) {
      GoReferenceExpression reference = (GoReferenceExpression)element;
      return reference.getQualifier() == null && reference.getIdentifier().textMatches("iota") && builtin(reference.resolve());
    }
    return element instanceof GoConstDefinition && "iota".equals(((GoConstDefinition)element).getName()) && builtin(element);
  }

  public static boolean isMapIndexExpr(@Nullable GoExpression expression) {
    GoExpression unwrapped = unwrapParentheses(expression);
    if (!(unwrapped instanceof GoIndexOrSliceExpr)) return false;
    GoExpression operand = ((GoIndexOrSliceExpr)unwrapped).getExpression();
    GoType type = operand != null ? operand.getGoUnderlyingType(null) : null;
    return type instanceof GoMapType;
  }

  /**
   * A string literal of exactly one character (one rune once escapes are decoded).
   */
  public static boolean isSingleCharLiteral(@NotNull GoStringLiteral literal) {
    String text = literal.getDecodedText();
    return text != null && text.codePointCount(0, text.length()) == 1;
  }

  @Nullable
  public static GoExpression findVarOrConstExpression(@NotNull GoVarOrConstDefinition definition) {
    return definition.findExpression();
  }

  public static boolean hasTilde(@NotNull GoConstraintTerm term) {
    return term.getNode().findChildByType(GoTypes.TILDE) != null;
  }

  /**
   * The number of parameters of a function or method, each name counted; -1 without a signature
   * or without its parameter list (incomplete code).
   */
  public static int getArity(@Nullable GoNamedSignatureOwner owner) {
    GoSignature signature = owner != null ? owner.getSignature() : null;
    GoParameters parameters = signature != null ? GoParserPsiTreeUtil.getStubChildOfType(signature, GoParameters.class) : null;
    return parameters != null ? countParameters(parameters) : -1;
  }

  private static int countParameters(@NotNull GoParameters parameters) {
    int count = 0;
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      count += Math.max(1, declaration.getParamDefinitionList().size());
    }
    return count;
  }

  public static boolean hasSameNameAndPackage(@Nullable PsiFile file, @NotNull String packageName, @NotNull String fileName) {
    return file instanceof GoFile && fileName.equals(file.getName()) && packageName.equals(((GoFile)file).getPackageName());
  }

  // ---- build and import visibility ----

  /**
   * Whether declarations of {@code file} may be seen from {@code referenceFile}: test files only
   * from the same package's tests, and files of another package only by import.
   */
  public static boolean allowed(@NotNull PsiFile file, @Nullable PsiFile referenceFile, @Nullable Module contextModule) {
    if (!(file instanceof GoFile)) return false;
    if (referenceFile != null && file.isEquivalentTo(referenceFile)) return true;
    String name = file.getName();
    boolean testFile = name.endsWith("_test.go");
    if (testFile) {
      // Test declarations are visible only from test files of the same directory.
      if (referenceFile == null || !referenceFile.getName().endsWith("_test.go")) return false;
      PsiElement directory = file.getParent();
      return directory != null && directory.equals(referenceFile.getParent());
    }
    if (GoUtil.fileToIgnore(file.getName())) return false;
    // Build constraints (file name suffixes and //go:build lines) of the module's target.
    return GoUtil.matchedForModuleBuildTarget(file, contextModule != null ? contextModule : GoUtil.module(file));
  }

  /**
   * Whether an import of the file's package may be added automatically to the reference file: not
   * for main packages (unless asked), test files, packages the reference file can't import (see
   * {@link #canBeImported}), or the builtin pseudo-package.
   */
  public static boolean canBeAutoImported(@NotNull GoFile file, boolean allowMain, @Nullable Module module, boolean vendoringEnabled,
                                          @NotNull PsiFile referenceFile) {
    if (isBuiltinFile(file) || file.getName().endsWith("_test.go")) return false;
    if (!allowMain && "main".equals(file.getPackageName())) return false;
    String importPath = file.getImportPath(vendoringEnabled);
    if (StringUtil.isEmpty(importPath)) return false;
    PsiDirectory directory = file.getParent();
    return directory != null && canBeImported(directory, importPath, referenceFile) && allowed(file, null, module);
  }

  /**
   * Whether the reference file may import the package of the directory by that path: not one under
   * a testdata folder, nor one of the SDK's cmd and vendor trees from outside them, and one under
   * an internal folder only from inside the tree that holds that folder.
   */
  public static boolean canBeImported(@NotNull PsiDirectory directory, @NotNull String importPath, @NotNull PsiFile referenceFile) {
    if (StringUtil.split(importPath, "/").contains(GoConstants.TESTDATA)) return false;
    VirtualFile target = referenceFile.getOriginalFile().getVirtualFile();
    if (target == null) return false;
    VirtualFile src = GoSdkService.getInstance(referenceFile.getProject()).getSdk(GoUtil.module(referenceFile)).getSrcDir();
    String inSdk = src != null ? VfsUtilCore.getRelativePath(directory.getVirtualFile(), src, '/') : null;
    if (inSdk != null) {
      String tree = inSdk.contains("/") ? inSdk.substring(0, inSdk.indexOf('/')) : inSdk;
      VirtualFile treeRoot = src.findChild(tree);
      if (("cmd".equals(tree) || GoConstants.VENDOR.equals(tree)) && (treeRoot == null || !VfsUtilCore.isAncestor(treeRoot, target, false))) {
        return false;
      }
    }
    return GoPathUseScope.create(directory).contains(target);
  }

  // ---- imports ----

  /**
   * The names by which an imported package is referred to in the importing file: the alias, or
   * the package clause names of the imported directory. A dot or blank import gives none.
   */
  @NotNull
  public static Collection<String> getImportQualifiersToUseInFile(@Nullable GoImportSpec spec) {
    if (spec == null) return Collections.emptyList();
    if (spec.isDot() || spec.isForSideEffects()) return Collections.emptyList();
    String alias = spec.getAlias();
    if (alias != null) return Collections.singletonList(alias);
    return getImportQualifiersToUseInFile(spec.resolve(ResolveState.initial()), spec.getPath());
  }

  /**
   * The names by which the spec's package would be referred to in the file, resolved from there.
   */
  @NotNull
  public static Collection<String> getImportQualifiersToUseInFile(@Nullable GoImportSpec spec, @NotNull PsiFile file) {
    if (spec == null) return Collections.emptyList();
    if (spec.isDot() || spec.isForSideEffects()) return Collections.emptyList();
    String alias = spec.getAlias();
    if (alias != null) return Collections.singletonList(alias);
    ResolveState state = createContextOnElement(file);
    Collection<GoPackage> packages = GoPackageUtil.findByImportPath(spec.getPath(), file.getProject(), GoUtil.module(file), state);
    return getImportQualifiersToUseInFile(packages, spec.getPath());
  }

  @NotNull
  public static Collection<String> getImportQualifiersToUseInFile(@Nullable Collection<GoPackage> packages, @NotNull String importPath) {
    Set<String> result = new LinkedHashSet<>();
    if (packages != null) {
      for (GoPackage goPackage : packages) {
        String name = goPackage.getName();
        if (StringUtil.isNotEmpty(name) && !name.endsWith("_test")) result.add(name);
      }
    }
    if (result.isEmpty()) {
      String last = sanitizePackageName(FileUtil.toSystemIndependentName(importPath));
      if (!last.isEmpty()) result.add(last);
    }
    return result;
  }

  /**
   * Adds {@code import alias "path"} to the list: where the imports sorter puts it, the declaration
   * given parentheses, else into the last parenthesised declaration or a new one.
   */
  @NotNull
  public static GoImportSpec addImport(@NotNull GoImportList importList, @NotNull String packagePath, @Nullable String alias) {
    Project project = importList.getProject();
    GoImportDeclaration newDeclaration = GoElementFactory.createImportDeclaration(importList.getContainingFile(), packagePath, alias, false);
    List<GoImportDeclaration> existing = importList.getImportDeclarationList();
    GoImportDeclaration last = ContainerUtil.getLastItem(existing);
    if (last == null) {
      GoImportDeclaration added = (GoImportDeclaration)importList.add(newDeclaration);
      // A blank line between the package clause and the first import, as gofmt keeps it.
      importList.getParent().addBefore(GoElementFactory.createNewLine(project, 2), importList);
      return ContainerUtil.getFirstItem(added.getImportSpecList());
    }
    GoImportsSorter.NewImportInfo info =
      GoImportsSorter.forFile((GoFile)importList.getContainingFile()).findBeforeAnchorForNewImport(packagePath);
    if (info != null) {
      // The anchor is the spec (or its comment) that the new one goes before, the line break after a group's last spec, or
      // null for the end.
      GoImportDeclaration declaration = info.declaration;
      PsiElement anchor = info.anchor;
      if (anchor != null && declaration.getRparen() == null) {
        // Before the only spec: addImportSpec gives the parentheses, then the added spec goes and the new one is put first.
        GoImportSpec added = declaration.addImportSpec(packagePath, alias);
        declaration = (GoImportDeclaration)added.getParent();
        anchor = declaration.getImportSpecList().get(0);
        deleteWithLineBreakBefore(added);
      }
      if (anchor == null) {
        GoImportSpec added = declaration.addImportSpec(packagePath, alias);
        if (info.newGroup) added.getParent().addBefore(GoElementFactory.createNewLine(project), added);
        return added;
      }
      GoImportSpec newSpec = GoElementFactory.createImportSpec(declaration.getContainingFile(), packagePath, alias);
      if (anchor instanceof PsiWhiteSpace) {
        declaration.addBefore(GoElementFactory.createNewLine(project), anchor);
        return (GoImportSpec)declaration.addBefore(newSpec, anchor);
      }
      GoImportSpec added = (GoImportSpec)declaration.addBefore(newSpec, anchor);
      declaration.addBefore(GoElementFactory.createNewLine(project, info.newGroup ? 2 : 1), anchor);
      return added;
    }
    if (last.getLparen() != null) {
      // Where gofmt, sorting the group by path, keeps it: before the first spec whose path sorts after it, else last.
      String path = StringUtil.unquoteString(packagePath);
      GoImportSpec next = ContainerUtil.find(last.getImportSpecList(), spec -> spec.getPath().compareTo(path) > 0);
      if (next == null) return last.addImportSpec(packagePath, alias);
      GoImportSpec added = (GoImportSpec)last.addBefore(GoElementFactory.createImportSpec(last.getContainingFile(), packagePath, alias), next);
      last.addBefore(GoElementFactory.createNewLine(project), next);
      return added;
    }
    importList.addAfter(GoElementFactory.createNewLine(project), last);
    GoImportDeclaration added = (GoImportDeclaration)importList.addAfter(newDeclaration, last.getNextSibling());
    return ContainerUtil.getFirstItem(added.getImportSpecList());
  }

  // ---- tree edits ----

  /**
   * Deletes an element of a comma separated list together with one adjacent comma.
   */
  public static void deleteElementFromCommaSeparatedList(@Nullable PsiElement element) {
    if (element == null) return;
    PsiElement next = PsiTreeUtil.skipSiblingsForward(element, PsiWhiteSpace.class);
    if (next != null && next.getNode().getElementType() == GoTypes.COMMA) {
      // The space after the comma goes too, so that "a, b" leaves "b".
      PsiElement space = next.getNextSibling();
      element.getParent().deleteChildRange(element, space instanceof PsiWhiteSpace ? space : next);
      return;
    }
    PsiElement prev = PsiTreeUtil.skipSiblingsBackward(element, PsiWhiteSpace.class);
    if (prev != null && prev.getNode().getElementType() == GoTypes.COMMA) {
      element.getParent().deleteChildRange(prev, element);
      return;
    }
    element.delete();
  }

  /**
   * Deletes the element with the line break before it, so its line is not left blank or holding only the indent; the
   * break may be in several whitespace leaves, as when a comment before the element was deleted.
   */
  public static void deleteWithLineBreakBefore(@NotNull PsiElement element) {
    for (PsiElement before = PsiTreeUtil.prevLeaf(element); before instanceof PsiWhiteSpace && before.textContains('\n');
         before = PsiTreeUtil.prevLeaf(element)) {
      before.delete();
    }
    element.delete();
  }

  // ---- statements and specs ----

  @Nullable
  public static GoStatement getInitStatement(@NotNull GoIfStatement o) {
    // The init statement is the statement before the ';' of the header, as x := f() in
    // "if x := f(); x > 0 {".
    return o.getSemicolon() != null || o.getSemicolonSynthetic() != null ? o.getStatement() : null;
  }

  @Nullable
  public static GoExpression getCondition(@NotNull GoIfStatement o) {
    GoExpression expression = o.getExpression();
    if (expression != null) return expression;
    // Without a ';' the header is a single simple statement holding the condition.
    GoStatement statement = o.getStatement();
    if (o.getSemicolon() == null && o.getSemicolonSynthetic() == null && statement instanceof GoSimpleStatement) {
      return ((GoSimpleStatement)statement).getLeftHandExprList() != null
             ? ContainerUtil.getFirstItem(((GoSimpleStatement)statement).getLeftHandExprList().getExpressionList())
             : null;
    }
    return null;
  }

  @NotNull
  public static List<GoConstDefinition> getDefinitionList(@NotNull GoConstSpec spec) {
    return spec.getConstDefinitionList();
  }

  @NotNull
  public static List<GoVarSpec> getSpecList(@NotNull GoVarDeclaration declaration) {
    return declaration.getVarSpecList();
  }

  // ---- values ----

  @Nullable
  public static Value<?> getValue(@NotNull GoExpression expression) {
    return GoExpressionEvaluator.evaluateExpression(expression);
  }

  @Nullable
  public static Value<?> getValue(@NotNull GoVarOrConstDefinition definition) {
    return GoExpressionEvaluator.evaluateDefinition(definition);
  }

  @Nullable
  public static Value<?> getValue(@NotNull GoKey key) {
    GoExpression expression = key.getExpression();
    return expression != null ? expression.getValue() : null;
  }

  public static boolean isConstant(@NotNull GoExpression expression) {
    return GoExpressionUtil.isConstant(expression);
  }

  // ---- signatures ----

  /**
   * The type of a call's value: void without results, the single result's type, or a list of
   * the result types.
   */
  @NotNull
  public static GoType getResultType(@NotNull GoSignature signature) {
    GoResult result = signature.getResult();
    if (result == null) return new GoLightType.LightVoidType(signature);
    GoType type = result.getType();
    if (type != null) return type;
    GoParameters parameters = result.getParameters();
    if (parameters == null) return new GoLightType.LightVoidType(signature);
    List<GoType> types = new ArrayList<>();
    for (GoParameterDeclaration declaration : parameters.getParameterDeclarationList()) {
      GoType declared = declaration.getType();
      if (declared == null) continue;
      int count = Math.max(1, declaration.getParamDefinitionList().size());
      for (int i = 0; i < count; i++) types.add(declared);
    }
    if (types.isEmpty()) return new GoLightType.LightVoidType(signature);
    if (types.size() == 1) return types.get(0);
    return new GoLightType.LightTypeList(parameters, types);
  }

  @NotNull
  public static GoInstantiatedSignature toInstantiated(@NotNull GoSignature signature) {
    return GoInstantiatedSignature.createTrivial(signature);
  }

  /**
   * The function type of a declaration or literal with a signature.
   */
  @NotNull
  public static GoType getGoTypeInner(@NotNull GoSignatureOwner owner, @SuppressWarnings("unused") @Nullable ResolveState context) {
    return new GoLightType.LightFunctionType(owner);
  }

  // ---- types ----

  /**
   * The type with an instantiation's substitution applied, as the result type of a generic call
   * with its type arguments.
   */
  @NotNull
  public static GoType withInstantiation(@NotNull GoType type, @Nullable GoInstantiatedElement instantiation) {
    if (instantiation == null || instantiation.getSubstitution().getParams().isEmpty()) return type;
    return GoInstantiatedType.create(type, instantiation.getSubstitution().getParams(), instantiation.getInstantiationContext());
  }

  @Nullable
  public static PsiElement resolveType(@NotNull GoType type, @Nullable ResolveState context) {
    if (type instanceof GoSpecType) return getTypeSpecSafe(type);
    GoTypeReferenceExpression reference = type.getTypeReferenceExpression();
    return reference != null ? reference.resolve(context) : null;
  }

  @NotNull
  public static String getPresentationText(@Nullable GoType type) {
    if (type == null) return "";
    if (type instanceof GoSpecType) {
      GoTypeSpec spec = getTypeSpecSafe(type);
      String name = spec != null ? spec.getName() : null;
      if (name != null) return name;
    }
    return StringUtil.notNullize(type.getText()).replaceAll("\\s+", " ");
  }

  /**
   * The value type of a conversion or generic instantiation: a named type for a type spec (with
   * its type arguments applied), or the aliased type for an alias.
   */
  @Nullable
  public static GoType getTypeFromSpecIfNeeded(@Nullable GoType type) {
    return getTypeFromSpecIfNeeded(type, Collections.emptyList());
  }

  @Nullable
  public static GoType getTypeFromSpecIfNeeded(@Nullable GoType type, @NotNull List<? extends PsiElement> typeArguments) {
    if (!(type instanceof GoSpecType)) return type;
    GoTypeSpec spec = getTypeSpecSafe(type);
    if (spec != null && spec.isTypeAlias()) {
      GoType aliased = ((GoSpecType)type).getType();
      return aliased != null ? aliased : type;
    }
    List<PsiElement> arguments = ContainerUtil.filter(typeArguments, a -> a != null);
    if (arguments.isEmpty() || ((GoSpecType)type).getTypeParameters() == null) return type;
    List<GoTypeParamDefinition> parameters = GoTypeParametersAwareTypeReference.getTypeParamDefinitions(((GoSpecType)type).getTypeParameters());
    if (parameters == null || parameters.isEmpty()) return type;
    Map<GoTypeParamDefinition, GoTypeArgument> substitution = new LinkedHashMap<>();
    for (int i = 0; i < Math.min(parameters.size(), arguments.size()); i++) {
      PsiElement argument = arguments.get(i);
      GoTypeArgument typeArgument = argument instanceof GoType ? new GoTypeArgument.Type((GoType)argument)
                                  : argument instanceof GoExpression ? new GoTypeArgument.Expression((GoExpression)argument) : null;
      if (typeArgument != null) substitution.put(parameters.get(i), typeArgument);
    }
    return substitution.isEmpty() ? type : GoInstantiatedType.create(type, substitution, arguments.get(0));
  }

  /**
   * The underlying type as in the Go spec: for a named type the type its declaration ends in,
   * for a predeclared type the type itself, for any other type the type itself.
   */
  @NotNull
  public static GoType getUnderlyingType(@NotNull GoType type, @Nullable ResolveState context) {
    // Keyed apart from the type itself, which the reference processing of the same type guards.
    GoType result = RecursionManager.doPreventingRecursion(List.of("underlying", type), true, () -> getUnderlyingTypeInner(type, context, 0));
    return result != null ? result : type;
  }

  @NotNull
  private static GoType getUnderlyingTypeInner(@NotNull GoType type, @Nullable ResolveState context, int depth) {
    if (depth > 50) return type;
    if (type instanceof GoInstantiatedType) {
      GoInstantiatedType instantiated = (GoInstantiatedType)type;
      GoType expanded = instantiated.expand();
      if (expanded != null) return getUnderlyingTypeInner(expanded, context, depth + 1);
      GoType inner = instantiated.getType();
      GoType underlying = getUnderlyingTypeInner(inner, context, depth + 1);
      if (underlying == inner) return type;
      return withInstantiation(underlying, instantiated);
    }
    if (type instanceof GoLightType) return type;
    if (type instanceof GoParType) {
      GoType inner = ((GoParType)type).getType();
      return inner != null ? getUnderlyingTypeInner(inner, context, depth + 1) : type;
    }
    if (type instanceof GoSpecType) {
      GoType inner = unwrapGoParType(((GoSpecType)type).getType());
      if (inner == null) return type;
      // A predeclared type is declared as itself (type int int) and is its own underlying type:
      // the type its declaration ends in, whose text is its name.
      GoTypeSpec spec = getTypeSpecSafe(type);
      GoTypeReferenceExpression innerReference = inner.getTypeReferenceExpression();
      if (spec != null && innerReference != null && innerReference.getQualifier() == null && spec.getName() != null &&
          innerReference.getIdentifier().textMatches(spec.getName())) {
        return inner;
      }
      return getUnderlyingTypeInner(inner, context, depth + 1);
    }
    GoTypeReferenceExpression reference = type.getTypeReferenceExpression();
    if (reference == null) return type;
    if (GoTypeUtil.isCType(type, getContextElement(context))) return new GoCType(type);
    PsiElement resolve = reference.resolve(context);
    if (resolve instanceof GoTypeSpec) {
      GoSpecType specType = ((GoTypeSpec)resolve).getSpecType();
      GoType underlying = getUnderlyingTypeInner(specType, context, depth + 1);
      if (underlying == specType) return specType;
      return type.getTypeArguments() != null ? GoTypeInstantiationKt.getInstantiatedUnderlyingType(underlying, type) : underlying;
    }
    return type;
  }

  // ---- types of expressions ----

  @Nullable
  public static GoType getGoUnderlyingType(@NotNull GoExpression expression, @Nullable ResolveState context) {
    GoType type = expression.getGoType(context);
    return type != null ? type.getUnderlyingType(context) : null;
  }

  /**
   * The type of an expression. Constants without a type get the light untyped types; they take
   * their default type only where a variable is declared from them.
   */
  @Nullable
  public static GoType getGoType(@NotNull GoExpression expression, @Nullable ResolveState context) {
    return RecursionManager.doPreventingRecursion(expression, true, () -> getGoTypeInner(expression, context));
  }

  @Nullable
  private static GoType getGoTypeInner(@NotNull GoExpression o, @Nullable ResolveState context) {
    if (o instanceof GoParenthesesExpr) {
      GoExpression inner = ((GoParenthesesExpr)o).getExpression();
      return inner != null ? inner.getGoType(context) : null;
    }
    if (o instanceof GoStringLiteral) return new GoLightType.LightUntypedStringType(o);
    if (o instanceof GoLiteral) return getLiteralConstantType((GoLiteral)o);
    if (o instanceof GoUnaryExpr) return getUnaryExprType((GoUnaryExpr)o, context);
    if (o instanceof GoBinaryExpr) return getBinaryExprType((GoBinaryExpr)o, context);
    if (o instanceof GoConversionExpr) return getTypeFromSpecIfNeeded(((GoConversionExpr)o).getType());
    if (o instanceof GoCompositeLit) return getCompositeLitType((GoCompositeLit)o);
    if (o instanceof GoFunctionLit) return new GoLightType.LightFunctionType((GoFunctionLit)o);
    if (o instanceof GoTypeAssertionExpr) return ((GoTypeAssertionExpr)o).getType();
    if (o instanceof GoCallExpr || o instanceof GoBuiltinCallExpr) return getCallType((GoCallLikeExpr)o, context);
    if (o instanceof GoIndexOrSliceExpr) return getIndexOrSliceExprType((GoIndexOrSliceExpr)o, context);
    if (o instanceof GoReferenceExpression) return getReferenceExpressionType((GoReferenceExpression)o, context);
    return null;
  }

  @Nullable
  private static GoType getLiteralConstantType(@NotNull GoLiteral o) {
    PsiElement first = o.getFirstChild();
    IElementType token = first != null ? first.getNode().getElementType() : null;
    if (token == GoTypes.FLOAT) return new GoLightType.LightUntypedFloatType(o);
    if (token == GoTypes.FLOATI || token == GoTypes.DECIMALI) return new GoLightType.LightUntypedComplexType(o);
    if (token == GoTypes.CHAR) return new GoLightType.LightUntypedRuneType(o);
    if (token == GoTypes.STRING || token == GoTypes.RAW_STRING) return new GoLightType.LightUntypedStringType(o);
    if (token == GoTypes.INT || token == GoTypes.HEX || token == GoTypes.OCT || token == GoTypes.BIN) return new GoLightType.LightUntypedIntType(o);
    return null;
  }

  @Nullable
  private static GoType getUnaryExprType(@NotNull GoUnaryExpr o, @Nullable ResolveState context) {
    GoExpression operand = o.getExpression();
    GoType type = operand != null ? operand.getGoType(context) : null;
    if (type == null) return null;
    if (o.getBitAnd() != null) return new GoLightType.LightPointerType(type);
    if (o.getMul() != null) {
      GoType underlying = type.getUnderlyingType(context);
      return underlying instanceof GoPointerType ? ((GoPointerType)underlying).getType() : null;
    }
    if (o.getArrow() != null) {
      GoType underlying = type.getUnderlyingType(context);
      return underlying instanceof GoChannelType ? ((GoChannelType)underlying).getType() : null;
    }
    // +x, -x, ^x and !x keep the operand's type (and its untypedness).
    return type;
  }

  @Nullable
  private static GoType getBinaryExprType(@NotNull GoBinaryExpr o, @Nullable ResolveState context) {
    IElementType operator = GoExpressionUtil.getOperatorType(o);
    GoExpression left = o.getLeft();
    GoExpression right = o.getRight();
    if (operator == GoTypes.EQ || operator == GoTypes.NOT_EQ || operator == GoTypes.LESS || operator == GoTypes.LESS_OR_EQUAL ||
        operator == GoTypes.GREATER || operator == GoTypes.GREATER_OR_EQUAL) {
      // Comparisons give an untyped boolean.
      return new GoLightType.LightUntypedBoolType(o);
    }
    GoType leftType = left != null ? left.getGoType(context) : null;
    if (operator == GoTypes.SHIFT_LEFT || operator == GoTypes.SHIFT_RIGHT) {
      // A shift has the type of its left operand.
      return leftType;
    }
    GoType rightType = right != null ? right.getGoType(context) : null;
    if (leftType instanceof GoLightType.LightUntypedType && rightType != null && !(rightType instanceof GoLightType.LightUntypedType)) {
      return rightType;
    }
    if (leftType instanceof GoLightType.LightUntypedType && rightType instanceof GoLightType.LightUntypedType) {
      // Two untyped operands: the kind that comes later in int, rune, float, complex wins.
      return untypedRank(rightType) > untypedRank(leftType) ? rightType : leftType;
    }
    return leftType != null ? leftType : rightType;
  }

  private static int untypedRank(@NotNull GoType type) {
    if (type instanceof GoLightType.LightUntypedComplexType) return 4;
    if (type instanceof GoLightType.LightUntypedFloatType) return 3;
    if (type instanceof GoLightType.LightUntypedRuneType) return 2;
    if (type instanceof GoLightType.LightUntypedIntType) return 1;
    return 0;
  }

  @Nullable
  private static GoType getCompositeLitType(@NotNull GoCompositeLit o) {
    GoType type = o.getType();
    if (type != null) return type;
    // A named type, as Outer{} or Box[int]{}, is written as a type reference with its arguments,
    // with no type element around them: the type is made from their text in the literal's scope.
    GoTypeReferenceExpression reference = o.getTypeReferenceExpression();
    if (reference != null) {
      String arguments = o.getTypeArguments() != null ? o.getTypeArguments().getText() : "";
      return GoElementFactory.createType(o.getProject(), reference.getText() + arguments, o);
    }
    // An element literal with its type elided, as {1, 2} in [][]int{{1, 2}}, takes the element
    // type of the enclosing literal.
    GoLiteralValue value = o.getLiteralValue();
    return value != null ? getLiteralType(value) : null;
  }

  @Nullable
  private static GoType getCallType(@NotNull GoCallLikeExpr call, @Nullable ResolveState context) {
    GoType conversion = GoPsiUtil.getTypeIfConversion(call);
    if (conversion != null) return conversion;

    GoExpression callee = call.getExpression();
    GoReferenceExpression reference = ObjectUtils.tryCast(unwrapParentheses(callee), GoReferenceExpression.class);
    if (reference != null && reference.getQualifier() == null) {
      PsiElement resolve = reference.resolve(context);
      if (resolve instanceof GoNamedElement && builtin(resolve)) {
        GoType builtinResult = getBuiltinCallType(call, ((GoNamedElement)resolve).getName(), context);
        if (builtinResult != null) return builtinResult;
      }
    }
    if (reference != null && GoTypeUtil.isCType(reference, getContextElement(context))) return new GoCType(call);

    if (call instanceof GoCallExpr) {
      GoType instantiated = GoTypeInstantiationKt.getInstantiatedResultType((GoCallExpr)call);
      if (instantiated != null) return instantiated;
    }
    GoType calleeType = callee.getGoType(context);
    if (calleeType instanceof GoCType) return calleeType;
    GoType underlying = calleeType != null ? calleeType.getUnderlyingType(context) : null;
    if (underlying instanceof GoFunctionType) {
      GoSignature signature = ((GoFunctionType)underlying).getSignature();
      if (signature == null) return null;
      GoType result = signature.getResultType();
      return underlying instanceof GoInstantiatedElement ? result.withInstantiation((GoInstantiatedElement)underlying)
             : calleeType instanceof GoInstantiatedType ? result.withInstantiation((GoInstantiatedType)calleeType) : result;
    }
    return null;
  }

  /**
   * Result types of the predeclared functions, following the Go spec.
   */
  @Nullable
  private static GoType getBuiltinCallType(@NotNull GoCallLikeExpr call, @Nullable String name, @Nullable ResolveState context) {
    if (name == null) return null;
    List<? extends PsiElement> arguments = getCallArguments(call);
    PsiElement first = ContainerUtil.getFirstItem(arguments);
    switch (name) {
      case "len":
      case "cap":
      case "copy":
        return getBuiltinType("int", call);
      case "new": {
        GoType type = first instanceof GoType ? (GoType)first : first instanceof GoExpression ? GoPsiUtil.getTypeIfTypeReference((GoExpression)first) : null;
        return type != null ? new GoLightType.LightPointerType(type) : null;
      }
      case "make":
        return first instanceof GoType ? (GoType)first : first instanceof GoExpression ? GoPsiUtil.getTypeIfTypeReference((GoExpression)first) : null;
      case "append":
      case "min":
      case "max":
        return first instanceof GoExpression ? ((GoExpression)first).getGoType(context) : null;
      case "complex": {
        GoType argumentType = first instanceof GoExpression ? ((GoExpression)first).getGoType(context) : null;
        if (argumentType instanceof GoLightType.LightUntypedType) return new GoLightType.LightUntypedComplexType(call);
        return getBuiltinType(argumentType != null && GoTypeUtil.identical(argumentType, getBuiltinType("float32", call), call) ? "complex64" : "complex128", call);
      }
      case "real":
      case "imag": {
        GoType argumentType = first instanceof GoExpression ? ((GoExpression)first).getGoType(context) : null;
        if (argumentType instanceof GoLightType.LightUntypedType) return new GoLightType.LightUntypedFloatType(call);
        return getBuiltinType(argumentType != null && GoTypeUtil.identical(argumentType, getBuiltinType("complex64", call), call) ? "float32" : "float64", call);
      }
      case "panic":
      case "print":
      case "println":
      case "close":
      case "delete":
      case "clear":
        return new GoLightType.LightVoidType(call);
      default:
        return null;
    }
  }

  @NotNull
  private static List<? extends PsiElement> getCallArguments(@NotNull GoCallLikeExpr call) {
    if (call instanceof GoCallExpr) return ((GoCallExpr)call).getArgumentList().getExpressionList();
    if (call instanceof GoBuiltinCallExpr) {
      return GoPsiUtil.getArguments(((GoBuiltinCallExpr)call).getBuiltinArgumentList());
    }
    return Collections.emptyList();
  }

  @Nullable
  private static GoType getIndexOrSliceExprType(@NotNull GoIndexOrSliceExpr o, @Nullable ResolveState context) {
    GoExpression operand = o.getExpression();
    GoType operandType = operand != null ? operand.getGoType(context) : null;
    if (operandType == null) return null;
    if (GoPsiUtil.isCallOrConversionWithTypeInstantiation(o)) {
      return GoTypeInstantiationKt.getInstantiatedType(o, operandType, context);
    }
    GoType underlying = unwrapPointerIfNeeded(operandType.getUnderlyingType(context));
    if (underlying != null && underlying != operandType) underlying = underlying.getUnderlyingType(context);
    boolean slice = o.getNode().findChildByType(GoTypes.COLON) != null;
    if (underlying instanceof GoMapType) return slice ? null : ((GoMapType)underlying).getValueType();
    if (underlying instanceof GoArrayOrSliceType) {
      if (!slice) return ((GoArrayOrSliceType)underlying).getType();
      // Slicing an array gives a slice; slicing a slice or string keeps the operand's type.
      return ((GoArrayOrSliceType)underlying).isArray() ? new GoLightType.LightSliceType(((GoArrayOrSliceType)underlying).getType()) : operandType;
    }
    if (GoTypeUtil.isString(underlying, o)) {
      if (slice) return operandType instanceof GoLightType.LightUntypedType ? getBuiltinType("string", o) : operandType;
      return getBuiltinType("byte", o);
    }
    if (underlying instanceof GoCType) return underlying;
    return null;
  }

  @Nullable
  private static GoType getReferenceExpressionType(@NotNull GoReferenceExpression o, @Nullable ResolveState state) {
    // The position of the use matters for the declared type, e.g. of a type switch variable in a
    // case clause, so without a context the reference itself is the context.
    ResolveState context = getContextElement(state) != null ? state : createContextOnElement(o);
    if (GoTypeUtil.isCType(o, getContextElement(context))) return new GoCType(o);
    PsiElement resolve = o.resolve(context);
    if (resolve == null) return null;
    if (builtin(resolve) && resolve instanceof GoConstDefinition) {
      // true, false and iota are untyped constants.
      String name = ((GoConstDefinition)resolve).getName();
      if ("true".equals(name) || "false".equals(name)) return new GoLightType.LightUntypedBoolType(o);
      if ("iota".equals(name)) return new GoLightType.LightUntypedIntType(o);
    }
    if (resolve instanceof GoTypeSpec) {
      // A type used as an expression, as in a method expression T.M.
      return ((GoTypeSpec)resolve).getSpecType();
    }
    if (!(resolve instanceof GoTypeOwner)) return null;
    GoType type = ((GoTypeOwner)resolve).getGoType(context);
    if (type == null && resolve instanceof GoConstDefinition) type = getUntypedConstantType((GoConstDefinition)resolve, context);
    if (type == null) return null;
    if (resolve instanceof GoMethodDeclaration && o.getQualifier() instanceof GoExpression &&
        GoPsiUtil.getTypeIfTypeReference((GoExpression)o.getQualifier()) != null) {
      // A method expression takes the receiver as its first parameter; its result is the same.
      return type;
    }
    return GoTypeInstantiationKt.getInstantiatedType(o, type, context);
  }

  /**
   * The type of a constant declared without a type: that of its expression, which for a spec
   * without expressions (implicit repetition, as in {@code const (A = iota; B)}) is the expression at
   * the same position in the last spec above that has them.
   */
  @Nullable
  private static GoType getUntypedConstantType(@NotNull GoConstDefinition definition, @Nullable ResolveState context) {
    PsiElement parent = definition.getParent();
    if (!(parent instanceof GoConstSpec)) return null;
    GoConstSpec spec = (GoConstSpec)parent;
    int index = spec.getConstDefinitionList().indexOf(definition);
    for (GoConstSpec s = spec; s != null; s = PsiTreeUtil.getPrevSiblingOfType(s, GoConstSpec.class)) {
      if (s.getType() != null) return s.getType();
      List<GoExpression> expressions = s.getExpressionList();
      if (expressions.isEmpty()) continue;
      GoExpression expression = index >= 0 && index < expressions.size() ? expressions.get(index) : null;
      return expression != null ? expression.getGoType(context) : null;
    }
    return null;
  }

  // ---- composite literals ----

  /**
   * The type a literal value is written for: the literal's own type, or for an element with an
   * elided type the element (or key) type of the enclosing literal.
   */
  @Nullable
  public static GoType getLiteralType(@Nullable GoLiteralValue value) {
    if (value == null) return null;
    PsiElement parent = value.getParent();
    if (parent instanceof GoCompositeLit) {
      GoCompositeLit lit = (GoCompositeLit)parent;
      // Only a literal with its own type: an elided one falls back here from getCompositeLitType.
      if (lit.getType() != null || lit.getTypeReferenceExpression() != null) return getCompositeLitType(lit);
    }
    // {…} nested as an element or key of another literal value.
    GoElement element = PsiTreeUtil.getParentOfType(value, GoElement.class, true, GoCompositeLit.class);
    if (element == null) return null;
    GoLiteralValue outer = PsiTreeUtil.getParentOfType(element, GoLiteralValue.class);
    GoType outerType = getUnwrappedTypeOfLiteralValue(outer);
    if (outerType == null) return null;
    boolean isKey = PsiTreeUtil.isAncestor(element.getKey(), value, false);
    GoType result = null;
    if (outerType instanceof GoArrayOrSliceType) result = ((GoArrayOrSliceType)outerType).getType();
    else if (outerType instanceof GoMapType) result = isKey ? ((GoMapType)outerType).getKeyType() : ((GoMapType)outerType).getValueType();
    // &T{...} may be elided to {...} for pointer element types.
    return result instanceof GoPointerType ? ((GoPointerType)result).getType() : result;
  }

  /**
   * The underlying type of the literal, seen through a pointer element type.
   */
  @Nullable
  public static GoType unwrapLiteralType(@Nullable GoType type, boolean topLevel, @Nullable PsiElement context) {
    if (type == null) return null;
    ResolveState state = context != null ? createContextOnElement(context) : null;
    GoType underlying = type.getUnderlyingType(state);
    if (!topLevel && underlying instanceof GoPointerType) {
      GoType pointee = ((GoPointerType)underlying).getType();
      return pointee != null ? pointee.getUnderlyingType(state) : null;
    }
    return underlying;
  }

  @Nullable
  public static GoType getUnwrappedTypeOfLiteralValue(@Nullable PsiElement element) {
    GoLiteralValue value = element instanceof GoLiteralValue ? (GoLiteralValue)element : PsiTreeUtil.getParentOfType(element, GoLiteralValue.class);
    if (value == null) return null;
    return unwrapLiteralType(getLiteralType(value), value.getParent() instanceof GoCompositeLit, value);
  }

  /**
   * Composite literals may be written for structs, arrays, slices and maps only.
   */
  public static boolean isValidLiteralType(@Nullable GoType type) {
    if (type instanceof GoInstantiatedType) type = ((GoInstantiatedType)type).getType();
    return type instanceof GoStructType || type instanceof GoArrayOrSliceType || type instanceof GoMapType;
  }

  // ---- element mixins ----

  @NotNull
  public static GoType getActualType(@NotNull GoParType o) {
    GoType inner = unwrapGoParType(o);
    return inner != null ? inner : o;
  }

  @Nullable
  public static String getAlias(@NotNull GoImportSpec o) {
    GoImportSpecStub stub = o.getStub();
    if (stub != null) return stub.getAlias();
    PsiElement identifier = o.getIdentifier();
    if (identifier != null) return identifier.getText();
    return o.getDot() != null ? "." : null;
  }

  public static boolean isDot(@NotNull GoImportSpec o) {
    GoImportSpecStub stub = o.getStub();
    return stub != null ? stub.isDot() : o.getDot() != null;
  }

  public static boolean isForSideEffects(@NotNull GoImportSpec o) {
    return "_".equals(getAlias(o));
  }

  public static boolean isCImport(@NotNull GoImportSpec o) {
    return "C".equals(getPath(o));
  }

  @NotNull
  public static String getPath(@NotNull GoImportSpec o) {
    GoImportSpecStub stub = o.getStub();
    if (stub != null) return stub.getPath();
    // An import without its path (incomplete code, as `import .;`) reads as the empty path.
    GoStringLiteral literal = PsiTreeUtil.getChildOfType(o, GoStringLiteral.class);
    return literal != null ? unquote(literal.getText()) : "";
  }

  @NotNull
  private static String unquote(@NotNull String text) {
    if (text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("`") && text.endsWith("`"))) {
      return text.substring(1, text.length() - 1);
    }
    return StringUtil.unquoteString(text);
  }

  /**
   * The name the imported package has in the importing file: the alias, else the name in the
   * package clause of the imported directory, else the last element of the path (a major version
   * element such as v2 is skipped).
   */
  @Nullable
  public static String getLocalPackageName(@NotNull GoImportSpec o) {
    String alias = getAlias(o);
    if (alias != null && !".".equals(alias)) return alias;
    if (alias != null) return null;
    String path = getPath(o);
    for (GoPackage goPackage : o.resolve(ResolveState.initial())) {
      String name = goPackage.getName();
      if (StringUtil.isNotEmpty(name) && !name.endsWith("_test")) return name;
    }
    return localPackageNameFromPath(path);
  }

  @Nullable
  private static String localPackageNameFromPath(@NotNull String path) {
    List<String> parts = StringUtil.split(path, "/");
    if (parts.isEmpty()) return null;
    String last = parts.get(parts.size() - 1);
    if (parts.size() > 1 && last.matches("v[0-9]+")) last = parts.get(parts.size() - 2);
    if (last.startsWith("go-")) last = last.substring(3);
    int dot = last.indexOf('.');
    if (dot > 0) last = last.substring(0, dot);
    String sanitized = sanitizePackageName(last);
    return sanitized.isEmpty() ? null : sanitized;
  }

  @Nullable
  public static String getName(@NotNull GoImportSpec o) {
    return getLocalPackageName(o);
  }

  @Nullable
  public static String getName(@NotNull GoPackageClause o) {
    GoPackageClauseStub stub = o.getStub();
    if (stub != null) return stub.getName();
    PsiElement identifier = o.getIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  @NotNull
  public static PsiElement setName(@NotNull GoPackageClause o, @NotNull String newName) {
    PsiElement identifier = o.getIdentifier();
    if (identifier != null) identifier.replace(GoElementFactory.createIdentifierFromText(o.getProject(), newName));
    return o;
  }

  /**
   * The path of an import comment, as in {@code package foo // import "example.com/foo"}.
   */
  @Nullable
  public static String getCanonicalPath(@NotNull GoPackageClause o) {
    for (PsiElement next = o.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof PsiWhiteSpace) {
        if (next.textContains('\n')) return null;
        continue;
      }
      if (next instanceof PsiComment) {
        String text = next.getText();
        String body = StringUtil.trimStart(StringUtil.trimStart(text, "//"), "/*");
        body = StringUtil.trimEnd(body, "*/").trim();
        if (body.startsWith("import ")) {
          String path = body.substring("import ".length()).trim();
          return path.length() >= 2 ? unquote(path) : null;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Adds a spec to an import declaration right after {@code anchor}, or at the end when the anchor
   * is null or not one of its specs, making the declaration parenthesised if it is not.
   */
  @NotNull
  public static GoImportSpec addImportSpec(@NotNull GoImportDeclaration declaration, @NotNull String packagePath, @Nullable String alias,
                                           @Nullable GoImportSpec anchor) {
    Project project = declaration.getProject();
    List<GoImportSpec> specs = declaration.getImportSpecList();
    if (anchor != null && !specs.contains(anchor)) anchor = null;
    PsiElement rParen = declaration.getRparen();
    if (rParen == null) {
      String quoted = StringUtil.wrapWithDoubleQuote(StringUtil.unquoteString(packagePath));
      String newSpecText = (StringUtil.isNotEmpty(alias) ? alias + " " : "") + quoted;
      // A comment after the declaration on its line goes into the parentheses with its spec.
      PsiElement comment = PsiTreeUtil.nextLeaf(declaration);
      if (comment instanceof PsiWhiteSpace && !comment.textContains('\n')) comment = PsiTreeUtil.nextLeaf(comment);
      String commentText = comment instanceof PsiComment ? " " + comment.getText() : "";
      StringBuilder text = new StringBuilder("(\n");
      int newIndex = anchor == null ? specs.size() : -1;
      for (int i = 0; i < specs.size(); i++) {
        text.append(specs.get(i).getText()).append(commentText).append('\n');
        if (specs.get(i) == anchor) {
          text.append(newSpecText).append('\n');
          newIndex = i + 1;
        }
      }
      if (anchor == null) text.append(newSpecText).append('\n');
      text.append(')');
      if (!commentText.isEmpty()) {
        PsiElement space = comment.getPrevSibling();
        if (space instanceof PsiWhiteSpace && !space.textContains('\n')) space.delete();
        comment.delete();
      }
      GoImportDeclaration replaced = (GoImportDeclaration)declaration.replace(GoElementFactory.createImportDeclaration(project, text.toString()));
      // Its lines are indented when the command's formatting runs.
      CodeEditUtil.markToReformat(replaced.getNode(), true);
      return replaced.getImportSpecList().get(newIndex);
    }
    GoImportSpec newSpec = GoElementFactory.createImportSpec(declaration.getContainingFile(), packagePath, alias);
    if (anchor != null) {
      PsiElement newLine = declaration.addAfter(GoElementFactory.createNewLine(project), anchor);
      return (GoImportSpec)declaration.addAfter(newSpec, newLine);
    }
    PsiElement added = declaration.addBefore(newSpec, rParen);
    declaration.addBefore(GoElementFactory.createNewLine(project), rParen);
    return (GoImportSpec)added;
  }

  /**
   * Removes an expression from the left side of an assignment with the value at the same
   * position on the right. The last one takes the whole statement with it.
   */
  public static void deleteExpression(@NotNull GoAssignmentStatement o, @NotNull GoExpression expression) {
    List<GoExpression> right = o.getExpressionList();
    List<GoExpression> left = o.getLeftHandExprList().getExpressionList();
    int index = left.indexOf(expression);
    if (index < 0) return;
    if (left.size() == 1) {
      o.delete();
      return;
    }
    if (left.size() == right.size()) deleteElementFromCommaSeparatedList(right.get(index));
    deleteElementFromCommaSeparatedList(expression);
  }

  /**
   * The methods of an interface that have names (embedded interfaces and type terms left out).
   */
  @NotNull
  public static List<GoMethodSpec> getMethods(@NotNull GoInterfaceType o) {
    return ContainerUtil.filter(o.getMethodSpecList(), spec -> spec.getIdentifier() != null);
  }

  /**
   * The interfaces an interface embeds: the single plain type terms of its elements.
   */
  @NotNull
  public static List<GoTypeReferenceExpression> getBaseTypesReferences(@NotNull GoInterfaceType o) {
    List<GoTypeReferenceExpression> result = new ArrayList<>();
    for (GoConstraintElem element : o.getConstraintElemList()) {
      List<GoConstraintTerm> terms = element.getConstraintTermList();
      if (terms.size() != 1 || terms.get(0).getTilde() != null) continue;
      GoTypeReferenceExpression reference = unwrapGoParType(terms.get(0).getType()).getTypeReferenceExpression();
      if (reference != null) result.add(reference);
    }
    for (GoMethodSpec spec : o.getMethodSpecList()) {
      // An embedded interface may also be parsed as a method spec without a signature.
      if (spec.getSignature() == null && spec.getTypeReferenceExpression() != null) result.add(spec.getTypeReferenceExpression());
    }
    return result;
  }

  /**
   * The method set of an interface: its own methods and those of the interfaces it embeds.
   */
  @NotNull
  public static List<GoMethodSpec> getAllMethods(@NotNull GoInterfaceType o) {
    List<GoMethodSpec> result = new ArrayList<>();
    collectInterfaceMethods(o, result, new HashSet<>());
    return result;
  }

  private static void collectInterfaceMethods(@NotNull GoInterfaceType o, @NotNull List<GoMethodSpec> result,
                                              @NotNull Set<PsiElement> visited) {
    if (!visited.add(o)) return;
    result.addAll(getMethods(o));
    for (GoTypeReferenceExpression reference : getBaseTypesReferences(o)) {
      PsiElement resolve = reference.resolve();
      if (!(resolve instanceof GoTypeSpec)) continue;
      GoType underlying = ((GoTypeSpec)resolve).getSpecType().getContextlessUnderlyingType();
      if (underlying instanceof GoInterfaceType) collectInterfaceMethods((GoInterfaceType)underlying, result, visited);
    }
  }

  /**
   * The methods declared with this type as receiver base type, in the files of its package.
   */
  @NotNull
  public static List<GoMethodDeclaration> getMethods(@NotNull GoTypeSpec o) {
    String name = o.getName();
    PsiFile file = o.getContainingFile();
    if (name == null || !(file instanceof GoFile) || !(o.getParent() instanceof GoTypeDeclaration) ||
        !(o.getParent().getParent() instanceof GoFile) || builtin(o)) {
      return Collections.emptyList();
    }
    List<GoMethodDeclaration> result = new ArrayList<>();
    GoPackage goPackage = GoPackage.of((GoFile)file);
    Collection<PsiFile> files = goPackage != null ? goPackage.files() : Collections.singletonList(file);
    if (!files.contains(file)) files = ContainerUtil.append(new ArrayList<>(files), file);
    for (PsiFile f : files) {
      if (!(f instanceof GoFile) || !Objects.equals(((GoFile)f).getPackageName(), ((GoFile)file).getPackageName())) continue;
      for (GoMethodDeclaration method : ((GoFile)f).getMethods()) {
        GoTypeReferenceExpression reference = findTypeReference(method.getReceiverType());
        if (reference != null && reference.getQualifier() == null && reference.getIdentifier().textMatches(name)) result.add(method);
      }
    }
    return result;
  }

  /**
   * The methods of a named type: its declared methods, promoted methods of embedded fields, and
   * for an interface type the methods of the interface.
   */
  @NotNull
  public static List<GoNamedSignatureOwner> getAllMethods(@NotNull GoTypeSpec o) {
    return GoTypeUtil.getMethodSet(new GoLightType.LightPointerType(o.getSpecType()), o);
  }

  @NotNull
  public static List<GoNamedElement> getFieldDefinitions(@NotNull GoStructType o) {
    List<GoNamedElement> result = new ArrayList<>();
    for (GoFieldDeclaration declaration : o.getFieldDeclarationList()) {
      result.addAll(declaration.getFieldDefinitionList());
      ContainerUtil.addIfNotNull(result, declaration.getAnonymousFieldDefinition());
    }
    return result;
  }

  @Nullable
  public static String getTagText(@NotNull GoFieldDeclaration o) {
    GoTag tag = o.getTag();
    if (tag == null) return null;
    GoStringLiteral literal = PsiTreeUtil.findChildOfType(tag, GoStringLiteral.class);
    return literal != null ? literal.getDecodedText() : unquote(tag.getText());
  }

  @NotNull
  public static GoPsiImplUtil.ChannelDirection getDirection(@NotNull GoChannelType o) {
    PsiElement arrow = o.getArrow();
    PsiElement chan = o.getChan();
    if (arrow == null) return ChannelDirection.BIDIRECTIONAL;
    if (chan == null) return ChannelDirection.BIDIRECTIONAL;
    // "<-chan T" receives, "chan<- T" sends.
    return arrow.getTextRange().getStartOffset() < chan.getTextRange().getStartOffset() ? ChannelDirection.RECEIVER : ChannelDirection.SEND;
  }

  @Nullable
  public static GoType getKeyType(@NotNull GoMapType o) {
    List<GoType> types = PsiTreeUtil.getStubChildrenOfTypeAsList(o, GoType.class);
    return types.isEmpty() ? null : unwrapGoParType(types.get(0));
  }

  @Nullable
  public static GoType getValueType(@NotNull GoMapType o) {
    List<GoType> types = PsiTreeUtil.getStubChildrenOfTypeAsList(o, GoType.class);
    return types.size() < 2 ? null : unwrapGoParType(types.get(1));
  }

  public static boolean isArray(@NotNull GoArrayOrSliceType o) {
    return o.getExpression() != null || o.getTripleDot() != null;
  }

  /**
   * The length of an array type from its constant expression; -1 for slices, [...]T and
   * lengths that are not constant.
   */
  public static int getLength(@NotNull GoArrayOrSliceType o) {
    GoExpression expression = o.getExpression();
    if (expression == null) return -1;
    Value<?> value = expression.getValue();
    Long integer = value != null ? value.getInteger() : null;
    if (integer != null) return integer.intValue();
    try {
      return Integer.parseInt(expression.getText().replace("_", ""));
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }

  @Nullable
  public static GoExpression getLeft(@NotNull GoBinaryExpr o) {
    return PsiTreeUtil.getChildOfType(o, GoExpression.class);
  }

  @Nullable
  public static GoExpression getRight(@NotNull GoBinaryExpr o) {
    List<GoExpression> expressions = PsiTreeUtil.getChildrenOfTypeAsList(o, GoExpression.class);
    return expressions.size() < 2 ? null : expressions.get(1);
  }

  /**
   * The operator token between the operands.
   */
  @Nullable
  public static PsiElement getOperator(@NotNull GoBinaryExpr o) {
    GoExpression left = getLeft(o);
    for (PsiElement e = left != null ? left.getNextSibling() : o.getFirstChild(); e != null; e = e.getNextSibling()) {
      if (e instanceof GoExpression) return null;
      if (!(e instanceof PsiWhiteSpace) && !(e instanceof PsiComment)) return e;
    }
    return null;
  }

  @Nullable
  public static PsiElement getOperator(@NotNull GoUnaryExpr o) {
    PsiElement first = o.getFirstChild();
    return first instanceof GoExpression ? null : first;
  }

  public static boolean isIndexExpression(@NotNull GoIndexOrSliceExpr o) {
    return o.getNode().findChildByType(GoTypes.COLON) == null;
  }

  public static boolean isSliceExpression(@NotNull GoIndexOrSliceExpr o) {
    return o.getNode().findChildByType(GoTypes.COLON) != null;
  }

  /**
   * The expressions inside the brackets: {@code (i, null, null)} for a[i], and for a slice
   * a[low:high:max] the three bounds, each null when omitted.
   */
  @NotNull
  public static Trinity<GoExpression, GoExpression, GoExpression> getIndices(@NotNull GoIndexOrSliceExpr o) {
    GoExpression[] parts = new GoExpression[3];
    int part = 0;
    boolean inBrackets = false;
    for (PsiElement e = o.getFirstChild(); e != null; e = e.getNextSibling()) {
      IElementType type = e.getNode().getElementType();
      if (type == GoTypes.LBRACK) {
        inBrackets = true;
      }
      else if (type == GoTypes.RBRACK) {
        break;
      }
      else if (inBrackets && type == GoTypes.COLON) {
        part++;
        if (part > 2) break;
      }
      else if (inBrackets && e instanceof GoExpression && parts[part] == null) {
        parts[part] = (GoExpression)e;
      }
    }
    return Trinity.create(parts[0], parts[1], parts[2]);
  }

  @Nullable
  public static GoStatement getPostStatement(@NotNull GoForClause o) {
    // for init; cond; post: the post statement comes after the second semicolon.
    int semicolons = 0;
    for (PsiElement e = o.getFirstChild(); e != null; e = e.getNextSibling()) {
      IElementType type = e.getNode().getElementType();
      if (type == GoTypes.SEMICOLON || type == GoTypes.SEMICOLON_SYNTHETIC) semicolons++;
      else if (semicolons >= 2 && e instanceof GoStatement) return (GoStatement)e;
    }
    return null;
  }

  @Nullable
  public static GoExpression getRangeExpression(@NotNull GoRangeClause o) {
    PsiElement range = o.getRange();
    return range != null ? PsiTreeUtil.getNextSiblingOfType(range, GoExpression.class) : ContainerUtil.getLastItem(o.getExpressionList());
  }

  @NotNull
  public static List<GoExpression> getLeftExpressionsList(@NotNull GoRangeClause o) {
    return expressionsAroundAssign(o, true);
  }

  @NotNull
  public static List<GoExpression> getRightExpressionsList(@NotNull GoRangeClause o) {
    return ContainerUtil.createMaybeSingletonList(o.getRangeExpression());
  }

  @NotNull
  public static List<GoExpression> getLeftExpressionsList(@NotNull GoRecvStatement o) {
    return expressionsAroundAssign(o, true);
  }

  @NotNull
  public static List<GoExpression> getRightExpressionsList(@NotNull GoRecvStatement o) {
    return ContainerUtil.createMaybeSingletonList(o.getRecvExpression());
  }

  /**
   * The expressions before (or after) the = or := of a range clause or receive statement; the
   * left ones are assigned to, as in {@code a[i] = <-ch}.
   */
  @NotNull
  private static List<GoExpression> expressionsAroundAssign(@NotNull PsiElement o, boolean left) {
    List<GoExpression> result = new ArrayList<>();
    boolean afterAssign = false;
    for (PsiElement e = o.getFirstChild(); e != null; e = e.getNextSibling()) {
      IElementType type = e.getNode().getElementType();
      if (type == GoTypes.ASSIGN || type == GoTypes.VAR_ASSIGN || type == GoTypes.RANGE) {
        afterAssign = true;
      }
      else if (e instanceof GoExpression && afterAssign != left) {
        result.add((GoExpression)e);
      }
    }
    // Without any = or := there is no left side.
    return left && !afterAssign ? new ArrayList<>() : result;
  }

  @Nullable
  public static GoExpression getRecvExpression(@NotNull GoRecvStatement o) {
    return ContainerUtil.getLastItem(o.getExpressionList());
  }

  @Nullable
  public static GoTypeReferenceExpression getRawQualifier(@NotNull GoTypeReferenceExpression o) {
    return PsiTreeUtil.getStubChildOfType(o, GoTypeReferenceExpression.class);
  }

  @Nullable
  public static GoType getReceiverType(@NotNull GoMethodDeclaration o) {
    GoReceiver receiver = o.getReceiver();
    return receiver != null ? receiver.getType() : null;
  }

  /**
   * The type of the interface a method spec belongs to.
   */
  @Nullable
  public static GoType getReceiverType(@NotNull GoMethodSpec o) {
    GoTypeSpec spec = PsiTreeUtil.getStubOrPsiParentOfType(o, GoTypeSpec.class);
    if (spec != null) return spec.getSpecType();
    return PsiTreeUtil.getStubOrPsiParentOfType(o, GoInterfaceType.class);
  }

  @Nullable
  public static GoTypeSpec resolveTypeSpec(@NotNull GoMethodDeclaration o) {
    GoTypeReferenceExpression reference = findTypeReference(getReceiverType(o));
    PsiElement resolve = reference != null ? reference.resolve() : null;
    return ObjectUtils.tryCast(resolve, GoTypeSpec.class);
  }

  /**
   * The signature as seen from a call: instantiated with the call's type arguments when the
   * declaration is generic.
   */
  @Nullable
  public static GoSignature getSignature(@NotNull GoNamedSignatureOwner o, @Nullable PsiElement context) {
    GoSignature signature = o.getSignature();
    if (signature != null && context instanceof GoCallExpr) {
      GoSignature instantiated = GoTypeInstantiationKt.getInstantiatedSignature((GoCallExpr)context, o, createContextOnElement(context));
      if (instantiated != null) return instantiated;
    }
    return signature;
  }

  public static boolean isVariadic(@NotNull GoParameterDeclaration o) {
    return o.getNode().findChildByType(GoTypes.TRIPLE_DOT) != null;
  }

  public static boolean isVariadic(@NotNull GoParamDefinition o) {
    GoParameterDeclaration declaration = ObjectUtils.tryCast(PsiTreeUtil.getStubOrPsiParent(o), GoParameterDeclaration.class);
    return declaration != null && declaration.isVariadic();
  }

  public static boolean isVoid(@NotNull GoResult o) {
    GoParameters parameters = o.getParameters();
    return o.getType() == null && (parameters == null || parameters.getParameterDeclarationList().isEmpty());
  }

  /**
   * A call that really is one of the builtin functions (the name is not shadowed).
   */
  public static boolean isTrulyBuiltin(@NotNull GoBuiltinCallExpr o) {
    GoReferenceExpression reference = ObjectUtils.tryCast(unwrapParentheses(o.getExpression()), GoReferenceExpression.class);
    return reference != null && builtin(reference.resolve());
  }

  public static boolean isValidHost(@NotNull GoStringLiteral o) {
    return PsiTreeUtil.getParentOfType(o, GoImportSpec.class) == null;
  }

  @NotNull
  public static GoStringLiteral updateText(@NotNull GoStringLiteral o, @NotNull String text) {
    if (text.equals(o.getText())) return o;
    return (GoStringLiteral)o.replace(GoElementFactory.createStringLiteral(o.getProject(), text));
  }

  /**
   * The value of a string literal: the text of a raw string, or an interpreted string with its
   * escapes decoded.
   */
  @NotNull
  public static String getDecodedText(@NotNull GoStringLiteral o) {
    String text = o.getText();
    if (text.startsWith("`")) return StringUtil.trimEnd(text.substring(1), "`").replace("\r", "");
    String body = text.length() >= 2 && text.endsWith("\"") ? text.substring(1, text.length() - 1) : StringUtil.trimStart(text, "\"");
    return decodeEscapes(body);
  }

  @NotNull
  private static String decodeEscapes(@NotNull String s) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 >= s.length()) {
        int cp = s.codePointAt(i);
        byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        i += Character.charCount(cp);
        continue;
      }
      char e = s.charAt(i + 1);
      i += 2;
      switch (e) {
        case 'a': out.write(7); break;
        case 'b': out.write(8); break;
        case 'f': out.write(12); break;
        case 'n': out.write(10); break;
        case 'r': out.write(13); break;
        case 't': out.write(9); break;
        case 'v': out.write(11); break;
        case '\\': out.write('\\'); break;
        case '\'': out.write('\''); break;
        case '"': out.write('"'); break;
        case 'x':
          if (i + 2 <= s.length()) {
            out.write(Integer.parseInt(s.substring(i, i + 2), 16));
            i += 2;
          }
          break;
        case 'u':
        case 'U': {
          int n = e == 'u' ? 4 : 8;
          if (i + n <= s.length()) {
            int cp = Integer.parseInt(s.substring(i, i + n), 16);
            byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            i += n;
          }
          break;
        }
        default:
          if (e >= '0' && e <= '7' && i + 2 <= s.length()) {
            out.write(Integer.parseInt(s.substring(i - 1, i + 2), 8) & 0xFF);
            i += 2;
          }
          else {
            out.write('\\');
            out.write(e);
          }
      }
    }
    return out.toString(StandardCharsets.UTF_8);
  }

  /**
   * The type a type parameter stands for inside its generic declaration.
   */
  @NotNull
  public static GoType getTypeParameter(@NotNull GoTypeParamDefinition o) {
    return new GoLightType.LightTypeParameterType(o);
  }

  /**
   * The "// Output:" comment that ends the body of an example function.
   */
  @Nullable
  public static PsiComment getExampleOutput(@NotNull GoFunctionDeclaration o) {
    GoBlock block = o.getBlock();
    if (block == null) return null;
    PsiComment result = null;
    for (PsiComment comment : PsiTreeUtil.findChildrenOfType(block, PsiComment.class)) {
      String text = StringUtil.trimStart(comment.getText(), "//").trim().toLowerCase(Locale.ROOT);
      if (text.startsWith("output:") || text.startsWith("unordered output:")) result = comment;
    }
    return result;
  }

  // ---- types of declarations ----

  @Nullable
  public static GoType getGoTypeInner(@NotNull GoReceiver o, @Nullable ResolveState context) {
    return o.getType();
  }

  /**
   * The type of a type parameter's name: the type parameter itself, seen as a type.
   */
  @NotNull
  public static GoType getGoTypeInner(@NotNull GoTypeParamDefinition o, @Nullable ResolveState context) {
    return getTypeParameter(o);
  }

  @NotNull
  public static GoType getGoTypeInner(@NotNull GoTypeSpec o, @Nullable ResolveState context) {
    return o.getSpecType();
  }

  @NotNull
  public static GoType getGoTypeInner(@NotNull GoAnonymousFieldDefinition o, @Nullable ResolveState context) {
    return o.getType();
  }

  @Nullable
  public static GoType getGoTypeInner(@NotNull GoFieldDefinition o, @Nullable ResolveState context) {
    GoFieldDeclaration declaration = ObjectUtils.tryCast(PsiTreeUtil.getStubOrPsiParent(o), GoFieldDeclaration.class);
    return declaration != null ? declaration.getType() : o.findSiblingType();
  }

  /**
   * The type of a parameter; inside the function a variadic ...T parameter is a []T.
   */
  @Nullable
  public static GoType getGoTypeInner(@NotNull GoParamDefinition o, @Nullable ResolveState context) {
    GoParameterDeclaration declaration = ObjectUtils.tryCast(PsiTreeUtil.getStubOrPsiParent(o), GoParameterDeclaration.class);
    GoType type = declaration != null ? declaration.getType() : o.findSiblingType();
    if (type == null) return null;
    return declaration.isVariadic() ? new GoLightType.LightSliceType(type) : type;
  }

  /**
   * The underlying type of a type parameter: its constraint interface (any when missing).
   */
  @NotNull
  public static GoType getUnderlyingType(@NotNull GoTypeParamDefinition o) {
    GoTypeParameterDeclaration declaration = ObjectUtils.tryCast(PsiTreeUtil.getStubOrPsiParent(o), GoTypeParameterDeclaration.class);
    GoType constraint = declaration != null ? declaration.getType() : null;
    if (constraint != null) return constraint.getUnderlyingType(createContextOnElement(o));
    GoType any = getBuiltinType("any", o);
    return any != null ? any.getUnderlyingType(createContextOnElement(o)) : getTypeParameter(o);
  }

  @NotNull
  public static GoInstantiatedType toInstantiated(@NotNull GoTypeParamDefinition o) {
    return GoInstantiatedType.createTrivial(getTypeParameter(o));
  }

  /**
   * The type a type name stands for: a named type, or a type parameter.
   */
  @Nullable
  public static GoType resolveType(@NotNull GoTypeReferenceExpression o, @Nullable ResolveState context) {
    PsiElement resolve = o.resolve(context);
    if (resolve instanceof GoTypeSpec) return ((GoTypeSpec)resolve).getSpecType();
    if (resolve instanceof GoTypeParamDefinition) return getTypeParameter((GoTypeParamDefinition)resolve);
    return null;
  }

  /**
   * The value of a key in a struct tag, by the convention of reflect.StructTag: space separated
   * key:"value" pairs.
   */
  @Nullable
  public static String getValue(@NotNull GoTag o, @NotNull String key) {
    String tag = o.getStringLiteral().getDecodedText();
    int i = 0;
    while (i < tag.length()) {
      while (i < tag.length() && tag.charAt(i) == ' ') i++;
      int nameStart = i;
      while (i < tag.length() && tag.charAt(i) > ' ' && tag.charAt(i) != ':' && tag.charAt(i) != '"' && tag.charAt(i) != 0x7f) i++;
      if (i == nameStart || i + 1 >= tag.length() || tag.charAt(i) != ':' || tag.charAt(i + 1) != '"') return null;
      String name = tag.substring(nameStart, i);
      i += 2;
      int valueStart = i;
      while (i < tag.length() && tag.charAt(i) != '"') {
        if (tag.charAt(i) == '\\') i++;
        i++;
      }
      if (i >= tag.length()) return null;
      String quoted = tag.substring(valueStart, i);
      i++;
      if (key.equals(name)) return decodeEscapes(quoted);
    }
    return null;
  }

  // ---- headers of for and switch ----

  @Nullable
  public static GoStatement getInitStatement(@NotNull GoForClause o) {
    // for init; cond; post: the init statement comes before the first semicolon.
    for (PsiElement e = o.getFirstChild(); e != null; e = e.getNextSibling()) {
      IElementType type = e.getNode().getElementType();
      if (type == GoTypes.SEMICOLON || type == GoTypes.SEMICOLON_SYNTHETIC) return null;
      if (e instanceof GoStatement) return (GoStatement)e;
    }
    return null;
  }

  @Nullable
  public static GoStatement getInitStatement(@NotNull GoExprSwitchStatement o) {
    return o.getSemicolon() != null || o.getSemicolonSynthetic() != null ? o.getStatement() : null;
  }

  @Nullable
  public static GoExpression getCondition(@NotNull GoExprSwitchStatement o) {
    GoExpression expression = o.getExpression();
    if (expression != null) return expression;
    GoStatement statement = o.getStatement();
    if (o.getSemicolon() == null && o.getSemicolonSynthetic() == null && statement instanceof GoSimpleStatement &&
        ((GoSimpleStatement)statement).getLeftHandExprList() != null) {
      return ContainerUtil.getFirstItem(((GoSimpleStatement)statement).getLeftHandExprList().getExpressionList());
    }
    return null;
  }
}
