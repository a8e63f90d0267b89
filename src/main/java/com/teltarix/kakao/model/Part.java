package com.teltarix.kakao.model;

/** One text field of a multipart/form-data body. */
public class Part {
    public final String name;
    public final String value;

    public Part(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
