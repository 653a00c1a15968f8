/*
 * Stand-in for the MVC list-refresh helper's data adapter, under the name the decompiler gave it
 * (com.shizhefei.a.b_2 = com.shizhefei.mvc.IDataAdapter): notifyDataChanged, getData, isEmpty,
 * inherited, so a b_2 adapter can be handed to either kind of helper.
 */
package com.shizhefei.a;

import com.shizhefei.mvc.IDataAdapter;

public interface b_2<DATA> extends IDataAdapter<DATA> {
}
