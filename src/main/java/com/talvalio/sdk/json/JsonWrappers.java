/*
 * Adapts org.json's JSONArray and JSONObject to JsonConverter's NodeList and NodeMap, so the
 * converter can build org.json trees directly. Writes unwrap any JsonNode into its underlying
 * org.json value, so the stored tree holds org.json types rather than wrappers. Reads wrap nested
 * JSONObject or JSONArray values in new node views over the same objects, so a change made through
 * a returned node reaches the parent tree.
 */
package com.talvalio.sdk.json;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonWrappers {

  public static final class JsonArrayNode extends JsonConverter.NodeList {
    public JSONArray array;

    public JsonArrayNode() {
      this.array = new JSONArray();
    }

    /**
     * Wraps the given array by reference, and later adds go into that same JSONArray.
     */
    public JsonArrayNode(JSONArray array) {
      this.array = array;
    }

    /**
     * Always returns true, because a JSONArray append has no rejected case here.
     */
    @Override
    public final boolean add(Object obj) {
      if (obj instanceof JsonConverter.JsonNode) {
        this.array.put(((JsonConverter.JsonNode) obj).unwrap());
      } else {
        this.array.put(obj);
      }
      return true;
    }

    @Override
    public final Object get(int i) {
      // JSONArray.opt returns null out of range, so the explicit check keeps the List contract of
      // throwing instead of reporting a null element.
      if (i < 0 || i >= this.array.length()) {
        throw new IndexOutOfBoundsException();
      }
      Object opt = this.array.opt(i);
      if (opt instanceof JSONObject) {
        return new JsonObjectNode((JSONObject) opt);
      }
      if (opt instanceof JSONArray) {
        return new JsonArrayNode((JSONArray) opt);
      }
      return opt;
    }

    @Override
    public final Object unwrap() {
      return this.array;
    }

    @Override
    public final int size() {
      return this.array.length();
    }

    /**
     * Falls back to "[]" if the public array field has been set to null.
     */
    public final String toString() {
      if (this.array != null) {
        return this.array.toString();
      }
      return "[]";
    }
  }

  public static final class JsonObjectNode extends JsonConverter.NodeMap {
    /**
     * Cached entry-set view, built on first use by entrySet.
     */
    private Set<Map.Entry<String, Object>> entries;
    JSONObject json;

    public JsonObjectNode() {
      this.json = new JSONObject();
    }

    public JsonObjectNode(JSONObject json) {
      this.json = json;
    }

    /**
     * JSONObject.put can throw for invalid input such as a non-finite number. The error is printed
     * and swallowed, and the method always returns null, so callers never receive a previous
     * value.
     */
    public final Object putValue(String key, Object value) {
      try {
        if (value instanceof JsonConverter.JsonNode) {
          this.json.put(key, ((JsonConverter.JsonNode) value).unwrap());
        } else {
          this.json.put(key, value);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public final Set<Map.Entry<String, Object>> entrySet() {
      // The view is created once but reads json on every access, so later puts show up in its size
      // and iteration.
      if (this.entries == null) {
        // Live view over the JSONObject's keys
        this.entries = new AbstractSet<Map.Entry<String, Object>>() {


          @Override
          public final int size() {
            return JsonObjectNode.this.json.length();
          }

          @Override
          public final Iterator<Map.Entry<String, Object>> iterator() {
            final Iterator<String> keys = JsonObjectNode.this.json.keys();
            return new Iterator<Map.Entry<String, Object>>() {

              @Override // java.util.Iterator
              public final boolean hasNext() {
                return keys.hasNext();
              }

              @Override // java.util.Iterator
              public final void remove() {
                keys.remove();
              }

              @Override // java.util.Iterator
              public final Map.Entry<String, Object> next() {
                final String key = keys.next();
                return new Map.Entry<String, Object>() {

                  @Override
                  public final Object setValue(Object obj) {
                    // Writes through to the JSONObject and, like put, returns null instead of the
                    // old value.
                    return JsonObjectNode.this.putValue(key, obj);
                  }

                  public final String getKey() {
                    return key;
                  }

                  public final Object getValue() {
                    // The value is looked up at call time, and nested containers come back as
                    // fresh wrappers sharing the stored object.
                    Object opt = JsonObjectNode.this.json.opt(String.valueOf(key));
                    if (opt instanceof JSONArray) {
                      return new JsonArrayNode((JSONArray) opt);
                    }
                    if (opt instanceof JSONObject) {
                      return new JsonObjectNode((JSONObject) opt);
                    }
                    return opt;
                  }
                };
              }
            };
          }
        };
      }
      return this.entries;
    }


    @Override
    public final Object unwrap() {
      return this.json;
    }

    /**
     * AbstractMap.put throws UnsupportedOperationException, so this override is what lets
     * convertMap fill a JsonObjectNode.
     */
    @Override
    public final Object put(String key, Object value) {
      return putValue(key, value);
    }

    /**
     * Falls back to "{}" if json has been set to null.
     */
    public final String toString() {
      if (this.json != null) {
        return this.json.toString();
      }
      return "{}";
    }
  }
}
