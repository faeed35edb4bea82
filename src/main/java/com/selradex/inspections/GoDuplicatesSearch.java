/*
 * Finds the named Go elements that share one scope with a given element, so that name clashes can
 * be reported. processDuplicates finds the enclosing container with getContainer and hands it to
 * the search subclass for that kind of scope. Each subclass's processElements emits (name,
 * Duplicate) pairs. processAllElements drops empty and "_" names from them, and
 * processElementsWithName then keeps only the requested name. Searches reuse one another: a type
 * spec search adds struct fields through StructScopeSearch, and a function search joins the
 * signature and block searches. A PairProcessor returning false ends the loops that check its
 * result.
 */
package com.selradex.inspections;

import com.selradex.psi.GoBlock;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoFunctionDeclaration;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoRecursiveVisitor;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPackage;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.util.GoUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the container kind a subclass walks; each subclass fixes T and passes the scope description
 * shown by getTitle.
 */
public abstract class GoDuplicatesSearch<T extends PsiElement> {
  /**
   * Return description of a container this search is for.
   */
  @NotNull
  public String getTitle() {
    return myTitle;
  }

  /**
   * Set once by each subclass constructor, for example "package" or "struct".
   */
  @NotNull
  private final String myTitle;
  
  GoDuplicatesSearch(@NotNull String title) {
    myTitle = title;
  }

  /**
   * Finds duplicates for the element and processes them.
   *
   * @param name      the name of the elements to find duplicates for
   * @param element   the element to find duplicates for
   * @param processor processor
   */
  public static void processDuplicates(@NotNull String name, 
                                       @NotNull GoNamedElement element, 
                                       @NotNull Processor<? super Duplicate> processor) {
    // When no container is found, nothing is processed and the processor is never called.
    PsiElement container = getContainer(element);
    if (container == null) return;

    if (container instanceof GoBlock) {
      new StatementsHolderScopeSearch().processElementsWithName(name, (GoStatementsHolder)container, processor);
    }
    else if (container instanceof GoStructType) {
      new StructScopeSearch().processElementsWithName(name, (GoStructType)container, processor);
    }
    else if (container instanceof GoInterfaceType) {
      new InterfaceScopeSearch().processElementsWithName(name, (GoInterfaceType)container, processor);
    }
    else if (container instanceof GoNamedSignatureOwner || container instanceof GoFunctionLit) {
      if (element instanceof GoLabelDefinition) {
        new LabelScopeSearch().processElementsWithName(name, (GoSignatureOwner)container, processor);
      }
      else {
        new SignatureOwnerScopeSearch().processElementsWithName(name, (GoSignatureOwner)container, processor);
      }
    }
    else if (container instanceof GoFunctionType) {
      // A bare function type has a signature but no body, so only its parameter and result names
      // are compared.
      new SignatureScopeSearch().processElementsWithName(name, (GoSignatureOwner)container, processor);
    }
    else if (container instanceof GoTypeSpec) {
      new TypeSpecScopeSearch().processElementsWithName(name, (GoTypeSpec)container, processor);
    }
    else if (container instanceof GoFile) {
      new TopLevelScopeSearch().processElementsWithName(name, (GoFile)container, processor);
    }
  }

  /**
   * Returns the container element which contains all the elements within the scope.
   *
   * @param element element to find the container for
   * @return container element
   */
  @Nullable
  private static PsiElement getContainer(@NotNull GoNamedElement element) {
    // Methods are placed in the scope of their receiver's type spec, so they are compared with
    // sibling methods and, through TypeSpecScopeSearch, with struct fields; if no type spec is
    // returned, processDuplicates does nothing.
    if (element instanceof GoMethodDeclaration) {
      return GoPsiImplUtil.getTypeSpecFromReceiver(((GoMethodDeclaration)element).getReceiver());
    }
    
    PsiElement parent = PsiTreeUtil.getParentOfType(element, 
                                                    GoTypeSpec.class, 
                                                    GoStructType.class, 
                                                    GoInterfaceType.class,
                                                    GoSignatureOwner.class, 
                                                    GoBlock.class, 
                                                    GoFile.class);
    if (parent == null) return null;

    PsiElement grandParent = parent.getParent();
    // A function body is merged into its function's scope, so a parameter x and a top-level `x :=
    // 1` in the body are reported against each other.
    if (grandParent instanceof GoSignatureOwner && parent instanceof GoBlock) {
      return grandParent;
    }
    else if (grandParent instanceof GoSpecType && parent instanceof GoStructType) {
      return grandParent.getParent();
    }
    else {
      return parent;
    }
  }

