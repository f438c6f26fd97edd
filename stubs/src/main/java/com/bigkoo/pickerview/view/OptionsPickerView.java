// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), which no registry
// serves here. The app only declares a field of this type and never builds or shows the picker,
// so the stand-in has no members.
package com.bigkoo.pickerview.view;

public class OptionsPickerView {
}
