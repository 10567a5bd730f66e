/*
 * Converts Java lists, maps, arrays and other objects into a tree of JsonNode containers made by a
 * pluggable NodeFactory. convertList, convertMap and convertArray walk their input, keep
 * simple-type values as they are, recurse into nested lists and maps, and pass anything else to
 * the abstract convertValue. ObjectConverter implements convertValue: it sends containers back to
 * those methods and turns any other object into a map of its readable properties. Every method
 * builds its containers through the shared public factory field, so replacing it, for example with
 * JsonWrappersNodeFactory, changes the output types of the whole conversion.
 */
package com.talvalio.sdk.json;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class JsonConverter {

  /**
   * Default containers are DefaultNodeMap and DefaultNodeList. A caller can replace this field
   * before converting.
   */
  public NodeFactory factory = new DefaultNodeFactory() {

    @Override
    public final NodeMap createMap() {
      return new NodeMap.DefaultNodeMap();
    }

    @Override
    public final Collection<Object> createList() {
      return new NodeList.DefaultNodeList();
    }
  };

  private DefaultAdapter defaultAdapter = new DefaultAdapter() {

  };

  /**
   * unwrap exposes the representation underneath a node, such as the ArrayList of a
   * DefaultNodeList or the JSONArray of a JsonArrayNode.
   */
  public interface JsonNode {

    Object unwrap();
  }

  static boolean isSimpleType(Class<?> cls) {
    return TypeUtils.isSimpleType(cls);
  }

  /**
   * Null elements are dropped, so the output can be shorter than the input: a list [a, null, b]
   * yields two elements. Each non-null element is checked in a fixed order: simple type, then
   * List, then Map, then convertValue.
   */
  public final Collection<Object> convertList(List<Object> list) {
    Collection<Object> collection = this.factory.createList();
    for (Object obj : list) {
      if (obj != null) {
        Object value = obj;
        if (!isSimpleType(obj.getClass())) {
          if (TypeUtils.isAssignable(obj.getClass(), List.class)) {
            value = convertList((List) obj);
          } else if (TypeUtils.isAssignable(obj.getClass(), Map.class)) {
            value = convertMap((Map) obj);
          } else {
            value = convertValue(obj);
          }
        }
        collection.add(value);
      }
    }
    return collection;
  }

  /**
   * Entries with a null key or a null value are left out. Keys are stringified with
   * String.valueOf, so an Integer key 7 becomes "7", and distinct keys with the same string form
   * land under one name.
   */
  public final NodeMap convertMap(Map<Object, Object> map) {
    NodeMap nodeMap = this.factory.createMap();
    for (Object key : map.keySet()) {
      if (key != null) {
        Object value = map.get(key);
        if (value != null) {
          if (isSimpleType(value.getClass())) {
            nodeMap.put(String.valueOf(key), value);
          } else if (TypeUtils.isAssignable(value.getClass(), List.class)) {
            nodeMap.put(String.valueOf(key), convertList((List) value));
          } else if (TypeUtils.isAssignable(value.getClass(), Map.class)) {
            nodeMap.put(String.valueOf(key), convertMap((Map) value));
          } else {
            nodeMap.put(String.valueOf(key), convertValue(value));
          }
        }
      }
    }
    return nodeMap;
  }

  /**
   * Called only for non-null values that are not simple types, Lists or Maps. The implementation
   * decides how such objects become nodes.
   */
  public abstract JsonNode convertValue(Object obj);

  /**
   * Uses java.lang.reflect.Array, so primitive arrays work too: for an int[] {1, 2}, Array.get
   * boxes the elements to Integers. The argument must be an array, otherwise Array.getLength
   * throws IllegalArgumentException, and null elements are skipped.
   */
  public final Collection<Object> convertArray(Object array) {
    Collection<Object> collection = this.factory.createList();
    int length = Array.getLength(array);
    for (int i = 0; i < length; i++) {
      Object element = Array.get(array, i);
      if (element != null) {
        Object value = element;
        if (!isSimpleType(element.getClass())) {
          if (TypeUtils.isAssignable(element.getClass(), List.class)) {
            value = convertList((List) element);
          } else if (TypeUtils.isAssignable(element.getClass(), Map.class)) {
            value = convertMap((Map) element);
          } else {
            value = convertValue(element);
          }
        }
        collection.add(value);
      }
    }
    return collection;
  }

  public static final class ObjectConverter extends JsonConverter {

    @Override
    public final JsonNode convertValue(final Object obj) {
      if (obj instanceof List) {
        // The cast holds for both factories shown, because each createList returns a NodeList,
        // which implements JsonNode.
        return (JsonNode) convertList((List) obj);
      }
      if (obj.getClass().isArray()) {
        return (JsonNode) convertArray(obj);
      }
      if (obj instanceof Map) {
        return convertMap((Map) obj);
      }
      if (isSimpleType(obj.getClass())) {
        // A simple value becomes a leaf node whose unwrap and toString hand back the value itself.
        return new JsonNode() {

          @Override
          public final Object unwrap() {
            return obj;
          }

          public final String toString() {
            return obj.toString();
          }
        };
      }
      // Any other object becomes a map of its readable properties
      NodeMap nodeMap = this.factory.createMap();
      // TypeUtils.describe supplies the property accessors. Unreadable properties and null values
      // are omitted, and arrays are tested first so that array-valued properties go straight to
      // convertArray.
      for (TypeUtils.PropertyInfo propertyInfo : TypeUtils.describe(obj).fields.values()) {
        if (propertyInfo.isReadable()) {
          String name = propertyInfo.getName();
          Object value = propertyInfo.get(obj);
          if (value != null) {
            Class<?> cls = value.getClass();
            if (cls.isArray()) {
              value = convertArray(value);
            } else if (TypeUtils.isAssignable(cls, List.class)) {
              value = convertList((List) value);
            } else if (TypeUtils.isAssignable(cls, Map.class)) {
              value = convertMap((Map) value);
            } else if (!isSimpleType(cls)) {
              value = convertValue(value);
            }
            nodeMap.put(name, value);
          }
        }
      }
      return nodeMap;
    }
  }

  public interface NodeFactory {

    NodeMap createMap();

    Collection<Object> createList();
  }

  public abstract static class DefaultNodeFactory implements NodeFactory {

  }

  /**
   * A subclass supplies add, get and size on top of AbstractList, plus the unwrap view.
   */
  public static abstract class NodeList extends AbstractList<Object> implements JsonNode {

    public static final class DefaultNodeList extends NodeList {
      private List<Object> list = new ArrayList<>();

      @Override
      public final boolean add(Object obj) {
        return this.list.add(obj);
      }

      @Override
      public final Object get(int i) {
        return this.list.get(i);
      }

      @Override
      public final int size() {
        return this.list.size();
      }

      @Override
      public final Object unwrap() {
        return this.list;
      }

      public final String toString() {
        return this.list.toString();
      }
    }
  }

  /**
   * A subclass supplies entrySet, and supplies put if it must accept writes.
   */
  public static abstract class NodeMap extends AbstractMap<String, Object> implements JsonNode {

    public static final class DefaultNodeMap extends NodeMap {
      private Map<String, Object> map = new HashMap<>();


      @Override
      public final Set<Map.Entry<String, Object>> entrySet() {
        return this.map.entrySet();
      }

      @Override
      public final Object unwrap() {
        return this.map;
      }

      public final String toString() {
        return this.map.toString();
      }
    }
  }

  public static abstract class DefaultAdapter {

  }
}
