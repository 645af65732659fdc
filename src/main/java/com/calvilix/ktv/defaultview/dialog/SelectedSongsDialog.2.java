package com.calvilix.ktv.defaultview.dialog;

import com.calvilix.ktv.view.adapter.SelectedAdapter;
import com.calvilix.ktv.view.impl.IReceiverDataChange;

public class SelectedSongsDialog extends com.calvilix.ktv.defaultview.base.BaseDialog implements SelectedAdapter.ISelectedListener,
		IReceiverDataChange, com.calvilix.ktv.defaultview.base.ConfirmCallback {

	protected void init() {
		throw new AbstractMethodError();
	}

	protected void other() {
		throw new AbstractMethodError();
	}

	protected void setListener() {
		throw new AbstractMethodError();
	}

	protected SelectedSongsDialog() {
		super(null);
	}

}
