/*
 * Listener for role uploads that writes the outcome to the dev logger. It is declared with the raw
 * listener type, so onSuccess receives a plain Object.
 */
package com.talvalio.sdk.role;

import com.talvalio.sdk.callback.UploadService;
import com.talvalio.sdk.log.Logger;

public final class RoleManagerListener implements UploadService.UploadListener {
  final RoleManager roleManager;

  public RoleManagerListener(RoleManager roleManager) {
    this.roleManager = roleManager;
  }

  @Override // com.talvalio.sdk.callback.UploadService.UploadListener
  public final void onSuccess(Object obj) {
    Logger.dev().i("role update success");
  }

  @Override // com.talvalio.sdk.callback.UploadService.UploadListener
  public final void onFailure(int code, String msg) {
    // Logs the failure code and message so a failed role update can be traced.
    Logger.dev().i("role update failed code:" + code + "msg" + msg);
  }
}
