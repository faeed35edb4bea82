/*
 * Resolves single words and two-word chains found in Go doc comments to PSI elements by querying
 * the public-name or private-name stub index with keys of the form "package.symbol". One resolver
 * is cached per file until any PSI change, and each instance keeps separate caches for
 * package-level names, type members, types and qualified names, so a repeated word costs one index
 * query. Callers first build a resolve context from the commented element; it decides whether
 * lowercase names may resolve, which type's members to try and whether members win over
 * package-level names. Every lookup gives null or an empty list while indexing runs or when a name
 * matches more than one element.
 */
package com.selradex.comments;

import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeDeclaration;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoVarOrConstDeclaration;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.stubs.GoMethodDeclarationStub;
import com.selradex.stubs.index.GoAllPrivateNamesIndex;
import com.selradex.stubs.index.GoAllPublicNamesIndex;
import com.selradex.util.GoUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoCommentReferenceResolver {

  private final GoPackage myPackage;
  private final GoFile myFile;
  /**
   * Computed once and used to limit every lookup in the current package; qualified lookups use its
   * complement.
   */
  private final GlobalSearchScope myPackageScope;

  /**
   * Keyed by "Type.member"; values are wrapped in Ref so that a null (not found or ambiguous)
   * result is cached too, since ConcurrentHashMap rejects null values.
   */
  private final ConcurrentMap<String, Ref<PsiElement>> myFieldOrMethodResolveCache = new ConcurrentHashMap<>();
  private final ConcurrentMap<String, Ref<PsiElement>> myUniqueNameCache = new ConcurrentHashMap<>();
  /**
   * Keyed by bare type name; it serves only the first word of a "Type.member" chain.
   */
  private final ConcurrentMap<String, Ref<PsiNamedElement>> myTypesResolveCache = new ConcurrentHashMap<>();
  /**
   * Keyed by "pkg.Name" for packages other than this one.
   */
  private final ConcurrentMap<String, Ref<PsiElement>> myQualifiedResolveCache = new ConcurrentHashMap<>();

  /**
   * Private so that instances come only from getResolverForFile, which ties each one to the file's
   * cache lifetime.
   */
  private GoCommentReferenceResolver(@NotNull GoPackage goPackage, @NotNull GoFile file) {
    myPackage = goPackage;
    myFile = file;
    myPackageScope = myPackage.getScope(myFile);
  }

  @Nullable
  public static GoCommentReferenceResolver getResolver(@Nullable PsiElement element) {
    // Elements outside a Go file, and a null element, yield no resolver.
    GoFile file = element != null ? ObjectUtils.tryCast(element.getContainingFile(), GoFile.class) : null;
    return file != null ? getResolverForFile(file) : null;
  }

  @Nullable
  public static GoCommentReferenceResolver getResolverForFile(@NotNull GoFile file) {
    // The cached value, including a null resolver for a file without a package, is dropped on any
    // PSI modification, which also discards all four lookup caches.
    return CachedValuesManager.getCachedValue(file, () -> {
      GoPackage pkg = GoPackage.of(file);
      GoCommentReferenceResolver resolver = pkg != null ? new GoCommentReferenceResolver(pkg, file) : null;
      return CachedValueProvider.Result.create(resolver, file, PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  @NotNull
  public static GoCommentReferenceResolveContext createResolveContext(@Nullable PsiElement commentedElement) {
    boolean resolvePrivateElements = isResolvePrivateElements(commentedElement);
    String typeName = getTypeName(commentedElement);
    // Commenting a field makes sibling members of the same type win over package-level names.
    boolean preferTypeMembers = commentedElement instanceof GoFieldDeclaration || GoPsiImplUtil.isFieldDefinition(commentedElement);
    return new GoCommentReferenceResolveContext(resolvePrivateElements, typeName, preferTypeMembers);
  }

  @Nullable
  public PsiElement resolveWord(@Nullable PsiElement commentedElement, @NotNull String word) {
    return resolveWord(createResolveContext(commentedElement), word);
  }

  @Nullable
  public PsiElement resolveWord(@NotNull GoCommentReferenceResolveContext context, @NotNull String word) {
    // The stub indexes cannot be queried in dumb mode, so nothing resolves until indexing ends.
    if (DumbService.isDumb(myPackage.getProject())) {
      return null;
    }
    // Lowercase words resolve only when the commented element is itself private; a word starting
    // with a digit or symbol is neither case and passes this check.
    if (startsWithLowerCase(word) && !context.isResolvePrivateElements()) {
      return null;
    }

    PsiElement result;
    // Both branches try the same two lookups and differ only in which comes first.
    if (context.isPreferTypeMembers()) {
      result = findFieldOrMethodForTargetType(context.getTypeName(), word);
      result = result == null ? findUniquePackageElement(word) : result;
    }
    else {
      result = findUniquePackageElement(word);
      result = result == null ? findFieldOrMethodForTargetType(context.getTypeName(), word) : result;
    }
    return result;
  }

  @NotNull
  public List<PsiElement> resolveWordChain(@NotNull GoCommentReferenceResolveContext context,
                                           @NotNull String text,
                                           @NotNull TextRange wordChainRange,
                                           @NotNull List<TextRange> wordRanges) {
    // Word ranges are relative to the chain's start; for example, a chain at offset 10 with a word
    // range [0,3) slices text[10,13).
    List<String> words = new ArrayList<>(wordRanges.size());
    for (TextRange range : wordRanges) {
      words.add(range.shiftRight(wordChainRange.getStartOffset()).substring(text));
    }
    return resolveWordChain(context, words);
  }

  @NotNull
  public List<PsiElement> resolveWordChain(@Nullable PsiElement commentedElement, @NotNull List<String> wordChainParts) {
    return resolveWordChain(createResolveContext(commentedElement), wordChainParts);
  }

  @NotNull
  public List<PsiElement> resolveWordChain(@NotNull GoCommentReferenceResolveContext context, @NotNull List<String> wordChainParts) {
    // Only two-part chains such as "Type.Member" or "pkg.Name" are handled; any other length gives
    // an empty list.
    if (wordChainParts.size() != 2) return Collections.emptyList();
    if (DumbService.isDumb(myPackage.getProject())) return Collections.emptyList();

    String word0 = wordChainParts.get(0);
    String word1 = wordChainParts.get(1);

    List<PsiElement> result = null;
    // First tried as a type plus member in this package; two capitalised words always qualify,
    // other words only when private resolution is allowed.
    if ((startsWithUpperCase(word0) && startsWithUpperCase(word1)) || context.isResolvePrivateElements()) {
      result = findTypeFieldOrMethodInPackage(word0, word1);
    }
    // If that failed, a lowercase first word is tried as a package name.
    if (result == null && startsWithLowerCase(word0) && (startsWithUpperCase(word1) || context.isResolvePrivateElements())) {
      result = findQualifiedElement(word0, word1);
    }
    return result != null ? result : Collections.emptyList();
  }

  @Nullable
  private List<PsiElement> findTypeFieldOrMethodInPackage(@NotNull String typeName, @NotNull String methodName) {
    PsiNamedElement type = findTypeInPackage(typeName);
    // The member lookup uses the found type's own name, which equals typeName because the index
    // key was built from it.
    PsiElement fieldOrMethod = type != null ? findFieldOrMethodForTargetType(type.getName(), methodName) : null;
    // Returns [type, member] so each word of the chain maps to its own element.
    return fieldOrMethod != null ? Arrays.asList(type, fieldOrMethod) : null;
  }

  @Nullable
  private PsiNamedElement findTypeInPackage(@NotNull String typeName) {
    Ref<PsiNamedElement> cached = myTypesResolveCache.get(typeName);
    if (cached != null) return cached.get();

    // Unlike the other lookups, only type specs are accepted here.
    PsiNamedElement type = findUniqueElement(myPackage.getName(), typeName, myPackageScope, it -> it instanceof GoTypeSpec);
    myTypesResolveCache.put(typeName, Ref.create(type));
    return type;
  }

  @Nullable
  private List<PsiElement> findQualifiedElement(@NotNull String packageName, @NotNull String elementName) {
    PsiElement element;
    // Naming the current package resolves like a bare package-level word and shares its cache.
    if (myPackage.getName().equals(packageName)) {
      element = findUniquePackageElement(elementName);
    }
    else {
      String qualifiedName = packageName + '.' + elementName;
      Ref<PsiElement> cached = myQualifiedResolveCache.get(qualifiedName);
      if (cached != null) {
        element = cached.get();
      }
      else {
        // Searches the Go path resolve scope minus test files and minus this package, so
        // "pkg.Name" only matches other packages.
        GlobalSearchScope scope = new GoUtil.ExceptTestsScope(GoUtil.goPathResolveScope(myFile)).intersectWith(GlobalSearchScope.notScope(myPackageScope));
        element = findUniqueElement(packageName, elementName, scope, it -> !isFieldOrMethod(it));
        myQualifiedResolveCache.put(qualifiedName, Ref.create(element));
      }
    }
    // The list pairs the element's directory (possibly null) with the element, matching the
    // package word and the name word.
    return element != null ? Arrays.asList(getDirectory(element), element) : null;
  }

  @Nullable
  private static PsiDirectory getDirectory(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file != null ? file.getContainingDirectory() : null;
  }

  @Nullable
  private PsiElement findUniquePackageElement(@NotNull String name) {
    Ref<PsiElement> cached = myUniqueNameCache.get(name);
    if (cached != null) return cached.get();

    // Fields and methods are excluded so that only top-level declarations answer a bare word.
    PsiNamedElement result = findUniqueElement(myPackage.getName(), name, myPackageScope, (it) -> !isFieldOrMethod(it));
    myUniqueNameCache.put(name, Ref.create(result));
    return result;
  }

  @Nullable
  private PsiElement findFieldOrMethodForTargetType(@Nullable String targetTypeName, @NotNull String fieldOrMethodName) {
    // With no target type, for example when the commented element is a function, member lookup is
    // skipped.
    if (targetTypeName == null) return null;
    String key = targetTypeName + '.' + fieldOrMethodName;
    Ref<PsiElement> cached = myFieldOrMethodResolveCache.get(key);
    if (cached != null) return cached.get();

    // Candidates named fieldOrMethodName are kept only when their owning type, as computed by
    // getTypeText, equals the target type name.
    PsiNamedElement result = findUniqueElement(myPackage.getName(), fieldOrMethodName, myPackageScope, it -> targetTypeName.equals(getTypeText(it)));
    myFieldOrMethodResolveCache.put(key, Ref.create(result));
    return result;
  }

  @Nullable
  public static String getTypeText(@NotNull PsiElement element) {
    // Interface methods and struct fields belong to the nearest enclosing type spec.
    if (element instanceof GoMethodSpec || element instanceof GoFieldDeclaration || element instanceof GoFieldDefinition) {
      GoTypeSpec type = PsiTreeUtil.getStubOrPsiParentOfType(element, GoTypeSpec.class);
      return type != null ? type.getName() : null;
    }
    GoMethodDeclaration method = ObjectUtils.tryCast(element, GoMethodDeclaration.class);
    if (method == null) return null;
    GoMethodDeclarationStub stub = method.getStub();
    // The stub carries the receiver type name, so indexed methods are answered without parsing the
    // file.
    if (stub != null) return stub.getTypeName();
    GoTypeReferenceExpression reference = GoPsiImplUtil.findTypeReference(method.getReceiverType());
    // Without a stub, the owning type is the identifier text of the receiver type's reference.
    return reference != null ? reference.getIdentifier().getText() : null;
  }

  private static boolean startsWithUpperCase(@Nullable String s) {
    return s != null && !s.isEmpty() && Character.isUpperCase(s.charAt(0));
  }

  private static boolean startsWithLowerCase(@Nullable String s) {
    return s != null && !s.isEmpty() && Character.isLowerCase(s.charAt(0));
  }

  /**
   * Returns existing element, if the only element exists.
   * Returns null, if there are no elements or there are more than one of them.
   */
  @Nullable
  private PsiNamedElement findUniqueElement(@NotNull String pkgName,
                                            @NotNull String symbolName,
                                            @NotNull GlobalSearchScope scope,
                                            @NotNull Predicate<PsiNamedElement> predicate) {
    PsiNamedElement result = null;
    // The index is chosen by the symbol's first letter, so a lowercase or non-letter name searches
    // the private index.
    StubIndexKey<String, GoNamedElement> index = startsWithUpperCase(symbolName) ? GoAllPublicNamesIndex.ALL_PUBLIC_NAMES : GoAllPrivateNamesIndex.ALL_PRIVATE_NAMES;
    //noinspection SSBasedInspection
    for (GoNamedElement element : StubIndex.getElements(index, pkgName + '.' + symbolName, myPackage.getProject(), scope, GoNamedElement.class)) {
      if (predicate.test(element)) {
        // A second match makes the name ambiguous, so the search stops and reports no result.
        if (result != null) return null;
        result = element;
      }
    }
    return result;
  }

  private static boolean isFieldOrMethod(@Nullable PsiElement element) {
    return element instanceof GoMethodDeclaration || element instanceof GoMethodSpec || GoPsiImplUtil.isFieldDefinition(element);
  }

  @Nullable
  private static String getTypeName(@Nullable PsiElement element) {
    if (element instanceof GoTypeDeclaration) {
      // A grouped declaration with zero or several specs has no single type name, so it yields
      // null.
      GoTypeSpec typeSpec = ContainerUtil.getOnlyItem(((GoTypeDeclaration)element).getTypeSpecList());
      return typeSpec != null ? typeSpec.getName() : null;
    }
    if (element instanceof GoTypeSpec) return ((GoTypeSpec)element).getName();
    // For members and methods, the owning type's name is used.
    return element != null ? getTypeText(element) : null;
  }

  private static boolean isResolvePrivateElements(@Nullable PsiElement commentedElement) {
    // Declarations count as private only when none of their declared names are public.
    if (commentedElement instanceof GoTypeDeclaration) return !hasPublicTypeSpecs((GoTypeDeclaration)commentedElement);
    if (commentedElement instanceof GoVarOrConstDeclaration) return !hasPublicDefinitions((GoVarOrConstDeclaration<?>)commentedElement);
    if (commentedElement instanceof GoVarOrConstSpec) return !hasPublicDefinitions((GoVarOrConstSpec<?>)commentedElement);
    if (commentedElement instanceof GoFieldDeclaration) return !hasPublicDefinitions((GoFieldDeclaration)commentedElement);
    GoNamedElement namedElement = ObjectUtils.tryCast(commentedElement, GoNamedElement.class);
    return namedElement != null && !namedElement.isPublic();
  }

  private static boolean hasPublicDefinitions(@NotNull GoVarOrConstDeclaration<?> declaration) {
    // The processor continues only while definitions are private, so an early stop is read as a
    // public definition being present.
    return !GoPsiUtil.processDefinitions(declaration, element -> !((GoNamedElement)element).isPublic());
  }

  private static boolean hasPublicDefinitions(@NotNull GoVarOrConstSpec<?> spec) {
    return spec.getDefinitionList().stream().anyMatch(it -> it.isPublic());
  }

  private static boolean hasPublicDefinitions(@NotNull GoFieldDeclaration fieldDeclaration) {
    return fieldDeclaration.getFieldDefinitionList().stream().anyMatch(it -> it.isPublic());
  }

  private static boolean hasPublicTypeSpecs(@NotNull GoTypeDeclaration typeDeclaration) {
    return typeDeclaration.getTypeSpecList().stream().anyMatch(it -> it.isPublic());
  }
}
