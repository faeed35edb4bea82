/*
 * Finds the types that implement a Go interface and marks them in the editor gutter. The query
 * executor takes an interface type spec and builds a search scope: the interface's package or the
 * wider GOPATH project scope, plus its own file. It walks the owners of each interface method and
 * keeps only candidates that implement the whole interface. The nested marker provider scans
 * identifiers during the slow marker pass. It runs this search, the method-inheritor search and
 * the shadowing search with a find-first processor to decide whether to show an icon. The icon's
 * click handler reruns the same search to fill a navigation popup.
 */
package com.selradex.go;

import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.codeInsight.daemon.NavigateAction;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Function;
import com.intellij.util.FunctionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Definition-search executor whose results are the type specs implementing the interface passed as
 * the search element.
 */
public class GoInheritorsSearch extends QueryExecutorBase<GoTypeSpec, DefinitionsScopedSearch.SearchParameters> {
  public static final GoInheritorsSearch INHERITORS_SEARCH = new GoInheritorsSearch();
  public static final Icon IMPLEMENTED_ICON = AllIcons.Gutter.ImplementedMethod;
  public static final Icon GO_TO_SHADOWING_ICON = AllIcons.Gutter.OverridenMethod;
  public static final GoMethodInheritorsSearch METHOD_INHERITORS_SEARCH = new GoMethodInheritorsSearch();

  public GoInheritorsSearch() {
    // Passing true asks QueryExecutorBase to run processQuery inside a read action.
    super(true);
  }

