/*
 * A BaseDialog subclass built with a null context whose init, setListener and other hooks each
 * throw AbstractMethodError when called.
 */
package com.calvilix.ktv.defaultview.dialog;

import com.calvilix.ktv.defaultview.base.BaseDialog;

// 模板类，各方法均未实现
public class DialogTemplate extends BaseDialog {

	protected DialogTemplate() {
		super(null);
	}

	@Override
	protected void init() {
		throw new AbstractMethodError();
	}

	@Override
	protected void setListener() {
		throw new AbstractMethodError();
	}

	@Override
	protected void other() {
		throw new AbstractMethodError();
	}

}
