/*
 * An empty class with no fields or methods of its own.
 */
package com.calledor.ksmcb.adapter;

public class Item {
}
