/*
 * Declares a class with no fields or methods.
 */
package com.evlalix.helpbusiness.view;

public class PopMenu {
}
