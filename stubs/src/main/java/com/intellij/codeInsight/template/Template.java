// Stand-in for the host: a live template, a sequence of text segments and variable segments.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.MacroCallNode;
import com.intellij.codeInsight.template.impl.VariableNode;
import com.intellij.ide.plugins.PluginDescriptorLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Template {
  public static final String END = "END";

  private final List<Segment> mySegments = new ArrayList<>();
  private final Map<String, Variable> myVariables = new LinkedHashMap<>();
  private boolean myToReformat;
  private boolean myToIndent = true;
  private int myVariableCount;
  private boolean myParsed;

  /** From now on variables added only define values, the segments are complete. */
  protected void markParsed() {
    myParsed = true;
  }

  /**
   * Makes the segments from template text: $NAME$ is the variable NAME ($END$ the end of the template), $$ is a dollar.
   * Variables added afterwards only define values; their segments come from the text.
   */
  protected void parseSegments(@NotNull String text) {
    markParsed();
    StringBuilder plain = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c != '$') {
        plain.append(c);
        i++;
        continue;
      }
      int close = text.indexOf('$', i + 1);
      if (close < 0) {
        plain.append(text, i, text.length());
        break;
      }
      if (close == i + 1) {
        plain.append('$');
      }
      else {
        if (plain.length() > 0) addTextSegment(plain.toString());
        plain.setLength(0);
        addVariableSegment(text.substring(i + 1, close));
      }
      i = close + 1;
    }
    if (plain.length() > 0) addTextSegment(plain.toString());
  }

  public void addTextSegment(@NotNull String text) {
    mySegments.add(new Segment(text, null));
  }

  /** Adds a segment that shows the value of the variable with that name. */
  public void addVariableSegment(@NotNull String name) {
    mySegments.add(new Segment(null, name));
  }

  /** Adds a variable with a made-up name and a segment for it. */
  public @NotNull Variable addVariable(@NotNull Expression expression, boolean isAlwaysStopAt) {
    return addVariable("__Variable" + myVariableCount++, expression, isAlwaysStopAt);
  }

  public @NotNull Variable addVariable(@NotNull String name, @NotNull Expression expression, boolean isAlwaysStopAt) {
    return addVariable(name, expression, expression, isAlwaysStopAt);
  }

  /** Adds the variable (and, unless the template was made from text, a segment for it); its value is the expression's, else the default value's. */
  public @NotNull Variable addVariable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression,
                                       boolean isAlwaysStopAt) {
    Variable variable = new Variable(name, expression, defaultValueExpression, null, null, isAlwaysStopAt);
    myVariables.put(name, variable);
    if (!myParsed) addVariableSegment(name);
    return variable;
  }

  /**
   * Adds a variable given as template expression text, as a template file or the settings hold it: {@code name(args)}
   * calls the registered liveTemplateMacro of that name, {@code "text"} is a constant, a bare name the value of that
   * variable; empty text is no expression. No segment is added: the caller places the variable's segments itself.
   */
  public @NotNull Variable addVariable(@NotNull String name, @NotNull String expression, @NotNull String defaultValue,
                                       boolean isAlwaysStopAt) {
    Variable variable = new Variable(name, parseExpression(expression), parseExpression(defaultValue), expression, defaultValue, isAlwaysStopAt);
    myVariables.put(name, variable);
    return variable;
  }

  private static @Nullable Expression parseExpression(@NotNull String text) {
    int[] at = {0};
    return parseExpression(text, at);
  }

  /** The expression that starts at at[0] (blanks skipped), at[0] moved past it; null for none or an unknown macro. */
  private static @Nullable Expression parseExpression(@NotNull String text, int @NotNull [] at) {
    skipBlanks(text, at);
    if (at[0] >= text.length()) return null;
    if (text.charAt(at[0]) == '"') {
      StringBuilder value = new StringBuilder();
      for (at[0]++; at[0] < text.length() && text.charAt(at[0]) != '"'; at[0]++) {
        if (text.charAt(at[0]) == '\\' && at[0] + 1 < text.length()) at[0]++;
        value.append(text.charAt(at[0]));
      }
      at[0]++;
      return new ConstantNode(value.toString());
    }
    int start = at[0];
    while (at[0] < text.length() && Character.isJavaIdentifierPart(text.charAt(at[0]))) at[0]++;
    String name = text.substring(start, at[0]);
    if (name.isEmpty()) {
      at[0] = text.length();
      return null;
    }
    skipBlanks(text, at);
    if (at[0] >= text.length() || text.charAt(at[0]) != '(') return new VariableNode(name, null);
    at[0]++;
    List<Expression> parameters = new ArrayList<>();
    skipBlanks(text, at);
    while (at[0] < text.length() && text.charAt(at[0]) != ')') {
      Expression parameter = parseExpression(text, at);
      if (parameter != null) parameters.add(parameter);
      skipBlanks(text, at);
      if (at[0] < text.length() && text.charAt(at[0]) == ',') at[0]++;
    }
    at[0]++;
    for (PluginDescriptorLoader.Extension extension : PluginDescriptorLoader.getExtensions("com.intellij.liveTemplateMacro")) {
      if (extension.getInstance() instanceof Macro macro && name.equals(macro.getName())) {
        MacroCallNode call = new MacroCallNode(macro);
        parameters.forEach(call::addParameter);
        return call;
      }
    }
    return null;
  }

  private static void skipBlanks(@NotNull String text, int @NotNull [] at) {
    while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) at[0]++;
  }

  /** Where the caret goes when the template is finished. */
  public void addEndVariable() {
    addVariableSegment(END);
  }

  public boolean isToReformat() {
    return myToReformat;
  }

  public void setToReformat(boolean toReformat) {
    myToReformat = toReformat;
  }

  public boolean isToIndent() {
    return myToIndent;
  }

  public void setToIndent(boolean toIndent) {
    myToIndent = toIndent;
  }

  public @NotNull List<Segment> getSegments() {
    return Collections.unmodifiableList(mySegments);
  }

  public @NotNull List<Variable> getVariables() {
    return new ArrayList<>(myVariables.values());
  }

  public @Nullable Variable getVariable(@NotNull String name) {
    return myVariables.get(name);
  }

  /** Either text or the name of a variable (END for the end of the template). */
  public static final class Segment {
    private final String myText;
    private final String myVariableName;

    Segment(@Nullable String text, @Nullable String variableName) {
      myText = text;
      myVariableName = variableName;
    }

    public @Nullable String getText() {
      return myText;
    }

    public @Nullable String getVariableName() {
      return myVariableName;
    }
  }

  public static final class Variable {
    private final String myName;
    private final Expression myExpression;
    private final Expression myDefaultValueExpression;
    private final String myExpressionString;
    private final String myDefaultValueString;
    private final boolean myAlwaysStopAt;

    Variable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression,
             @Nullable String expressionString, @Nullable String defaultValueString, boolean alwaysStopAt) {
      myName = name;
      myExpression = expression;
      myDefaultValueExpression = defaultValueExpression;
      myExpressionString = expressionString;
      myDefaultValueString = defaultValueString;
      myAlwaysStopAt = alwaysStopAt;
    }

    public @NotNull String getName() {
      return myName;
    }

    public @Nullable Expression getExpression() {
      return myExpression;
    }

    public @Nullable Expression getDefaultValueExpression() {
      return myDefaultValueExpression;
    }

    /** The expression's text, for a variable added as text; else null. */
    public @Nullable String getExpressionString() {
      return myExpressionString;
    }

    /** The default value's text, for a variable added as text; else null. */
    public @Nullable String getDefaultValueString() {
      return myDefaultValueString;
    }

    public boolean isAlwaysStopAt() {
      return myAlwaysStopAt;
    }
  }
}
