/*
 * Once the prefix edit dialog is shown, attaches click listeners to its three buttons. OK gets a
 * PositiveButtonClickListener of kind 2, Cancel a CancelClickListener that cancels the dialog, and
 * the neutral button a MoveModeClickListener of kind 1.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import listener.PositiveButtonClickListener;

public final class PrefixDialogShowListener implements DialogInterface.OnShowListener {
	/** オーナーインスタンス */
	public final PrefixEditFragment owner;
	/** AlertDialog */
	public final AlertDialog alertDialog;
	/** Activity */
	public final FragmentActivity activity;
	
	@Override
	public final void onShow( final DialogInterface dialog ) {
		// 各ボタンのクリックリスナ設定
		alertDialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new PositiveButtonClickListener( 2, owner ) );
		alertDialog.getButton( DialogInterface.BUTTON_NEGATIVE ).setOnClickListener( new CancelClickListener( dialog, 1 ) );
		alertDialog.getButton( DialogInterface.BUTTON_NEUTRAL ).setOnClickListener( new MoveModeClickListener( owner, 1, activity ) );
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param owner オーナーインスタンス
	 * @param alertDialog AlertDialog
	 * @param activity Activity
	 */
	public PrefixDialogShowListener( final PrefixEditFragment owner, final AlertDialog alertDialog,
		final FragmentActivity activity ) {
		this.owner = owner;
		this.alertDialog = alertDialog;
		this.activity = activity;
	}
}
