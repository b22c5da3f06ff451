package com.talvezo.asu.autostastion.objects.structures;

/**
 * One station of the server's point list.
 */
public class PointStructure {
    String code;
    String name;
    String group;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }
}
