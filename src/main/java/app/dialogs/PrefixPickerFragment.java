/*
 * Dialog that lists PrefixEntry items for a contact so one can be picked. onCreateDialog copies
 * name, phone and the prefix list from the arguments into fields. The inner PrefixPickerDialog
 * reads those fields to build its header and list. A row tap posts the entry under this fragment's
 * tag through PrefixItemClickListener, while cancelling posts a null "prefix" instead.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.zaldatec.new_call_confirm.R;

import java.util.ArrayList;

import model.PrefixEntry;

/**
 * プレフィックスピッカー画面ダイアログ
 */
public class PrefixPickerFragment extends DialogFragment {
	/** 親Activity */
	public FragmentActivity activity;
	/** 名称 */
	public String name;
	/** 電話番号 */
	public String phone;
	/** プレフィックスリスト */
	public ArrayList<PrefixEntry> prefixes;
	
	//■■■■■■ 標準処理 ■■■■■■
	/**
	 * コンストラクタ.
	 */
	public PrefixPickerFragment() {
		super();
	}
	
	@Override
	public final Dialog onCreateDialog( final Bundle savedInstanceState ) {
		// 初期化
		activity = requireActivity();
		// Without arguments the fields stay null, and the adapter then reports zero rows through
		// getCount.
		final Bundle bundle = getArguments();
		if( bundle != null ) {
			name = bundle.getString( "name" );
			phone = bundle.getString( "phone" );
			prefixes = bundle.getParcelableArrayList( "list_prefix" );
		}
		
		// ダイアログ生成
		return new PrefixPickerDialog( activity );
	}
	
	/**
	 * ダイアログキャンセル時の処理です.
	 *
	 * @param  dialog  対象となるダイアログです.
	 */
	@Override
	public final void onCancel( final DialogInterface dialog ) {
		if( getTag() != null ) {
			final Bundle result = new Bundle();
			// onCancel runs for back presses or outside touches, not for the dismiss after a pick,
			// so a null result and a picked entry are never both posted.
			result.putParcelable( "prefix", null );
			getParentFragmentManager().setFragmentResult( getTag(), result );
		}
	}
	
	//■■■■■■ アダプタ ■■■■■■
	/**
	 * プレフィックス選択肢アダプタ
	 */
	public static final class PrefixAdapter extends ArrayAdapter {
		/** 行Layout */
		public final int rowLayout;
		/** レイアウトインフレータ */
		public final LayoutInflater inflater;
		/** アイテム一覧 */
		public final ArrayList< PrefixEntry > items;
		
		/**
		 * コンストラクタ
		 *
		 * @param activity 親Activity
		 * @param items アイテム一覧
		 */
		public PrefixAdapter( final FragmentActivity activity, final ArrayList<PrefixEntry> items ) {
			// Rows use the row_prefix layout; the list kept as items is read directly by getCount,
			// getItem and getView.
			super( activity, R.layout.row_prefix, items );
			this.rowLayout = R.layout.row_prefix;
			this.inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			this.items = items;
		}
		
		@Override
		public final int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			return items == null ? 0 : items.size();
		}
		
		@Override
		public final Object getItem( final int position ) {
			return items.get( position );
		}
		
		@Override
		public final View getView( final int position, final View convertView, final ViewGroup parent ) {
			final ViewHolder holder;
			final View view;
			// A recycled row already carries its ViewHolder in its tag, so the two text views are
			// looked up only when a row is first inflated.
			if( convertView == null ) {
				view = inflater.inflate( rowLayout, null );
				holder = new ViewHolder();
				holder.nameView = view.findViewById( R.id.TV_NAME );
				holder.phoneView = view.findViewById( R.id.TV_NO );
				view.setTag( holder );
			} else {
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			// 内容を設定する
			final PrefixEntry item = items.get( position );
			if( item != null ) {
				// With no name, the number moves into the name line and the second line is hidden.
				// With a name, the number line is hidden only when the number is empty.
				if( TextUtils.isEmpty( item.name ) ) {
					holder.nameView.setText( item.number );
					holder.phoneView.setText( "" );
					holder.phoneView.setVisibility( View.GONE );
				} else {
					holder.nameView.setText( item.name );
					holder.phoneView.setText( item.number );
					holder.phoneView.setVisibility( TextUtils.isEmpty( item.number ) ? View.GONE : View.VISIBLE );
				}
			}
			
			return view;
		}
		
		/**
		 * ViewHolderクラス.
		 */
		public static final class ViewHolder {
			/** 名称ビュー */
			public TextView nameView;
			/** 電話番号ビュー */
			public TextView phoneView;
		}
		
	}
	
	//■■■■■■ ダイアログ ■■■■■■
	/**
	 *
	 * カスタムダイアログクラス
	 */
	public final class PrefixPickerDialog extends Dialog {
		/** 親Fragment */
		public final Fragment pickerFragment = PrefixPickerFragment.this;
		
		public PrefixPickerDialog( final FragmentActivity activity ) {
			// Uses the MyAlertDialogTheme style instead of the default dialog theme.
			super( activity, R.style.MyAlertDialogTheme );
		}
		
		@Override
		public final void onCreate( final Bundle savedInstanceState ) {
			super.onCreate( savedInstanceState );
			setContentView( R.layout.dialog_prefix_picker );
			
			// 表示設定
			final TextView nameView = findViewById( R.id.TV_NAME );
			final TextView phoneView = findViewById( R.id.TV_PHONE );
			// Same rule as the rows: with no name, the phone goes into the name view and the phone
			// view is hidden.
			if( TextUtils.isEmpty( name ) ) {
				nameView.setText( phone );
				phoneView.setVisibility( View.GONE );
			} else {
				nameView.setText( name );
				phoneView.setText( phone );
			}
			// This is the list PrefixItemClickListener later indexes through the adapter.
			final PrefixAdapter adapter = new PrefixAdapter( activity, prefixes );
			final ListView lv = findViewById( R.id.LV_MAIN );
			lv.setDivider( new ColorDrawable( Color.LTGRAY) );
			lv.setDividerHeight( 1 );
			lv.setAdapter( adapter );
			lv.setScrollingCacheEnabled( false );
			
			// イベントリスナ設定
			lv.setOnItemClickListener( new PrefixItemClickListener(
				this, adapter ) );
		}
	}
}
