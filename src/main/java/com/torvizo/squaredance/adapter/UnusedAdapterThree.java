/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torvizo.squaredance.adapter;

class UnusedAdapterThree {
}
