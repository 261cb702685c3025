package com.calledor.ksmcb.atv.user;

import android.os.Bundle;

import com.calledor.ksmcb.atv.AtvBase;

/**
 * Login gate: only the static handle that AtvModuleMainNew closes (superFinish) once the events are loaded.
 */
public class AtvUserLoginGate extends AtvBase {

    public static AtvUserLoginGate userLoginGateActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the most recently created instance; it is set on every create and not cleared in
        // this class.
        userLoginGateActivity = this;
    }
}
