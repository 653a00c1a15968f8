/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): the handle of one running request
 * of a data source (cancle, isRunning; declared in com.shizhefei.a.m, the decompiler name of the
 * same type, which this extends so that both kinds of callers meet).
 */
package com.shizhefei.mvc;

import com.shizhefei.a.m;

public interface RequestHandle extends m {
}
