// Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback (own code, written from its
// callers): called with the chosen platform and the content before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
