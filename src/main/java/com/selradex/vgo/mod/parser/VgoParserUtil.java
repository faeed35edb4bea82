/*
 * Parser helpers for the module file grammar: a comment binder for module specs and an
 * error-reporting rule. Both are static, as the GeneratedParserUtilBase parser base expects.
 */
package com.selradex.vgo.mod.parser;

import com.selradex.i18n.GoBundle;
import com.selradex.vgo.mod.VgoParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.TokenSet;

public class VgoParserUtil extends GeneratedParserUtilBase {
  /**
   * Makes trailing COMMENT tokens part of the node this binder is attached to, instead of the node
   * that follows.
   */
  public static final WhitespacesAndCommentsBinder COMMENTS_AFTER_MODULE_SPEC = WhitespacesBinders.trailingCommentsBinder(TokenSet.create(VgoParserDefinition.COMMENT));

  /**
   * Records a missing-version error at the builder's current position but returns true, so the
   * enclosing rule still counts as matched.
   */
  public static boolean reportNoModuleVersion(PsiBuilder builder_, int level) {
    builder_.error(GoBundle.message("go.go.mod.error.module.version.expected"));
    return true;
  }
}
