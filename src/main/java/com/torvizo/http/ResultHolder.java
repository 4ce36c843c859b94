/*
 * Holder with public fields for an int code and a text string.
 */
package com.torvizo.http;

public class  ResultHolder{
    public int code;
    public String text;
}
