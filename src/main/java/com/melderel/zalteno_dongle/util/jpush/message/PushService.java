/*
 * Empty subclass of JPush's JCommonService, adding no behaviour of its own.
 */
package com.melderel.zalteno_dongle.util.jpush.message;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
