package com.talvalio.sdk.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class FieldUtils {
  public static Iterable<Field> getFields(Class<?> cls, FieldFilter fieldFilter) {
    ArrayList<Field> arrayList = new ArrayList<>();
    for (Field field : collectFields(cls)) {
      if (fieldFilter != null) {
        if (fieldFilter.accept(field)) {
          arrayList.add(field);
        }
      } else {
        arrayList.add(field);
      }
    }
    return arrayList;
  }

  // Declared fields of the class and all its superclasses
  private static Iterable<Field> collectFields(Class<?> cls) {
    ArrayList<Field> arrayList = new ArrayList<>();
    while (cls != null) {
      for (Field field : cls.getDeclaredFields()) {
        arrayList.add(field);
      }
      cls = cls.getSuperclass();
    }
    return arrayList;
  }

  public interface FieldFilter {

    boolean accept(Field field);
  }
}
