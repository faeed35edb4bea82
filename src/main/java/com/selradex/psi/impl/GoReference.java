package com.selradex.psi.impl;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.inspections.unresolved.GoUnresolvedFixBase;
import com.selradex.inspections.unresolved.GoUnresolvedGlobalFixBase;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoCodeFragment;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.fake.GoFakeResolvable;
import com.selradex.quickfix.GoIntroduceFieldQuickFix;
import com.selradex.quickfix.GoIntroduceLocalVariableQuickFix;
import com.selradex.util.GoUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixProvider;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.PomTargetPsiElement;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.OrderedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference of a Go name. Lookup follows the Go scopes: blocks, the file's imports, the
 * package (every buildable file of the directory with the same package clause), the universe
 * (package builtin) and dot imports; selectors go through packages, fields and method sets.
 */
public class GoReference extends GoReferenceBase<PsiElement> implements LocalQuickFixProvider {
  protected static final Logger LOG = Logger.getInstance(GoReference.class);
  /**
   * How deep in embedded fields a member was found; a shallower one hides a deeper one.
   */
  public static final Key<Integer> DEPTH = Key.create("GoReference.DEPTH");

  private static final Set<String> DOC_ONLY_BUILTINS = Set.of("Type", "Type1", "IntegerType", "FloatType", "ComplexType");

  protected GoReference(@NotNull GoResolvable element, @NotNull TextRange range) {
    super(element, range);
  }

  /**
   * The reference of a name: the range is the identifier inside the element.
   */
  @NotNull
  public static GoReference create(@NotNull GoResolvable element) {
    return new GoTypeParametersAwareReference(element, getIdentifierRange(element));
  }

  @NotNull
  static TextRange getIdentifierRange(@NotNull GoResolvable element) {
    // an element being typed ('strings.') may lack its identifier yet
    ASTNode identifier = element.getNode().findChildByType(GoTypes.IDENTIFIER);
    TextRange elementRange = element.getTextRange();
    TextRange identifierRange = identifier == null ? null : identifier.getTextRange();
    return elementRange != null && identifierRange != null && elementRange.contains(identifierRange)
           ? identifierRange.shiftLeft(elementRange.getStartOffset())
           : TextRange.from(0, element.getTextLength());
  }

  /**
   * A candidate found at a depth of embedding.
   */
  public static class ResolveResultWithDepth extends PsiElementResolveResult {
    private final int myDepth;

    public ResolveResultWithDepth(@NotNull PsiElement element, int depth) {
      super(element);
      myDepth = depth;
    }

    public int getDepth() {
      return myDepth;
    }
  }

  @NotNull
  public static String getDesiredName(@NotNull GoResolvable element) {
    return element.getIdentifier().getText();
  }

