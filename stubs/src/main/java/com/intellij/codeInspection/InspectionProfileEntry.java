// Stand-in for the host: what every inspection has, its names and its options panel.
package com.intellij.codeInspection;

import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.JComponent;

import org.jdom.Element;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InspectionProfileEntry {
  /** The inspection's id: its class name less a trailing "Inspection" unless a subclass says otherwise. */
  public @NotNull String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") && name.length() > "Inspection".length()
           ? name.substring(0, name.length() - "Inspection".length())
           : name;
  }

  /** The name shown for the inspection; the short name unless a subclass says otherwise. */
  public @NotNull String getDisplayName() {
    return getShortName();
  }

  /**
   * Reads the settings: each {@code <option name=".." value=".."/>} child sets the public field of that name
   * (boolean, int, long, double or String).
   */
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    for (Object child : node.getChildren("option")) {
      Element option = (Element)child;
      String name = option.getAttributeValue("name");
      String value = option.getAttributeValue("value");
      if (name == null || value == null) continue;
      Field field = findSettingsField(name);
      if (field == null) continue;
      try {
        Class<?> type = field.getType();
        if (type == boolean.class) field.setBoolean(this, Boolean.parseBoolean(value));
        else if (type == int.class) field.setInt(this, Integer.parseInt(value));
        else if (type == long.class) field.setLong(this, Long.parseLong(value));
        else if (type == double.class) field.setDouble(this, Double.parseDouble(value));
        else field.set(this, value);
      }
      catch (IllegalAccessException | NumberFormatException e) {
        throw new InvalidDataException(e.getMessage());
      }
    }
  }

  /** Writes each public setting field (see {@link #readSettings}) as an {@code <option/>} child. */
  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    for (Field field : getClass().getFields()) {
      if (!isSettingsField(field)) continue;
      try {
        Object value = field.get(this);
        if (value == null) continue;
        node.addContent(new Element("option").setAttribute("name", field.getName()).setAttribute("value", String.valueOf(value)));
      }
      catch (IllegalAccessException e) {
        throw new WriteExternalException(e.getMessage());
      }
    }
  }

  private @Nullable Field findSettingsField(@NotNull String name) {
    try {
      Field field = getClass().getField(name);
      return isSettingsField(field) ? field : null;
    }
    catch (NoSuchFieldException e) {
      return null;
    }
  }

  private static boolean isSettingsField(@NotNull Field field) {
    int modifiers = field.getModifiers();
    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) return false;
    Class<?> type = field.getType();
    return type == boolean.class || type == int.class || type == long.class || type == double.class || type == String.class;
  }

  /** The settings of the inspection; none without a screen unless a subclass builds them. */
  public @Nullable JComponent createOptionsPanel() {
    return null;
  }
}
