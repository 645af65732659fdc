/*
 * Plain holder for one person's name, age (a short) and address, filled through setters.
 */
package com.fentaria.bases;

/**
 * XML 解析出的人物数据
 */
public class Person {

    private String name;
    private short age;
    private String address;

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(short age) {
        this.age = age;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
