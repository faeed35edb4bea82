/*
 * Prepares Go statements to move into or out of a block by renaming variable or constant
 * definitions whose names would clash. It also emits elements interleaved with their comments and
 * newlines. Both prepare methods collect definitions with findDefinitions and pick fresh names
 * through getNewName while accumulating the names already chosen. They rename only after every
 * name is found, so a false return leaves the tree untouched.
 */
package com.selradex.quickfix;

import com.selradex.documentation.GoDocumentationProvider;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoStatement;
import com.selradex.psi.GoVarOrConstDefinition;
import com.selradex.psi.impl.GoElementFactory;
import com.selradex.psi.impl.GoExpressionUtil;
import com.selradex.psi.impl.GoPsiUtil;
import com.selradex.refactor.GoNameSuggestionProvider;
import com.selradex.refactor.util.GoRefactoringUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoSimplifyIfStatementUtil {
  /**
   * @return {@code true} if preparation was successful, {@code false} if failed to prepare for extraction
   * (e.g. a declared variable does not have a unique name)
   */
  public static boolean prepareToExtractToOuterBlock(@NotNull GoStatement statementToExtract) {
    return prepareToExtractToOuterBlock(new SmartList<>(statementToExtract));
  }

  /**
   * @return {@code true} if preparation was successful, {@code false} if failed to prepare for extraction
   * (e.g. a declared variable does not have a unique name)
   */
  public static boolean prepareToExtractToOuterBlock(@NotNull List<GoStatement> statementsToExtract) {
    // Only definitions that shadowsOtherVarOrConst reports as shadowing are renamed.
    List<GoVarOrConstDefinition> shadowingDefs = ContainerUtil.flatMap(statementsToExtract, GoSimplifyIfStatementUtil::findDefinitions)
      .stream()
      .filter(def -> GoExpressionUtil.shadowsOtherVarOrConst(def, true))
      .collect(Collectors.toList());

    // Names chosen so far are passed as used names to each suggestion, and insertion order lets
    // zip pair the i-th name with the i-th definition.
    Set<String> newNames = new LinkedHashSet<>();
    for (GoVarOrConstDefinition def : shadowingDefs) {
      String newName = getNewName(def, newNames);
      if (newName == null) {
        return false;
      }
      newNames.add(newName);
    }

    // Renaming starts only after every definition got a name.
    ContainerUtil.zip(shadowingDefs, newNames)
      .forEach(pair -> GoRefactoringUtil.renameInPsiTree(pair.first, pair.second));
    return true;
  }

  /**
   * @return {@code true} if preparation was successful, {@code false} if failed to prepare for embedding
   * (e.g. a declared variable does not have a unique name)
   */
  public static boolean prepareToEmbedIntoBlock(@NotNull GoStatement statementToEmbed,
                                                @NotNull List<GoStatement> blockStatements) {
    List<GoVarOrConstDefinition> defs = ContainerUtil.flatMap(blockStatements, GoSimplifyIfStatementUtil::findDefinitions);
    List<GoVarOrConstDefinition> possiblyShadowedDefs = findDefinitions(statementToEmbed);

    Set<String> newNames = new LinkedHashSet<>();
    List<Pair<GoVarOrConstDefinition, String>> renameData = new SmartList<>();
    // The block definition that shadows an embedded definition supplies the new name, but the
    // embedded definition is the one renamed; embedding "x := f()" into a block declaring its own
    // x renames the x of "x := f()".
    for (GoVarOrConstDefinition possiblyShadowedDef : possiblyShadowedDefs) {
      for (GoVarOrConstDefinition def : defs) {
        if (GoExpressionUtil.getShadowedElement(def) == possiblyShadowedDef) {
          String newName = getNewName(def, newNames);
          if (newName == null) {
            return false;
          }
          newNames.add(newName);
          renameData.add(Pair.pair(possiblyShadowedDef, newName));
          // Stops at the first match, so each embedded definition is renamed at most once.
          break;
        }
      }
    }
    
    renameData.forEach(pair -> GoRefactoringUtil.renameInPsiTree(pair.first, pair.second));
    return true;
  }

  /**
   * Other definitions fail the cast and are skipped; returning true keeps the walk going over the
   * whole statement.
   */
  private static List<GoVarOrConstDefinition> findDefinitions(@NotNull GoStatement statement) {
    List<GoVarOrConstDefinition> definitions = new SmartList<>();
    GoPsiUtil.processDefinitions(statement, element -> {
      ContainerUtil.addIfNotNull(definitions, ObjectUtils.tryCast(element, GoVarOrConstDefinition.class));
      return true;
    });
    return definitions;
  }

  /**
   * Takes the first suggestion; null means none exists, which both callers turn into a false
   * return.
   */
  private static @Nullable String getNewName(@NotNull GoNamedElement namedElement, @NotNull Set<String> usedNames) {
    return ContainerUtil.getFirstItem(GoNameSuggestionProvider.getSuggestedNames(namedElement, namedElement, 
                                                                                 new GoNameSuggestionProvider.Settings(usedNames)));
  }

  /**
   * For each element the processor receives its upper comments, each followed by a new line, then
   * the element and its trailing comments, with a new line between elements but none after the
   * last. A commented a and a plain b give comment, newline, a, newline, b.
   */
  public static void processElementsWithComments(@NotNull List<? extends PsiElement> elements,
                                                 @NotNull Processor<? super PsiElement> processor) {
    for (int i = 0; i < elements.size(); i++) {
      boolean notLast = i != elements.size() - 1;
      PsiElement element = elements.get(i);
      GoDocumentationProvider.getUpperComments(element).forEach(comment -> {
        processor.process(comment);
        processor.process(GoElementFactory.createNewLine(element.getProject()));
      });
      processor.process(element);
      GoDocumentationProvider.getAfterComments(element).forEach(processor::process);
      if (notLast) {
        processor.process(GoElementFactory.createNewLine(element.getProject()));
      }
    }
  }
}
