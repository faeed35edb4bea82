/*
 * Produces ordered candidate identifiers for a Go element when it is being named or renamed.
 * getSuggestedNames picks a strategy by element kind; each strategy collects candidates from the
 * element's current name, its type, a called function, a matching parameter or struct field, and
 * finally a dummy fallback. Every strategy first builds an excluded set from names already visible
 * at the context element (labels compare only with labels), adjusted by Settings. addAllValid
 * admits a candidate only when it is a non-blank Go identifier that is neither excluded nor
 * already suggested. Results are LinkedHashSets, so insertion order is the ranking and earlier
 * sources win, while Option flags switch individual sources off.
 */
package com.selradex.refactor;

import com.selradex.index.GoImportIndex;
import com.selradex.inspections.GoDuplicatesSearch;
import com.selradex.inspections.GoInspectionUtil;
import com.selradex.inspections.GoReceiverNamesInspection;
import com.selradex.psi.GoArgumentList;
import com.selradex.psi.GoArrayOrSliceType;
import com.selradex.psi.GoCallExpr;
import com.selradex.psi.GoChannelType;
import com.selradex.psi.GoCompositeElement;
import com.selradex.psi.GoConstDefinition;
import com.selradex.psi.GoElement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoFieldDefinition;
import com.selradex.psi.GoFieldName;
import com.selradex.psi.GoForStatement;
import com.selradex.psi.GoFunctionLit;
import com.selradex.psi.GoIfStatement;
import com.selradex.psi.GoImportSpec;
import com.selradex.psi.GoInterfaceType;
import com.selradex.psi.GoKey;
import com.selradex.psi.GoLabelDefinition;
import com.selradex.psi.GoLiteralValue;
import com.selradex.psi.GoMethodDeclaration;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoNamedSignatureOwner;
import com.selradex.psi.GoParamDefinition;
import com.selradex.psi.GoParameters;
import com.selradex.psi.GoPsiTreeUtil;
import com.selradex.psi.GoRangeClause;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReferenceExpression;
import com.selradex.psi.GoResult;
import com.selradex.psi.GoSignature;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoSpecType;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoStatementsHolder;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoSwitchStatement;
import com.selradex.psi.GoType;
import com.selradex.psi.GoTypeOwner;
import com.selradex.psi.GoTypeReferenceExpression;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.GoValue;
import com.selradex.psi.GoVarDefinition;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.GoVarOrConstSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.psi.impl.GoReference;
import com.selradex.psi.impl.GoTypeUtil;
import com.selradex.psi.impl.fake.GoFakeTypeOwner;
import com.selradex.util.GoStdlibUtil;
import com.google.common.collect.Sets;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.psi.codeStyle.SuggestedNameInfo;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.NameSuggestionProvider;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairProcessor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no per-call state: helpers are static and thread the growing suggestion set and the
 * excluded set through their parameters.
 */
public class GoNameSuggestionProvider implements NameSuggestionProvider {

  /**
   * Platform entry point: only GoTypeOwner elements get names, which are added to the caller's
   * result set; NULL_INFO is returned in every case, so no extra naming info is reported back.
   */
  @Nullable
  public SuggestedNameInfo getSuggestedNames(@Nullable PsiElement element,
                                             @Nullable PsiElement nameSuggestionContext,
                                             @NotNull Set<String> result) {
    if (element instanceof GoTypeOwner) {
      result.addAll(getSuggestedNames((GoTypeOwner)element, nameSuggestionContext));
    }
    return SuggestedNameInfo.NULL_INFO;
  }

  @NotNull
  public static LinkedHashSet<String> getSuggestedNames(@NotNull GoTypeOwner o, @Nullable PsiElement context) {
    return getSuggestedNames(o, context, Settings.DEFAULT);
  }

  @NotNull
  public static LinkedHashSet<String> getSuggestedNames(@NotNull GoTypeOwner o, @Nullable PsiElement context, @NotNull Settings settings) {
    if (o instanceof GoReceiver) {
      return getSuggestedNamesForReceiver(o, context, settings);
    }
    if (o instanceof GoImportSpec || o instanceof GoTypeSpec || o instanceof GoLabelDefinition) {
      // Import specs, type specs and labels carry no meaningful value type, so only their name and
      // context are used.
      return getSuggestedNamesForNamedElementWithoutType((GoNamedElement)o, context, settings);
    }
    if (o instanceof GoNamedSignatureOwner) {
      return getSuggestedNamesForSignatureOwner((GoNamedElement)o, context, settings);
    }
    if (o instanceof GoVarOrConstDefinition || o instanceof GoFieldDefinition || o instanceof GoParamDefinition) {
      return getSuggestedNamesForDefinition((GoNamedElement)o, context, settings);
    }
    return getSuggestedNamesForExpression(o, context, settings);
  }

  /**
   * @see com.selradex.inspections.GoReceiverNamesInspection
   */
  @NotNull
  public static LinkedHashSet<String> getSuggestedNamesForReceiver(@NotNull GoTypeOwner o, @Nullable PsiElement context) {
    return getSuggestedNamesForReceiver(o, context, Settings.DEFAULT);
  }

