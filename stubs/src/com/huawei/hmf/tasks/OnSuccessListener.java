// Stand-in for HMS Core's OnSuccessListener (Huawei account kit, not served by a registry).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
