// Stand-in for CircleDialog's ConfigDialog callback (com.mylhyl:circleDialog), which no registry serves here.
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.DialogParams;

public abstract class ConfigDialog {
    public abstract void onConfig(DialogParams params);
}