  /**
   * Receiver candidates come from the names that receivers of the type's other methods already
   * use, then the first letter of the type's name. The generic receiver names from
   * GoReceiverNamesInspection are always rejected, even when the settings allow them, because that
   * set is joined after applySettings.
   */
  @NotNull
  private static LinkedHashSet<String> getSuggestedNamesForReceiver(@NotNull GoTypeOwner o, @Nullable PsiElement context, @NotNull Settings settings) {
    LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
    // Receivers use plain getNamesInContext rather than getExcludedNamesInContext.
    Set<String> excluded = applySettings(getNamesInContext(context), settings);
    Set<String> namesFromReceiver = GoPsiImplUtil.getReceiversNames(GoPsiImplUtil.getTypeSpecFromReceiver(o));
    GoType type = o.getGoType(null);
    // The type is only used for its name here; DEFAULT_OPTIONS keeps the type-derived letter even
    // when the settings disable name-based suggestions.
    List<String> namesFromType = getSuggestionsFromName(getTypeName(type), false, false, Settings.DEFAULT_OPTIONS);
    // Example: if the first candidate for a type named Server is server, the leading letter is s.
    // An empty list or an empty first candidate gives an empty string, which addAllValid then
    // rejects.
    String leadingLetter = StringUtil.isNotEmpty(ContainerUtil.getFirstItem(namesFromType)) ? namesFromType.iterator().next().substring(0, 1) : "";

    addAllValid(suggestions, Sets.union(excluded, GoReceiverNamesInspection.GENERIC_NAMES_SET),
                ContainerUtil.concat(namesFromReceiver, Collections.singleton(leadingLetter)));
    // name is null, so the fallback starts at the type's first letter, then tries a unique variant
    // of that letter, and uses i only when the type has no letter.
    addDummyNameIfNeeded(suggestions, null, type, excluded, false, settings.options);
    return suggestions;
  }

  @NotNull
  private static Set<String> applySettings(@NotNull Set<String> namesInContext, @NotNull Settings settings) {
    return Sets.difference(Sets.union(namesInContext, settings.excludedNames), settings.allowedNames);
  }

  /**
   * allExcluded is a live Guava view over result, so a candidate added earlier in this loop blocks
   * a later duplicate, and names already in result from previous sources are skipped. Candidate
   * order is kept, and that order is the ranking.
   */
  private static void addAllValid(@NotNull LinkedHashSet<String> result,
                                  @NotNull Set<String> excluded,
                                  @NotNull Iterable<String> candidates) {
    Set<String> allExcluded = Sets.union(result, excluded);
    for (String candidate : candidates) {
      if (isValidName(candidate, allExcluded)) {
        result.add(candidate);
      }
    }
  }

  /**
   * Rejects null, empty, the blank identifier _ and excluded names, and then anything
   * GoNamesValidator does not accept as an identifier.
   */
  private static boolean isValidName(@Nullable String name, @NotNull Set<String> excluded) {
    return StringUtil.isNotEmpty(name) && !"_".equals(name) && !excluded.contains(name) && GoNamesValidator.INSTANCE.isIdentifier(name, null);
  }

  @NotNull
  private static List<String> getSuggestionsFromName(@Nullable String name,
                                                     boolean capitalize,
                                                     boolean plural,
                                                     @NotNull EnumSet<Option> options) {
    if (StringUtil.isEmpty(name) || options.contains(Option.DO_NOT_SUGGEST_NAMES_BASED_ON_INITIAL_NAME)) {
      return Collections.emptyList();
    }
    // The LinkedHashSet drops duplicates from NameUtil while keeping its order; plural is
    // forwarded so that collection element types yield plural candidates.
    LinkedHashSet<String> suggestions = new LinkedHashSet<String>(NameUtil.getSuggestionsByName(name, "", "", false, false, plural));
    // Capitalizing only the first letter turns a candidate into an exported Go name when the owner
    // is public.
    return ContainerUtil.map(suggestions, it -> capitalize ? StringUtil.capitalize(it) : it);
  }

  /**
   * Runs only when every earlier source produced nothing and dummy names are allowed, and then
   * adds exactly one name: a letter from the name, a letter from the type, a unique variant of
   * either, or a unique i.
   */
  private static void addDummyNameIfNeeded(@NotNull LinkedHashSet<String> suggestions,
                                           @Nullable String name,
                                           @Nullable GoType type,
                                           @NotNull Set<String> excluded,
                                           boolean capitalize,
                                           @NotNull EnumSet<Option> options) {
    if (suggestions.isEmpty() && !options.contains(Option.DO_NOT_SUGGEST_DUMMY_NAMES)) {
      name = StringUtil.notNullize(name);
      // The case of name is forced to match the owner's visibility, because name may come from a
      // differently cased source.
      name = capitalize ? StringUtil.capitalize(name) : StringUtil.decapitalize(name);
      String nameFirstLetter = StringUtil.isNotEmpty(name) ? name.substring(0, 1) : "";
      // Example: name count with c free gives c; if c is excluded, the type's first letter is
      // tried next.
      if (isValidName(nameFirstLetter, excluded)) {
        suggestions.add(nameFirstLetter);
        return;
      }

      String typeFistLetter = getFirstLetter(type);
      typeFistLetter = capitalize ? StringUtil.capitalize(typeFistLetter) : StringUtil.decapitalize(typeFistLetter);
      if (isValidName(typeFistLetter, excluded)) {
        suggestions.add(typeFistLetter);
        return;
      }

      // Both single letters are taken or invalid at this point, so the full name, or else the type
      // letter, is kept and made unique against excluded. Example: name count, with c and the type
      // letter excluded, becomes a variant of count that is not in excluded.
      String nameOrType = !name.isEmpty() ? name : !typeFistLetter.isEmpty() ? typeFistLetter : "";
      // The empty set means this only checks that nameOrType is a usable identifier; uniqueness
      // comes from the generator.
      if (isValidName(nameOrType, Collections.emptySet())) {
        suggestions.add(UniqueNameGenerator.generateUniqueName(nameOrType, excluded));
        return;
      }

      // Last resort when neither the name nor the type yields an identifier.
      suggestions.add(UniqueNameGenerator.generateUniqueName(capitalize ? "I" : "i", excluded));
    }
  }

