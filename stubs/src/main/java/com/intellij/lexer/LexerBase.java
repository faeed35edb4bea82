// Stand-in for the host: the usual base of hand-written lexers.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
