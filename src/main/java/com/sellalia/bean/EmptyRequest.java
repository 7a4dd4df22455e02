/*
 * Request type with no fields, for calls that need no parameters.
 */
package com.sellalia.bean;

public class EmptyRequest {
}
