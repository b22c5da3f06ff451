/*
 * A Serializable seat with a number and a class; @SerializedName maps the JSON key "class", a
 * reserved word in Java, onto seatClass.
 */
package com.talvezo.asu.autostastion.objects.structures;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Базовая структура для последнего этапа создания/возврата билета
 */
public class BasicSeatStructure implements Serializable {
    String number;
    @SerializedName("class")
    String seatClass;

    public String getSeatClass() {
        return seatClass;
    }

    public String getNumber() {
        return number;
    }
}
