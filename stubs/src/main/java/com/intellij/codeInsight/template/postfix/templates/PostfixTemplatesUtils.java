// Stand-in for the host: stores custom postfix templates as XML and reads them back.
// A template element holds the attribute topmost, a <conditions> element with one <condition> each,
// and a <template> element: the live template's text (value) and its <variable> elements.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.editable.EditablePostfixTemplateWithMultipleExpressions;
import com.intellij.codeInsight.template.postfix.templates.editable.PostfixTemplateExpressionCondition;
import com.intellij.util.Function;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PostfixTemplatesUtils {
  private static final String TEMPLATE_TAG = "template";
  private static final String VALUE_ATTR = "value";
  private static final String VARIABLE_TAG = "variable";
  private static final String CONDITIONS_TAG = "conditions";
  private static final String CONDITION_TAG = "condition";
  private static final String TOPMOST_ATTR = "topmost";

  private PostfixTemplatesUtils() {
  }

  /** The live template stored in the element, or null if there is none. */
  public static @Nullable TemplateImpl readExternalLiveTemplate(@NotNull Element template, @NotNull PostfixTemplateProvider provider) {
    // The provider goes unused in this stub, which reads back only the text, the reformat flag and
    // the variables; the host reads the whole live template through its template settings, using
    // the provider's class loader.
    Element liveTemplate = template.getChild(TEMPLATE_TAG);
    if (liveTemplate == null) return null;
    String value = liveTemplate.getAttributeValue(VALUE_ATTR);
    if (value == null) return null;
    TemplateImpl result = new TemplateImpl("fakeKey", value, "");
    result.setToReformat(Boolean.parseBoolean(liveTemplate.getAttributeValue("toReformat", "true")));
    for (Object child : liveTemplate.getChildren(VARIABLE_TAG)) {
      Element variable = (Element)child;
      String name = variable.getAttributeValue("name");
      if (name == null) continue;
      result.addVariable(name, variable.getAttributeValue("expression", ""), variable.getAttributeValue("defaultValue", ""),
                         Boolean.parseBoolean(variable.getAttributeValue("alwaysStopAt", "true")));
    }
    return result;
  }

  /** The conditions stored in the element that the factory can read back. */
  public static <T extends PostfixTemplateExpressionCondition> @NotNull Set<T> readExternalConditions(@NotNull Element template,
                                                                                                     @NotNull Function<Element, T> conditionFactory) {
    Set<T> result = new LinkedHashSet<>();
    Element conditions = template.getChild(CONDITIONS_TAG);
    if (conditions == null) return result;
    for (Object child : conditions.getChildren(CONDITION_TAG)) {
      T condition = conditionFactory.fun((Element)child);
      if (condition != null) result.add(condition);
    }
    return result;
  }

  public static boolean readExternalTopmostAttribute(@NotNull Element template) {
    return Boolean.parseBoolean(template.getAttributeValue(TOPMOST_ATTR));
  }

  /** Stores an editable template (its conditions, topmost flag and live template) into the parent element. */
  public static void writeExternalTemplate(@NotNull PostfixTemplate template, @NotNull Element parentElement) {
    if (template instanceof EditablePostfixTemplateWithMultipleExpressions) {
      EditablePostfixTemplateWithMultipleExpressions<?> multiple = (EditablePostfixTemplateWithMultipleExpressions<?>)template;
      parentElement.setAttribute(TOPMOST_ATTR, String.valueOf(multiple.isUseTopmostExpression()));
      Element conditions = new Element(CONDITIONS_TAG);
      for (PostfixTemplateExpressionCondition condition : multiple.getExpressionConditions()) {
        Element element = new Element(CONDITION_TAG);
        condition.serializeTo(element);
        conditions.addContent(element);
      }
      parentElement.addContent(conditions);
    }
    if (template instanceof EditablePostfixTemplate) {
      // Only the text, the reformat flag and the variables that have an expression are written
      // here; the host serializes the whole live template through its template settings.
      TemplateImpl liveTemplate = ((EditablePostfixTemplate)template).getLiveTemplate();
      Element element = new Element(TEMPLATE_TAG);
      element.setAttribute(VALUE_ATTR, textOf(liveTemplate));
      element.setAttribute("toReformat", String.valueOf(liveTemplate.isToReformat()));
      for (Template.Variable variable : liveTemplate.getVariables()) {
        if (variable.getExpressionString() == null) continue;
        Element child = new Element(VARIABLE_TAG);
        child.setAttribute("name", variable.getName());
        child.setAttribute("expression", variable.getExpressionString());
        child.setAttribute("defaultValue", variable.getDefaultValueString());
        child.setAttribute("alwaysStopAt", String.valueOf(variable.isAlwaysStopAt()));
        element.addContent(child);
      }
      parentElement.addContent(element);
    }
  }

  /** The template as text again: variables as $NAME$, dollars doubled. */
  private static @NotNull String textOf(@NotNull TemplateImpl template) {
    StringBuilder text = new StringBuilder();
    for (Template.Segment segment : template.getSegments()) {
      if (segment.getText() != null) text.append(segment.getText().replace("$", "$$"));
      else text.append('$').append(segment.getVariableName()).append('$');
    }
    return text.toString();
  }
}