  @NotNull
  private static String getFirstLetter(@Nullable GoType type) {
    GoType unwrapped = GoPsiImplUtil.unwrapPointerIfNeeded(type);
    String text = unwrapped != null ? unwrapped.getPresentationText() : "";
    return StringUtil.isNotEmpty(text) ? text.substring(0, 1) : "";
  }

  /**
   * Only named types produce a name: a type spec gives its identifier, another named type its full
   * text, and any other type an empty string, which makes getSuggestionsFromName return nothing.
   */
  private static String getTypeName(@Nullable GoType type) {
    type = GoPsiImplUtil.unwrapPointerIfNeeded(type);
    if (type instanceof GoSpecType) {
      return ((GoSpecType)type).getIdentifier().getText();
    }
    if (GoTypeUtil.isNamedType(type)) {
      return type.getText();
    }
    return "";
  }

  @NotNull
  private static LinkedHashSet<String> getSuggestedNamesForNamedElementWithoutType(@NotNull GoNamedElement o,
                                                                                   @Nullable PsiElement context,
                                                                                   @NotNull Settings settings) {
    assert PsiTreeUtil.instanceOf(o, GoImportSpec.class, GoLabelDefinition.class, GoTypeSpec.class);
    LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
    Set<String> excluded = applySettings(getExcludedNamesInContext(o, context), settings);
    // Import aliases are never capitalized, even for an import spec that reports itself as public.
    boolean capitalize = o.isPublic() && !(o instanceof GoImportSpec);
    String name = o.getName();
    // DEFAULT_OPTIONS means the current name is always a source for these elements, whatever the
    // settings say.
    List<String> suggestionsFromName = getSuggestionsFromName(name, capitalize, false, Settings.DEFAULT_OPTIONS);
    addAllValid(suggestions, excluded, suggestionsFromName);
    if (o instanceof GoImportSpec) {
      GlobalSearchScope scope = GlobalSearchScope.projectScope(o.getProject());
      // Aliases that files in the project use for the same import path come after the name-based
      // candidates, sorted alphabetically by the TreeSet.
      TreeSet<String> aliasesFromProject = new TreeSet<String>(GoImportIndex.getAliasesByImportPath(scope, ((GoImportSpec)o).getPath()));
      addAllValid(suggestions, excluded, aliasesFromProject);
      // Imports fall back to a numbered variant of their current name, or of alias when the name
      // is null, instead of a single letter.
      addSameNameWithNumberIfNeeded(suggestions, ObjectUtils.notNull(name, "alias"), excluded, settings.options);
    }
    else {
      // The first name-based candidate seeds the letter fallback; type is null because these
      // elements carry no value type.
      addDummyNameIfNeeded(suggestions, ContainerUtil.getFirstItem(suggestionsFromName), null, excluded, capitalize, settings.options);
    }
    return suggestions;
  }

  @NotNull
  private static Set<String> getExcludedNamesInContext(@NotNull GoTypeOwner o, @Nullable PsiElement context) {
    if (o instanceof GoLabelDefinition) return getLabelNames(context);
    Set<String> namesInContext = getNamesInContext(context);
    return o instanceof GoMethodDeclaration 
           ? Sets.union(namesInContext, getOtherMethodNames((GoMethodDeclaration)o))
           : namesInContext;
  }

  @NotNull
  private static Set<String> getLabelNames(@Nullable PsiElement context) {
    GoSignatureOwner scope = PsiTreeUtil.getParentOfType(context, GoSignatureOwner.class);
    if (scope == null) return Collections.emptySet();
    return GoPsiTreeUtil.goTraverser()
      .withRoot(scope)
      .forceIgnore(o -> o instanceof GoFunctionLit)
      .filter(GoLabelDefinition.class)
      .map(e -> ((NavigationItem)e).getName())
      .filter(Objects::nonNull)
      .toSet();
  }

  @NotNull
  private static Set<String> getOtherMethodNames(@NotNull GoMethodDeclaration methodDeclaration) {
    GoReceiver receiver = methodDeclaration.getReceiver();
    GoTypeSpec typeSpec = GoPsiImplUtil.getTypeSpecFromReceiver(receiver);
    List<GoMethodDeclaration> methods = typeSpec != null ? typeSpec.getMethods() : Collections.emptyList();
    return ContainerUtil.map2SetNotNull(methods, m -> ((NavigationItem)m).getName());
  }

  /**
   * Like addDummyNameIfNeeded, this adds nothing when any candidate exists or dummy names are
   * disabled.
   */
  private static void addSameNameWithNumberIfNeeded(@NotNull LinkedHashSet<String> suggestions,
                                                    @NotNull String name,
                                                    @NotNull Set<String> excluded,
                                                    @NotNull EnumSet<Option> options) {
    if (suggestions.isEmpty() && !options.contains(Option.DO_NOT_SUGGEST_DUMMY_NAMES)) {
      suggestions.add(UniqueNameGenerator.generateUniqueName(name, excluded));
    }
  }

  @NotNull
  private static LinkedHashSet<String> getSuggestedNamesForSignatureOwner(@NotNull GoNamedElement o,
                                                                          @Nullable PsiElement context,
                                                                          @NotNull Settings settings) {
    LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
    Set<String> excluded = applySettings(getExcludedNamesInContext(o, context), settings);
    boolean capitalize = o.isPublic();
    List<String> suggestionsFromName = getSuggestionsFromName(o.getName(), capitalize, false, settings.options);
    addAllValid(suggestions, excluded, suggestionsFromName);
    GoType type = ContainerUtil.getFirstItem(GoTypeUtil.getListOfTypesFromTypeList(((GoNamedSignatureOwner)o).getResultType()));
    addAllValid(suggestions, excluded, getSuggestionsFromType(type, capitalize));
    // Letter fallback, seeded by the first name-based candidate and by the first result type.
    addDummyNameIfNeeded(suggestions, ContainerUtil.getFirstItem(suggestionsFromName), type, excluded, capitalize, settings.options);
    return suggestions;
  }

