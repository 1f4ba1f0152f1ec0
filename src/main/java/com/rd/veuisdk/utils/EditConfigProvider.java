/*
 * Hands out an EditConfig without revealing which class holds it.
 */
package com.rd.veuisdk.utils;

public interface EditConfigProvider {
    EditConfig getEditConfig();
}
