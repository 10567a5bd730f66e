/*
 * Collects the reflective fields of a class and all its superclasses, and can keep only those a
 * caller-supplied filter accepts.
 */
package com.talvalio.sdk.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class FieldUtils {
  /**
   * A null filter keeps every field, and subclass fields come before inherited ones. For a class B
   * extending A, B's declared fields are listed first, then A's, then Object's.
   */
  public static Iterable<Field> getFields(Class<?> cls, FieldFilter fieldFilter) {
    ArrayList<Field> fields = new ArrayList<>();
    for (Field field : collectFields(cls)) {
      if (fieldFilter != null) {
        if (fieldFilter.accept(field)) {
          fields.add(field);
        }
      } else {
        fields.add(field);
      }
    }
    return fields;
  }

  // Declared fields of the class and all its superclasses
  private static Iterable<Field> collectFields(Class<?> cls) {
    ArrayList<Field> fields = new ArrayList<>();
    while (cls != null) {
      for (Field field : cls.getDeclaredFields()) {
        fields.add(field);
      }
      cls = cls.getSuperclass();
    }
    return fields;
  }

  public interface FieldFilter {

    boolean accept(Field field);
  }
}
