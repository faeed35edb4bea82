/*
 * Scanner contract the adapter drives: reset it over a buffer range with a start state, then pull
 * tokens with advance and read each token's end offset.
 */
package com.selradex.inspections.fmtstring.parser;

import com.selradex.inspections.fmtstring.parser.tokens.GoFmtStringToken;

import java.io.IOException;

public interface GoFmtStringFlexLexer {
  void yybegin(int state);

  int getTokenStart();

  int getTokenEnd();

  GoFmtStringToken advance() throws IOException;

  void reset(CharSequence buffer, int start, int end, int initialState);
}
