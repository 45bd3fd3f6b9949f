/*
 * Holds a fixed site id as a String, the type UdeeCmsServices.getSite accepts.
 */
package com.ixsano.lightapp.pwmdpc.util;

public class Constants {

    public static final String DEFAULT_SITEID = "4";
}
