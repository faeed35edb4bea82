// Stand-in for the host: stores the fields of a settings object as XML and reads them back. Each
// field becomes <option name="..." value="..."/>; a collection of strings becomes an option with
// one <value>text</value> child per item.
package com.intellij.configurationStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public final class XmlSerializer {
  private XmlSerializer() {
  }

  public static void serializeObjectInto(@NotNull Object object, @NotNull Element element) {
    for (Field field : fields(object.getClass())) {
      Object value = get(field, object);
      if (value == null) continue;
      Element option = new Element("option").setAttribute("name", field.getName());
      if (value instanceof Collection) {
        for (Object item : (Collection<?>)value) option.addContent(new Element("value").setText(String.valueOf(item)));
      }
      else {
        option.setAttribute("value", String.valueOf(value));
      }
      element.addContent(option);
    }
  }

  public static <T> @NotNull T deserialize(@NotNull Element element, @NotNull Class<T> aClass) {
    T object;
    try {
      Constructor<T> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      object = constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + aClass.getName(), e);
    }
    for (Field field : fields(aClass)) {
      for (Object child : element.getChildren("option")) {
        Element option = (Element)child;
        if (!field.getName().equals(option.getAttributeValue("name"))) continue;
        set(field, object, option);
      }
    }
    return object;
  }

  @SuppressWarnings("unchecked")
  private static void set(@NotNull Field field, @NotNull Object object, @NotNull Element option) {
    Class<?> type = field.getType();
    String text = option.getAttributeValue("value");
    try {
      if (Collection.class.isAssignableFrom(type)) {
        Collection<Object> collection = (Collection<Object>)field.get(object);
        List<Object> items = new ArrayList<>();
        for (Object value : option.getChildren("value")) items.add(((Element)value).getText());
        if (collection != null) {
          collection.clear();
          collection.addAll(items);
        }
      }
      else if (text == null || Modifier.isFinal(field.getModifiers())) {
        return;
      }
      else if (type == String.class) field.set(object, text);
      else if (type == boolean.class || type == Boolean.class) field.set(object, Boolean.parseBoolean(text));
      else if (type == int.class || type == Integer.class) field.set(object, Integer.parseInt(text));
      else if (type == long.class || type == Long.class) field.set(object, Long.parseLong(text));
      else if (type.isEnum()) field.set(object, Enum.valueOf(type.asSubclass(Enum.class), text));
    }
    catch (IllegalAccessException | IllegalArgumentException e) {
      throw new IllegalStateException("Cannot read option " + field.getName(), e);
    }
  }

  private static Object get(@NotNull Field field, @NotNull Object object) {
    try {
      return field.get(object);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException("Cannot store option " + field.getName(), e);
    }
  }

  /**
   * Every non-static, non-transient, non-synthetic field is taken, private ones included.
   * IntelliJ's serializer binds public fields and getter/setter properties, and it skips private
   * fields that carry no annotation.
   */
  private static @NotNull List<Field> fields(@NotNull Class<?> aClass) {
    List<Field> result = new ArrayList<>();
    for (Class<?> c = aClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
        field.setAccessible(true);
        result.add(field);
      }
    }
    return result;
  }
}
