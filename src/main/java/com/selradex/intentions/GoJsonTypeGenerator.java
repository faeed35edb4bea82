/*
 * Turns a JSON value into Go source that declares type T in package main. It first walks the JSON
 * PSI into a JsonNode outline, where all values found at one position are merged into a single
 * child node. Those positions are the elements of an array and each occurrence of a property
 * across objects. The merged node's type is unified, and counts record how often it appeared. The
 * outline is then printed as Go types: objects become structs with json tags, and properties
 * missing from some objects get omitempty. Scalars that were sometimes null become pointers, and
 * timestamp strings become Time under the file's qualifier for time.
 */
package com.selradex.intentions;

import com.selradex.execution.testing.creator.GoStringBuilder;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoImportSpec;
import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonNullLiteral;
import com.intellij.json.psi.JsonNumberLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoJsonTypeGenerator {
  /**
   * Accepts a date, a T, a time, optional fractional seconds and then either Z or a signed hh:mm
   * offset; any other string is typed STRING.
   */
  private static final Pattern RFC3339 = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?(Z|[+-]\\d\\d:\\d\\d)");
  private final GoFile myFile;
  /**
   * Cached only after a non-blank import of time has been found in the file.
   */
  private String myTimeQualifier;

  public GoJsonTypeGenerator(@NotNull PsiElement context) {
    myFile = ObjectUtils.tryCast(context.getContainingFile(), GoFile.class);
  }

  public GoJsonTypeGenerator() {
    myFile = null;
  }

  private String getTimePackageQualifier() {
    if (myFile == null) return "time";
    if (myTimeQualifier != null) return myTimeQualifier;
    GoImportSpec timeImportSpec = myFile.getImportedPackagesMap().get("time");
    if (timeImportSpec == null || timeImportSpec.isForSideEffects()) return "time";
    String alias = timeImportSpec.getAlias();
    myTimeQualifier = alias != null ? alias : "time";
    return myTimeQualifier;
  }

  @NotNull
  public String generate(@NotNull JsonValue val) {
    GoStringBuilder text = new GoStringBuilder();
    text.append("package main\n\n");
    text.append("type T ");
    // The root is an ANY placeholder whose single child holds the merged top-level value.
    JsonNode rootNode = new JsonNode();
    buildJsonOutline(rootNode, val);
    JsonNode topLevelNode = rootNode.getChild();
    // For example, an array of two objects prints as a struct instead of a slice. An empty array
    // has no child, so it stays an array and prints as []interface{}.
    if (topLevelNode != null && topLevelNode.myType == JsonNodeType.ARRAY) {
      // handle JSON arrays as roots by folding the array
      JsonNode sliceElement = topLevelNode.getChild();
      topLevelNode = sliceElement != null ? sliceElement : topLevelNode;
    }
    generate(text, topLevelNode);
    return text.toString();
  }

  /**
   * Merges val into the node's child and recurses from that child, so every element of an array
   * shares one element node and every object at a position shares one field map. Properties
   * without a value are not counted.
   */
  private static void buildJsonOutline(@NotNull JsonNode node, @NotNull JsonValue val) {
    node = node.addValue(val);
    if (val instanceof JsonArray) {
      for (JsonValue arrayElement : ((JsonArray)val).getValueList()) {
        buildJsonOutline(node, arrayElement);
      }
    }
    else if (val instanceof JsonObject) {
      for (JsonProperty property : ((JsonObject)val).getPropertyList()) {
        String propName = property.getName();
        JsonValue propVal = property.getValue();
        if (propVal != null) {
          buildJsonOutline(node.addField(propName), propVal);
        }
      }
    }
  }

  private void generate(@NotNull GoStringBuilder text, @Nullable JsonNode node) {
    // A missing node, such as the element of an empty array, prints as interface{}.
    JsonNodeType type = node != null ? node.myType : JsonNodeType.ANY;
    if (type == JsonNodeType.ARRAY) {
      text.append("[]");
      generate(text, node.getChild());
    }
    else if (type == JsonNodeType.OBJECT) {
      text.append("struct ");
      text.block("", () -> {
        int fieldNum = 1;
        Set<String> fieldNames = new HashSet<>();
        for (Map.Entry<String, JsonNode> entry : node.getFields().entrySet()) {
          String jsonPropName = entry.getKey();
          JsonNode fieldNode = entry.getValue();
          JsonNode fieldValueNode = fieldNode.getChild();
          // Omitted means fewer objects had the property than non-null objects seen here. For
          // example, with {"a":1} and {} the field count is 1 against 2, so the tag gets
          // omitempty. Properties that were only ever null never get it.
          boolean omitted = fieldNode.wasOmitted() && fieldValueNode != null && fieldValueNode.myType != JsonNodeType.NULL;
          // fieldNames is created fresh for each struct, so names only need to be unique within
          // it.
          String structFieldName = getStructFieldName(fieldNames, jsonPropName, fieldNum);
          text.indent(structFieldName).append(" ");
          // Values 1 and null merge into a nullable INT and print as *int. ANY, NULL and ARRAY can
          // already be nil, so they get no star.
          if (fieldValueNode != null && !fieldValueNode.isRefType() && fieldValueNode.myNullable) text.append("*");
          generate(text, fieldValueNode);
          text.append(" `json:\"" + jsonPropName + (omitted ? ",omitempty" : "") + "\"`\n");
          fieldNum++;
        }
      }, false);
    }
    else if (type == JsonNodeType.STRING) {
      text.append("string");
    }
    else if (type == JsonNodeType.BOOL) {
      text.append("bool");
    }
    else if (type == JsonNodeType.INT) {
      text.append("int");
    }
    else if (type == JsonNodeType.LONG) {
      text.append("int64");
    }
    else if (type == JsonNodeType.FLOAT) {
      text.append("float64");
    }
    else if (type == JsonNodeType.TIME) {
      String timeQualifier = getTimePackageQualifier();
      // An empty qualifier yields an unqualified Time.
      text.append(StringUtil.isEmpty(timeQualifier) ? "Time" : timeQualifier + ".Time");
    }
    else if (type == JsonNodeType.ANY || type == JsonNodeType.NULL) {
      text.append("interface{}");
    }
  }

  /**
   * Builds an exported CamelCase name. Letters are kept, and the first letter after any other
   * character is upper-cased. Digits are kept only once a letter has been output, and they also
   * cause the next letter to be capitalised. For example, "user_id" becomes UserId and "2nd-name"
   * becomes NdName. A name with no letters becomes Field followed by the field's position. A name
   * already taken gets a suffix starting at 1, so "a" followed by "A" gives A and A1.
   */
  @NotNull
  private static String getStructFieldName(@NotNull Set<String> occupiedNames, @NotNull String jsonName, int fieldNum) {
    if (jsonName.isEmpty()) {
      return getUniqueName(occupiedNames, "Field", fieldNum);
    }
    StringBuilder result = new StringBuilder();
    boolean upper = true;
    for (int i = 0; i < jsonName.length(); i++) {
      char c = jsonName.charAt(i);
      if (Character.isAlphabetic(c)) {
        if (upper) {
          result.append(Character.toUpperCase(c));
          upper = false;
        }
        else {
          result.append(c);
        }
      }
      else if (Character.isDigit(c) && result.length() > 0) {
        result.append(c);
        upper = true;
      }
      else {
        upper = true;
      }
    }
    if (result.length() == 0) {
      return getUniqueName(occupiedNames, "Field", fieldNum);
    }
    String generatedName = result.toString();
    return occupiedNames.add(generatedName) ? generatedName : getUniqueName(occupiedNames, generatedName, 1);
  }

  @NotNull
  private static String getUniqueName(@NotNull Set<String> names, @NotNull String prefix, int num) {
    // Counts upward until the set accepts prefix plus number; the successful add also reserves
    // that name.
    String result;
    while (!names.add((result = prefix + num))) num++;
    return result;
  }

  /**
   * FIELD marks the per-property wrapper nodes, whose child holds the merged value of that
   * property.
   */
  private enum JsonNodeType {ARRAY, OBJECT, FIELD, BOOL, STRING, TIME, INT, LONG, FLOAT, NULL, ANY}

  /**
   * A single node in the outline. myChild merges every value added beneath this node, and myFields
   * keeps an object's properties in first-seen order.
   */
  private static class JsonNode {
    private final JsonNode myParent;
    private JsonNodeType myType;
    private boolean myNullable;

    private JsonNode myChild;
    private final Map<String, JsonNode> myFields = new LinkedHashMap<>();
    /**
     * For value nodes this counts the non-null values merged in; for FIELD nodes it counts how
     * many objects contained the property.
     */
    private int myCount = 0;

    private JsonNode() {
      myParent = null;
      myType = JsonNodeType.ANY;
    }

    private JsonNode(@NotNull JsonNode parent, @NotNull JsonNodeType type) {
      myParent = parent;
      myType = type;
    }

    JsonNode addValue(@NotNull JsonValue val) {
      // Any value matched by none of the branches below stays ANY.
      JsonNodeType childType = JsonNodeType.ANY;
      if (val instanceof JsonArray) {
        childType = JsonNodeType.ARRAY;
      }
      else if (val instanceof JsonObject) {
        childType = JsonNodeType.OBJECT;
      }
      else if (val instanceof JsonBooleanLiteral) {
        childType = JsonNodeType.BOOL;
      }
      else if (val instanceof JsonNumberLiteral) {
        childType = getNumericType(((JsonNumberLiteral)val));
      }
      else if (val instanceof JsonStringLiteral) {
        String v = ((JsonStringLiteral)val).getValue();
        childType = RFC3339.matcher(v).matches() ? JsonNodeType.TIME : JsonNodeType.STRING;
      }
      else if (val instanceof JsonNullLiteral) {
        childType = JsonNodeType.NULL;
      }
      if (myChild == null) {
        myChild = new JsonNode(this, childType);
      }
      else {
        // Null makes the child nullable only if the merged type isn't NULL. So 1 then null gives a
        // nullable INT, while null then null stays a plain NULL.
        JsonNodeType unifiedType = unify(myChild.myType, childType);
        if (unifiedType != JsonNodeType.NULL && (childType == JsonNodeType.NULL || myChild.myType == JsonNodeType.NULL)) {
          myChild.myNullable = true;
        }
        myChild.myType = unifiedType;
      }
      // Nulls are not counted, so an object position that is sometimes null doesn't make its
      // fields look omitted.
      if (childType != JsonNodeType.NULL) {
        myChild.myCount++;
      }
      return myChild;
    }

    boolean isRefType() {
      return myType == JsonNodeType.ANY || myType == JsonNodeType.NULL || myType == JsonNodeType.ARRAY;
    }

    /**
     * Numbers widen from INT to LONG to FLOAT, and TIME mixed with STRING falls back to STRING.
     * NULL gives way to the other type, and any other mismatch, such as STRING with INT or OBJECT
     * with ARRAY, becomes ANY.
     */
    JsonNodeType unify(JsonNodeType t1, JsonNodeType t2) {
      if (t1 == t2) return t1;
      List<JsonNodeType> types = Arrays.asList(t1, t2);
      if (types.contains(JsonNodeType.INT) && types.contains(JsonNodeType.LONG)) return JsonNodeType.LONG;
      if (types.contains(JsonNodeType.INT) && types.contains(JsonNodeType.FLOAT)) return JsonNodeType.FLOAT;
      if (types.contains(JsonNodeType.LONG) && types.contains(JsonNodeType.FLOAT)) return JsonNodeType.FLOAT;
      if (types.contains(JsonNodeType.TIME) && types.contains(JsonNodeType.STRING)) return JsonNodeType.STRING;
      if (t1 == JsonNodeType.NULL) return t2;
      if (t2 == JsonNodeType.NULL) return t1;
      return JsonNodeType.ANY;
    }

    /**
     * Picks the narrowest parser that accepts the literal text. So 42 is INT and 3000000000 is
     * LONG, while 1.5, 1e3 and integers beyond the long range fall through to FLOAT.
     */
    private static JsonNodeType getNumericType(JsonNumberLiteral literal) {
      String numText = literal.getText();
      try {
        Integer.parseInt(numText);
        return JsonNodeType.INT;
      }
      catch (NumberFormatException ignored) {
      }
      try {
        Long.parseLong(numText);
        return JsonNodeType.LONG;
      }
      catch (NumberFormatException ignored) {
      }
      return JsonNodeType.FLOAT;
    }

    JsonNode addField(@NotNull String name) {
      // A repeated property, whether within one object or across objects at this position, shares
      // one field node, and each call counts one occurrence.
      JsonNode result = myFields.computeIfAbsent(name, __ -> new JsonNode(this, JsonNodeType.FIELD));
      result.myCount++;
      return result;
    }

    private boolean wasOmitted() {
      // Nodes without a parent never count as omitted.
      return myParent != null && myCount < myParent.getCount();
    }

    private int getCount() {
      return myCount;
    }

    @NotNull
    Map<String, JsonNode> getFields() {
      return myFields;
    }

    @Nullable
    private JsonNode getChild() {
      return myChild;
    }
  }
}
