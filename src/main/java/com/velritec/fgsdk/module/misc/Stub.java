/*
 * Offers a static method whose empty body does nothing when called.
 */
package com.velritec.fgsdk.module.misc;

public class Stub {
    public static void doNothing() {

    }
}
