// Stand-in for the host: the builder behind PsiBuilderFactory. It lexes the whole text first, lets the
// parser place markers over the significant tokens, then builds the syntax tree from the markers.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private final Project myProject;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private IElementType[] myLexTypes;
  private int[] myLexStarts;
  private int myLexemeCount;
  private int myCurrentLexeme;
  private final List<Production> myProduction = new ArrayList<>();
  private ASTNode myTree;

  public PsiBuilderImpl(@Nullable Project project, @NotNull Lexer lexer, @NotNull TokenSet whitespaces, @NotNull TokenSet comments,
                        @NotNull CharSequence text) {
    myProject = project;
    myText = text;
    myWhitespaces = whitespaces;
    myComments = comments;
    cacheLexemes(lexer);
  }

  private void cacheLexemes(@NotNull Lexer lexer) {
    int capacity = Math.max(16, myText.length() / 4);
    myLexTypes = new IElementType[capacity];
    myLexStarts = new int[capacity + 1];
    lexer.start(myText, 0, myText.length(), 0);
    int offset = 0;
    int emptyInARow = 0;
    while (true) {
      IElementType type = lexer.getTokenType();
      if (type == null) break;
      int start = lexer.getTokenStart();
      int end = lexer.getTokenEnd();
      // A gap the lexer skipped still belongs to the tree, as a bad character.
      if (start > offset) addLexeme(TokenType.BAD_CHARACTER, offset);
      // Empty tokens are kept for the parser (a lexer may insert them), but a lexer stuck on one offset is stopped.
      emptyInARow = end > start ? 0 : emptyInARow + 1;
      if (emptyInARow > 100) throw new IllegalStateException("The lexer returns empty tokens without moving at " + start);
      if (end >= start && start >= offset) addLexeme(type, start);
      offset = Math.max(offset, end);
      lexer.advance();
    }
    if (offset < myText.length()) addLexeme(TokenType.BAD_CHARACTER, offset);
    myLexStarts[myLexemeCount] = myText.length();
  }

  private void addLexeme(@NotNull IElementType type, int start) {
    if (myLexemeCount + 1 >= myLexTypes.length) {
      int size = myLexTypes.length * 2;
      myLexTypes = Arrays.copyOf(myLexTypes, size);
      myLexStarts = Arrays.copyOf(myLexStarts, size + 1);
    }
    myLexTypes[myLexemeCount] = type;
    myLexStarts[myLexemeCount] = start;
    myLexemeCount++;
  }

  private boolean isWhitespaceOrComment(int lexeme) {
    IElementType type = myLexTypes[lexeme];
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrentLexeme < myLexemeCount && isWhitespaceOrComment(myCurrentLexeme)) myCurrentLexeme++;
  }

  @Nullable
  @Override
  public Project getProject() {
    return myProject;
  }

  @NotNull
  @Override
  public CharSequence getOriginalText() {
    return myText;
  }

  @Override
  public void advanceLexer() {
    skipWhitespace();
    if (myCurrentLexeme < myLexemeCount) myCurrentLexeme++;
  }

  @Nullable
  @Override
  public IElementType getTokenType() {
    skipWhitespace();
    return myCurrentLexeme < myLexemeCount ? myLexTypes[myCurrentLexeme] : null;
  }

  @Nullable
  @Override
  public IElementType lookAhead(int steps) {
    skipWhitespace();
    int i = myCurrentLexeme;
    while (steps > 0 && i < myLexemeCount) {
      i++;
      while (i < myLexemeCount && isWhitespaceOrComment(i)) i++;
      steps--;
    }
    return i < myLexemeCount ? myLexTypes[i] : null;
  }

  @Nullable
  @Override
  public IElementType rawLookup(int steps) {
    int i = myCurrentLexeme + steps;
    return i >= 0 && i < myLexemeCount ? myLexTypes[i] : null;
  }

  @Nullable
  @Override
  public String getTokenText() {
    skipWhitespace();
    if (myCurrentLexeme >= myLexemeCount) return null;
    return myText.subSequence(myLexStarts[myCurrentLexeme], myLexStarts[myCurrentLexeme + 1]).toString();
  }

  @Override
  public int getCurrentOffset() {
    skipWhitespace();
    return myLexStarts[myCurrentLexeme];
  }

  @Override
  public boolean eof() {
    skipWhitespace();
    return myCurrentLexeme >= myLexemeCount;
  }

  @NotNull
  @Override
  public Marker mark() {
    // The first marker is the root; it keeps the leading whitespace.
    if (!myProduction.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrentLexeme);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String messageText) {
    // Each call here adds an empty error marker and always keeps it; the platform builder instead
    // adds a separate error item and skips a new error when the previous item is an error at the
    // same token.
    mark().error(messageText);
  }

  // Markers

  private abstract static class Production {
    int myLexeme;

    Production(int lexeme) {
      myLexeme = lexeme;
    }
  }

  private final class StartMarker extends Production implements Marker {
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapse;
    WhitespacesAndCommentsBinder myLeftBinder = WhitespacesBinders.DEFAULT_LEFT_BINDER;
    WhitespacesAndCommentsBinder myRightBinder = WhitespacesBinders.DEFAULT_RIGHT_BINDER;

    StartMarker(int lexeme) {
      super(lexeme);
    }

    @NotNull
    @Override
    public Marker precede() {
      int index = indexOf(this);
      StartMarker marker = new StartMarker(myLexeme);
      myProduction.add(index, marker);
      return marker;
    }

    @Override
    public void drop() {
      if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
      myProduction.remove(indexOf(this));
    }

    @Override
    public void rollbackTo() {
      if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
      int index = indexOf(this);
      myCurrentLexeme = myLexeme;
      myProduction.subList(index, myProduction.size()).clear();
    }

    @Override
    public void done(@NotNull IElementType type) {
      finish(type, null, myProduction.size(), myCurrentLexeme);
    }

    @Override
    public void collapse(@NotNull IElementType type) {
      done(type);
      myCollapse = true;
    }

    @Override
    public void error(@NotNull String message) {
      finish(TokenType.ERROR_ELEMENT, message, myProduction.size(), myCurrentLexeme);
    }

    @Override
    public void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right) {
      if (left != null) myLeftBinder = left;
      if (right != null) myRightBinder = right;
    }

    /** Closes the marker with a done marker put at the given place of the production list. */
    private void finish(@NotNull IElementType type, @Nullable String errorMessage, int productionIndex, int lexeme) {
      if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
      int index = indexOf(this);
      if (productionIndex <= index) throw new IllegalStateException("A marker cannot be done before it starts: " + type);
      for (int i = index + 1; i < productionIndex; i++) {
        Production p = myProduction.get(i);
        if (p instanceof StartMarker && ((StartMarker)p).myDone == null) {
          throw new IllegalStateException("Another marker (" + i + ") was started after this one (" + type + ") and is not done");
        }
      }
      myType = type;
      myErrorMessage = errorMessage;
      myDone = new DoneMarker(this, Math.max(lexeme, myLexeme));
      myProduction.add(productionIndex, myDone);
    }

    @Override
    public String toString() {
      return "Marker(" + (myType == null ? "open" : myType) + " at " + myLexeme + ")";
    }
  }

  private static final class DoneMarker extends Production {
    final StartMarker myStart;

    DoneMarker(@NotNull StartMarker start, int lexeme) {
      super(lexeme);
      myStart = start;
    }
  }

  private int indexOf(@NotNull Production marker) {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      if (myProduction.get(i) == marker) return i;
    }
    throw new IllegalStateException("Marker is no longer in the builder (dropped or rolled back): " + marker);
  }

  // Building the tree

  @NotNull
  @Override
  public ASTNode getTreeBuilt() {
    if (myTree == null) myTree = buildTree();
    return myTree;
  }

  @NotNull
  private ASTNode buildTree() {
    if (myProduction.isEmpty()) throw new IllegalStateException("The parser placed no root marker");
    Production first = myProduction.get(0);
    Production last = myProduction.get(myProduction.size() - 1);
    if (!(first instanceof StartMarker) || ((StartMarker)first).myDone != last) {
      throw new IllegalStateException("The root marker must be the first one and be done last");
    }
    int[] edges = bindEdges();

    Deque<CompositeElement> stack = new ArrayDeque<>();
    CompositeElement root = null;
    int lexeme = 0;
    for (int i = 0; i < myProduction.size(); i++) {
      Production p = myProduction.get(i);
      int edge = edges[i];
      if (p instanceof StartMarker) {
        StartMarker marker = (StartMarker)p;
        if (!stack.isEmpty()) lexeme = addLeaves(stack.peek(), lexeme, edge);
        if (marker.myCollapse && !stack.isEmpty()) {
          int end = edges[indexOf(marker.myDone, i)];
          stack.peek().rawAddChild(collapsed(marker.myType, edge, end));
          lexeme = end;
          i = indexOf(marker.myDone, i);
          continue;
        }
        CompositeElement node = createComposite(marker);
        if (stack.isEmpty()) root = node;
        else stack.peek().rawAddChild(node);
        stack.push(node);
      }
      else {
        lexeme = addLeaves(stack.peek(), lexeme, edge);
        stack.pop();
      }
    }
    if (root == null) throw new IllegalStateException("No root was built");
    return root;
  }

  private int indexOf(@NotNull Production marker, int from) {
    for (int i = from; i < myProduction.size(); i++) {
      if (myProduction.get(i) == marker) return i;
    }
    throw new IllegalStateException("Done marker not found");
  }

  /** Places every marker edge, applying the edge binders to the whitespace and comments next to it. */
  private int @NotNull [] bindEdges() {
    int size = myProduction.size();
    int[] edges = new int[size];
    int previous = 0;
    for (int i = 0; i < size; i++) {
      Production p = myProduction.get(i);
      int edge;
      if (i == 0) {
        edge = 0;
      }
      else if (i == size - 1) {
        // The root's end edge is always the lexeme count here, so tokens the parser never advanced
        // over go into the root without notice; the platform builder reports such tokens as not
        // inserted into the tree.
        edge = myLexemeCount;
      }
      else if (p instanceof StartMarker) {
        StartMarker marker = (StartMarker)p;
        edge = startEdge(marker);
        // An empty marker stays at its end edge, next to what comes before it.
        if (marker.myDone != null) edge = Math.min(edge, doneEdge(marker.myDone));
      }
      else {
        edge = doneEdge((DoneMarker)p);
      }
      edge = Math.max(edge, previous);
      edges[i] = edge;
      previous = edge;
    }
    return edges;
  }

  private int startEdge(@NotNull StartMarker marker) {
    int end = marker.myLexeme;
    while (end < myLexemeCount && isWhitespaceOrComment(end)) end++;
    int start = marker.myLexeme;
    while (start > 0 && isWhitespaceOrComment(start - 1)) start--;
    return start + bind(marker.myLeftBinder, start, end);
  }

  private int doneEdge(@NotNull DoneMarker done) {
    int start = done.myLexeme;
    // An empty marker may go back over the whitespace before it, to sit right after the previous token.
    int limit = isEmpty(done.myStart) ? 0 : done.myStart.myLexeme;
    while (start > limit && isWhitespaceOrComment(start - 1)) start--;
    int end = start;
    while (end < myLexemeCount && isWhitespaceOrComment(end)) end++;
    return start + bind(done.myStart.myRightBinder, start, end);
  }

  /** Whether no significant token lies between the marker's start and its end. */
  private boolean isEmpty(@NotNull StartMarker marker) {
    if (marker.myDone == null) return false;
    for (int i = marker.myLexeme; i < marker.myDone.myLexeme; i++) {
      if (!isWhitespaceOrComment(i)) return false;
    }
    return true;
  }

  private int bind(@NotNull WhitespacesAndCommentsBinder binder, int start, int end) {
    List<IElementType> tokens = Arrays.asList(Arrays.copyOfRange(myLexTypes, start, end));
    boolean atStreamEdge = start == 0 || end == myLexemeCount;
    int position = binder.getEdgePosition(tokens, atStreamEdge, i -> myText.subSequence(myLexStarts[start + i], myLexStarts[start + i + 1]));
    return Math.max(0, Math.min(tokens.size(), position));
  }

  private int addLeaves(@NotNull CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      // An empty token (a lexer's marker such as Go's synthetic semicolon) is seen by the parser but is no leaf of the tree.
      if (myLexStarts[i] == myLexStarts[i + 1] && !(myLexTypes[i] instanceof ILazyParseableElementType)) continue;
      parent.rawAddChild(createLeaf(myLexTypes[i], myText.subSequence(myLexStarts[i], myLexStarts[i + 1])));
    }
    return Math.max(from, to);
  }

  @NotNull
  private TreeElement createLeaf(@NotNull IElementType type, @NotNull CharSequence text) {
    if (type instanceof ILazyParseableElementType) return ASTFactory.lazy((ILazyParseableElementType)type, text);
    if (myWhitespaces.contains(type)) return type == TokenType.WHITE_SPACE ? new PsiWhiteSpaceImpl(text) : new PsiWhiteSpaceImpl(type, text);
    if (myComments.contains(type)) return new PsiCommentImpl(type, text);
    return ASTFactory.leaf(type, text);
  }

  @NotNull
  private TreeElement collapsed(@NotNull IElementType type, int from, int to) {
    CharSequence text = myText.subSequence(myLexStarts[from], myLexStarts[to]);
    return createLeaf(type, text);
  }

  @NotNull
  private static CompositeElement createComposite(@NotNull StartMarker marker) {
    if (marker.myType == TokenType.ERROR_ELEMENT) {
      return new PsiErrorElementImpl(marker.myErrorMessage == null ? "" : marker.myErrorMessage);
    }
    return ASTFactory.composite(marker.myType);
  }
}
