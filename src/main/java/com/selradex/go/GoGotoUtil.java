/*
 * Supports Go navigation actions: it walks type hierarchies through stub indexes, finds types
 * whose methods match a given name and arity, and shows a list popup of navigation targets.
 * processTypeSpec and processInheritedTypes call each other recursively and share two identity
 * sets, so each type spec and each interface method spec is handled at most once per walk.
 * createCandidatesProcessor creates those sets once and returns a processor that reuses them for
 * every candidate it receives. showPopup runs a search under a modal progress dialog, collects the
 * first results and passes them, with a background updater, to the list navigator.
 * searchInContentFirst splits a scope so that project content is searched before everything else.
 */
package com.selradex.go;

import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoMethodSpec;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.stubs.index.GoMethodFingerprintIndex;
import com.selradex.stubs.index.GoMethodSpecFingerprintIndex;
import com.selradex.stubs.index.GoMethodSpecInheritanceIndex;
import com.selradex.stubs.index.GoTypeAliasIndex;
import com.selradex.stubs.index.GoTypeSpecInheritanceIndex;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.codeInsight.navigation.BackgroundUpdaterTask;
import com.intellij.codeInsight.navigation.GotoImplementationHandler;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoGotoUtil {
  /**
   * Shared renderer handed out when there is no context element to sort by.
   */
  public static final DefaultPsiElementCellRenderer DEFAULT_RENDERER = new DefaultPsiElementCellRenderer();

  // Without a context the shared renderer is returned; otherwise a new renderer
  // that sorts project elements first.
  @Contract(pure = true, value = "!null -> new")
  @NotNull
  public static DefaultPsiElementCellRenderer getDefaultRenderer(@Nullable PsiElement context) {
    if (context == null) return DEFAULT_RENDERER;

    return new DefaultPsiElementCellRenderer() {
      @Override
      public Comparator<PsiElement> getComparator() {
        // Elements from the project come before all others, and ties fall back to the default
        // renderer's order.
        return GotoImplementationHandler.projectElementsFirst(context.getProject())
          .thenComparing(super.getComparator());
      }
    };
  }

  @NotNull
  public static DefinitionsScopedSearch.SearchParameters param(@NotNull PsiElement o) {
    // Wraps the element into definition-search parameters, so callers can pass the result straight
    // to a search.
    return new DefinitionsScopedSearch.SearchParameters(o);
  }

  /**
   * Visits the types found through the inheritance index and the alias index. For interfaces it
   * also visits the types that own the method specs found through the method-spec inheritance
   * index. A false result from any nested call stops the whole walk and is passed back up.
   */
  private static boolean processInheritedTypes(@NotNull Project project,
                                               @NotNull Processor<GoTypeSpec> candidateProcessor,
                                               @NotNull Condition<GoTypeSpec> condition,
                                               @NotNull GoTypeSpec typeSpec,
                                               @NotNull GlobalSearchScope scope,
                                               @NotNull Set<GoMethodSpec> visited,
                                               @NotNull Set<GoTypeSpec> visitedSpecs,
                                               @Nullable PsiElement context) {
    String name = typeSpec.getName();
    // An unnamed type spec has nothing to look up, so it counts as done and the walk goes on.
    if (name == null) return true;

    for (GoTypeSpec spec : GoTypeSpecInheritanceIndex.find(typeSpec, scope, context)) {
      if (!processTypeSpec(project, candidateProcessor, condition, scope, visited, visitedSpecs, spec, context)) {
        return false;
      }
    }
    for (GoTypeSpec spec : GoTypeAliasIndex.find(typeSpec, scope, context)) {
      if (!processTypeSpec(project, candidateProcessor, condition, scope, visited, visitedSpecs, spec, context)) {
        return false;
      }
    }

    // Only interfaces are searched through their method specs; other types stop after the
    // inheritance and alias lookups.
    if (!GoTypeUtil.isInterface(typeSpec)) return true;

    for (GoMethodSpec methodSpec : GoMethodSpecInheritanceIndex.find(typeSpec, scope, context)) {
      // Each method spec leads to its owning type only once, however many paths reach it.
      if (!visited.add(methodSpec)) continue;
      GoSpecType specType = PsiTreeUtil.getStubOrPsiParentOfType(methodSpec, GoSpecType.class);
      // Method specs with no resolvable owning type spec are skipped.
      GoTypeSpec spec = GoPsiImplUtil.getTypeSpecSafe(specType);
      if (spec != null && !processTypeSpec(project, candidateProcessor, condition, scope, visited, visitedSpecs, spec, context)) {
        return false;
      }
    }

    return true;
  }

  private static boolean processTypeSpec(@NotNull Project project,
                                         @NotNull Processor<GoTypeSpec> candidateProcessor,
                                         @NotNull Condition<GoTypeSpec> condition,
                                         @NotNull GlobalSearchScope scope,
                                         @NotNull Set<GoMethodSpec> visited,
                                         @NotNull Set<GoTypeSpec> visitedSpecs,
                                         @NotNull GoTypeSpec spec,
                                         @Nullable PsiElement context) {
    // Lets the user cancel a long recursive walk between specs.
    ProgressManager.checkCanceled();
    // A spec already seen returns true, so cycles such as an alias that leads back to its target
    // end the branch without stopping the search.
    if (!visitedSpecs.add(spec)) return true;

    if (condition.value(spec)) {
      if (!candidateProcessor.process(spec)) {
        return false;
      }
    }
    return processInheritedTypes(project, candidateProcessor, condition, spec, scope, visited, visitedSpecs, context);
  }

  /**
   * Finds method declarations by a "name/arity" key and reports the type each one belongs to. For
   * example, a method named Read with arity 1 gives the key "Read/1".
   */
  public static boolean processMethodStructs(@NotNull Project project,
                                             @NotNull GlobalSearchScope scope,
                                             @NotNull Processor<? super GoTypeSpec> processor,
                                             @NotNull Set<GoTypeSpec> visitedStructs,
                                             @NotNull GoNamedSignatureOwner method) {
    String fingerprint = method.getName() + "/" + GoPsiImplUtil.getArity(method);
    return GoMethodFingerprintIndex.process(fingerprint, project, scope, (GoMethodDeclaration m) -> {
      ProgressManager.checkCanceled();
      GoTypeSpec spec = m.resolveTypeSpec();
      // A null spec or a spec already in the caller-owned set returns true, so iteration
      // continues. Passing the same set to several calls reports each type only once across them.
      return spec == null || !visitedStructs.add(spec) || processor.process(spec);
    });
  }

  /**
   * Interface counterpart of processMethodStructs: it looks up method specs by the same
   * "name/arity" key and reports the type spec that encloses each one, deduplicated through the
   * caller's set.
   */
  public static boolean processMethodInterfaces(@NotNull Project project,
                                                @NotNull GlobalSearchScope scope,
                                                @NotNull Processor<? super GoTypeSpec> processor,
                                                @NotNull Set<GoTypeSpec> visitedInterfaces,
                                                @NotNull GoNamedSignatureOwner method) {
    String fingerprint = method.getName() + "/" + GoPsiImplUtil.getArity(method);
    return GoMethodSpecFingerprintIndex.process(fingerprint, project, scope, methodSpec -> {
      ProgressManager.checkCanceled();
      GoTypeSpec typeSpec = PsiTreeUtil.getStubOrPsiParentOfType(methodSpec, GoTypeSpec.class);
      return typeSpec == null || !visitedInterfaces.add(typeSpec) || processor.process(typeSpec);
    });
  }

  /**
   * The visited sets are created once here and captured by the returned processor, so repeated
   * calls with different candidates share one deduplicated walk. The root typeSpec is also passed
   * as the lookup context.
   */
  static Processor<GoTypeSpec> createCandidatesProcessor(@NotNull Project project,
                                                         @NotNull Processor<? super GoTypeSpec> processor,
                                                         @NotNull GoTypeSpec typeSpec,
                                                         @NotNull GlobalSearchScope scope,
                                                         @NotNull Condition<GoTypeSpec> condition) {
    Set<GoMethodSpec> visited = new ReferenceOpenHashSet<>();
    Set<GoTypeSpec> visitedSpecs = new ReferenceOpenHashSet<>();
    // The root type itself is never handed to the processor, but it still yields true so the walk
    // continues past it.
    Processor<GoTypeSpec> wrapper = (t) -> Comparing.equal(typeSpec, t) || processor.process(t);
    return candidate -> processTypeSpec(project, wrapper, condition, scope, visited, visitedSpecs, candidate, typeSpec);
  }

  /**
   * Returns null when the spec, the method name or the signature is null. Otherwise it returns the
   * first of the spec's methods that isSameNamedMethod accepts (with its flag set to true), or
   * null if none matches.
   */
  @Contract("_, null -> null")
  @Nullable
  public static GoNamedSignatureOwner getSameNamedMethodOfTypeSpec(@NotNull GoNamedSignatureOwner method, @Nullable GoTypeSpec spec) {
    if (spec == null) return null;
    String name = method.getName();
    if (name == null) return null;
    GoSignature signature = method.getSignature();
    if (signature == null) return null;

    return ContainerUtil.find(spec.getAllMethods(), m -> GoPsiUtil.isSameNamedMethod(method, m, true));
  }

  /**
   * The search is narrowed only when the parameters carry a WithScopeRestriction and their scope
   * is global; otherwise searchScope is returned unchanged.
   */
  static GlobalSearchScope intersectIfNeeded(@NotNull DefinitionsScopedSearch.SearchParameters parameter,
                                                     @NotNull GlobalSearchScope searchScope) {
    SearchScope parameterScope = parameter.getScope();
    return parameter instanceof WithScopeRestriction && parameterScope instanceof GlobalSearchScope
           ? searchScope.intersectWith((GlobalSearchScope)parameterScope)
           : searchScope;
  }

  @NotNull
  static String makeTooltipText(@NotNull String title, @NotNull String actionId) {
    // Only the first shortcut bound to the action appears in the tooltip.
    Shortcut[] shortcuts = ActionManager.getInstance().getAction(actionId).getShortcutSet().getShortcuts();
    Shortcut shortcut = ArrayUtil.getFirstElement(shortcuts);
    // With no shortcut the hint reads "Click to navigate"; otherwise " or press " and the shortcut
    // text are inserted.
    return "<html>" + title + "<br><div style='margin-top: 5px'><font size='2'>Click " +
           (shortcut == null ? "" : " or press " + KeymapUtil.getShortcutText(shortcut)) +
           " to navigate</font></div></html>";
  }

  static <T extends PsiElement, D extends PsiElement> void showPopup(@Nullable MouseEvent me,
                                                                     @Nullable Editor editor,
                                                                     @NotNull DefinitionsScopedSearch.SearchParameters param,
                                                                     @NotNull Function<? super T, D> getElement,
                                                                     @NotNull Function<? super Integer, @NlsContexts.PopupTitle String> createTitle,
                                                                     @Nls(capitalization = Nls.Capitalization.Title) @NotNull String findUsagesTitle,
                                                                     @NotNull PsiElementListCellRenderer<PsiElement> renderer,
                                                                     @NotNull QueryExecutorBase<T, ? super DefinitionsScopedSearch.SearchParameters> search) {
    // The collector keeps at most two elements, deduplicated by identity, and the background
    // updater fills in the rest of the list.
    PsiElementProcessor.CollectElements<D> collector = new PsiElementProcessor.CollectElementsWithLimit<>(2, 
                                                                                new ReferenceOpenHashSet<>());
    String progressTitle = GoBundle.message("go.navigation.progress.title", findUsagesTitle);
    // Parent for the progress dialog: the editor component if there is one, else the mouse event's
    // component, else null.
    JComponent component = editor != null ? editor.getComponent() : (JComponent)ObjectUtils.doIfNotNull(me, ComponentEvent::getComponent);
    // A false result means the user cancelled the progress, and then no popup is shown.
    if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> search.execute(param, element -> {
      //noinspection unchecked
      return collector.execute(getElement.fun((T)element));
    }), progressTitle, true, param.getProject(), component)) {
      return;
    }

    Collection<D> elements = collector.getCollection();
    // The title is built from the number of elements collected so far, which is at most two.
    String popupTitle = createTitle.fun(elements.size());
    BackgroundUpdaterTask updater = new GoListBackgroundUpdaterTask<>(param, popupTitle, createTitle, search, renderer, getElement, elements);
    NavigatablePsiElement[] targets = elements.toArray(NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY);
    // The editor takes priority over the mouse event; when both are null, nothing is opened.
    if (editor != null) {
      PsiElementListNavigator.openTargets(editor, targets, popupTitle, null, renderer, updater);
    }
    else if (me != null) {
      PsiElementListNavigator.openTargets(me, targets, popupTitle, findUsagesTitle, renderer, updater);
    }
  }

  /**
   * Runs the searcher on the part of the scope inside project content and then on the rest. For
   * example, library files in scope are searched only in the second pass.
   */
  static void searchInContentFirst(@NotNull Project project,
                                           @NotNull GlobalSearchScope scope,
                                           @NotNull Processor<? super GlobalSearchScope> searcher) {
    GlobalSearchScope projectContentScope = ProjectScope.getContentScope(project);
    // A false result from the first pass ends the search, so results outside content are never
    // visited.
    if (!searcher.process(scope.intersectWith(projectContentScope))) {
      return;
    }

    //noinspection UnnecessaryLocalVariable
    GlobalSearchScope contentLess = scope.intersectWith(GlobalSearchScope.notScope(projectContentScope));
    searcher.process(contentLess);
  }
}
