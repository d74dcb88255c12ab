package com.jalsaza.universitystrategy.model.MyInterface;

import cn.sharesdk.framework.Platform;

/**
 * Older version's share callbacks: a share was cancelled, failed or done, or the share popup
 * closed.
 */

public interface IShareListener {

    void OnShareCancel(Platform platform);

    void OnShareError(Platform platform, String message);

    void OnShareComplete(Platform platform);

    void OnPopClose();
}
