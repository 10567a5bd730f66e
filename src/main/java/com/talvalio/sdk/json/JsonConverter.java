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

  public interface JsonNode {

    Object unwrap();
  }

  static boolean isSimpleType(Class<?> cls) {
    if (TypeUtils.isSimpleType(cls)) {
      return true;
    }
    return false;
  }

  public final Collection<Object> convertList(List<Object> list) {
    Collection<Object> collection = this.factory.createList();
    for (Object obj : list) {
      if (obj != null) {
        Object obj2 = obj;
        if (!isSimpleType(obj.getClass())) {
          if (TypeUtils.isAssignable(obj.getClass(), List.class)) {
            obj2 = convertList((List) obj);
          } else if (TypeUtils.isAssignable(obj.getClass(), Map.class)) {
            obj2 = convertMap((Map) obj);
          } else {
            obj2 = convertValue(obj);
          }
        }
        collection.add(obj2);
      }
    }
    return collection;
  }

  public final NodeMap convertMap(Map<Object, Object> map) {
    NodeMap createMap = this.factory.createMap();
    for (Object obj : map.keySet()) {
      if (obj != null) {
        Object obj2 = map.get(obj);
        if (obj2 != null) {
          if (isSimpleType(obj2.getClass())) {
            createMap.put(String.valueOf(obj), obj2);
          } else if (TypeUtils.isAssignable(obj2.getClass(), List.class)) {
            createMap.put(String.valueOf(obj), convertList((List) obj2));
          } else if (TypeUtils.isAssignable(obj2.getClass(), Map.class)) {
            createMap.put(String.valueOf(obj), convertMap((Map) obj2));
          } else {
            createMap.put(String.valueOf(obj), convertValue(obj2));
          }
        }
      }
    }
    return createMap;
  }

  public abstract JsonNode convertValue(Object obj);

  public final Collection<Object> convertArray(Object obj) {
    Collection<Object> collection = this.factory.createList();
    int length = Array.getLength(obj);
    Class<?> componentType = obj.getClass().getComponentType();
    for (int i = 0; i < length; i++) {
      Object obj2 = Array.get(obj, i);
      if (obj2 != null) {
        Object obj3 = obj2;
        if (!isSimpleType(obj2.getClass())) {
          if (TypeUtils.isAssignable(obj2.getClass(), List.class)) {
            obj3 = convertList((List) obj2);
          } else if (TypeUtils.isAssignable(obj2.getClass(), Map.class)) {
            obj3 = convertMap((Map) obj2);
          } else {
            obj3 = convertValue(obj2);
          }
        }
        collection.add(obj3);
      }
    }
    return collection;
  }

  public static final class ObjectConverter extends JsonConverter {

    @Override
    public final JsonNode convertValue(final Object obj) {
      if (obj instanceof List) {
        return (JsonNode) convertList((List) obj);
      }
      if (obj.getClass().isArray()) {
        return (JsonNode) convertArray(obj);
      }
      if (obj instanceof Map) {
        return convertMap((Map) obj);
      }
      if (isSimpleType(obj.getClass())) {
        return (JsonNode) new JsonNode() {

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
      NodeMap createMap = this.factory.createMap();
      for (TypeUtils.PropertyInfo propertyInfo : TypeUtils.describe(obj).fields.values()) {
        if (propertyInfo.isReadable()) {
          String name = propertyInfo.getName();
          obj.getClass();
          Object obj2 = propertyInfo.get(obj);
          if (obj2 != null) {
            Class<?> cls = obj2.getClass();
            if (cls.isArray()) {
              obj2 = convertArray(obj2);
            } else if (TypeUtils.isAssignable(cls, List.class)) {
              obj2 = convertList((List) obj2);
            } else if (TypeUtils.isAssignable(cls, Map.class)) {
              obj2 = convertMap((Map) obj2);
            } else if (!isSimpleType(cls)) {
              obj2 = convertValue(obj2);
            }
            createMap.put(name, obj2);
          }
        }
      }
      return createMap;
    }
  }

  public interface NodeFactory {

    NodeMap createMap();

    Collection<Object> createList();
  }

  public abstract static class DefaultNodeFactory implements NodeFactory {

  }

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

  public static abstract class NodeMap extends AbstractMap<String, Object> implements JsonNode {

    public static final class DefaultNodeMap extends NodeMap {
      private Map<String, Object> map = new HashMap();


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
