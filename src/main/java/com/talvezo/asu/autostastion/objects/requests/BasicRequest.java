/*
 * Base request holding a method name and an id, turned into a multi-valued map to which subclasses
 * append their own parameters.
 */
package com.talvezo.asu.autostastion.objects.requests;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class BasicRequest {
    String method;
    String id;

    public BasicRequest(String method, String id) {
        this.method=method;
        this.id=id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds a fresh LinkedMultiValueMap on each call, so keys keep insertion order (id, then
     * method) and subclasses can call super and add more keys after them.
     */
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = new LinkedMultiValueMap<>();
        result.add("id", getId());
        result.add("method", getMethod());
        return result;
    }

}
