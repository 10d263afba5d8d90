// Stand-in for the Umeng social single sign-on handler (a service not rebuilt): takes the platform app's activity result.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
