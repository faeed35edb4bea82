/*
 * Resolves Go identifiers, both qualified and unqualified, by feeding candidate named elements to
 * a GoScopeProcessor while taking type parameters into account. The entry point
 * `processResolveVariants(processor, state)` picks a substitution file and then branches. With a
 * qualifier, it walks the qualifier's type: methods, interface methods, struct fields and embedded
 * types, following pointers, aliases, parenthesized and instantiated types. Without one, it
 * searches scopes in order: block locals, type parameters, file entities, imports, the package,
 * builtins and dot-imports. Flags carried in ResolveState (POINTER, DONT_PROCESS_METHODS,
 * DONT_PROCESS_FIELDS, DEPTH) steer which members are visited, and RecursionManager stops cyclic
 * type walks.
 */
package com.selradex.psi.impl;

import com.selradex.psi.GoAnonymousFieldDefinition;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLangSupport;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoParType;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoQualifier;
import com.selradex.psi.GoQualifierOwner;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResolvable;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.fake.GoFakeResolvable;
import com.selradex.psi.impl.generics.GoInstantiatedType;
import com.selradex.util.GoUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.OrderedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoTypeParametersAwareReference extends GoReference {
  /**
   * Set when the type being walked was reached through a pointer; while set, interface methods are
   * skipped and a named type whose definition is itself a pointer contributes no second level of
   * pointer methods.
   */
  private static final Key<Object> POINTER = Key.create("POINTER");
  /**
   * Set while walking the definition behind a named type, so the named type's declared methods,
   * already reported, are not reported again.
   */
  private static final Key<Object> DONT_PROCESS_METHODS = Key.create("DONT_PROCESS_METHODS");
  /**
   * Set when the qualifier denotes a type rather than a value, so struct field names are not
   * offered; methods and embedded types are still walked.
   */
  private static final Key<Object> DONT_PROCESS_FIELDS = Key.create("DONT_PROCESS_FIELDS");

  GoTypeParametersAwareReference(@NotNull GoResolvable o, @NotNull TextRange textRange) {
    super(o, textRange);
  }

  /**
   * Wraps the processor so that only elements whose parent lies inside `scope` (the scope itself
   * included) are passed on. The first element with no parent or a parent outside the scope
   * returns false, which ends the whole walk.
   */
  public static boolean processResolveVariants(@NotNull GoTypeParametersAwareReference reference,
                                               @NotNull PsiElement scope,
                                               @NotNull GoScopeProcessor processor) {
    return reference.processResolveVariants(new GoScopeProcessor() {
      private PsiElement myLastCheckedParent;

      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        PsiElement parent = element.getParent();
        if (parent == null) return false;
        // Caches the last parent that passed the ancestor test, so consecutive siblings skip the
        // repeated tree climb.
        if (parent != myLastCheckedParent) {
          if (PsiTreeUtil.isAncestor(scope, parent, false)) {
            myLastCheckedParent = parent;
          }
          else {
            return false;
          }
        }
        return processor.execute(element, state);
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
    });
  }

  /**
   * Returns the file of the context element stored in the state, or null when the state carries no
   * context element.
   */
  @Nullable
  static PsiFile getContextFile(@NotNull ResolveState state) {
    PsiElement element = GoPsiImplUtil.getContextElement(state);
    return element != null ? element.getContainingFile() : null;
  }

  @NotNull
  private PsiElement getIdentifier() {
    return ((GoResolvable)myElement).getIdentifier();
  }

  @Override
  public Object @NotNull [] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Nullable
  @Override
  protected PsiElement calculateContext() {
    return GoTypeParametersAwareTypeReference
      .calculateContextForTypeParameters(super.calculateContext(), getDesiredName((GoResolvable)myElement), (GoResolvable)myElement);
  }

  @Override
  public boolean processResolveVariants(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    // Without a substitution file nothing is resolved and false is returned at once.
    GoFile substitutionFile = getSubstitutionFile(state);
    if (substitutionFile == null) return false;

    logResolving(((GoResolvable)myElement).getContainingFile(), substitutionFile);

    // Only elements implementing GoQualifierOwner can have a qualifier; for any other element this
    // is null and unqualified resolution runs.
    GoQualifier qualifier = ObjectUtils.doIfCast(myElement, GoQualifierOwner.class, GoQualifierOwner::getQualifier);

    return qualifier != null
           ? processQualifier(substitutionFile, qualifier, processor, state)
           : processUnqualifiedResolve(substitutionFile, processor, state);
  }

  /**
   * Builds the debug message only when debug logging is on. It includes the element text, the file
   * path (or the file name when there is no virtual file) and the start offset (or -1), and it
   * names the substitution file only when that is a different file object.
   */
  private void logResolving(@NotNull PsiFile file, @NotNull GoFile substitutionFile) {
    if (LOG.isDebugEnabled()) {
      VirtualFile virtualFile = file.getVirtualFile();
      TextRange range = ((GoResolvable)myElement).getTextRange();
      String message =
        String.format("Process resolve variants for %s in %s at %d",
                      ((GoResolvable)myElement).getText(),
                      virtualFile != null ? virtualFile.getPath() : file.getName(),
                      range != null ? range.getStartOffset() : -1);
      if (substitutionFile != file) {
        VirtualFile substitutionVirtualFile = substitutionFile.getVirtualFile();
        message += ". Substitution file: " + (substitutionVirtualFile != null ? substitutionVirtualFile.getPath() : substitutionFile.getName());
      }
      LOG.debug(message);
    }
  }

  private boolean processQualifier(@NotNull GoFile file,
                                   @NotNull GoQualifier qualifier,
                                   @NotNull GoScopeProcessor processor,
                                   @NotNull ResolveState state) {
    // The qualifier is either itself a type or an expression that denotes a type reference; in
    // both cases member lookup works on that type.
    GoType type = qualifier instanceof GoType
                  ? (GoType)qualifier
                  : GoPsiUtil.getTypeIfTypeReference((GoExpression)ObjectUtils.tryCast(qualifier, GoExpression.class));

    if (type != null) {
      // A pointer to a pointer has no method set or fields in Go, so `**T.x` resolves to nothing.
      if (type instanceof GoPointerType && ((GoPointerType)type).getType() instanceof GoPointerType) return false;
      return processGoType(type, processor, state.put(DONT_PROCESS_FIELDS, true));
    }
    
    // A value or package name: resolve it first and decide from its target.
    if (qualifier instanceof GoReferenceExpression) {
      return processReferenceQualifier(file, qualifier, processor, state);
    }
    
    if (qualifier instanceof GoExpression) {
      // Feeds the members of the expression's inferred type to the processor; outside completion
      // the result here is false.
      boolean result = processQualifierExpression((GoExpression)qualifier, processor, state);
      return result && processor.isCompletion();
    }
    
    return false;
  }

  private boolean processReferenceQualifier(@NotNull GoFile file,
                                            @NotNull GoQualifier qualifier,
                                            @NotNull GoScopeProcessor processor,
                                            @NotNull ResolveState state) {
    // A null target ends resolution. A qualifier that resolves to itself makes this element its
    // own result.
    PsiElement target = ((GoReferenceExpression)qualifier).resolve(state);
    if (target == null) return false;
    if (target == qualifier) return processor.execute(myElement, state);
    
    // Package and import targets are tried through the inherited helpers; a false from either ends
    // resolution.
    if (!processPackage(file, processor, state, target)) return false;
    
    if (!processImport(file, processor, state, target)) return false;

    if (target instanceof GoTypeOwner) {
      GoType type = ((GoTypeOwner)target).getGoType(state);
      if (type != null) {
        // Walks the target's type. If that type's reference resolves to itself, the element is
        // reported as its own target.
        if (!processGoType(type, processor, state)) return false;
        GoTypeReferenceExpression ref = GoPsiImplUtil.findTypeReference(type);
        if (ref != null && ref.resolve(state) == ref) {
          return processor.execute(myElement, state);
        }
      }
    }
    
    return false;
  }

  private boolean processQualifierExpression(@NotNull GoExpression qualifier,
                                             @NotNull GoScopeProcessor processor,
                                             @NotNull ResolveState state) {
    // The type comes from the expression under the current state; a null type skips the walk.
    GoType type = qualifier.getGoType(state);
    if (type != null && !processGoType(type, processor, state)) return false;
    return false;
  }

  @Override
  protected boolean processGoType(@NotNull GoType type, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    // RecursionManager yields null when this type is already being walked higher up the stack,
    // which cuts cycles such as a struct embedding itself through a pointer.
    Boolean result = RecursionManager.doPreventingRecursion(type, true, () -> {
      // Instantiated generics and parenthesized types are unwrapped to their underlying type
      // before any member lookup.
      if (type instanceof GoInstantiatedType) {
        return processGoType(((GoInstantiatedType)type).getType(), processor, state);
      }
      if (type instanceof GoLightType.LightUntypedType) return true;
      if (type instanceof GoParType) return processGoType(((GoParType)type).getType(), processor, state);
      if (!processExistingType(type, processor, state)) {
        return false;
      }

      // For `*T`, the members of T are also visited with POINTER set. For `**T`, the inner pointer
      // is handled the same way.
      if (type instanceof GoPointerType) {
        if (!processPointer((GoPointerType)type, processor, state.put(POINTER, true))) return false;
        GoType pointer = ((GoPointerType)type).getType();
        if (pointer instanceof GoPointerType) {
          return processPointer((GoPointerType)pointer, processor, state.put(POINTER, true));
        }
      }

      return processTypeRef(type, processor, state);
    });
    // Both a detected recursion (null) and a rejection (false) end resolution.
    if (!Boolean.TRUE.equals(result)) return false;
    // Members of C types are not modelled, so the element itself is reported as resolved.
    if (GoTypeUtil.isCType(type, type.getContainingFile())) return processor.execute(myElement, state);
    return true;
  }

  /**
   * A pointer with no pointee yields nothing and continues. Otherwise the pointee's members and
   * its type reference are walked with POINTER set.
   */
  private boolean processPointer(@NotNull GoPointerType type, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    GoType pointer = type.getType();
    return pointer == null || processExistingType(pointer, processor, state) && processTypeRef(pointer, processor, state.put(POINTER, true));
  }

  private boolean processTypeRef(@NotNull GoType type, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    // Builtin types have no declaration to follow. `incDepth(…, false)` raises DEPTH only when a
    // depth is already being tracked.
    if (GoPsiImplUtil.builtin(type)) return true;
    return processInTypeRef(getTypeRefExpression(type), processor, incDepth(state, false));
  }

  private static GoTypeReferenceExpression getTypeRefExpression(@NotNull GoType type) {
    // For an alias spec type, this returns the reference of the aliased type, so the walk
    // continues at the real declaration instead of the alias name.
    if (type instanceof GoSpecType) {
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe(type);
      return spec != null && spec.isTypeAlias() ? GoPsiImplUtil.findTypeReference(((GoSpecType)type).getType()) : type.getTypeReferenceExpression();
    }
    return type.getTypeReferenceExpression();
  }

  private boolean processExistingType(@NotNull GoType type, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    // C types report the element itself. Untyped light types and types outside a Go file add
    // nothing but let the search continue.
    if (type instanceof GoCType) return processor.execute(myElement, state);
    if (type instanceof GoLightType.LightUntypedType) return true;
    PsiFile file = type.getContainingFile();
    if (!(file instanceof GoFile)) return true;

    // The requesting file is the context file from the state, falling back to the element's own
    // file. If that file cannot reference Go, or the type's file is not allowed from it in its
    // module, the type is skipped without stopping the search.
    PsiFile myFile = ObjectUtils.notNull(getContextFile(state), ((GoResolvable)myElement).getContainingFile());
    if (!GoLangSupport.Util.mayHaveReferencesToGo(myFile) || !GoPsiImplUtil.allowed(file, myFile, GoUtil.module(myFile))) return true;

    GoTypeSpec parent = GoPsiImplUtil.getTypeSpecSafe(type);
    boolean canProcessMethods = state.get(DONT_PROCESS_METHODS) == null;
    if (canProcessMethods && parent != null) {
      // Methods declared on the named type are offered first, unless suppressed while walking a
      // type's definition.
      if (!GoPsiImplUtil.processNamedElements(processor, state, parent.getMethods(), true)) return false;

      // A pointer to an interface has no methods in Go, so interface methods are offered only when
      // not reached through a pointer.
      if (state.get(POINTER) == null) {
        GoType interfaceType = type instanceof GoSpecType ? ((GoSpecType)type).getType() : null;
        if (interfaceType instanceof GoInterfaceType) {
          List<GoMethodSpec> methods = ((GoInterfaceType)interfaceType).getMethods();
          if (!GoPsiImplUtil.processNamedElements(processor, state, methods, true)) {
            return false;
          }
        }
      }
    }

    if (type instanceof GoSpecType) {
      // For named types, field lookup works on the underlying type; if that has no containing
      // file, there is nothing more to walk.
      type = type.getUnderlyingType(state);
      PsiFile containingFile = type.getContainingFile();
      if (containingFile == null) return true;
    }

    // Walks a struct. Field names and embedded field names are offered unless DONT_PROCESS_FIELDS
    // is set. Embedded types are collected in every case: pointer embeddings go to `structRefs`,
    // all others to `interfaceRefs`.
    if (type instanceof GoStructType) {
      boolean skipFields = state.get(DONT_PROCESS_FIELDS) != null;

      List<GoTypeReferenceExpression> interfaceRefs = new ArrayList<>();
      List<GoTypeReferenceExpression> structRefs = new ArrayList<>();
      for (GoFieldDeclaration d : ((GoStructType)type).getFieldDeclarationList()) {
        List<GoFieldDefinition> fieldDefs = d.getFieldDefinitionList();
        GoAnonymousFieldDefinition embeddedField = d.getAnonymousFieldDefinition();
        if (!skipFields) {
          // process field names
          if (!GoPsiImplUtil.processNamedElements(processor, state, fieldDefs)) return false;
          
          // process embedded field names
          if (!GoPsiImplUtil.processNamedElements(processor, state, ContainerUtil.createMaybeSingletonList(embeddedField))) return false;
        }
        
        // collect embedded types for later processing
        GoTypeReferenceExpression ref = embeddedField != null ? embeddedField.getTypeReferenceExpression() : null;
        if (ref != null) {
          (embeddedField.getType() instanceof GoPointerType ? structRefs : interfaceRefs).add(ref);
        }
      }

      // Completion offers every promoted member: value embeddings first with POINTER cleared, then
      // pointer embeddings. Resolution instead keeps only the shallowest matches via
      // processAnonymousRefs.
      if (processor.isCompletion()) {
        if (!processCollectedRefs(interfaceRefs, processor, state.put(POINTER, null))) return false;
        return processCollectedRefs(structRefs, processor, state);
      }
      else {
        return processAnonymousRefs(processor, state, interfaceRefs, structRefs);
      }
    }
    else if (state.get(POINTER) == null && type instanceof GoInterfaceType) {
      if (!GoPsiImplUtil.processNamedElements(processor, state, ((GoInterfaceType)type).getMethods(), true)) return false;
      return processCollectedRefs(((GoInterfaceType)type).getBaseTypesReferences(), processor, state);
    }
    return true;
  }

  /**
   * Resolves promoted members of embedded types following Go's shallowest-depth rule. All matches
   * are first collected into an ordered set through a separate resolve processor, starting with
   * DEPTH at 1 or one more than the current depth. They are then grouped by depth, and only the
   * smallest group reaches the real processor. For example, a match at depth 1 and another at
   * depth 2 yields only the depth-1 match.
   */
  private boolean processAnonymousRefs(@NotNull GoScopeProcessor processor,
                                       @NotNull ResolveState origin,
                                       List<GoTypeReferenceExpression> interfaceRefs,
                                       List<GoTypeReferenceExpression> structRefs) {
    if (interfaceRefs.isEmpty() && structRefs.isEmpty()) return true;
    
    Collection<ResolveResult> result = new OrderedSet<>();
    GoScopeProcessor p = createResolveProcessor(result, (GoResolvable)myElement, true);
    ResolveState state = incDepth(origin, true);
    for (GoTypeReferenceExpression ref : interfaceRefs) {
      // Value embeddings are walked with POINTER cleared, matching the completion branch.
      processInTypeRef(ref, p, state.put(POINTER, null));
    }
    for (GoTypeReferenceExpression ref : structRefs) {
      processInTypeRef(ref, p, state);
    }

    if (result.isEmpty()) return true;
    // Results without depth information fall into group -1, which then counts as the smallest.
    MultiMap<Integer, ResolveResult> map = ContainerUtil.groupBy(result, r -> groupByDepth(r));
    Integer min = Collections.min(map.keySet());
    if (!map.containsKey(min)) return true;
    Collection<ResolveResult> results = map.get(min);
    // With several matches at the same depth, a rejected one does not stop the loop. With a single
    // match, a rejection returns false.
    boolean processManyResults = results.size() > 1;
    for (ResolveResult resolveResult : results) {
      PsiElement element = resolveResult.getElement();
      if (element == null) continue;
      ResolveState s = updateDepth(state, resolveResult);
      if (!processor.execute(element, s)) {
        if (processManyResults) continue; // keep processing the other results of the same depth
        return false;
      }
    }
    return true;
  }

  /**
   * Copies the depth at which the result was found into the state, so the processor sees it.
   */
  private static ResolveState updateDepth(ResolveState state, ResolveResult resolveResult) {
    return resolveResult instanceof ResolveResultWithDepth ? state.put(DEPTH, ((ResolveResultWithDepth)resolveResult).getDepth()) : state;
  }

  /**
   * Examples: with init true and no DEPTH, the result is 1; with DEPTH 2, the result is 3; with
   * init false and no DEPTH, the state is returned unchanged.
   */
  @NotNull
  private static ResolveState incDepth(@NotNull ResolveState state, boolean init) {
    Integer depth = state.get(DEPTH);
    if (init && depth == null) depth = 0;
    return depth == null ? state : state.put(DEPTH, ++depth);
  }

  /**
   * Stops at the first reference whose walk returns false.
   */
  private boolean processCollectedRefs(@NotNull List<GoTypeReferenceExpression> refs, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    for (GoTypeReferenceExpression ref : refs) {
      if (!processInTypeRef(ref, processor, state)) return false;
    }
    return true;
  }
  
  /**
   * Follows a type reference to its declaration and walks that declaration's type. A reference
   * that is null, does not resolve, or resolves to something other than a type owner adds nothing
   * and returns true.
   */
  private boolean processInTypeRef(@Nullable GoTypeReferenceExpression e, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    PsiElement resolve = e != null ? e.resolve(state) : null;
    if (resolve instanceof GoTypeOwner) {
      GoType type = ((GoTypeOwner)resolve).getGoType(state);
      if (type == null) return true;
      if (!processGoType(type, processor, state)) return false;
      // For a named type, its definition is walked as well, with DONT_PROCESS_METHODS so the
      // declared methods are not offered twice.
      if (!(type instanceof GoSpecType)) return true;

      GoType inner = ((GoSpecType)type).getType();
      if (inner instanceof GoPointerType && state.get(POINTER) != null) {
        // don't process second level of pointer methods
        return true;
      }
      if (inner == null) return true;
      if (!processGoType(inner, processor, state.put(DONT_PROCESS_METHODS, true))) return false;
      // For an alias, the aliased reference is followed too. This stops when it does not resolve
      // or resolves back to the same declaration, which prevents an alias from looping on itself.
      if (resolve instanceof GoTypeSpec && ((GoTypeSpec)resolve).isTypeAlias()) {
        GoTypeReferenceExpression ie = inner.getTypeReferenceExpression();
        PsiElement r = ie != null ? ie.resolve(state) : null;
        return r == null || resolve.isEquivalentTo(r) || processInTypeRef(ie, processor, state);
      }
    }
    return true;
  }

  private boolean processUnqualifiedResolve(@NotNull GoFile file, @NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    // The blank identifier `_` resolves to itself.
    if (getIdentifier().textMatches("_")) return processor.execute(myElement, state);
    // An identifier right after a dot is a selector and belongs to qualified resolution, unless it
    // is a fake resolvable.
    if (!(myElement instanceof GoFakeResolvable) && GoPsiImplUtil.prevDot(((GoResolvable)myElement).getParent())) return false;

    // Scopes are searched from innermost to outermost, so a processor that stops early lets local
    // names shadow type parameters, file, package, builtin and dot-imported names.
    if (!processBlock(processor, state)) return false;

    if (!processTypeParameters(processor, state)) return false;

    if (!processFileEntities(file, processor, state)) return false;

    if (!processImports(file, processor, state)) return false;

    // The package is looked up from the original file, so a copied file still sees its siblings in
    // the package.
    GoFile originalFile = ObjectUtils.tryCast(file.getOriginalFile(), GoFile.class);
    if (originalFile != null && !processPackage(GoPackage.of(originalFile), file, processor, state, true)) {
      return false;
    }
    
    if (!processBuiltin(processor, state, (GoCompositeElement)myElement)) return false;
    
    return processDotImports(file, processor, state, (GoCompositeElement)myElement);
  }

  /**
   * Climbs the tree from the substitution context when the state has one, otherwise from this
   * element. Local declarations are collected through the delegate, and then the collected
   * variants are handed to the processor.
   */
  private boolean processBlock(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    PsiElement context = state.get(SUBSTITUTION_CONTEXT);
    PsiElement startElement = ObjectUtils.chooseNotNull(context, myElement);

    GoDelegateVarProcessor delegate = new GoDelegateVarProcessor(processor, startElement);
    ResolveUtil.treeWalkUp(startElement, delegate);
    return GoPsiImplUtil.processNamedElements(processor, state, delegate.getVariants());
  }

  private boolean processTypeParameters(@NotNull GoScopeProcessor processor, @NotNull ResolveState state) {
    return GoTypeParametersAwareTypeReference.processTypeParameters(getDesiredName((GoResolvable)myElement), (GoResolvable)myElement, processor, state);
  }

  /**
   * Variable processor that matches names against this reference's identifier text and collects
   * matches in declaration-order set form instead of reporting them straight away.
   */
  private final class GoDelegateVarProcessor extends GoVarProcessor {
    @NotNull private final OrderedSet<GoNamedElement> myResult = new OrderedSet<>();

    private GoDelegateVarProcessor(@NotNull GoScopeProcessor processor, @NotNull PsiElement origin) {
      super(getIdentifier()::textMatches, origin, processor.isCompletion(), true);
    }

    @Override
    protected boolean crossOff(@NotNull PsiElement e) {
      // Field definitions are always crossed off. Type specs are never crossed off. All other
      // elements follow the superclass rule.
      return GoPsiImplUtil.isFieldDefinition(e) || super.crossOff(e) && !(e instanceof GoTypeSpec);
    }

    @Override
    protected boolean processInner(@NotNull GoNamedElement o, @NotNull ResolveState state) {
      // An element already collected returns true without reaching the superclass, so duplicates
      // met while climbing are ignored.
      return !myResult.add(o) || super.processInner(o, state);
    }

    @NotNull
    @Override
    public List<GoNamedElement> getVariants() {
      return myResult;
    }
  }
  
  /**
   * Results without depth information map to -1.
   */
  private static Integer groupByDepth(ResolveResult r) {
    return r instanceof ResolveResultWithDepth ? ((ResolveResultWithDepth)r).getDepth() : -1;
  }
}
