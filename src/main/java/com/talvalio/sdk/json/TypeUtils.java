package com.talvalio.sdk.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

final class TypeUtils {

  /** Primitives, numbers, strings, booleans and characters: values JSON takes as they are. */
  static boolean isSimpleType(Class<?> cls) {
    return cls.isPrimitive() || Number.class.isAssignableFrom(cls) || CharSequence.class.isAssignableFrom(cls)
        || cls == Boolean.class || cls == Character.class;
  }

  static boolean isAssignable(Class<?> cls, Class<?> to) {
    return to.isAssignableFrom(cls);
  }

  /** The object's fields, its superclasses' included. */
  static TypeInfo describe(Object obj) {
    TypeInfo info = new TypeInfo();
    for (Field field : FieldUtils.getFields(obj.getClass(), null)) {
      info.fields.put(field.getName(), new PropertyInfo(field));
    }
    return info;
  }

  static final class TypeInfo {
    final Map<String, PropertyInfo> fields = new LinkedHashMap<>();
  }

  static final class PropertyInfo {
    private final Field field;

    PropertyInfo(Field field) {
      this.field = field;
    }

    /** Instance fields that are not transient or made by the compiler. */
    boolean isReadable() {
      int modifiers = field.getModifiers();
      return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic();
    }

    String getName() {
      return field.getName();
    }

    Object get(Object obj) {
      try {
        field.setAccessible(true);
        return field.get(obj);
      } catch (IllegalAccessException e) {
        return null;
      }
    }
  }
}