  @NotNull
  private static LinkedHashSet<String> getSuggestedNamesForDefinition(@NotNull GoNamedElement o,
                                                                      @Nullable PsiElement context,
                                                                      @NotNull Settings settings) {
    assert PsiTreeUtil.instanceOf(o, GoFieldDefinition.class, GoParamDefinition.class, GoVarDefinition.class, GoConstDefinition.class);
    LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
    Set<String> excluded = applySettings(getExcludedNamesInContext(o, context), settings);
    addSuggestionsForDefinition(suggestions, o, context, excluded, o.isPublic(), settings.options);
    return suggestions;
  }

  /**
   * Shared by definitions, named call results, call arguments and struct literal fields. It only
   * appends, so candidates already in suggestions keep their rank.
   */
  private static void addSuggestionsForDefinition(@NotNull LinkedHashSet<String> suggestions,
                                                  @NotNull GoNamedElement o,
                                                  @Nullable PsiElement context,
                                                  @NotNull Set<String> excluded,
                                                  boolean capitalize,
                                                  @NotNull EnumSet<Option> options) {
    GoType type = GoTypeUtil.getDefaultType(o.getGoType(null));

    // error and context.Context values short-circuit: err or ctx comes first, then names from the
    // current name, then a numbered common name if both are taken. Type-based and letter fallbacks
    // are skipped.
    String commonName = getCommonName(type, context, capitalize);
    if (commonName != null) {
      addAllValid(suggestions, excluded, Collections.singleton(commonName));
      addAllValid(suggestions, excluded, getSuggestionsFromName(o.getName(), capitalize, false, options));
      addDummyCommonNameIfNeeded(suggestions, commonName, excluded, capitalize, options);
      return;
    }

    List<String> suggestionsFromName = getSuggestionsFromName(o.getName(), capitalize, false, options);
    addAllValid(suggestions, excluded, suggestionsFromName);

    PsiElement parent = o.getParent();
    // For range variables over a named container, the container's name is offered in singular
    // form, for a channel's variable or for the second (value) variable over an array or slice.
    // Example: in for _, user := range users, users becomes user.
    if (o instanceof GoVarDefinition && parent instanceof GoRangeClause) {
      GoExpression container = ((GoRangeClause)parent).getRangeExpression();
      if (container instanceof GoReferenceExpression) {
        GoType containerType = container.getGoType(null);
        GoType underlyingType = containerType != null ? containerType.getUnderlyingType(context) : null;
        if (underlyingType instanceof GoChannelType ||
            underlyingType instanceof GoArrayOrSliceType && ((GoRangeClause)parent).getVarDefinitionList().indexOf(o) == 1) {
          List<String> suggestionsFromContainerName =
              getSuggestionsFromReference(container, capitalize, remove(options, Option.DO_NOT_SUGGEST_NAMES_BASED_ON_INITIAL_NAME));
          addAllValid(suggestions, excluded, ContainerUtil.map(suggestionsFromContainerName, StringUtil::unpluralize));
        }
      }
      // Type-based names are added for every range variable, including when the range expression
      // is not a plain reference.
      addAllValid(suggestions, excluded, getSuggestionsFromType(type, capitalize));
    }
    else if (o instanceof GoVarOrConstDefinition) {
      // Type names are used only when the declaration spells out a type, as in var n int = f();
      // otherwise the initializer below supplies names.
      if (hasExplicitType((GoVarOrConstDefinition)o)) {
        addAllValid(suggestions, excluded, getSuggestionsFromType(type, capitalize));
      }
      GoExpression expression = ((GoVarOrConstDefinition)o).findExpression();
      if (expression != null) {
        // Dummy names are switched off for the initializer so that the final fallback below is
        // seeded by this definition's name, not by the expression's.
        addSuggestionsForExpression(suggestions, expression, context, excluded, capitalize, add(options,
                                                                                                Option.DO_NOT_SUGGEST_DUMMY_NAMES));
      }
    }
    else {
      addAllValid(suggestions, excluded, getSuggestionsFromType(type, capitalize));
    }

    // suggestionsFromName may be empty, in which case the fallback starts from the type's first
    // letter.
    addDummyNameIfNeeded(suggestions, ContainerUtil.getFirstItem(suggestionsFromName), type, excluded, capitalize, options);
  }

  @Nullable
  private static String getCommonName(@Nullable GoType type, @Nullable PsiElement context, boolean capitalize) {
    if (GoTypeUtil.isError(type, context)) {
      return capitalize ? "Err" : "err";
    }
    if (GoStdlibUtil.isStdLibType(type, context, "context", "Context")) {
      return capitalize ? "Ctx" : "ctx";
    }
    return null;
  }
  
  /**
   * When err or ctx and all name-based candidates were taken, the fallback is a unique variant of
   * the common name, cased to match.
   */
  private static void addDummyCommonNameIfNeeded(@NotNull LinkedHashSet<String> suggestions,
                                                 @NotNull String commonName,
                                                 @NotNull Set<String> excluded,
                                                 boolean capitalize,
                                                 @NotNull EnumSet<Option> options) {
    if (suggestions.isEmpty() && !options.contains(Option.DO_NOT_SUGGEST_DUMMY_NAMES)) {
      commonName = capitalize ? StringUtil.capitalize(commonName) : StringUtil.decapitalize(commonName);
      suggestions.add(UniqueNameGenerator.generateUniqueName(commonName, excluded));
    }
  }

