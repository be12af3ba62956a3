// Stand-in for the host app's image share screen (route /jalrorix/showWxShare, started for a result by
// WxUtils.showShareDialog): the share stand-in under this route.
package com.jalrorix.host;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/jalrorix/showWxShare")
public class WxShareActivity extends ShareActivity {
}
