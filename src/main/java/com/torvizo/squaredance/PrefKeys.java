/*
 * Holds the shared-preferences file name and the key for the first-launch flag.
 */
package com.torvizo.squaredance;

public class PrefKeys {
    public static final String PREFERENCE_NAME = "preference";
    public static final String FIRST_LAUNCH_KEY = "isfirstlaunce";
}
