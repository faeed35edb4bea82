/*
 * Puts a suggested parameter name in front of a type being completed inside a Go parameter or
 * result list. shouldSuggestNamesInParameters inspects the PSI around the caret to decide whether
 * a name is wanted. withParameterNameIfNeeded wraps the lookup element so that its text shows the
 * name and its insert handler writes the name before the inserted type. Names come first from a
 * table of well-known qualified types, then from words of the type name kept only if they are
 * valid, unused identifiers, and finally from a short-alias table. Both entry points bail out when
 * the parameter-name setting is off.
 */
package com.selradex.completion;

import com.selradex.codeInsight.GoCodeInsightSettings;
import com.selradex.psi.GoParameterDeclaration;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPointerType;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoType;
import com.selradex.refactor.GoNamesValidator;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoParameterNameDecorator {
  /**
   * Exact qualified type names mapped to idiomatic short names; these are checked before any name
   * is derived from the words of the type.
   */
  private static final Map<String, String> WELL_KNOWN_QUALIFIED_PARAMETER_ALIASES = ContainerUtil.stringMap(
    "builtin.error", "err",
    "context.Context", "ctx",
    "http.ResponseWriter", "w",
    "http.Request", "r",
    "http.Client", "client"
  );
  /**
   * Applied to the derived name rather than to the type name, so a derived name of error becomes
   * err.
   */
  private static final Map<String, String> WELL_KNOWN_PARAMETER_SHORTCUTS = ContainerUtil.stringMap(
    "error", "err",
    "context", "ctx"
  );

  /**
   * Returns origin unchanged when the setting is off, the qualified name is empty, or the
   * suggestion is empty; otherwise returns a decorator that both renders and inserts the name.
   */
  @NotNull
  public static LookupElement withParameterNameIfNeeded(@NotNull LookupElement origin,
                                                        @NotNull String qualifiedName,
                                                        @NotNull Set<String> usedNames) {
    if (!GoCodeInsightSettings.getInstance().isSuggestParametersNames() || qualifiedName.isEmpty()) return origin;
    String paramName = suggestParameterName(qualifiedName, usedNames);
    if (paramName.isEmpty()) return origin;
    return LookupElementDecorator.withInsertHandler(
      LookupElementDecorator.withRenderer(origin, new LookupElementRenderer<LookupElementDecorator<LookupElement>>() {
        @Override
        public void renderElement(LookupElementDecorator<LookupElement> element, LookupElementPresentation presentation) {
          // The origin renders first and its item text is then prefixed, so an item text of T is
          // shown as ctx T when the name is ctx.
          origin.renderElement(presentation);
          if (StringUtil.isNotEmpty(paramName)) {
            presentation.setItemText(paramName + " " + presentation.getItemText());
          }
        }
      }), (context, handler) -> {
        // The origin inserts the type first; the name is then added in front of whatever type now
        // encloses the start offset.
        origin.handleInsert(context);
        if (StringUtil.isNotEmpty(paramName)) {
          // Finishes postponed PSI operations and unblocks the document, so the direct
          // insertString calls below are allowed after the origin's insert handler has changed it.
          PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());
          PsiElement at = context.getFile().findElementAt(context.getStartOffset());
          // A pointer type is looked for first so that the name lands before the star, giving p *T
          // rather than *p T; the search stops at the parameter declaration so no outer type is
          // matched.
          GoPointerType pointer = PsiTreeUtil.getParentOfType(at, GoPointerType.class, true, GoParameterDeclaration.class);
          if (pointer != null) {
            context.getDocument().insertString(pointer.getTextRange().getStartOffset(), paramName + " ");
          }
          else {
            // Without a pointer, the name goes before the nearest enclosing type; if no type is
            // found within the declaration, nothing is inserted.
            GoType type = PsiTreeUtil.getParentOfType(at, GoType.class, true, GoParameterDeclaration.class);
            if (type != null) {
              context.getDocument().insertString(type.getTextRange().getStartOffset(), paramName + " ");
            }
          }
        }
      });
  }

  /**
   * As we add parameter's names into completion presentation this function checks conditions
   * when we really want to do it.
   * For results, names are suggested only if there are several of them and some other one is named;
   * for parameters, unless some other one among several is unnamed.
   *
   * @param parent declaration start zone
   * @return whether it is good to have name for a type declaration
   */
  public static boolean shouldSuggestNamesInParameters(@Nullable PsiElement parent) {
    if (!GoCodeInsightSettings.getInstance().isSuggestParametersNames()) return false;
    // The caret's parent must sit directly under a GoType, otherwise no name is wanted.
    PsiElement granny = parent != null ? parent.getParent() : null;
    if (!(granny instanceof GoType)) return false;
    PsiElement greatGranny = granny.getParent();
    // Steps over a pointer so *T is handled like T, with granny then standing for the whole
    // pointer type.
    if (greatGranny instanceof GoPointerType) {
      granny = greatGranny;
      greatGranny = greatGranny.getParent();
    }
    GoParameterDeclaration currentDeclaration = ObjectUtils.tryCast(greatGranny, GoParameterDeclaration.class);
    // The type must be the declaration's first child, which holds only when no name is written
    // before it yet.
    if (currentDeclaration != null && currentDeclaration.getFirstChild() == granny) {
      GoParameters parameters = PsiTreeUtil.getParentOfType(currentDeclaration, GoParameters.class);
      if (parameters == null) return false;
      List<GoParameterDeclaration> parameterDeclarationList = parameters.getParameterDeclarationList();
      // For results, completing the first entry in (int, err error) gives true because another
      // result is named, while a single result such as (int) gives false.
      if (parameters.getParent() instanceof GoResult) {
        return parameterDeclarationList.size() > 1
               && parameterDeclarationList.stream().anyMatch(declaration -> {
                 return declaration != currentDeclaration && !declaration.getParamDefinitionList().isEmpty();
         });
      }
      else {
        // For parameters, the answer is false only when there are several and another one is
        // unnamed: completing in (a int, T) gives true, completing in (int, T) gives false, and a
        // lone parameter gives true.
        return !(parameterDeclarationList.size() > 1 //todo: should we require multiple parameters if there are no result?
                  && parameterDeclarationList.stream().anyMatch(declaration -> {
                    return declaration != currentDeclaration && declaration.getParamDefinitionList().isEmpty();
                 }));
      }
    }
    return false;
  }

  @NotNull
  private static String suggestParameterName(@NotNull String name, @NotNull Set<String> usedNames) {
    // Well-known qualified types win outright: http.Request becomes r, or a unique name generated
    // from r when r is already used.
    String alias = generateNameFromMap(name, usedNames, WELL_KNOWN_QUALIFIED_PARAMETER_ALIASES);
    if (alias != null) return alias;

    // Candidate names come from splitting the type name with NameUtil, keeping only those that are
    // valid Go identifiers.
    JBIterable<String> series = JBIterable
      .from(NameUtil.getSuggestionsByName(name, "", "", false, false, false))
      .filter(s -> GoNamesValidator.INSTANCE.isIdentifier(s, null));
    List<String> filter = series.filter(s -> !usedNames.contains(s)).toList();
    // Takes the first unused candidate; if all are used, a unique name is generated from the first
    // candidate, or from p when no candidate is a valid identifier.
    String suggestedName = ContainerUtil.getFirstItem(filter,
                                                      UniqueNameGenerator.generateUniqueName(ObjectUtils.notNull(series.first(), "p"), usedNames));
    // The chosen name then goes through the shortcut table, so a derived error is returned as err,
    // made unique if err is taken.
    String shortcut = generateNameFromMap(suggestedName, usedNames, WELL_KNOWN_PARAMETER_SHORTCUTS);
    return shortcut != null ? shortcut : suggestedName;
  }

  @Nullable
  private static String generateNameFromMap(@NotNull String name, @NotNull Set<String> usedNames, @NotNull Map<String, String> aliases) {
    String wellKnown = aliases.get(name);
    // Gives the alias when it is free, a unique name derived from it when it is taken, and null
    // when the name has no alias.
    return wellKnown != null && usedNames.contains(wellKnown) ? UniqueNameGenerator.generateUniqueName(wellKnown, usedNames) : wellKnown;
  }
}
