/*
 * Themed dialog that only shows the delete-confirmation layout; callers wire up its buttons
 * themselves.
 */
package com.pelredex.component;

import android.app.Dialog;
import android.content.Context;

import com.pelredex.ui.R;

/**
 * 删除确认对话框，调用者自己给 dialog_cancel 和 dialog_delete 设置点击事件。
 */
public class DelDialog extends Dialog {

	public DelDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_delete);
	}
}