  // ---- resolve ----

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    if (!myElement.isValid()) return ResolveResult.EMPTY_ARRAY;
    PsiElement context = calculateContext();
    ResolveState state = context != null ? GoPsiImplUtil.createContextOnElement(context) : ResolveState.initial();
    // Text made for a context (see GoElementFactory) resolves in the scopes of that context.
    PsiElement substitutionContext = getSubstitutionContext(myElement);
    if (substitutionContext != null) state = state.put(SUBSTITUTION_CONTEXT, substitutionContext);
    return multiResolve(state);
  }

  private ResolveResult @NotNull [] multiResolve(@NotNull ResolveState state) {
    Collection<ResolveResult> result = new OrderedSet<>();
    processResolveVariants(createResolveProcessor(result, (GoResolvable)myElement, false), state);
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    return firstValid(multiResolve(false));
  }

  @Nullable
  public PsiElement resolve(@Nullable ResolveState state) {
    if (state == null || GoPsiImplUtil.getContextElement(state) == null) return resolve();
    PsiElement substitutionContext = getSubstitutionContext(myElement);
    if (substitutionContext != null && state.get(SUBSTITUTION_CONTEXT) == null) state = state.put(SUBSTITUTION_CONTEXT, substitutionContext);
    return firstValid(multiResolve(state));
  }

  @Nullable
  private static PsiElement firstValid(ResolveResult @NotNull [] results) {
    for (ResolveResult result : results) {
      if (result.isValidResult()) return result.getElement();
    }
    return null;
  }

  /**
   * The element whose position decides the build context of the lookup.
   */
  @Nullable
  protected PsiElement calculateContext() {
    return getSubstitutionContextOrSelf(myElement);
  }

  @Override
  public Object @NotNull [] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  /**
   * Every name the lookup offers in completion mode with its element; an inner declaration hides
   * an outer one of the same name. Unexported members of another package's types are left out,
   * save fields for a code fragment that ignores visibility.
   */
  @NotNull
  public Map<String, PsiElement> getCompletionVariants() {
    Map<String, PsiElement> result = new LinkedHashMap<>();
    GoCodeFragment fragment = ObjectUtils.tryCast(myElement.getContainingFile(), GoCodeFragment.class);
    boolean fieldsVisible = fragment != null && fragment.isIgnoreVisibilityRules();
    processResolveVariants(new GoScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        String name = getElementName(element);
        if (GoPsiUtil.isUnexportedAndFromOtherPackage(element, myElement) && !(fieldsVisible && GoPsiImplUtil.isFieldDefinition(element))) {
          return true;
        }
        if (name != null && !name.isEmpty() && !element.equals(myElement)) result.putIfAbsent(name, element);
        return true;
      }

      @Override
      public boolean isCompletion() {
        return true;
      }
    });
    return result;
  }

  /**
   * A field name that is not found, selected from a value of a struct type or a key of a struct
   * literal, can be added to the struct. An unqualified name that is not found can be declared: a
   * function where it is called, else a variable of the function or of the package.
   */
  @Override
  public LocalQuickFix @NotNull [] getQuickFixes() {
    PsiElement identifier = ((GoResolvable)myElement).getIdentifier();
    List<GoUnresolvedFixBase<?>> fixes = new ArrayList<>();
    fixes.add(new GoIntroduceFieldQuickFix(identifier));
    if (myElement instanceof GoReferenceExpression && ((GoReferenceExpression)myElement).getQualifier() == null) {
      String name = identifier.getText();
      PsiElement parent = myElement.getParent();
      if (parent instanceof GoCallExpr && myElement.equals(((GoCallExpr)parent).getExpression())) {
        fixes.add(new GoUnresolvedGlobalFixBase(identifier, name, GoBundle.message("go.terms.function"), "go_lang_introduce_function"));
      }
      else {
        fixes.add(new GoIntroduceLocalVariableQuickFix(identifier));
        fixes.add(new GoUnresolvedGlobalFixBase(identifier, name, GoBundle.message("go.terms.global.variable"), "go_lang_introduce_global_variable"));
      }
    }
    return ContainerUtil.filter(fixes, fix -> fix.isAvailable(myElement.getProject(), myElement.getContainingFile(), identifier, identifier))
      .toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    PsiElement identifier = ((GoResolvable)myElement).getIdentifier();
    identifier.replace(createIdentifier(newElementName));
    return myElement;
  }

  @NotNull
  protected PsiElement createIdentifier(String newElementName) {
    return GoElementFactory.createIdentifierFromText(myElement.getProject(), newElementName);
  }

  /**
   * Collects the candidates named like {@code o}. The first one stops the walk unless
   * {@code collectAll}, which keeps every candidate (with its depth) for the caller to rank.
   */
  @NotNull
  protected static GoScopeProcessor createResolveProcessor(@NotNull Collection<ResolveResult> result,
                                                           @NotNull GoResolvable o,
                                                           boolean collectAll) {
    String name = getDesiredName(o);
    return new GoScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        if (element.equals(o)) {
          // A declaration looked up by its own name (to find what it shadows) skips itself; a
          // reference offered as its own target (the blank identifier, C names) resolves to itself.
          if (o instanceof GoNamedElement) return true;
          result.add(new PsiElementResolveResult(element));
          return false;
        }
        if (!name.equals(getElementName(element))) return true;
        Integer depth = state.get(DEPTH);
        result.add(depth != null ? new ResolveResultWithDepth(element, depth) : new PsiElementResolveResult(element));
        return collectAll;
      }

      @NotNull
      @Override
      public String getDesiredName() {
        return name;
      }
    };
  }

  @Nullable
  static String getElementName(@NotNull PsiElement element) {
    if (element instanceof GoImportSpec) return ((GoImportSpec)element).getLocalPackageName();
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }

  // ---- variants ----

  public boolean processResolveVariants(@NotNull GoScopeProcessor processor) {
    return processResolveVariants(processor, GoPsiImplUtil.createContextOnElement(myElement));
  }

  /**
   * Offers every candidate of the lookup to the processor. Subclasses decide the scopes.
   */
  public boolean processResolveVariants(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    return true;
  }

  /**
   * Every name visible at {@code context} (declared inside {@code scope}, when given), with its
   * declaration, until the processor returns false.
   */
  public static void processResolvableVariants(@NotNull PsiElement context,
                                               @Nullable PsiElement scope,
                                               @NotNull BiPredicate<String, PsiElement> processor) {
    GoFakeResolvable resolvable = new GoFakeResolvable(context);
    GoTypeParametersAwareReference reference = new GoTypeParametersAwareReference(resolvable, TextRange.from(0, context.getTextLength()));
    Set<PsiElement> seen = new HashSet<>();
    GoScopeProcessor namesProcessor = new GoScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        String name = getElementName(element);
        if (name == null || element == resolvable || !seen.add(element)) return true;
        return processor.test(name, element);
      }

      @Override
      public boolean isCompletion() {
        return true;
      }
    };
    ResolveState state = GoPsiImplUtil.createContextOnElement(context);
    if (scope != null) {
      GoTypeParametersAwareReference.processResolveVariants(reference, scope, namesProcessor);
    }
    else {
      reference.processResolveVariants(namesProcessor, state);
    }
  }

  // ---- scopes ----

  @Nullable
  protected GoFile getSubstitutionFile(@NotNull ResolveState state) {
    PsiElement context = state.get(SUBSTITUTION_CONTEXT);
    PsiFile file = context != null ? context.getContainingFile() : myElement.getContainingFile();
    return ObjectUtils.tryCast(file, GoFile.class);
  }

  /**
   * The top-level constants, variables, functions and types of one file (methods belong to their
   * types).
   */
  protected boolean processFileEntities(@NotNull GoFile file, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    return processFileEntities(file, processor, state, false);
  }

  private static boolean processFileEntities(@NotNull GoFile file, @NotNull GoScopeProcessor processor, @NotNull ResolveState state,
                                             boolean exportedOnly) {
    if (!processNamed(file.getConstants(), processor, state, exportedOnly)) return false;
    if (!processNamed(file.getVars(), processor, state, exportedOnly)) return false;
    if (!processNamed(file.getFunctions(), processor, state, exportedOnly)) return false;
    return processNamed(file.getTypes(), processor, state, exportedOnly);
  }

  private static boolean processNamed(@NotNull Collection<? extends GoNamedElement> elements,
                                      @NotNull GoScopeProcessor processor,
                                      @NotNull ResolveState state,
                                      boolean exportedOnly) {
    String desiredName = processor.isCompletion() ? null : processor.getDesiredName();
    for (GoNamedElement element : elements) {
      if (exportedOnly && !element.isPublic()) continue;
      if (desiredName != null && !desiredName.equals(element.getName())) continue;
      if (!processor.execute(element, state)) return false;
    }
    return true;
  }

  /**
   * The package names the file imports, each resolving to its import spec.
   */
  protected boolean processImports(@NotNull GoFile file, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    String desiredName = processor.isCompletion() ? null : processor.getDesiredName();
    for (GoImportSpec spec : file.getImports()) {
      if (spec.isDot() || spec.isForSideEffects()) continue;
      String name = spec.getLocalPackageName();
      if (name == null || desiredName != null && !desiredName.equals(name)) continue;
      if (!processor.execute(spec, state)) return false;
    }
    return true;
  }

  /**
   * The package-level names of the other buildable files of a package. Within the package every
   * name counts; from another package only exported ones.
   */
  protected boolean processPackage(@Nullable GoPackage goPackage,
                                   @NotNull GoFile file,
                                   @NotNull GoScopeProcessor processor,
                                   @NotNull ResolveState state,
                                   boolean localResolve) {
    if (goPackage == null) return true;
    PsiFile originalFile = file.getOriginalFile();
    Module module = GoUtil.module(originalFile);
    return goPackage.processBuildableFiles(originalFile, module, f -> {
      if (!(f instanceof GoFile)) return true;
      if (localResolve && (f.isEquivalentTo(originalFile) || f.isEquivalentTo(file))) return true;
      if (localResolve && !samePackageClause((GoFile)f, file)) return true;
      return processFileEntities((GoFile)f, processor, state, !localResolve);
    });
  }

  private static boolean samePackageClause(@NotNull GoFile f, @NotNull GoFile file) {
    String name = f.getPackageName();
    return name == null || name.equals(file.getPackageName());
  }

  /**
   * Members of a package that a qualifier resolved to as a directory or package target.
   */
  protected boolean processPackage(@NotNull GoFile file,
                                   @NotNull GoScopeProcessor processor,
                                   @NotNull ResolveState state,
                                   @NotNull PsiElement target) {
    Collection<GoPackage> packages = Collections.emptyList();
    if (target instanceof PsiDirectory) {
      packages = GoPackage.in((PsiDirectory)target, GoUtil.module(file));
    }
    else if (target instanceof PomTargetPsiElement && ((PomTargetPsiElement)target).getTarget() instanceof GoPackage) {
      packages = Collections.singletonList((GoPackage)((PomTargetPsiElement)target).getTarget());
    }
    for (GoPackage goPackage : packages) {
      if (!processPackage(goPackage, file, processor, state, false)) return false;
    }
    return true;
  }

  /**
   * Members of the package an import spec brings in, for a qualifier that resolved to it.
   */
  protected boolean processImport(@NotNull GoFile file,
                                  @NotNull GoScopeProcessor processor,
                                  @NotNull ResolveState state,
                                  @NotNull PsiElement target) {
    if (!(target instanceof GoImportSpec)) return true;
    // Names of the cgo pseudo-package C are known to the C compiler only; any name is accepted by
    // resolving to the reference itself.
    if (((GoImportSpec)target).isCImport()) return processor.execute(myElement, state);
    for (GoPackage goPackage : ((GoImportSpec)target).resolve(state)) {
      if (!processPackage(goPackage, file, processor, state, false)) return false;
    }
    return true;
  }

  /**
   * The universe scope: the predeclared identifiers of package builtin.
   */
  protected boolean processBuiltin(@NotNull GoScopeProcessor processor, @NotNull ResolveState state, @NotNull GoCompositeElement element) {
    GoFile builtin = GoPsiImplUtil.findBuiltinFile(element);
    if (builtin == null) return true;
    GoScopeProcessor filtered = new GoScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement e, @NotNull ResolveState s) {
        String name = e instanceof GoTypeSpec ? ((GoTypeSpec)e).getName() : null;
        return name != null && DOC_ONLY_BUILTINS.contains(name) || processor.execute(e, s);
      }

      @Override
      public boolean isCompletion() {
        return processor.isCompletion();
      }

      @Nullable
      @Override
      public String getDesiredName() {
        return processor.getDesiredName();
      }
    };
    return processFileEntities(builtin, filtered, state, false);
  }

  /**
   * Names of dot-imported packages; each spec records the elements resolved through it.
   */
  protected boolean processDotImports(@NotNull GoFile file,
                                      @NotNull GoScopeProcessor processor,
                                      @NotNull ResolveState state,
                                      @NotNull GoCompositeElement element) {
    for (GoImportSpec spec : file.getImports()) {
      if (!spec.isDot()) continue;
      GoScopeProcessor recording = new GoScopeProcessor() {
        @Override
        public boolean execute(@NotNull PsiElement e, @NotNull ResolveState s) {
          boolean result = processor.execute(e, s);
          if (!result && !processor.isCompletion()) {
            Set<PsiElement> users = spec.getUserData(IMPORT_USERS);
            if (users == null) {
              users = ConcurrentHashMap.newKeySet();
              spec.putUserData(IMPORT_USERS, users);
            }
            users.add(element);
          }
          return result;
        }

        @Override
        public boolean isCompletion() {
          return processor.isCompletion();
        }

        @Nullable
        @Override
        public String getDesiredName() {
          return processor.getDesiredName();
        }
      };
      for (GoPackage goPackage : spec.resolve(state)) {
        if (!processPackage(goPackage, file, recording, state, false)) return false;
      }
    }
    return true;
  }

  // ---- members of types ----

  /**
   * Fields and methods selectable on a value of the type: declared methods of a named type,
   * fields of a struct with those promoted from embedded fields (shallower ones first), and the
   * methods of an interface.
   */
  protected boolean processGoType(@NotNull GoType type, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    return processMembers(type, processor, state, new HashSet<>(), 0);
  }

  private boolean processMembers(@Nullable GoType type, @NotNull GoScopeProcessor processor, @NotNull ResolveState state,
                                 @NotNull Set<PsiElement> visited, int depth) {
    GoType unwrapped = GoTypeUtil.unwrapPointerAndParTypes(type);
    if (unwrapped == null || depth > 10) return true;
    ResolveState depthState = depth > 0 ? state.put(DEPTH, depth) : state;
    PsiElement resolve = GoTypeUtil.resolveNamedType(GoTypeUtil.unwrapAliasIfNamed(unwrapped, myElement), myElement);
    if (resolve instanceof GoTypeSpec) {
      if (!visited.add(resolve)) return true;
      if (!GoPsiImplUtil.processNamedElements(processor, depthState, ((GoTypeSpec)resolve).getMethods())) return false;
    }
    GoType underlying = unwrapped.getUnderlyingType(state);
    if (underlying instanceof GoInterfaceType) {
      return GoPsiImplUtil.processNamedElements(processor, depthState, ((GoInterfaceType)underlying).getAllMethods());
    }
    if (!(underlying instanceof GoStructType)) return true;
    List<GoType> embedded = new ArrayList<>();
    for (GoFieldDeclaration declaration : ((GoStructType)underlying).getFieldDeclarationList()) {
      if (!GoPsiImplUtil.processNamedElements(processor, depthState, declaration.getFieldDefinitionList())) return false;
      if (declaration.getAnonymousFieldDefinition() != null) {
        if (!GoPsiImplUtil.processNamedElements(processor, depthState, ContainerUtil.createMaybeSingletonList(declaration.getAnonymousFieldDefinition()))) {
          return false;
        }
        ContainerUtil.addIfNotNull(embedded, declaration.getAnonymousFieldDefinition().getType());
      }
    }
    for (GoType e : embedded) {
      if (!processMembers(e instanceof GoPointerType ? ((GoPointerType)e).getType() : e, processor, state, visited, depth + 1)) return false;
    }
    return true;
  }
}
