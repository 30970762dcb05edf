/*
 * Subclasses JCommonService with no additions, so the library's service runs unchanged.
 */
package com.obterex.fun.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
