/*
 * A text field filter built on the platform LengthFilter with a fixed cap of 12 characters.
 */
package com.velnonor.cbt.entitys;

import android.text.InputFilter;

/** 限制昵称长度: 最多12个字符 */
public class AdnNameLengthFilter extends InputFilter.LengthFilter {
	public AdnNameLengthFilter() {
		super(12);
	}
}
