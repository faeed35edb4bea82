package com.selradex.inspections.time;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GoTimeLexerTest {
  @Test
  void layoutSplitsIntoElements() {
    assertEquals("LONG_YEAR(2006) TEXT(-) ZERO_MONTH(01) TEXT(-) ZERO_DAY(02) TEXT(T) HOUR(15) TEXT(:) ZERO_MINUTE(04) " +
                 "TEXT(:) ZERO_SECOND(05) FRAC_SECOND0(.000) ISO_8601_COLON_TZ(Z07:00) TEXT( ) WEEK_DAY(Mon) TEXT( ) " +
                 "MONTH(Jan) TEXT( ) UNDER_DAY(_2) TEXT( ) PM(PM) TEXT( ) NUM_TZ(-0700) TEXT( ) ZERO_YEAR_DAY(002)",
                 lex("2006-01-02T15:04:05.000Z07:00 Mon Jan _2 PM -0700 002"));
    // the parser makes one node a token: placeholders and text
    GoTimeParserDefinition definition = new GoTimeParserDefinition();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(definition, new GoTimeLexer(), "Jan 2");
    ASTNode root = new GoTimeParser().parse(definition.getFileNodeType(), builder);
    List<IElementType> types = new ArrayList<>();
    for (ASTNode child = root.getFirstChildNode(); child != null; child = child.getTreeNext()) types.add(child.getElementType());
    assertEquals(List.of(GoTimeElementType.PLACEHOLDER, GoTimeElementType.TEXT, GoTimeElementType.PLACEHOLDER), types);
  }

  @Test
  void nearMissesStayText() {
    // a layout has no syntax errors: what is no element is text, as for time.Format; "_2006" is '_'
    // and a year, ".01" a '.' and a month since a digit other than 0 ends the run of 0s
    assertEquals("TEXT(Janet _) LONG_YEAR(2006) TEXT( .) ZERO_MONTH(01)", lex("Janet _2006 .01"));
    assertEquals("TEXT(Monk ) MINUTE(4)", lex("Monk 4"));
  }

  private static String lex(String layout) {
    GoTimeLexer lexer = new GoTimeLexer();
    lexer.start(layout);
    StringBuilder sb = new StringBuilder();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(lexer.getTokenType()).append('(').append(lexer.getTokenText()).append(')');
    }
    return sb.toString();
  }
}