  /**
   * Processes duplicates for all the elements with the {@code name} in the {@code container}.
   *
   * @param name      name of the elements to find duplicates for
   * @param container container to process duplicates in
   * @param processor processor
   */
  public void processElementsWithName(@NotNull String name, 
                                      @NotNull T container, 
                                      @NotNull Processor<? super Duplicate> processor) {
    // Only pairs whose name equals the requested one reach the caller; the others return true so
    // the walk continues.
    processAllElements(container, (s, element) -> {
      if (StringUtil.equals(name, s)) {
        return processor.process(element);
      }
      return true;
    });
  }

  /**
   * Processes duplicates for all the elements in the {@code container}.
   *
   * @param container container to process duplicates in
   * @param processor processor
   */
  public void processAllElements(@Nullable T container, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
    if (container == null) return;

    processElements(container, (elementName, duplicate) -> {
      // Empty names and the blank identifier never clash, so they are dropped before the caller's
      // processor sees them.
      if (StringUtil.isEmpty(elementName) || "_".equals(elementName)) {
        return true;
      }
      return processor.process(elementName, duplicate);
    });
  }

  /**
   * The implementation of {@link #processAllElements(PsiElement, PairProcessor)}.
   * 
   * @param container container to process duplicates in
   * @param processor processor
   */
  protected abstract void processElements(@NotNull T container, @NotNull PairProcessor<? super String, ? super Duplicate> processor);

  /**
   * Walks the package's buildable files and reports their package-level functions, vars, types and
   * constants. filesFilter, when set, limits which files count, and exportedOnly keeps only public
   * names, as a dot-import exposes.
   */
  private static boolean processPackage(@NotNull GoFile contextFile,
                                        @NotNull GoPackage aPackage,
                                        @Nullable Module module,
                                        @Nullable Condition<GoFile> filesFilter,
                                        boolean exportedOnly,
                                        @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
    // init may be declared many times in a package, so it is never reported. A main is reported
    // only when it lies in the context file.
    Condition<? super GoFunctionDeclaration> funcFilter = function -> {
      String functionName = function.getName();
      return !"init".equals(functionName) && (!"main".equals(functionName) || contextFile.equals(function.getContainingFile())); 
    };
    
    aPackage.processBuildableFiles(contextFile, module, file -> {
      if (!(file instanceof GoFile)) return true;
      if (filesFilter != null && !filesFilter.value(((GoFile)file))) return true;

      // The && chain short-circuits: once the processor returns false, the remaining kinds in that
      // file are skipped and false goes back to the file walk.
      return processNamedElements(ContainerUtil.filter(((GoFile)file).getFunctions(), funcFilter), exportedOnly, processor)
             && processNamedElements(((GoFile)file).getVars(), exportedOnly, processor)
             && processNamedElements(((GoFile)file).getTypes(), exportedOnly, processor)
             && processNamedElements(((GoFile)file).getConstants(), exportedOnly, processor);
    });
    return true;
  }

  private static void processImports(@NotNull GoFile file,
                                     @Nullable GoPackage contextPackage,
                                     @NotNull String contextPackageName,
                                     @Nullable Module module,
                                     @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
    // Map keys are the names under which the imports are visible in this file, and one key may
    // hold several specs.
    for (Map.Entry<String, Collection<GoImportSpec>> entry : file.getImportMap().entrySet()) {
      for (GoImportSpec spec : entry.getValue()) {
        Collection<GoPackage> packages = spec.resolve(ResolveState.initial());
        // Imports that resolve to no package are skipped entirely.
        if (packages.isEmpty()) continue;

        if (!spec.isDot() && !spec.isForSideEffects()) { // imports with "." or "_" aliases can't cause duplicates
          // An ordinary import reports its visible name, so a package-level declaration with the
          // same name clashes with it.
          if (!processor.process(entry.getKey(), new Duplicate(spec))) return;
        }

        // A dot-import puts the exported members of each resolved package straight into this
        // file's scope, so those members are reported.
        if (spec.isDot()) {
          for (GoPackage aPackage : packages) {
            // if it's a context package we should only consider dot-imported elements from test files 
            Condition<GoFile> condition = aPackage.equals(contextPackage)
                                          ? f -> f != file && !StringUtil.equals(f.getPackageName(), contextPackageName)
                                          : null;
            // Each member found is re-wrapped with the import spec as its source, so the clash can
            // be shown at the import. When the package is the context package, the filter skips
            // this file and any file whose package name matches the context package.
            if (!processPackage(file, aPackage, module, condition, true, (s, duplicate) ->
                                           processor.process(s, new Duplicate(duplicate.duplicatedElement, spec)))) {
              // A false from the processor ends all remaining import processing.
              return;
            }
          }
        }
      }
    }
  }

  private static boolean processNamedElements(@NotNull Collection<? extends GoNamedElement> elements,
                                              boolean exportedOnly,
                                              @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
    for (GoNamedElement element : elements) {
      // Non-public elements are skipped only when exportedOnly is set.
      if (exportedOnly && !element.isPublic()) continue; 
      if (!processor.process(element.getName(), new Duplicate(element))) {
        return false;
      }
    }
    return true;
  }

