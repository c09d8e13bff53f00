/*
 * Completion callback for an OSS list-objects request; onSuccess and onFailure both have empty
 * bodies, so the returned listing and any client or service exception reach no other code.
 */
package com.talratia.inzboiehjo.zihghtz.util.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;

class ListObjectsCallback implements OSSCompletedCallback<ListObjectsRequest, ListObjectsResult> {

  @Override
  public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
    
  }

  @Override
  public void onFailure(ListObjectsRequest request, ClientException clientException,
                        ServiceException serviceException) {

  }
}
