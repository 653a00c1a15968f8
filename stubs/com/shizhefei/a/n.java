/*
 * Stand-in for the MVC list-refresh helper's response sender, under the name the decompiler gave
 * it (com.shizhefei.a.n = com.shizhefei.mvc.ResponseSender): sendData / sendError, inherited.
 * Data sources of the decompiler kind (com.shizhefei.a.a) receive one of these.
 */
package com.shizhefei.a;

import com.shizhefei.mvc.ResponseSender;

public interface n<DATA> extends ResponseSender<DATA> {
}
