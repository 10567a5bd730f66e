/*
 * Makes JsonConverter produce org.json-backed nodes: each call returns a new empty JsonObjectNode
 * or JsonArrayNode.
 */
package com.talvalio.sdk.json;

import java.util.Collection;

public final class JsonWrappersNodeFactory extends JsonConverter.DefaultNodeFactory {

    @Override
    public final JsonConverter.NodeMap createMap() {
        return new JsonWrappers.JsonObjectNode();
    }

    @Override
    public final Collection<Object> createList() {
        return new JsonWrappers.JsonArrayNode();
    }
}