  /**
   * True when the enclosing var or const spec declares a type, false for a spec without one such
   * as var n = f().
   */
  private static boolean hasExplicitType(@NotNull GoVarOrConstDefinition o) {
    GoVarOrConstSpec<?> spec = PsiTreeUtil.getParentOfType(o, GoVarOrConstSpec.class);
    return spec != null && spec.getType() != null;
  }

  @NotNull
  private static LinkedHashSet<String> getSuggestedNamesForExpression(@NotNull GoTypeOwner o,
                                                                      @Nullable PsiElement context,
                                                                      @NotNull Settings settings) {
    LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
    Set<String> excluded = applySettings(getExcludedNamesInContext(o, context), settings);
    addSuggestionsForExpression(suggestions, o, context, excluded, false, settings.options);
    return suggestions;
  }

  @NotNull
  private static List<String> getSuggestionsFromType(@Nullable GoType type, boolean capitalize) {
    PsiFile typeDeclarationFile = getTypeDeclarationContainingFile(type);
    if (typeDeclarationFile != null && !GoPsiImplUtil.isBuiltinFile(typeDeclarationFile)) {
      return getSuggestionsFromName(getTypeName(type), capitalize, false, Settings.DEFAULT_OPTIONS);
    }

    if (type instanceof GoArrayOrSliceType) {
      GoArrayOrSliceType arrayOrSlice = (GoArrayOrSliceType)type;
      return getSuggestionsForCollection(arrayOrSlice.getType(), capitalize);
    }
    else if (type instanceof GoChannelType) {
      return getSuggestionsForCollection(((GoChannelType)type).getType(), capitalize);
    }
    return Collections.emptyList();
  }

  @Nullable
  private static PsiFile getTypeDeclarationContainingFile(@Nullable GoType type) {
    GoTypeReferenceExpression reference = GoPsiImplUtil.findTypeReference(type);
    // A type spec is its own declaration; otherwise the type reference inside type is resolved.
    // The result is null when nothing resolves.
    PsiElement resolve = type instanceof GoSpecType ? type : reference != null ? reference.resolve() : null;
    return resolve != null ? resolve.getContainingFile() : null;
  }

  @NotNull
  private static List<String> getSuggestionsForCollection(@Nullable GoType elementType, boolean capitalize) {
    return getSuggestionsFromName(getTypeName(GoPsiImplUtil.unwrapPointerIfNeeded(elementType)), capitalize, true, Settings.DEFAULT_OPTIONS);
  }

  @NotNull
  private static EnumSet<Option> add(@NotNull EnumSet<Option> options, @NotNull Option option) {
    EnumSet<Option> optionsCopy = options.clone();
    optionsCopy.add(option);
    return optionsCopy;
  }

  @NotNull
  private static EnumSet<Option> remove(@NotNull EnumSet<Option> options, @NotNull Option option) {
    EnumSet<Option> optionsCopy = options.clone();
    optionsCopy.remove(option);
    return optionsCopy;
  }

  /**
   * A call may return several values; here every per-result set is flattened into one set in
   * result order. The excluded set passed down also holds the current suggestions, so call
   * candidates do not repeat them.
   */
  private static void addSuggestionsForExpression(@NotNull LinkedHashSet<String> suggestions,
                                                  @NotNull GoTypeOwner o,
                                                  @Nullable PsiElement context,
                                                  @NotNull Set<String> excluded,
                                                  boolean capitalize,
                                                  @NotNull EnumSet<Option> options) {
    if (o instanceof GoCallExpr) {
      List<LinkedHashSet<String>> suggestionForCall = getSuggestionsForCall((GoCallExpr)o, context,
                                                                            Sets.union(suggestions, excluded),
                                                                            capitalize, options);
      suggestionForCall.forEach(suggestions::addAll);
    }
    else {
      addSuggestionsForNonCallExpression(suggestions, o, context, excluded, capitalize, options);
    }
  }

  @NotNull
  public static List<LinkedHashSet<String>> getSuggestedNamesForCall(@NotNull GoCallExpr o, @Nullable PsiElement context) {
    return getSuggestionsForCall(o, context, getNamesInContext(context), false, Settings.DEFAULT_OPTIONS);
  }

