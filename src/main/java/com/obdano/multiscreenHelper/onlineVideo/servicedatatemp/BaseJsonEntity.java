/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

public class BaseJsonEntity {
}
