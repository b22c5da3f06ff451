/*
 * Builds a Spring Gson converter that maps fields to lower-case underscore names and handles only
 * text/plain.
 */
package com.talvezo.asu.autostastion.support;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

public class TweakedGsonHttpMessageConverter extends GsonHttpMessageConverter {
    public TweakedGsonHttpMessageConverter() {
        this(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create());
    }

    public TweakedGsonHttpMessageConverter(Gson gson) {
        super(gson);
        // Replaces the base class's JSON media types, so bodies labeled with other types are not
        // converted.
        setSupportedMediaTypes(Collections.singletonList(new MediaType("text", "plain", DEFAULT_CHARSET)));
    }
}
