/*
 * Regroups the field's text after every edit so that its non-space characters sit in blocks of
 * four separated by single spaces. Both constructors install the same TextWatcher, and only its
 * afterTextChanged does any work.
 */
package com.zs.app.view.bankcardutil;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A card-number field that shows the digits in groups of four, e.g. "6222 0000 1111 2222".
 * Readers strip the spaces.
 */
public class ContentWithSpaceEditText extends EditText {

    public ContentWithSpaceEditText(Context context) {
        super(context);
        init();
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            // Set only while this watcher rewrites the text, because s.replace fires
            // afterTextChanged again on the same watcher; the early return stops that nested call
            // from regrouping a second time.
            private boolean formatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // All spaces are dropped and any other character is kept, so the regrouping never
                // stacks spaces; for example "622200001" becomes "6222 0000 1".
                String digits = s.toString().replace(" ", "");
                StringBuilder spaced = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        spaced.append(' ');
                    }
                    spaced.append(digits.charAt(i));
                }
                // The text is rewritten only when the grouping differs, so text that is already
                // grouped is left as it is.
                if (!spaced.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), spaced);
                    formatting = false;
                }
            }
        });
    }
}
