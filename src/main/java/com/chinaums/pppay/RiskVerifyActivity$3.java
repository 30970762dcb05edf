package com.chinaums.pppay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.chinaums.pppay.net.action.RemoteQuickPayAction;
import com.chinaums.pppay.net.base.BaseResponse;
import com.chinaums.pppay.quickpay.ScanCodePayActivity;
import com.chinaums.pppay.util.Common;
import com.chinaums.pppay.util.DialogUtil;

final class RiskVerifyActivity$3 extends com.chinaums.pppay.net.a {
    final RiskVerifyActivity this$0;
    
    RiskVerifyActivity$3(RiskVerifyActivity paramRiskVerifyActivity) {
		super();
		this$0 = paramRiskVerifyActivity;
	}
    
    public final void onSuccess(Context paramContext, BaseResponse paramBaseResponse)
    {
      RemoteQuickPayAction.Response localQuickPayResponse = (RemoteQuickPayAction.Response)paramBaseResponse;
      if (localQuickPayResponse.errCode.equals("0000"))
      {
        if (ScanCodePayActivity.a_4)
        {
          Bundle localBundle = new Bundle();
          localBundle.putString("errCode", "0000");
          localBundle.putString("errInfo", this$0.getResources().getString(R.string.param_success));
          try
          {
            com.chinaums.pppay.quickpay.a.a(localBundle);
            if ((!Common.isNullOrEmpty(this$0.c)) && ((SetPasswordActivity.class.getSimpleName().equals(this$0.c)) || (VerifySmsCodeActivity.class.getSimpleName().equals(this$0.c))))
            {
              Intent localIntent = new Intent(this$0, AddCardActivity.class);
              localIntent.putExtra("isFinishCurPage", true);
              localIntent.setFlags(67108864);
              this$0.startActivity(localIntent);
            }
            this$0.setResult(100);
            this$0.finish();
            return;
          }
          catch (RemoteException localRemoteException)
          {
            localRemoteException.printStackTrace();
            return;
          }
        }
        this$0.setResult(100);
        this$0.finish();
        return;
      }
      DialogUtil.showToast(paramContext, localQuickPayResponse.errCode);
    }
}