  @NotNull
  private static List<LinkedHashSet<String>> getSuggestionsForCall(@NotNull GoCallExpr o,
                                                                   @Nullable PsiElement context,
                                                                   @NotNull Set<String> excluded,
                                                                   boolean capitalize,
                                                                   @NotNull EnumSet<Option> options) {
    // A type conversion such as T(x) is treated as a plain value of type T and gives a single set.
    if (GoPsiUtil.isConversionExpression(o)) {
      LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
      addSuggestionsForNonCallExpression(suggestions, o, context, excluded, capitalize, options);
      return Collections.singletonList(suggestions);
    }

    int resultCount = GoInspectionUtil.getExpressionResultCount(o);
    // A result count below one still produces one set, which holds only a dummy name.
    if (resultCount < 1) {
      LinkedHashSet<String> suggestions = new LinkedHashSet<String>();
      addDummyNameIfNeeded(suggestions, null, null, excluded, capitalize, options);
      return Collections.singletonList(suggestions);
    }

    // Named result parameters are preferred. The list must not be longer than resultCount, because
    // each index i selects suggestions.get(i).
    List<? extends PsiElement> resultParamsOrTypes = getResultParametersOrTypes(o);
    List<LinkedHashSet<String>> suggestions = newListOfEmptySets(resultCount);
    Set<String> allExcluded = excluded;
    for (int i = 0; i < resultParamsOrTypes.size(); i++) {
      PsiElement paramOrType = resultParamsOrTypes.get(i);
      GoType type = paramOrType instanceof GoParamDefinition ? ((GoParamDefinition)paramOrType).getGoType(null) : (GoType)paramOrType;
      // Only a first result that is not an error is named after the called function. Example: in
      // user, err := loadUser(id), user gets names from loadUser, while err gets the error
      // variables in scope plus err.
      if (i == 0 && !GoTypeUtil.isError(type, context)) {
        addAllValid(suggestions.get(0), allExcluded, getSuggestionsFromCallReference(o, capitalize));
      }
      if (paramOrType instanceof GoParamDefinition) {
        // Named results need this call here because addSuggestionsForDefinition does not look up
        // existing error names itself.
        addExistingErrorNamesIfNeeded(suggestions.get(i), type, context, options);
        addSuggestionsForDefinition(suggestions.get(i), (GoParamDefinition)paramOrType, context, allExcluded, capitalize, options);
      }
      else {
        // Unnamed results have only a type, so a synthetic type owner lets the non-call path
        // derive names from that type.
        GoFakeTypeOwner typeOwner = new GoFakeTypeOwner(paramOrType.getManager(), type, paramOrType.getContainingFile());
        addSuggestionsForNonCallExpression(suggestions.get(i), typeOwner, context, allExcluded, capitalize, options);
      }

      // Each result's picks join the excluded set, so later results of the same call get different
      // names.
      allExcluded = Sets.union(suggestions.get(i), allExcluded);
    }
    return suggestions;
  }

  /**
   * Source order is existing error names, the common name, the reference text, the type, a
   * matching parameter or field, and then the fallback.
   */
  private static void addSuggestionsForNonCallExpression(@NotNull LinkedHashSet<String> suggestions,
                                                         @NotNull GoTypeOwner o,
                                                         @Nullable PsiElement context,
                                                         @NotNull Set<String> excluded,
                                                         boolean capitalize,
                                                         @NotNull EnumSet<Option> options) {
    GoType type = GoTypeUtil.getDefaultType(o.getGoType(null));
    // Error variables already in scope are added without the excluded check, so they are offered
    // for reuse.
    addExistingErrorNamesIfNeeded(suggestions, type, context, options);

    String commonName = getCommonName(type, context, capitalize);
    if (commonName != null) {
      addAllValid(suggestions, excluded, Collections.singleton(commonName));
      addAllValid(suggestions, excluded, getSuggestionsFromReference(o, capitalize, options));
      addDummyCommonNameIfNeeded(suggestions, commonName, excluded, capitalize, options);
      return;
    }

    List<String> suggestionsFromReference = getSuggestionsFromReference(o, capitalize, options);
    addAllValid(suggestions, excluded, suggestionsFromReference);
    addAllValid(suggestions, excluded, getSuggestionsFromType(type, capitalize));

    // A call argument also borrows the callee's parameter name at the same position.
    if (o.getParent() instanceof GoArgumentList) {
      addSuggestionsForCallArgument(suggestions, (GoArgumentList)o.getParent(), o, context, excluded, capitalize, options);
    }
    // A value inside a composite literal borrows the name of the struct field it initializes.
    if (o.getParent() instanceof GoValue) {
      addSuggestionsForLiteralValue(suggestions, (GoValue)o.getParent(), context, excluded, capitalize, options);
    }
    // Letter fallback, seeded by the first reference-based candidate and by the type.
    addDummyNameIfNeeded(suggestions, ContainerUtil.getFirstItem(suggestionsFromReference), type, excluded, capitalize, options);
  }

  private static void addExistingErrorNamesIfNeeded(@NotNull LinkedHashSet<String> suggestions,
                                                    @Nullable GoType type,
                                                    @Nullable PsiElement context,
                                                    @NotNull EnumSet<Option> options) {
    if (!options.contains(Option.DO_NOT_SUGGEST_EXISTING_ERROR_NAMES) && GoTypeUtil.isError(type, context)) {
      suggestions.addAll(getErrorNames(context));
    }
  }

  @NotNull
  private static List<String> getSuggestionsFromReference(@NotNull GoTypeOwner o, boolean capitalize, @NotNull EnumSet<Option> options) {
    return o instanceof GoReferenceExpression && !isReferenceToBuiltin((GoReferenceExpression)o)
           ? getSuggestionsFromName(o.getText(), capitalize, false, options)
           : Collections.emptyList();
  }

  private static boolean isReferenceToBuiltin(@NotNull GoReferenceExpression ref) {
    PsiElement resolve = ref.resolve();
    PsiFile file = resolve != null ? resolve.getContainingFile() : null;
    return GoPsiImplUtil.isBuiltinFile(file);
  }

  private static void addSuggestionsForCallArgument(@NotNull LinkedHashSet<String> suggestions,
                                                    @NotNull GoArgumentList arguments,
                                                    @NotNull PsiElement argument,
                                                    @Nullable PsiElement context,
                                                    @NotNull Set<String> excluded,
                                                    boolean capitalize,
                                                    @NotNull EnumSet<Option> options) {
    if (options.contains(Option.DO_NOT_SUGGEST_NAMES_BASED_ON_FUNC_PARAM_NAME)) return;

    int argIndex = arguments.getExpressionList().indexOf(argument);
    if (argIndex == -1) return;

    GoCallExpr call = ObjectUtils.tryCast(arguments.getParent(), GoCallExpr.class);
    GoSignatureOwner signatureOwner = call != null ? GoPsiImplUtil.resolveCall(call) : null;
    GoSignature signature = signatureOwner != null ? signatureOwner.getSignature() : null;
    GoParameters parameters = signature != null ? signature.getParameters() : null;
    GoParamDefinition parameterByArgument = parameters != null ? parameters.getDefinitionByIndex(argIndex) : null;
    if (parameterByArgument != null) {
      addSuggestionsForDefinition(suggestions, parameterByArgument, context, excluded, capitalize, options);
    }
  }

