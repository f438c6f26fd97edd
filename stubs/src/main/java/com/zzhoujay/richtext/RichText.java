// Stand-in for RichText (com.zzhoujay.richtext), which no registry serves here.
// Shows HTML in a TextView through Html.fromHtml; when clickable, links open on tap and a long
// press on a link goes to the OnUrlLongClickListener. Images are not fetched, so it keeps no
// image cache.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlLongClickListener;

public class RichText {

    private final String source;
    private boolean clickable;
    private OnUrlLongClickListener urlLongClickListener;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    public RichText clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public RichText urlLongClick(OnUrlLongClickListener listener) {
        this.urlLongClickListener = listener;
        return this;
    }

    public void into(final TextView textView) {
        Spanned spanned = Html.fromHtml(source == null ? "" : source);
        textView.setText(spanned);
        if (!clickable) {
            return;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (urlLongClickListener == null) {
            return;
        }
        final float[] lastTouch = new float[2];
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouch[0] = event.getX();
                lastTouch[1] = event.getY();
                return false;
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                URLSpan span = spanAt(textView, lastTouch[0], lastTouch[1]);
                return span != null && urlLongClickListener.urlLongClick(span.getURL());
            }
        });
    }

    /** Releases what earlier from(...) calls hold: nothing here, since images are never cached. */
    public static void recycle() {
    }

    private static URLSpan spanAt(TextView textView, float x, float y) {
        Layout layout = textView.getLayout();
        if (layout == null || !(textView.getText() instanceof Spanned)) {
            return null;
        }
        int line = layout.getLineForVertical((int) y - textView.getTotalPaddingTop() + textView.getScrollY());
        int offset = layout.getOffsetForHorizontal(line, x - textView.getTotalPaddingLeft() + textView.getScrollX());
        URLSpan[] spans = ((Spanned) textView.getText()).getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