  @Override
  public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameter, @NotNull Processor<? super GoTypeSpec> processor) {
    // Only deep searches are handled, so a shallow definitions search gets no results from here.
    if (!parameter.isCheckDeep()) return;
    PsiElement o = parameter.getElement();
    if (o instanceof GoTypeSpec) {
      // Type specs whose underlying type is not an interface, such as structs or aliases of basic
      // types, yield nothing.
      GoInterfaceType interfaceType = getInterfaceType((GoTypeSpec)o);
      if (interfaceType == null) return;
      // One visited set is shared by both passes, so the GoGotoUtil walkers in the second pass see
      // the specs already recorded in the first.
      ReferenceOpenHashSet<GoTypeSpec> visitedSpecs = new ReferenceOpenHashSet<>();
      // own methods first, then the ones coming from embedded interfaces
      List<GoMethodSpec> ownMethods = interfaceType.getMethods();
      processTypeSpec(parameter, processor, (GoTypeSpec)o, interfaceType, ownMethods, true, visitedSpecs);
      // Methods that come only from embedded interfaces are left for the second pass. For example,
      // an interface declaring Read and embedding one with Close searches the owners of Read
      // first, then Close. Both passes apply the same whole-interface condition.
      Collection<GoMethodSpec> methods = ContainerUtil.subtract(interfaceType.getAllMethods(), ownMethods);
      processTypeSpec(parameter, processor, (GoTypeSpec)o, interfaceType, methods, true, visitedSpecs);
    }
  }

  @Nullable
  static GoInterfaceType getInterfaceType(@NotNull GoTypeSpec typeSpec) {
    // Resolves the spec's underlying type without a context; tryCast turns any non-interface
    // result into null.
    return ObjectUtils.tryCast(typeSpec.getSpecType().getContextlessUnderlyingType(), GoInterfaceType.class);
  }

  static void processTypeSpec(@NotNull DefinitionsScopedSearch.SearchParameters parameter,
                              @NotNull Processor<? super GoTypeSpec> processor,
                              @NotNull GoTypeSpec typeSpec,
                              @NotNull GoInterfaceType interfaceType,
                              @NotNull Collection<GoMethodSpec> methods,
                              boolean canBeImplementedOutsidePackage) {
    // Entry point for other searches; each call starts with an empty visited set, so nothing is
    // shared across calls.
    processTypeSpec(parameter, processor, typeSpec, interfaceType, methods, canBeImplementedOutsidePackage, new ReferenceOpenHashSet<>());
  }

  private static void processTypeSpec(@NotNull DefinitionsScopedSearch.SearchParameters parameter,
                                      @NotNull Processor<? super GoTypeSpec> processor,
                                      @NotNull GoTypeSpec typeSpec,
                                      @NotNull GoInterfaceType interfaceType,
                                      @NotNull Collection<GoMethodSpec> methods,
                                      boolean canBeImplementedOutsidePackage,
                                      @NotNull Set<GoTypeSpec> visitedSpecs) {
    // The package or GOPATH scope from getSearchScope is passed through intersectIfNeeded together
    // with the caller's search parameters.
    GlobalSearchScope searchScope = GoGotoUtil.intersectIfNeeded(parameter, getSearchScope(typeSpec, canBeImplementedOutsidePackage));
    Project project = typeSpec.getProject();
    // A candidate is reported only when isImplementsInterface accepts its spec type against the
    // interface. This also covers methods not in the list being walked.
    Condition<GoTypeSpec> condition = spec -> GoTypeUtil.isImplementsInterface(interfaceType, spec.getSpecType(), true, false, typeSpec);
    // The owner walk runs once for each scope that searchInContentFirst hands to the lambda. Each
    // time, the caller's processor is wrapped in a candidates processor built with the condition
    // above.
    GoGotoUtil.searchInContentFirst(
        project,
        searchScope,
        scope -> processMethodOwners(project, methods, scope, GoGotoUtil.createCandidatesProcessor(project, processor, typeSpec, scope, condition), visitedSpecs)
    );
  }

  private static boolean processMethodOwners(@NotNull Project project,
                                             @NotNull Collection<GoMethodSpec> methods,
                                             @NotNull GlobalSearchScope scope,
                                             @NotNull Processor<? super GoTypeSpec> processor,
                                             @NotNull Set<GoTypeSpec> visitedSpecs) {
    // PSI elements that are no longer valid are dropped. The sort key is the negated arity, so
    // methods with more parameters are walked first: arity 3 gives key -3, which sorts before
    // arity 1 with key -1.
    for (GoNamedSignatureOwner method : JBIterable.from(methods)
                                                  .filter(o -> o.isValid())
                                                  .sort(Comparator.comparing(o -> -GoPsiImplUtil.getArity(o)))) {
      // Struct owners are walked before interface owners for each method. A false result from
      // either walker, such as a find-first processor that already has a hit, stops the whole loop
      // and is passed back up.
      if (!GoGotoUtil.processMethodStructs(project, scope, processor, visitedSpecs, method)) return false;
      if (!GoGotoUtil.processMethodInterfaces(project, scope, processor, visitedSpecs, method)) return false;
    }
    return true;
  }

  @NotNull
  private static GlobalSearchScope getSearchScope(@NotNull GoTypeSpec o, boolean canBeImplementedOutsidePackage) {
    GoFile file = o.getContainingFile();
    // True widens the search to the GOPATH project scope. False limits it to the package of the
    // declaring file.
    GlobalSearchScope scope = canBeImplementedOutsidePackage ? GoUtil.goPathProjectScope(o) : GoPackageUtil.packageScope(file);
    // The union makes sure the declaring file itself is always searched, whichever scope was
    // chosen.
    return scope.union(GlobalSearchScope.fileScope(file));
  }

  /**
   * Gutter marker provider for interface types, interface methods and method declarations; every
   * marker is produced in the slow pass.
   */
  public static class GoInheritorMarkerProvider extends LineMarkerProviderDescriptor {
    @Override
    public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement element) {
      // The fast pass creates no markers, because deciding needs a search; see
      // collectSlowLineMarkers.
      return null;
    }

    @Override
    public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
      // allSpecs holds every interface spec met so far in this batch. specsWithImplementations
      // holds those for which some search found a result.
      Set<GoTypeSpec> allSpecs = new ReferenceOpenHashSet<>();
      Set<GoTypeSpec> specsWithImplementations = new ReferenceOpenHashSet<>();
      for (PsiElement o : elements) {
        ProgressManager.checkCanceled();
        // Markers are anchored only on identifier leaves, so each declaration gets at most one
        // icon, placed on its name.
        if (o instanceof LeafPsiElement && ((LeafPsiElement)o).getElementType() == GoTypes.IDENTIFIER) {
          PsiElement parent = o.getParent();
          // An identifier whose parent is a GoSpecType inside a GoTypeSpec is the name of a type
          // declaration. Non-interface specs give false, because processQuery returns early for
          // them.
          if (parent instanceof GoSpecType && parent.getParent() instanceof GoTypeSpec) {
            GoTypeSpec spec = (GoTypeSpec)parent.getParent();
            allSpecs.add(spec);
            if (hasImplementations(spec)) {
              specsWithImplementations.add(spec);
              result.add(createTypeSpecInfo(o, spec));
            }
          }
          if (parent instanceof GoMethodSpec) {
            GoMethodSpec method = (GoMethodSpec)parent;
            // Method specs that carry a type reference expression are not checked for
            // implementations.
            if (method.getTypeReferenceExpression() != null) continue;
            GoTypeSpec spec = PsiTreeUtil.getParentOfType(method, GoTypeSpec.class);
            if (spec == null) continue;
            // methods of an already checked interface without implementations are skipped
            if (!allSpecs.contains(spec) || specsWithImplementations.contains(spec)) {
              if (hasImplementations(method)) {
                // Recording the spec here keeps later methods of the same interface eligible for
                // their own searches.
                specsWithImplementations.add(spec);
                result.add(createMethodInfo(o, method));
              }
            }
            // The spec is added only after the check, so the first method of an interface not yet
            // seen is still searched.
            allSpecs.add(spec);
          }
          else if (parent instanceof GoMethodDeclaration) {
            GoMethodDeclaration method = (GoMethodDeclaration)parent;
            // Method declarations get the shadowing icon when the shadowing search finds at least
            // one result.
            if (hasShadowingMethods(method)) {
              result.add(createShadowingMethodInfo(o, method));
            }
          }
        }
      }
    }

    @NotNull
    private static <T extends PsiElement>
    GutterIconNavigationHandler<PsiElement> getHandler(@NotNull Function<PsiElement, T> elementExtractor,
                                                       @NotNull QueryExecutorBase<T, DefinitionsScopedSearch.SearchParameters> search,
                                                       @NotNull Function<Integer, @Nls String> createTitle,
                                                       @Nls(capitalization = Nls.Capitalization.Title) @NotNull String targetKind,
                                                       @NotNull PsiElementListCellRenderer<PsiElement> renderer) {
      // The target element is looked up again from the clicked identifier at click time; if the
      // cast fails, the click does nothing.
      GutterIconNavigationHandler<PsiElement> handler = (e, identifier) -> {
        T element = elementExtractor.fun(identifier);
        if (element == null) return;
        // The popup reruns the same search that decided the marker, with an identity mapping from
        // results to navigation targets.
        GoGotoUtil.showPopup(e, null, GoGotoUtil.param(element), x -> x, createTitle, targetKind, renderer, search);
      };
      return handler;
    }

    private static LineMarkerInfo<PsiElement> createTypeSpecInfo(@NotNull PsiElement anchor, @NotNull GoTypeSpec spec) {
      // notNullize turns a missing name into an empty string, so the popup titles never receive
      // null.
      String name = StringUtil.notNullize(spec.getName());
      return createInfo(anchor,
                        getHandler(identifier -> {
                                     // Goes up two levels from the identifier to the GoTypeSpec,
                                     // mirroring the parent check in collectSlowLineMarkers.
                                     PsiElement parent = ObjectUtils.doIfNotNull(identifier.getParent(), p -> p.getParent());
                                     return ObjectUtils.tryCast(parent, GoTypeSpec.class);
                                   },
                                   INHERITORS_SEARCH,
                                   size -> GoBundle.message("go.navigation.go.to.type.implementation.popup.title", name, size),
                                   GoBundle.message("go.navigation.go.to.implementation.find.usages.title", name),
                                   (PsiElementListCellRenderer<PsiElement>)GoGotoUtil.getDefaultRenderer(anchor)),
                        GoBundle.message("go.navigation.go.to.implementation"),
                        IMPLEMENTED_ICON);
    }

    private static LineMarkerInfo<PsiElement> createMethodInfo(@NotNull PsiElement anchor, @NotNull GoMethodSpec method) {
      // Renders popup rows with the same-name renderer for the anchor, rather than the default
      // renderer used for type specs.
      String name = StringUtil.notNullize(method.getName());
      return createInfo(anchor,
                        getHandler(identifier -> ObjectUtils.tryCast(identifier.getParent(), GoMethodSpec.class),
                                   METHOD_INHERITORS_SEARCH,
                                   size -> GoBundle.message("go.navigation.go.to.method.implementation.popup.title", name, size),
                                   GoBundle.message("go.navigation.go.to.implementation.find.usages.title", name),
                                   GoMethodRenderer.getSameNames(anchor)),
                        GoBundle.message("go.navigation.go.to.implementation"),
                        IMPLEMENTED_ICON);
    }

    private static LineMarkerInfo<PsiElement> createShadowingMethodInfo(@NotNull PsiElement anchor, @NotNull GoMethodDeclaration method) {
      // Uses the shadowing search and the overridden-method icon, but goes through the same
      // handler and marker code as the implementation markers.
      String name = StringUtil.notNullize(method.getName());
      return createInfo(anchor,
                        getHandler(identifier -> ObjectUtils.tryCast(identifier.getParent(), GoMethodDeclaration.class),
                                   GoShadowingMethodsSearch.SHADOWING_METHODS_SEARCH,
                                   size -> GoBundle.message("go.navigation.go.to.shadowing.method.popup.title", name, size),
                                   GoBundle.message("go.navigation.go.to.shadowing.method.find.usages.title", name),
                                   GoMethodRenderer.getSameNames(anchor)),
                        GoBundle.message("go.navigation.go.to.shadowing.method"),
                        GO_TO_SHADOWING_ICON);
    }

    @Nullable
    @Override
    public String getName() {
      // The same bundle text names the provider in settings and labels the implementation markers.
      return GoBundle.message("go.navigation.go.to.implementation");
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return IMPLEMENTED_ICON;
    }

    @Override
    public boolean isEnabledByDefault() {
      // The markers are shown unless the user turns them off.
      return true;
    }

    private static <T extends PsiElement> LineMarkerInfo<T> createInfo(@NotNull T o,
                                                                       @NotNull GutterIconNavigationHandler<T> handler,
                                                                       @Nls(capitalization = Nls.Capitalization.Title) @NotNull String text,
                                                                       @NotNull Icon icon) {
      // The tooltip text is combined with the GotoImplementation action id by makeTooltipText.
      String tooltip = GoGotoUtil.makeTooltipText(text, "GotoImplementation");
      // The marker covers the anchor's whole text range, is drawn right-aligned, and returns the
      // same tooltip whatever element it is asked about.
      LineMarkerInfo<T> info = new LineMarkerInfo<>(o, o.getTextRange(), icon, FunctionUtil.constant(tooltip),
                                                    handler, GutterIconRenderer.Alignment.RIGHT, () -> tooltip);
      // Links the marker to the GotoImplementation action under the given text, so that action can
      // be used from the marker.
      return NavigateAction.setNavigateAction(info, text, "GotoImplementation");
    }

    private static boolean hasImplementations(@NotNull GoTypeSpec o) {
      return hasImplementations(o, GoInheritorsSearch.INHERITORS_SEARCH);
    }

    private static boolean hasImplementations(@NotNull GoMethodSpec method) {
      return hasImplementations(method, METHOD_INHERITORS_SEARCH);
    }

    private static boolean hasShadowingMethods(@NotNull GoMethodDeclaration method) {
      return hasImplementations(method, GoShadowingMethodsSearch.SHADOWING_METHODS_SEARCH);
    }

    private static <T extends PsiElement> boolean hasImplementations(@NotNull T element,
                                                                     @NotNull QueryExecutorBase<T, DefinitionsScopedSearch.SearchParameters> search) {
      // FindFirstProcessor keeps the first result and then returns false, which makes the owner
      // walks stop early. Deciding whether to show a marker costs at most one hit, not a full
      // search.
      CommonProcessors.FindProcessor<T> processor = new CommonProcessors.FindFirstProcessor<T>();
      search.processQuery(GoGotoUtil.param(element), processor);
      return processor.isFound();
    }
  }
}