  private static void addSuggestionsForLiteralValue(@NotNull LinkedHashSet<String> suggestions,
                                                    @NotNull GoValue value,
                                                    @Nullable PsiElement context,
                                                    @NotNull Set<String> excluded,
                                                    boolean capitalize,
                                                    @NotNull EnumSet<Option> options) {
    // The enclosing element of the composite literal determines which field is being initialized.
    GoElement element = PsiTreeUtil.getParentOfType(value, GoElement.class);
    GoNamedElement field = findFieldDefinition(element);
    if (field != null) {
      addSuggestionsForDefinition(suggestions, field, context, excluded, capitalize, options);
    }
  }

  @Nullable
  private static GoNamedElement findFieldDefinition(@Nullable GoElement element) {
    if (element == null) return null;

    GoKey key = element.getKey();
    if (key != null) {
      GoFieldName fieldName = key.getFieldName();
      return fieldName != null ? ObjectUtils.tryCast(fieldName.resolve(), GoFieldDefinition.class) : null;
    }

    GoLiteralValue literalValue = PsiTreeUtil.getParentOfType(element, GoLiteralValue.class);
    GoStructType type = GoInspectionUtil.findStructTypeForLiteralValue(literalValue);
    if (literalValue != null && type != null) {
      List<GoNamedElement> definitions = type.getFieldDefinitions();
      int index = literalValue.getElementList().indexOf(element);
      return 0 <= index && index < definitions.size() ? definitions.get(index) : null;
    }
    return null;
  }

