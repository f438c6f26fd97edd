/*
 * Routes the permission library's results to AddRecommendActivity: request code 2 maps a grant to
 * requestSdcardSuccess and a denial to requestSdcardFailed, and other codes are ignored.
 * needShowRationale always returns false, so no rationale step is taken.
 */
package com.zs.app.activity;

import com.zhy.m.permission.PermissionProxy;

public class AddRecommendActivity$$PermissionProxy implements PermissionProxy<AddRecommendActivity> {
    @Override
    public void grant(AddRecommendActivity target, int requestCode) {
        switch(requestCode)
			{
				case 2 : 
					target.requestSdcardSuccess();
					break;
				default:break;
			}
    }

    @Override
    public void denied(AddRecommendActivity target, int requestCode) {
        switch(requestCode)
			{
				case 2 : 
					target.requestSdcardFailed();
					break;
				default:break;
			}
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(final AddRecommendActivity target, int requestCode) {
    }
}
