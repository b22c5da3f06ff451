package com.talvezo.asu.autostastion.objects.structures;

/**
 * Информация о доп.сведеня, необходимых для покупки билетов
 */

public class TripDescriptionAdditionalInfo {
    String question;
    /**
     * required is text, not a boolean; interpret its value where it is used.
     */
    String required;

    public String getRequired() {
        return required;
    }

    public String getQuestion() {
        return question;
    }
}
