/*
 * Request base adding an lhash string; every shown request except LoginRequest extends this rather
 * than BasicRequest directly.
 */
package com.talvezo.asu.autostastion.objects.requests;

import org.springframework.util.MultiValueMap;

public class BasicRequestAuthorized extends BasicRequest {
    String lhash;

    public BasicRequestAuthorized(String method, String id, String lhash) {
        super(method, id);
        this.lhash=lhash;
    }

    public void setlhash(String lhash) {
        this.lhash = lhash;
    }

    public String getLhash() {
        return lhash;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        // Appends lhash after id and method, so the order is id, method, lhash before any subclass
        // keys.
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("lhash", getLhash());
        return result;
    }

}
