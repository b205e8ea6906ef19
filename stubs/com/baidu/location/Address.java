// Stand-in for the Baidu location SDK class Address (the real SDK is not available here).
package com.baidu.location;

/**
 * Address parts of a location fix.
 */
public class Address {
    public final String city;
    public final String street;

    Address(String city, String street) {
        this.city = city;
        this.street = street;
    }
}
