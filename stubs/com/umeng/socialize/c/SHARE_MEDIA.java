// Stand-in for Umeng share's SHARE_MEDIA (imported as com.umeng.socialize.c): the share targets offered.
package com.umeng.socialize.c;

public enum SHARE_MEDIA {
    SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
