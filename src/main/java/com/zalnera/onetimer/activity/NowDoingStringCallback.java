/*
 * ResultCallback for NowDoingActivity whose success and failure handlers have empty bodies.
 */
package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.utils.ResultCallback;

class NowDoingStringCallback implements ResultCallback {

    NowDoingStringCallback(NowDoingActivity activity) {

    }

    @Override
    public void onReqFailed(Object data) {
    }

    @Override
    public void onReqSuccess(Object result) {
    }
}
