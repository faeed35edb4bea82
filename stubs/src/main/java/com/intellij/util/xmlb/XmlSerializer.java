// Stand-in for the host: XmlSerializer, writes a bean to a JDOM element and reads it back.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Property;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored form: each value is an {@code <option name="...">} child (or the child named by @Tag, or an
 * attribute with @Attribute). A simple value sits in a {@code value} attribute, a collection holds one
 * {@code <option>} (or @XCollection element name) per item, a map one {@code <entry key="...">} per
 * entry, and a nested bean holds its own options.
 */
public final class XmlSerializer {
  private XmlSerializer() {
  }

  public static @NotNull Element serialize(@NotNull Object bean) {
    Tag tag = bean.getClass().getAnnotation(Tag.class);
    Element element = new Element(tag != null && !tag.value().isEmpty() ? tag.value() : bean.getClass().getSimpleName());
    serializeObjectInto(bean, element);
    return element;
  }

  public static void serializeObjectInto(@NotNull Object bean, @NotNull Element element) {
    for (Binding binding : bindings(bean.getClass())) {
      Object value = binding.get(bean);
      if (value == null) continue;
      Attribute attribute = binding.annotation(Attribute.class);
      if (attribute != null && isSimple(value.getClass())) {
        element.setAttribute(attribute.value().isEmpty() ? binding.name : attribute.value(), String.valueOf(value));
        continue;
      }
      Tag tag = binding.annotation(Tag.class);
      Element child;
      if (tag != null) {
        child = new Element(tag.value().isEmpty() ? binding.name : tag.value());
      }
      else {
        Property property = binding.annotation(Property.class);
        child = new Element("option").setAttribute("name",
                                                   property != null && !property.externalName().isEmpty() ? property.externalName() : binding.name);
      }
      XCollection collection = binding.annotation(XCollection.class);
      writeValue(child, value, collection != null && !collection.elementName().isEmpty() ? collection.elementName() : "option");
      element.addContent(child);
    }
  }

  public static <T> @NotNull T deserialize(@NotNull Element element, @NotNull Class<T> aClass) {
    T bean = newInstance(aClass);
    deserializeInto(bean, element);
    return bean;
  }

  static void deserializeInto(@NotNull Object bean, @NotNull Element element) {
    for (Binding binding : bindings(bean.getClass())) {
      Attribute attribute = binding.annotation(Attribute.class);
      if (attribute != null) {
        String text = element.getAttributeValue(attribute.value().isEmpty() ? binding.name : attribute.value());
        if (text != null) binding.set(bean, parseSimple(text, binding.rawType()));
        continue;
      }
      Element child = findChild(element, binding);
      if (child == null) continue;
      binding.set(bean, readValue(child, binding.type));
    }
  }

  private static @Nullable Element findChild(@NotNull Element element, @NotNull Binding binding) {
    Tag tag = binding.annotation(Tag.class);
    if (tag != null) return element.getChild(tag.value().isEmpty() ? binding.name : tag.value());
    Property property = binding.annotation(Property.class);
    String name = property != null && !property.externalName().isEmpty() ? property.externalName() : binding.name;
    for (Object o : element.getChildren("option")) {
      Element option = (Element)o;
      if (name.equals(option.getAttributeValue("name"))) return option;
    }
    return null;
  }