  public static class TopLevelScopeSearch extends GoDuplicatesSearch<GoFile> {
    public TopLevelScopeSearch() {
      super("package");
    }

    @Override
    public void processElements(@NotNull GoFile file, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      Module module = GoUtil.module(file);
      String packageName = file.getPackageName();
      // A file without a package name yields no elements at all.
      if (packageName == null) return;

      GoPackage contextPackage = GoPackage.of(file);
      if (contextPackage != null) {
        // Only files that declare the same package name count, since one directory's package can
        // hold files with differing package clauses; all names are reported, not just exported
        // ones. A false result skips the imports.
        if (!processPackage(file, contextPackage, module, f -> StringUtil.equals(f.getPackageName(), packageName), false, processor)) {
          return;
        }
      }
      // Imports are compared after the package's own declarations, so a clash between an import
      // name and a top-level declaration is found in either direction.
      processImports(file, contextPackage, packageName, module, processor);
    }
  }

  public static class TypeSpecScopeSearch extends GoDuplicatesSearch<GoTypeSpec> {
    public TypeSpecScopeSearch() {
      super("type spec");
    }

    @Override
    protected void processElements(@NotNull GoTypeSpec typeSpec, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      // The contextless underlying type lets `type T S`, where S is a struct, include S's fields
      // alongside T's methods.
      GoType underlyingType = typeSpec.getSpecType().getContextlessUnderlyingType();
      GoFile file = typeSpec.getContainingFile();
      Module module = GoUtil.module(file);
      
      for (GoMethodDeclaration method : typeSpec.getMethods()) {
        // Invalidated methods are skipped, and methods in files that GoPsiImplUtil.allowed rejects
        // for this file and module are left out.
        if (method.isValid() && GoPsiImplUtil.allowed(method.getContainingFile(), file, module)) {
          // Stopping here also skips the struct fields below.
          if (!processor.process(method.getName(), new Duplicate(method))) return;    
        }
      }

      // Methods and fields share one namespace, so a field Name and a method Name on the same type
      // are reported together.
      if (underlyingType instanceof GoStructType) {
        new StructScopeSearch().processElements((GoStructType)underlyingType, processor);
      }
    }
  }

  public static class StructScopeSearch extends GoDuplicatesSearch<GoStructType> {
    public StructScopeSearch() {
      super("struct");
    }

    @Override
    protected void processElements(@NotNull GoStructType structType, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      // All field definitions are reported, exported or not.
      processNamedElements(structType.getFieldDefinitions(), false, processor);
    }
  }

  public static class InterfaceScopeSearch extends GoDuplicatesSearch<GoInterfaceType> {
    public InterfaceScopeSearch() {
      super("interface");
    }

    @Override
    protected void processElements(@NotNull GoInterfaceType container, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      // The interface's own methods come first, then the methods brought in by embedded
      // interfaces.
      processNamedElements(container.getMethods(), false, processor);

      for (GoTypeReferenceExpression reference : container.getBaseTypesReferences()) {
        // Guards against a null entry before resolving.
        PsiElement resolve = reference == null ? null : reference.resolve();
        if (resolve instanceof GoTypeSpec) {
          // The underlying type is resolved relative to the embedding reference.
          GoType innerInterface = ((GoTypeSpec)resolve).getSpecType().getUnderlyingType(reference);
          if (innerInterface instanceof GoInterfaceType) {
            // Methods from the embedded interface are re-wrapped with the embedding reference as
            // their source, so a clash is shown where the interface is embedded.
            processNamedElements(((GoInterfaceType)innerInterface).getAllMethods(), false, 
                                 (name, duplicate) -> processor.process(name, new Duplicate(duplicate.duplicatedElement, reference)));
          }
        }
      }
    }
  }

  public static class LabelScopeSearch extends GoDuplicatesSearch<GoSignatureOwner> {
    public LabelScopeSearch() {
      super("label");
    }

    @Override
    protected void processElements(@NotNull GoSignatureOwner signatureOwner, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      // Every descendant of the function is visited, so labels anywhere in its body, in nested
      // blocks included, share one scope.
      signatureOwner.acceptChildren(new GoRecursiveVisitor() {
        @Override
        public void visitFunctionLit(@NotNull GoFunctionLit o) {
          // do not dive into nested function literals
        }

        @Override
        public void visitLabelDefinition(@NotNull GoLabelDefinition o) {
          // The call to super keeps the recursive walk going into the label's children before the
          // label itself is reported.
          super.visitLabelDefinition(o);
          processor.process(o.getName(), new Duplicate(o));
        }
      }); 
    }
  }

