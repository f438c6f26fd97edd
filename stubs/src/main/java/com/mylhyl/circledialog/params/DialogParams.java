// Stand-in for CircleDialog's DialogParams (com.mylhyl:circleDialog), which no registry serves here.
// Holds the dialog settings that a ConfigDialog callback may change before the dialog is shown.
package com.mylhyl.circledialog.params;

public class DialogParams {
    /** Dialog width as a fraction of the screen width. */
    public float width = 0.8f;
    /** Whether Back and a touch outside close the dialog. */
    public boolean cancelable = true;
}
