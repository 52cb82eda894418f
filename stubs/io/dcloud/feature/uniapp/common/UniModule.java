// Stand-in for the uni-app runtime's module base class (no registry serves the runtime). The host
// creates each module and sets mUniSDKInstance before script calls it.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
