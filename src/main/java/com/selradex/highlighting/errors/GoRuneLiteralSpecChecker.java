/*
 * Checks rune literals and reports one error per literal: a missing closing quote, a bad escape
 * sequence, or a body that is empty or longer than one character.
 */
package com.selradex.highlighting.errors;

import com.selradex.highlighting.GoAnnotationHolder;
import com.selradex.inspections.core.GoInspectionMessage;
import com.selradex.inspections.core.GoInspectionMessageWithI18n;
import com.selradex.psi.GoLiteral;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class GoRuneLiteralSpecChecker extends GoSpecCheckerBase {
  public GoRuneLiteralSpecChecker(@NotNull GoAnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void visitLiteral(@NotNull GoLiteral literal) {
    PsiElement rune = literal.getChar();
    if (rune == null) return;

    String fullText = rune.getText();
    // A lone quote also ends with a quote, so it is tested on its own and counted as unterminated.
    if (fullText.equals("'") || !StringUtil.endsWithChar(fullText, '\'')) {
      myHolder.newErrorAnnotation(literal, GoInspectionMessageWithI18n.message("go.error.annotator.closing.single.quote.expected")).create();
      return;
    }
    String text = StringUtil.unquoteString(fullText, '\'');

    if (StringUtil.startsWithChar(text, '\\')) {
      // Escaped runes are validated only by the string checker's escape routine and then return,
      // because an escape such as \n is two characters long and would fail the length test.
      GoInspectionMessage problem = GoStringLiteralSpecChecker.checkEscapeSequence(text, true, true);
      if (problem != null) {
        myHolder.newErrorAnnotation(literal, problem).create();
      }
      return;
    }

    // One char, or two that form a surrogate pair for a code point above U+FFFF, is valid; 'ab'
    // has length 2 but is not a pair, so it is reported.
    if (text.length() == 1 || (text.length() == 2 && Character.isSurrogatePair(text.charAt(0), text.charAt(1)))) return;
    GoInspectionMessage message = text.isEmpty()
                                  ? GoInspectionMessageWithI18n.message("go.error.annotator.empty.rune.literal")
                                  : GoInspectionMessageWithI18n.message("go.error.annotator.too.many.characters.in.rune.literal");
    myHolder.newErrorAnnotation(literal, message).create();
  }
}