  private static void writeValue(@NotNull Element target, @NotNull Object value, @NotNull String itemName) {
    if (isSimple(value.getClass())) {
      target.setAttribute("value", value instanceof Enum ? ((Enum<?>)value).name() : String.valueOf(value));
    }
    else if (value instanceof Collection || value.getClass().isArray()) {
      // Items go straight under the option element here. Without @XCollection, IntelliJ wraps them
      // in a list, set or array element, as in an option holding a list holding the option items.
      Iterable<?> items = value instanceof Collection ? (Collection<?>)value : List.of((Object[])value);
      for (Object item : items) {
        Element itemElement = new Element(itemName);
        if (item != null) writeValue(itemElement, item, "option");
        target.addContent(itemElement);
      }
    }
    else if (value instanceof Map) {
      // Entries go straight under the option element here. IntelliJ wraps them in a map element,
      // as in an option holding a map holding the entry elements.
      for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
        Element entryElement = new Element("entry").setAttribute("key", String.valueOf(entry.getKey()));
        if (entry.getValue() != null) writeValue(entryElement, entry.getValue(), "option");
        target.addContent(entryElement);
      }
    }
    else {
      serializeObjectInto(value, target);
    }
  }

  private static @Nullable Object readValue(@NotNull Element source, @NotNull Type type) {
    Class<?> raw = rawClass(type);
    if (isSimple(raw)) {
      String text = source.getAttributeValue("value");
      return text == null ? null : parseSimple(text, raw);
    }
    if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
      Type itemType = raw.isArray() ? raw.getComponentType() : typeArgument(type, 0);
      List<Object> items = new ArrayList<>();
      for (Object o : source.getChildren()) items.add(readValue((Element)o, itemType));
      if (raw.isArray()) {
        Object array = java.lang.reflect.Array.newInstance(raw.getComponentType(), items.size());
        for (int i = 0; i < items.size(); i++) java.lang.reflect.Array.set(array, i, items.get(i));
        return array;
      }
      Collection<Object> result = newCollection(raw);
      result.addAll(items);
      return result;
    }
    if (Map.class.isAssignableFrom(raw)) {
      Map<Object, Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? new LinkedHashMap<>() : newMap(raw);
      Class<?> keyClass = rawClass(typeArgument(type, 0));
      Type valueType = typeArgument(type, 1);
      for (Object o : source.getChildren("entry")) {
        Element entry = (Element)o;
        result.put(parseSimple(entry.getAttributeValue("key"), keyClass), readValue(entry, valueType));
      }
      return result;
    }
    Object bean = newInstance(raw);
    deserializeInto(bean, source);
    return bean;
  }

  @SuppressWarnings("unchecked")
  private static Collection<Object> newCollection(Class<?> raw) {
    if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) return (Collection<Object>)newInstance(raw);
    if (SortedSet.class.isAssignableFrom(raw)) return new TreeSet<>();
    if (Set.class.isAssignableFrom(raw)) return new LinkedHashSet<>();
    return new ArrayList<>();
  }

  @SuppressWarnings("unchecked")
  private static Map<Object, Object> newMap(Class<?> raw) {
    return (Map<Object, Object>)newInstance(raw);
  }

  private static boolean isSimple(Class<?> c) {
    return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class ||
           c == Character.class || c.isEnum() || c.getSuperclass() != null && c.getSuperclass().isEnum();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object parseSimple(String text, Class<?> c) {
    if (c == String.class || c == Object.class) return text;
    if (c == boolean.class || c == Boolean.class) return Boolean.parseBoolean(text);
    if (c == int.class || c == Integer.class) return Integer.parseInt(text);
    if (c == long.class || c == Long.class) return Long.parseLong(text);
    if (c == double.class || c == Double.class) return Double.parseDouble(text);
    if (c == float.class || c == Float.class) return Float.parseFloat(text);
    if (c == short.class || c == Short.class) return Short.parseShort(text);
    if (c == byte.class || c == Byte.class) return Byte.parseByte(text);
    if (c == char.class || c == Character.class) return text.isEmpty() ? '\0' : text.charAt(0);
    if (c.isEnum()) {
      try {
        return Enum.valueOf((Class<? extends Enum>)c, text);
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }
    return text;
  }

  private static Class<?> rawClass(Type type) {
    if (type instanceof Class) return (Class<?>)type;
    if (type instanceof ParameterizedType) return (Class<?>)((ParameterizedType)type).getRawType();
    return Object.class;
  }

  private static Type typeArgument(Type type, int index) {
    if (type instanceof ParameterizedType) {
      Type[] arguments = ((ParameterizedType)type).getActualTypeArguments();
      if (index < arguments.length) {
        Type argument = arguments[index];
        if (argument instanceof java.lang.reflect.WildcardType) return ((java.lang.reflect.WildcardType)argument).getUpperBounds()[0];
        return argument;
      }
    }
    return String.class;
  }

  private static <T> T newInstance(Class<T> aClass) {
    try {
      Constructor<T> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot create " + aClass.getName(), e);
    }
  }

  private static boolean isAnnotated(AccessibleObject o) {
    return o.isAnnotationPresent(Tag.class) || o.isAnnotationPresent(Attribute.class) || o.isAnnotationPresent(Property.class) ||
           o.isAnnotationPresent(XCollection.class);
  }

  /** The values of a class that are stored: public fields, annotated fields and public getter/setter pairs. */
  static @NotNull List<Binding> bindings(@NotNull Class<?> aClass) {
    List<Binding> result = new ArrayList<>();
    Set<String> names = new HashSet<>();
    for (Class<?> c = aClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        // Only the transient modifier excludes a field in this stub. IntelliJ also skips fields
        // and accessors marked with its @Transient annotation.
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
        boolean annotated = isAnnotated(field);
        if (!annotated && !(Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers))) continue;
        if (!names.add(field.getName())) continue;
        field.setAccessible(true);
        result.add(new Binding(field.getName(), field.getGenericType(), field, null, null));
      }
    }
    Map<String, Method> getters = new HashMap<>();
    Map<String, Method> setters = new HashMap<>();
    for (Method method : aClass.getMethods()) {
      if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) continue;
      String name = method.getName();
      if (method.getParameterCount() == 0 && method.getReturnType() != void.class) {
        if (name.startsWith("get") && name.length() > 3) getters.put(decapitalize(name.substring(3)), method);
        else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
          getters.put(decapitalize(name.substring(2)), method);
        }
      }
      else if (method.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
        setters.put(decapitalize(name.substring(3)), method);
      }
    }
    for (Map.Entry<String, Method> entry : getters.entrySet()) {
      Method setter = setters.get(entry.getKey());
      if (setter == null || names.contains(entry.getKey())) continue;
      if (setter.getParameterTypes()[0] != entry.getValue().getReturnType()) continue;
      names.add(entry.getKey());
      result.add(new Binding(entry.getKey(), entry.getValue().getGenericReturnType(), null, entry.getValue(), setter));
    }
    return result;
  }

  private static String decapitalize(String s) {
    return s.length() > 1 && Character.isUpperCase(s.charAt(1)) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  /** One stored value: a field or a getter/setter pair. */
  static final class Binding {
    final String name;
    final Type type;
    private final Field myField;
    private final Method myGetter;
    private final Method mySetter;

    Binding(String name, Type type, Field field, Method getter, Method setter) {
      this.name = name;
      this.type = type;
      myField = field;
      myGetter = getter;
      mySetter = setter;
    }

    Class<?> rawType() {
      return rawClass(type);
    }

    <A extends Annotation> A annotation(Class<A> annotationClass) {
      if (myField != null) return myField.getAnnotation(annotationClass);
      A a = myGetter.getAnnotation(annotationClass);
      return a != null ? a : mySetter.getAnnotation(annotationClass);
    }

    Object get(Object bean) {
      try {
        return myField != null ? myField.get(bean) : myGetter.invoke(bean);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }

    /** A final collection or map field is refilled in place. */
    @SuppressWarnings("unchecked")
    void set(Object bean, Object value) {
      try {
        if (myField != null) {
          if (Modifier.isFinal(myField.getModifiers())) {
            Object current = myField.get(bean);
            if (current == value) return;
            if (current instanceof Collection) {
              ((Collection<Object>)current).clear();
              if (value != null) ((Collection<Object>)current).addAll((Collection<?>)value);
            }
            else if (current instanceof Map) {
              ((Map<Object, Object>)current).clear();
              if (value != null) ((Map<Object, Object>)current).putAll((Map<?, ?>)value);
            }
            return;
          }
          if (value == null && myField.getType().isPrimitive()) return;
          myField.set(bean, value);
        }
        else {
          if (value == null && mySetter.getParameterTypes()[0].isPrimitive()) return;
          mySetter.invoke(bean, value);
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
