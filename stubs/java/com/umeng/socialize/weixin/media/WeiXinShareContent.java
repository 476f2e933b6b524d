// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMediaObject;

public class WeiXinShareContent extends UMediaObject {
}
