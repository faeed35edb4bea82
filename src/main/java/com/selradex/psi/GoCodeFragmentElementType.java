/*
 * Element types for code-fragment roots, each pairing a debug name with the grammar element the
 * parser starts from. EXPRESSION and TYPE are the two predefined instances that GoCodeFragment
 * uses. When a fragment's lazy node is expanded, parseContents runs the Go parser over its text
 * from that grammar element.
 */
package com.selradex.psi;

import com.selradex.GoLanguage;
import com.selradex.GoTypes;
import com.selradex.parser.GoParser;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.tree.ICodeFragmentElementType;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoCodeFragmentElementType extends ICodeFragmentElementType {
  public static final GoCodeFragmentElementType EXPRESSION = new GoCodeFragmentElementType("GO_EXPRESSION_CODE_FRAGMENT", 
                                                                                           GoTypes.EXPRESSION_CODE_FRAGMENT);
  public static final GoCodeFragmentElementType TYPE = new GoCodeFragmentElementType("GO_TYPE_CODE_FRAGMENT", 
                                                                                       GoTypes.TYPE_CODE_FRAGMENT);
  /**
   * Grammar element passed to GoParser as the root, for example GoTypes.EXPRESSION_CODE_FRAGMENT
   * for EXPRESSION.
   */
  private final IElementType myElementType;

  public GoCodeFragmentElementType(@NotNull String debugName, 
                                   @NotNull IElementType elementType) {
    super(debugName, GoLanguage.INSTANCE);
    myElementType = elementType;
  }

  @Override
  @Nullable
  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    // The project is reached through a TreeElement's manager, so any other node yields no parsed
    // contents.
    if (!(chameleon instanceof TreeElement)) return null;
    Project project = ((TreeElement)chameleon).getManager().getProject();
    // The builder reads the chameleon node's own text.
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon);
    // parse returns a root node of myElementType that wraps the parsed content, and its first
    // child is returned as the fragment's contents.
    return new GoParser().parse(myElementType, builder).getFirstChildNode();
  }
}