  /**
   * Process signature and all the statements holder elements within a {@code GoSignatureOwner}.
   */
  public static class SignatureOwnerScopeSearch extends GoDuplicatesSearch<GoSignatureOwner> {
    public SignatureOwnerScopeSearch() {
      super("function or method");
    }

    @Override
    protected void processElements(@NotNull GoSignatureOwner signatureOwner, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      // Signature names are processed first, then the block. The block search looks only at the
      // block's direct statements; nested blocks are containers of their own.
      new SignatureScopeSearch().processElements(signatureOwner, processor);

      // getBlockIfExists may return null, and then only the signature names are compared.
      GoBlock block = signatureOwner.getBlockIfExists();
      if (block != null) {
        new StatementsHolderScopeSearch().processElements(block, processor);
      }
    }
  }

  /**
   * Process {@code name}s from signature and location from definition not whole {@code GoParameterDeclaration}.
   */
  public static class SignatureScopeSearch extends GoDuplicatesSearch<GoSignatureOwner> {
    public SignatureScopeSearch() {
      super("function or method signature");
    }

    @Override
    protected void processElements(@NotNull GoSignatureOwner signatureOwner, 
                                   @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      // A method's receiver name shares the scope with its parameters, so `func (a T) f(a int)`
      // reports a twice.
      if (signatureOwner instanceof GoMethodDeclaration) {
        GoReceiver receiver = ((GoMethodDeclaration)signatureOwner).getReceiver();
        if (receiver != null) {
          if (!processor.process(receiver.getName(), new Duplicate(receiver))) return;
        }
      }
      
      GoSignature signature = signatureOwner.getSignature();
      // Without a signature there are no parameter or result names to compare.
      if (signature == null) return;

      // processParameters returns nothing, so a false from the processor ends only the current
      // parameter list; the result list is still walked.
      processParameters(signature.getParameters(), processor);

      GoResult result = signature.getResult();
      // Named results join the same scope as the parameters; a result without a parameter list
      // adds no names.
      GoParameters parameters = result != null ? result.getParameters() : null;
      if (parameters != null) {
        processParameters(parameters, processor);
      }
    }

    private static void processParameters(@NotNull GoParameters parameters, @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      for (GoParameterDeclaration fp : parameters.getParameterDeclarationList()) {
        // A declaration such as `a, b int` holds several definitions, and each is reported on its
        // own with its own location.
        for (GoParamDefinition parameter : fp.getParamDefinitionList()) {
          if (!processor.process(parameter.getName(), new Duplicate(parameter))) return;
        }
      }
    }
  }

  /**
   * Processes the definitions made by the statements of a {@code GoStatementsHolder}.
   */
  public static class StatementsHolderScopeSearch extends GoDuplicatesSearch<GoStatementsHolder> {
    public StatementsHolderScopeSearch() {
      super("switch case, select case or block");
    }

    @Override
    protected void processElements(@NotNull GoStatementsHolder statementsHolder, 
                                   @NotNull PairProcessor<? super String, ? super Duplicate> processor) {
      for (GoStatement statement : statementsHolder.getStatementList()) {
        // processDefinitions reports the names each statement defines directly, such as x in `x :=
        // 1`; a false from it ends the walk over the remaining statements.
        if (!GoPsiUtil.processDefinitions(statement, element -> processor.process(element.getName(), new Duplicate(element)))) return;
      }
    }
  }
  
  /**
   * One reported occurrence: the named element that takes the name, paired with the element at
   * which the clash should be shown.
   */
  public static final class Duplicate {
    /**
     * Element that introduces a duplicate.
     */
    public final GoNamedElement duplicatedElement;
    
    /**
     * Element from which a duplicate can be discovered. In most cases it is {@link #duplicatedElement} but in some cases might be different. 
     * For example, it is an import spec in case of duplicates from a dot-import of a package or a type for inner interfaces.
     */
    public final PsiElement sourceElement;

    /**
     * Covers the common case in which the element is found where it is declared, so the source is
     * the element itself.
     */
    private Duplicate(@NotNull GoNamedElement duplicatedElement) {
      this(duplicatedElement, duplicatedElement);
    }

    private Duplicate(@NotNull GoNamedElement duplicatedElement, @NotNull PsiElement sourceElement) {
      this.duplicatedElement = duplicatedElement;
      this.sourceElement = sourceElement;
    }

    /**
     * Equality compares both fields, so one element reached through two different import specs
     * counts as two distinct duplicates.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Duplicate)) return false;
      Duplicate duplicate = (Duplicate)o;
      return Objects.equals(duplicatedElement, duplicate.duplicatedElement) &&
             Objects.equals(sourceElement, duplicate.sourceElement);
    }

    @Override
    public int hashCode() {
      return Objects.hash(duplicatedElement, sourceElement);
    }
  }
}
