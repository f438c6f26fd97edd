/*
 * TextView that rewrites its own text with explicit line breaks, so that any line wider than the
 * usable width is broken before the first character that would overflow. The rewrite runs from
 * onMeasure only when both measure modes are EXACTLY, the view already has a non-zero width and
 * height, and the flag set by setAutoSplitEnabled is on. The rewritten text replaces the current
 * text through setText, and the normal measurement follows.
 */
package com.zs.app.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动为长单词或长字符串添加换行符的TextView
 */
public class AutoSplitTextView extends TextView {

	private boolean mEnabled = true;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 为长字符串自动添加换行符
	 */
	private String autoSplitText(final TextView tv) {

		final String rawText = tv.getText().toString(); // 原始文本
		Paint tvPaint = tv.getPaint(); // paint包含字体等信息
		// Usable width excludes horizontal padding; for example, a width of 300 with 16 padding on
		// each side leaves 268.
		float tvWidth = tv.getWidth() - tv.getPaddingLeft()
				- tv.getPaddingRight();// 控件可用宽度

		// 将原始文本按行拆分
		String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
		StringBuilder sbNewText = new StringBuilder();
		for (String rawTextLine : rawTextLines) {
			if (tvPaint.measureText(rawTextLine) <= tvWidth) {
				// 如果整行宽度在控件可用宽度之内，就不处理了
				sbNewText.append(rawTextLine);
			} else {
				// 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
				float lineWidth = 0;
				for (int i = 0; i != rawTextLine.length(); ++i) {
					char ch = rawTextLine.charAt(i);
					float chWidth = tvPaint.measureText(String.valueOf(ch));
					lineWidth += chWidth;
					// The second test keeps a character that is alone on its line even if it is
					// wider than the usable width, so the loop cannot retry it forever.
					if (lineWidth <= tvWidth || lineWidth == chWidth) {
						sbNewText.append(ch);
					} else {
						sbNewText.append("\n");
						lineWidth = 0;
						// Stepping back makes the loop measure the same character again, as the
						// first character of the new line.
						--i;
					}
				}
			}

			// Each line gets a newline here, so the final one is removed below unless the original
			// text also ended with one.
			sbNewText.append("\n");
		}

		// 把结尾多余的\n去掉
		if (!rawText.endsWith("\n")) {
			sbNewText.deleteCharAt(sbNewText.length() - 1);
		}

		return sbNewText.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				&& this.getWidth() > 0 && this.getHeight() > 0 && mEnabled) {
			String newText = autoSplitText(this);
			// An empty result leaves the existing text untouched.
			if (!TextUtils.isEmpty(newText)) {
				this.setText(newText);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 是否启用自动换行
	 */
	public void setAutoSplitEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
