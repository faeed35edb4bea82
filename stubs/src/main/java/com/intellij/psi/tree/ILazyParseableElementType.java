// Stand-in for the host: the type of a node whose contents are parsed on first use.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.TreeElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  /** Parses the text of the chameleon with its language's parser; returns the first of the new children. */
  @Nullable
  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    Language language = getLanguageForParser(chameleon);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    PsiManager manager = chameleon instanceof TreeElement ? ((TreeElement)chameleon).getManager() : null;
    Project project = manager == null ? null : manager.getProject();
    PsiBuilder builder = PsiBuilderFactory.getInstance()
      .createBuilder(project, chameleon, definition.createLexer(project), language, chameleon.getChars());
    return definition.createParser(project).parse(this, builder).getFirstChildNode();
  }

  @NotNull
  protected Language getLanguageForParser(@NotNull ASTNode chameleon) {
    return getLanguage();
  }

  /** The node for a chameleon of this type; null lets the host make a plain one. */
  @Nullable
  public ASTNode createNode(@Nullable CharSequence text) {
    return null;
  }
}
