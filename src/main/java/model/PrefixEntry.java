package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dialing prefix: mode 0 adds the number in front, 1 is LINE Out, 2 the RCS dialer;
 * type 0 any number, 1 fixed lines only, 2 mobiles only.
 */
public final class PrefixEntry implements Parcelable
{
	/** 動作モード */
	public int mode;
	/** 名称 */
	public String name;
	/** プレフィックス番号 */
	public String number;
	/** 番号種別 */
	public int type;
	/** 先頭の0を省略する */
	public boolean omitZero;

	public PrefixEntry()
	{
	}

	public PrefixEntry( Parcel in )
	{
		mode = in.readInt();
		name = in.readString();
		number = in.readString();
		type = in.readInt();
		omitZero = in.readInt() != 0;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel( Parcel out, int flags )
	{
		out.writeInt( mode );
		out.writeString( name );
		out.writeString( number );
		out.writeInt( type );
		out.writeInt( omitZero ? 1 : 0 );
	}

	public static final Parcelable.Creator<PrefixEntry> CREATOR = new Parcelable.Creator<PrefixEntry>()
	{
		@Override
		public PrefixEntry createFromParcel( Parcel in )
		{
			return new PrefixEntry( in );
		}

		@Override
		public PrefixEntry[] newArray( int size )
		{
			return new PrefixEntry[size];
		}
	};
}
