/*
 * Implements Go "go to super" navigation in two parts: an editor action handler and a gutter
 * marker provider. The action looks for a type spec or method declaration around the caret and
 * opens a popup through GoGotoUtil.showPopup. GoSuperSearch finds interface type specs that the
 * type implements, and GoSuperMethodSearch finds super methods. The marker provider adds
 * shadowed-method icons in the fast pass. It adds super-type and super-method icons in the slow
 * pass, where it runs the same two searches and stops at the first hit.
 */
package com.selradex.go;

import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.sdk.GoPackageUtil;
import com.selradex.util.GoUtil;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor;
import com.intellij.codeInsight.daemon.NavigateAction;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FunctionUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoGotoSuperHandler implements LanguageCodeInsightActionHandler {
  /**
   * Used for super-type markers, super-method markers and as the provider's own icon.
   * GO_TO_SHADOWED_ICON is used only for shadowed-method markers.
   */
  public static final Icon GO_TO_SUPER_ICON = AllIcons.Gutter.ImplementingMethod;
  public static final Icon GO_TO_SHADOWED_ICON = AllIcons.Gutter.OverridingMethod;
  /**
   * The constructor is private, so this is the only instance. Both the type popup and hasSuperType
   * run it.
   */
  public static final GoSuperSearch SUPER_SEARCH = new GoSuperSearch();

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // The element may be null, for example at the end of the file. showPopup takes it as nullable.
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    showPopup(editor, at);
  }

  private static void showPopup(@Nullable Editor editor, @Nullable PsiElement at) {
    // A type spec takes precedence over a method declaration. If the caret is in neither, no popup
    // opens.
    GoTypeSpec typeSpec = PsiTreeUtil.getParentOfType(at, GoTypeSpec.class);
    if (typeSpec != null) {
      showPopup(null, editor, typeSpec);
      return;
    }
    GoMethodDeclaration method = PsiTreeUtil.getParentOfType(at, GoMethodDeclaration.class);
    if(method != null) {
      showPopup(null, editor, method);
    }
  }


  /**
   * The MouseEvent is null when this is called from the editor action. The Editor is null when it
   * is called from a gutter click.
   */
  private static void showPopup(@Nullable MouseEvent me, @Nullable Editor editor, @NotNull GoTypeSpec typeSpec) {
    String name = StringUtil.notNullize(typeSpec.getName());
    // Each result is cast to GoTypeSpec. The title formats the type name and the number of
    // targets.
    GoGotoUtil.showPopup(me, editor, GoGotoUtil.param(typeSpec), spec -> (GoTypeSpec)spec,
                         size -> GoBundle.message("go.navigation.go.to.super.popup.title", name, size),
                         GoBundle.message("go.navigation.go.to.super.find.usages.title", name),
                         (PsiElementListCellRenderer)GoGotoUtil.getDefaultRenderer(typeSpec), SUPER_SEARCH);
  }

  private static void showPopup(@Nullable MouseEvent me, @Nullable Editor editor, @NotNull GoNamedSignatureOwner o) {
    String name = StringUtil.notNullize(o.getName());
    // tryCast gives null for owners that are not GoMethodSpec, so only interface method specs map
    // to a result.
    GoGotoUtil.showPopup(me, editor, GoGotoUtil.param(o),
                         owner -> ObjectUtils.tryCast(owner, GoMethodSpec.class),
                         size -> GoBundle.message("go.navigation.go.to.super.method.popup.title", name, size),
                         GoBundle.message("go.navigation.go.to.super.method.find.usages.title.kind", name),
                         GoMethodRenderer.getSameNames(o), GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH);
  }

  @Override
  public boolean startInWriteAction() {
    // Navigation changes no PSI, so the handler must not start inside a write action.
    return false;
  }

  @Override
  public boolean isValidFor(Editor editor, @Nullable PsiFile file) {
    // Only files whose language is Go get this handler.
    return file != null && file.getLanguage() == GoLanguage.INSTANCE;
  }

  public static final class GoSuperSearch extends QueryExecutorBase<GoTypeSpec, DefinitionsScopedSearch.SearchParameters> {
    private GoSuperSearch() {
      // Passing true makes the base class run processQuery inside a read action.
      super(true);
    }

    @Override
    public void processQuery(@NotNull DefinitionsScopedSearch.SearchParameters parameter, @NotNull Processor<? super GoTypeSpec> processor) {
      PsiElement o = parameter.getElement();
      // Anything other than a valid GoTypeSpec yields no results.
      if (!(o instanceof GoTypeSpec) || !o.isValid()) return;
      GoTypeSpec typeSpec = (GoTypeSpec)o;
      // The set compares by identity. The same set is shared by both passes below and passed down
      // to GoGotoUtil.processMethodInterfaces.
      ReferenceOpenHashSet<GoTypeSpec> visitedSpecs = new ReferenceOpenHashSet<>();
      Collection<? extends GoNamedSignatureOwner> ownMethods = typeSpec.getMethods();
      // Declared methods are searched first.
      processMethodOwners(parameter, processor, typeSpec, ownMethods, visitedSpecs);
      // The second pass takes every method from getAllMethods that is not declared on the type
      // itself. Its search scope is computed from those methods alone.
      Collection<GoNamedSignatureOwner> methods = ContainerUtil.subtract(typeSpec.getAllMethods(), ownMethods);
      processMethodOwners(parameter, processor, typeSpec, methods, visitedSpecs);
    }

    static void processMethodOwners(@NotNull DefinitionsScopedSearch.SearchParameters parameters,
                                    @NotNull Processor<? super GoTypeSpec> processor,
                                    @NotNull GoTypeSpec typeSpec,
                                    @NotNull Collection<? extends GoNamedSignatureOwner> methods) {
      // Entry point for other callers, with a fresh visited set for each call.
      processMethodOwners(parameters, processor, typeSpec, methods, new ReferenceOpenHashSet<>());
    }

    private static void processMethodOwners(@NotNull DefinitionsScopedSearch.SearchParameters parameters,
                                            @NotNull Processor<? super GoTypeSpec> processor,
                                            @NotNull GoTypeSpec typeSpec,
                                            @NotNull Collection<? extends GoNamedSignatureOwner> methods,
                                            @NotNull Set<GoTypeSpec> visitedSpecs) {
      // The scope depends on the methods and the type's file, and is narrowed by the query's own
      // scope through intersectIfNeeded.
      GlobalSearchScope searchScope = GoGotoUtil.intersectIfNeeded(parameters, getSearchScope(methods, typeSpec));
      Project project = typeSpec.getProject();
      GoGotoUtil.searchInContentFirst(project, searchScope, scope -> {
        // A candidate is accepted only if its underlying type, resolved against typeSpec, is an
        // interface that typeSpec's spec type implements.
        Processor<GoTypeSpec> candidatesProcessor = GoGotoUtil.createCandidatesProcessor(project, processor, typeSpec, scope, spec -> {
          GoType underlyingType = spec.getSpecType().getUnderlyingType(typeSpec);
          return underlyingType instanceof GoInterfaceType &&
                 GoTypeUtil.isImplementsInterface(((GoInterfaceType)underlyingType), typeSpec.getSpecType(), true, false, typeSpec);
        });
        // The result of this call tells searchInContentFirst whether to keep going.
        return processMethodInterfaces(project, methods, scope, candidatesProcessor, visitedSpecs);
      });
    }

    @NotNull
    private static GlobalSearchScope getSearchScope(@NotNull Collection<? extends GoNamedSignatureOwner> methods, @NotNull GoTypeSpec typeSpec) {
      // A single exported method widens the search to the GOPATH project scope. For example,
      // methods Foo and bar give the wide scope, while bar alone limits it to the declaring
      // package.
      boolean specHasExportedMethod = methods.stream().anyMatch(GoNamedElement::isPublic);
      GoFile file = typeSpec.getContainingFile();
      GlobalSearchScope scope = specHasExportedMethod ? GoUtil.goPathProjectScope(typeSpec) : GoPackageUtil.packageScope(file);
      // The type's own file is always part of the scope.
      return scope.union(GlobalSearchScope.fileScope(file));
    }

    private static boolean processMethodInterfaces(@NotNull Project project,
                                                   @NotNull Collection<? extends GoNamedSignatureOwner> methods,
                                                   @NotNull GlobalSearchScope scope,
                                                   @NotNull Processor<? super GoTypeSpec> processor,
                                                   @NotNull Set<GoTypeSpec> visitedSpecs) {
      // Invalid methods are dropped. Negating the arity sorts methods in descending order, so
      // arities 0, 3 and 1 are visited as 3, 1, 0.
      JBIterable<GoNamedSignatureOwner> ms = JBIterable.<GoNamedSignatureOwner>from(methods)
        .filter(PsiElement::isValid)
        .sort(Comparator.comparing(o -> -GoPsiImplUtil.getArity(o)));
      for (GoNamedSignatureOwner m : ms) {
        // A false result means the processor wants to stop, for example a FindFirstProcessor after
        // its first match. The false is passed straight up.
        if (!GoGotoUtil.processMethodInterfaces(project, scope, processor, visitedSpecs, m)) {
          return false;
        }
      }
      return true;
    }
  }

  public static class GoSuperMarkerProvider extends LineMarkerProviderDescriptor {
    @Nullable
    @Override
    public LineMarkerInfo<PsiElement> getLineMarkerInfo(@NotNull PsiElement element) {
      // Markers are anchored on identifier leaves, so each method gets one marker on its name
      // rather than one on the whole declaration.
      if (element instanceof LeafPsiElement && ((LeafPsiElement)element).getElementType() == GoTypes.IDENTIFIER) {
        GoMethodDeclaration method = ObjectUtils.tryCast(element.getParent(), GoMethodDeclaration.class);
        // The receiver's type spec is resolved only when the parent really is a method
        // declaration.
        GoTypeSpec spec = ObjectUtils.doIfNotNull(method, GoMethodDeclaration::resolveTypeSpec);
        // This check runs in the fast pass because it looks only at the receiver type's own method
        // set, with no index search.
        if (method != null && spec != null && hasShadowedMethod(method, spec)) {
          return createInfo(element, GoSuperMarkerProvider::showShadowedPopup,
                            GoBundle.message("go.navigation.go.to.shadowed.method"), GO_TO_SHADOWED_ICON);
        }
      }
      return null;
    }

    private static boolean hasShadowedMethod(@NotNull GoMethodDeclaration method, @NotNull GoTypeSpec spec) {
      return getShadowedMethodStream(method, spec).findAny().isPresent();
    }

    private static void showShadowedPopup(@Nullable MouseEvent e, @NotNull PsiElement identifier) {
      // The popup is placed at the mouse event, so without an event nothing is shown.
      if (e == null) return;
      GoMethodDeclaration method = ObjectUtils.tryCast(identifier.getParent(), GoMethodDeclaration.class);
      if (method == null) return;
      GoTypeSpec spec = method.resolveTypeSpec();
      if (spec == null) return;
      String name = method.getName();
      StreamEx<GoMethodDeclaration> shadowedMethods = getShadowedMethodStream(method, spec);
      // The stream is rebuilt here rather than reused, because a stream can be consumed only once
      // and hasShadowedMethod already consumed one.
      NavigatablePsiElement[] targets = shadowedMethods.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY);
      String popupTitle = GoBundle.message("go.navigation.go.to.shadowed.method.popup.title", name, targets.length);
      PsiElementListNavigator.openTargets(e, targets, popupTitle, GoBundle.message("go.navigation.shadowed.method.usages.title", name),
                                          GoMethodRenderer.getSameNames(method));
    }

    @NotNull
    private static StreamEx<GoMethodDeclaration> getShadowedMethodStream(@NotNull GoMethodDeclaration method, @NotNull GoTypeSpec spec) {
      // Takes every method of the receiver type except this one. Only concrete method declarations
      // are kept, and among them only those that GoPsiUtil.isSameNamedMethod matches.
      return StreamEx.of(spec.getAllMethods())
        .without(method)
        .select(GoMethodDeclaration.class)
        .filter(shadowed -> GoPsiUtil.isSameNamedMethod(method, shadowed, true));
    }

    @Override
    public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
      for (PsiElement o : elements) {
        // Each element may trigger index searches, so cancellation is checked once per element.
        ProgressManager.checkCanceled();
        if (o instanceof LeafPsiElement && ((LeafPsiElement)o).getElementType() == GoTypes.IDENTIFIER) {
          PsiElement parent = o.getParent();
          // An identifier whose parent is a spec type and whose grandparent is a type spec is the
          // name in a type declaration.
          if (parent instanceof GoSpecType) {
            PsiElement grand = parent.getParent();
            if (grand instanceof GoTypeSpec) {
              GoTypeSpec spec = (GoTypeSpec)grand;
              if (hasSuperType(spec)) {
                result.add(createInfo(o, GoSuperMarkerProvider::showSuperTypePopup,
                                      GoBundle.message("go.navigation.go.to.super"), GO_TO_SUPER_ICON));
              }
            }
          }
          // An identifier that sits directly under a method declaration is the method's name.
          if (parent instanceof GoMethodDeclaration) {
            GoMethodDeclaration method = (GoMethodDeclaration)parent;
            if (hasSuperMethod(method)) {
              result.add(createInfo(o, GoSuperMarkerProvider::showSuperMethodPopup, GoBundle.message("go.navigation.go.to.super.method"),
                                    GO_TO_SUPER_ICON));
            }
          }
        }
      }
    }

    private static void showSuperTypePopup(@Nullable MouseEvent e, @NotNull PsiElement identifier) {
      PsiElement parent = identifier.getParent();
      // This mirrors the parent and grandparent check used when the marker was created, because
      // the PSI may have changed since.
      if (parent == null) return;
      GoTypeSpec spec = ObjectUtils.tryCast(parent.getParent(), GoTypeSpec.class);
      if (spec == null) return;
      // No editor is passed, since gutter clicks supply only the mouse event.
      showPopup(e, null, spec);
    }

    private static void showSuperMethodPopup(@Nullable MouseEvent e, @NotNull PsiElement identifier) {
      GoMethodDeclaration method = ObjectUtils.tryCast(identifier.getParent(), GoMethodDeclaration.class);
      if (method == null) return;
      showPopup(e, null, method);
    }

    private static boolean hasSuperType(@NotNull GoTypeSpec spec) {
      // FindFirstProcessor stops the search at the first result, so this existence check costs
      // less than collecting every super type.
      CommonProcessors.FindProcessor<GoTypeSpec> processor = new CommonProcessors.FindFirstProcessor<>();
      SUPER_SEARCH.processQuery(GoGotoUtil.param(spec), processor);
      return processor.isFound();
    }

    public static boolean hasSuperMethod(@NotNull GoNamedSignatureOwner method) {
      CommonProcessors.FindProcessor<GoNamedSignatureOwner> processor = new CommonProcessors.FindFirstProcessor<>();
      // This uses the same search as the method popup, so a marker appears exactly when that popup
      // would have at least one target.
      GoSuperMethodSearch.GO_SUPER_METHOD_SEARCH.processQuery(GoGotoUtil.param(method), processor);
      return processor.isFound();
    }

    @Nullable
    @Override
    public String getName() {
      return GoBundle.message("go.navigation.go.to.super");
    }

    @Nullable
    @Override
    public Icon getIcon() {
      return GO_TO_SUPER_ICON;
    }

    @Override
    public boolean isEnabledByDefault() {
      return true;
    }

    private static <T extends PsiElement> LineMarkerInfo<T> createInfo(@NotNull T element,
                                                                       @NotNull GutterIconNavigationHandler<T> navigationHandler,
                                                                       @Nls(capitalization = Nls.Capitalization.Title) @NotNull String text,
                                                                       @NotNull Icon icon) {
      // Both marker kinds build their tooltip from the text and the "GotoSuperMethod" action id.
      String tooltip = GoGotoUtil.makeTooltipText(text, "GotoSuperMethod");
      // The tooltip is fixed when the marker is created. The same string serves as the tooltip and
      // as the accessible name, and the icon is aligned to the right.
      LineMarkerInfo<T> info = new LineMarkerInfo<>(element, element.getTextRange(), icon, FunctionUtil.constant(tooltip), navigationHandler,
                                                    GutterIconRenderer.Alignment.RIGHT, () -> tooltip);
      // Binds the marker to the "GotoSuperMethod" action under the given text, so it can be
      // reached through that action as well as by a click.
      return NavigateAction.setNavigateAction(info, text, "GotoSuperMethod");
    }
  }
}
