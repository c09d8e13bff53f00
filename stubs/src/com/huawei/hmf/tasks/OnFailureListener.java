// Stand-in for HMS Core's OnFailureListener (Huawei account kit, not served by a registry).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
