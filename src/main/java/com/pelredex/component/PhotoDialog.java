/*
 * Themed dialog that only shows the photo-source layout; its three options get click handlers from
 * the caller.
 */
package com.pelredex.component;

import android.app.Dialog;
import android.content.Context;

import com.pelredex.ui.R;

/**
 * 选择头像来源的对话框，调用者自己给三个选项设置点击事件。
 */
public class PhotoDialog extends Dialog {

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_photo);
	}
}
