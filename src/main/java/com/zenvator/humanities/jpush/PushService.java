/*
 * Adds no code of its own: an empty subclass of the push library's JCommonService.
 */
package com.zenvator.humanities.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
