// Stand-in for the host: a live template, a sequence of text segments and variable segments.
package com.intellij.codeInsight.template;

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
    Variable variable = new Variable(name, expression, defaultValueExpression, null, isAlwaysStopAt);
    myVariables.put(name, variable);
    if (!myParsed) addVariableSegment(name);
    return variable;
  }

  /**
   * Adds a variable given as template text: its value is that of the variable named by expression or defaultValue,
   * else the text of a quoted defaultValue. No segment is added: the caller places the variable's segments itself.
   */
  public @NotNull Variable addVariable(@NotNull String name, @NotNull String expression, @NotNull String defaultValue,
                                       boolean isAlwaysStopAt) {
    String source = myVariables.containsKey(expression) ? expression : myVariables.containsKey(defaultValue) ? defaultValue : literal(defaultValue);
    Variable variable = new Variable(name, null, null, source, isAlwaysStopAt);
    myVariables.put(name, variable);
    return variable;
  }

  /** The text of a quoted default value ("text"); null for anything else, such as a macro call. */
  private static @Nullable String literal(@NotNull String value) {
    return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : null;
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
    private final String myDependsOn;
    private final boolean myAlwaysStopAt;

    Variable(@NotNull String name, @Nullable Expression expression, @Nullable Expression defaultValueExpression,
             @Nullable String dependsOn, boolean alwaysStopAt) {
      myName = name;
      myExpression = expression;
      myDefaultValueExpression = defaultValueExpression;
      myDependsOn = dependsOn;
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

    /** The variable whose value this one copies, or (if there is no such variable) its literal text. */
    public @Nullable String getDependsOn() {
      return myDependsOn;
    }

    public boolean isAlwaysStopAt() {
      return myAlwaysStopAt;
    }
  }
}
