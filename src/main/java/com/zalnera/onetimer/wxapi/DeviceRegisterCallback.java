/*
 * Receives the answer to the user_register_device request that is sent after login; both outcomes
 * are ignored, so device registration has no effect on the sign-in.
 */
package com.zalnera.onetimer.wxapi;

import com.zalnera.onetimer.utils.ResultCallback;

class DeviceRegisterCallback implements ResultCallback
{
    DeviceRegisterCallback(final UserLoginCallback userLoginCallback) {
    }
    
    @Override
    public void onReqFailed(final Object o) {
    }
    
    @Override
    public void onReqSuccess(final Object o) {
    }
}