  @NotNull
  private static List<LinkedHashSet<String>> newListOfEmptySets(int size) {
    List<LinkedHashSet<String>> list = size == 1 ? new SmartList<>() : new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      list.add(new LinkedHashSet<>());
    }
    return list;
  }

  @NotNull
  private static List<? extends PsiElement> getResultParametersOrTypes(@NotNull GoCallExpr o) {
    GoSignatureOwner signatureOwner = GoPsiImplUtil.resolveCall(o);
    GoResult result = signatureOwner != null ? signatureOwner.getResult() : null;
    GoParameters parameters = result != null ? result.getParameters() : null;
    List<GoParamDefinition> resultParameters = parameters != null ? parameters.getDefinitionList() : Collections.emptyList();
    return !resultParameters.isEmpty() ? resultParameters : GoTypeUtil.getListOfTypesFromTypeList(o.getGoType(null));
  }

  @NotNull
  private static LinkedHashSet<String> getErrorNames(@Nullable PsiElement context) {
    GoSignatureOwner scope = PsiTreeUtil.getParentOfType(context, GoSignatureOwner.class);
    if (scope == null) return new LinkedHashSet<String>();

    LinkedHashSet<String> result = new LinkedHashSet<String>();
    GoReference.processResolvableVariants(context, scope, (name, element) -> {
      if (element instanceof GoTypeOwner && GoTypeUtil.isError(((GoTypeOwner)element).getGoType(null), element)) {
        result.add(name);
      }
      return true;
    });
    return result;
  }

  @NotNull
  private static List<String> getSuggestionsFromCallReference(@NotNull GoCallExpr o, boolean capitalize) {
    GoReferenceExpression callReference = GoPsiUtil.getCallReference(o);
    String referenceName = callReference != null ? callReference.getIdentifier().getText() : "";
    return getSuggestionsFromName(referenceName, capitalize, false, Settings.DEFAULT_OPTIONS);
  }

  @NotNull
  public static LinkedHashSet<String> getNamesInContext(@Nullable PsiElement context) {
    return getNamesInContext(context, false);
  }

  @NotNull
  public static LinkedHashSet<String> getNamesInContext(@Nullable PsiElement context, boolean skipStructAndInterfaceScope) {
    if (context == null) return new LinkedHashSet<>();
    
    GoSignatureOwner signatureOwner = findSignatureOwner(context);
    if (signatureOwner != null) {
      return getNamesForSignatureScope(context, signatureOwner);
    }
    
    if (!skipStructAndInterfaceScope) {
      GoType structOrInterface = PsiTreeUtil.getParentOfType(context, GoStructType.class, GoInterfaceType.class);
      if (structOrInterface != null) {
        return getNamesForStructOrInterfaceTypeScope(structOrInterface);
      }
    }
    
    GoStatementsHolder statementsHolder = findStatementsHolder(context);
    if (statementsHolder != null) {
      LinkedHashSet<String> names = new LinkedHashSet<String>();
      // Resolving from the last child collects what is visible at the end of the block, so names
      // declared after context also count as taken.
      PsiElement lastChild = statementsHolder.getLastChild();
      // An empty holder has no child to resolve from.
      if (lastChild == null) return names;
      consumeAllResolvableNames(lastChild, names);
      return names;
    }

    LinkedHashSet<String> names = new LinkedHashSet<String>();
    consumeAllResolvableNames(context, names);
    return names;
  }

  @NotNull
  private static LinkedHashSet<String> getNamesForSignatureScope(@Nullable PsiElement context, @NotNull GoSignatureOwner signatureOwner) {
    LinkedHashSet<String> names = new LinkedHashSet<String>();
    PsiElement parent = PsiTreeUtil.getParentOfType(context, GoType.class, GoSignatureOwner.class);
    if (!(parent instanceof GoType)) { // if context is in type, we're not in signature scope
      PairProcessor<String, GoDuplicatesSearch.Duplicate> processor = (name, duplicate) -> {
        names.add(name);
        return true;
      };
      // Adds the names that GoDuplicatesSearch's signature-scope search reports for this owner.
      new GoDuplicatesSearch.SignatureScopeSearch().processAllElements(signatureOwner, processor);
    }
    // Names resolvable from the owner itself are added in both cases.
    consumeAllResolvableNames(signatureOwner, names);
    return names;
  }

  /**
   * The processor always returns true so that every resolvable variant is visited; duplicates
   * collapse in the set.
   */
  private static void consumeAllResolvableNames(@NotNull PsiElement context, @NotNull LinkedHashSet<String> names) {
    GoReference.processResolvableVariants(context, null, (name, element) -> {
      names.add(name);
      return true;
    });
  }

  @Nullable
  private static GoSignatureOwner findSignatureOwner(@NotNull PsiElement context) {
    GoCompositeElement parent = PsiTreeUtil.getNonStrictParentOfType(context, GoReceiver.class, GoSignature.class, GoStatement.class,
                                                                     GoStatementsHolder.class);
    return parent instanceof GoReceiver || parent instanceof GoSignature ? ObjectUtils.tryCast(parent.getParent(), GoSignatureOwner.class) : null;
  }

  @NotNull
  private static LinkedHashSet<String> getNamesForStructOrInterfaceTypeScope(@NotNull GoType structOrInterface) {
    LinkedHashSet<String> names = new LinkedHashSet<String>();
    if (structOrInterface instanceof GoStructType) {
      ((GoStructType)structOrInterface).getFieldDefinitions().stream()
        .map(e -> e.getName())
        .filter(Objects::nonNull)
        .forEach(names::add);
    }
    else if (structOrInterface instanceof GoInterfaceType) {
      ((GoInterfaceType)structOrInterface).getAllMethods().stream()
        .map(e -> e.getName())
        .filter(Objects::nonNull)
        .forEach(names::add);
    }

    consumeAllResolvableNames(structOrInterface, names);
    return names;
  }

  @Nullable
  private static GoStatementsHolder findStatementsHolder(@NotNull PsiElement context) {
    PsiElement parent = PsiTreeUtil.getParentOfType(context, GoStatementsHolder.class, GoIfStatement.class, GoForStatement.class, GoSwitchStatement.class);

    if (parent instanceof GoIfStatement) return ((GoIfStatement)parent).getBlock();
    if (parent instanceof GoForStatement) return ((GoForStatement)parent).getBlock();
    if (parent instanceof GoSwitchStatement) return ((GoSwitchStatement)parent).getBlock();
    return ObjectUtils.tryCast(parent, GoStatementsHolder.class);
  }

  @NotNull
  public static String addNumberSuffixIfNeeded(@NotNull String name, @NotNull PsiElement context) {
    return addNumberSuffixIfNeeded(name, getNamesInContext(context));
  }

  @NotNull
  public static String addNumberSuffixIfNeeded(@NotNull String name, @NotNull Set<String> existingNames) {
    if (!existingNames.contains(name)) return name;

    int i = 2;
    while (existingNames.contains(name + i)) i++;
    return name + i;
  }

  /**
   * Caller adjustments applied by every strategy: excludedNames are added to the context names,
   * allowedNames are removed from them, and options switch sources off.
   */
  public static class Settings {
    public static final Settings DEFAULT = new Settings();
    /**
     * Shared across callers, so it must not be modified; add and remove clone it before any
     * change.
     */
    public static final EnumSet<Option> DEFAULT_OPTIONS = EnumSet.noneOf(Option.class);

    public final Set<String> excludedNames;
    /**
     * Overrides both excludedNames and context names, but not the generic receiver names.
     */
    public final Set<String> allowedNames;
    public final EnumSet<Option> options;

    private Settings() {
      this(Collections.emptySet(), Collections.emptySet());
    }

    public Settings(@NotNull Set<String> excludedNames) {
      this(excludedNames, Collections.emptySet());
    }

    /**
     * The varargs are copied into a fresh EnumSet, so later changes to the array do not affect
     * options; passing no options gives an empty set.
     */
    public Settings(@NotNull Set<String> excludedNames, @NotNull Set<String> allowedNames, Option @NotNull ... options) {
      this.excludedNames = excludedNames;
      this.allowedNames = allowedNames;
      this.options = EnumSet.noneOf(Option.class);
      this.options.addAll(Arrays.asList(options));
    }
  }

  /**
   * Each flag turns off one source of candidates; none of them adds names.
   */
  public enum Option {
    /**
     * Suppresses every letter, numbered and common-name fallback, so an empty result becomes
     * possible.
     */
    DO_NOT_SUGGEST_DUMMY_NAMES,
    /**
     * Stops existing error variables from being offered for error-typed values.
     */
    DO_NOT_SUGGEST_EXISTING_ERROR_NAMES,
    /**
     * Disables candidates from the element's own name and from reference text; type- and
     * call-based names use DEFAULT_OPTIONS and stay.
     */
    DO_NOT_SUGGEST_NAMES_BASED_ON_INITIAL_NAME,
    /**
     * Disables borrowing the callee's parameter name for a call argument.
     */
    DO_NOT_SUGGEST_NAMES_BASED_ON_FUNC_PARAM_NAME
  }
}
