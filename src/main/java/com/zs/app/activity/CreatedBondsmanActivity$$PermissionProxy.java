/*
 * Maps permission results for CreatedBondsmanActivity by request code. A grant for code 2 goes to
 * requestSdcardSuccess and a denial to requestSdcardFailed, while any other code is ignored. No
 * rationale is ever shown: needShowRationale returns false for every code and rationale does
 * nothing.
 */
package com.zs.app.activity;

import com.zhy.m.permission.PermissionProxy;

public class CreatedBondsmanActivity$$PermissionProxy implements PermissionProxy<CreatedBondsmanActivity> {
    @Override
    public void grant(CreatedBondsmanActivity target, int requestCode) {
        switch (requestCode) {
            case 2:
                target.requestSdcardSuccess();
                break;

            default:
                break;
        }
    }

    @Override
    public void denied(CreatedBondsmanActivity target, int requestCode) {
        switch (requestCode) {
            case 2:
                target.requestSdcardFailed();
                break;

            default:
                break;
        }
    }

    @Override
    public void rationale(CreatedBondsmanActivity target, int requestCode) {
    }

    @Override
     public boolean needShowRationale(int requestCode) {
         return false;
    }

}
