/*
 * Marker interface that ARouter can resolve as a provider.
 */
package com.obterex.fun.funbase.route;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IBaseService extends IProvider {
}
