// Plain stand-in for Umeng's common SDK (its served AAR's bytecode fails the JVM's verifier here):
// it records the user's answer to the privacy policy, which the SDK needs before it starts.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void submitPolicyGrantResult(Context context, boolean granted) {
        context.getSharedPreferences("umeng", Context.MODE_PRIVATE).edit().putBoolean("policy_granted", granted).apply();
    }
}
