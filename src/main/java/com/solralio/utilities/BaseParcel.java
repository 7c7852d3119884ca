package com.solralio.utilities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public abstract class BaseParcel implements Parcelable {

	/**
	 * Reading is done by ParcelCreator, which picks the concrete subclass from the class name
	 * written first by writeToParcel.
	 */
	public static final Parcelable.Creator<BaseParcel> CREATOR = new ParcelCreator<>();

	private static final String TAG = "BaseParcel";
	private int mParcelVersion = 1;

	// Called reflectively by ParcelCreator with the version read from the parcel, so subclasses
	// need to implement it if their CREATOR is not created manually
	public BaseParcel(final Parcel source, int parcelVersion) {
		mParcelVersion = parcelVersion;

	}

	public BaseParcel() {

	}

	/***
	 * Get Parcel version
	 * 
	 * @return integer containing the version
	 */
	public final int getParcelVersion() {
		return mParcelVersion;
	}

	private String getClassName() {
		return getClass().getName();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A negative version writes no header at all, and version 0 writes the bare class name
		// with no ":version" suffix.
		if (getParcelVersion() >= 0) {
			String parcelableName = getClassName();
			if (getParcelVersion() > 0) {
				// The header looks like "com.solralio.Foo:2"; the creator splits it at the last
				// ':' to recover both parts.
				parcelableName = parcelableName + ":" + getParcelVersion();
			}
			dest.writeString(parcelableName);
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static class ParcelCreator<E extends BaseParcel> implements Creator<E>
	{
		private int mRecommendedParcelVersion = 1;
		private final E[] mEmptyArray;
		
		public int getRecommendedParcelVersion()
		{
			return mRecommendedParcelVersion;
		}

		@Override
		public E[] newArray(int size) {
			return Arrays.copyOf(mEmptyArray, size);
		}

		// Called with no arguments: the compiler then passes an empty array of E, whose type
		// newArray keeps.
		@SafeVarargs
		public ParcelCreator(E... emptyArray)
		{
			mEmptyArray = emptyArray;
		}

		@Override
		public E createFromParcel(Parcel source) {
			return dynamicallyLoadParcelCreator(source);
		}
		
		private E dynamicallyLoadParcelCreator(Parcel source)
		{
			// The start position is kept so the parcel can be rewound if reflective construction
			// fails.
			final int startPosition = source.dataPosition();
			
			final String classNameAndVersion = source.readString();
			final String className = getClassNameFromSourceString(classNameAndVersion);
			if(className != null)
			{
				final int parcelVersion =  getParcelVersionFromSourceString(classNameAndVersion);
				// The recommended version follows the last header read; it is -1 when the header
				// is not a com.solralio class name.
				mRecommendedParcelVersion = parcelVersion;
				final Class baseParcelClass = BaseParcel.class;
				
				try {
					final Class createdClass = Class.forName(className);
					if(baseParcelClass.isAssignableFrom(createdClass))
					{
						// BaseParcel subclass
						try{
							final Constructor constructor = createdClass.getDeclaredConstructor(Parcel.class, int.class);
							// The (Parcel, int) constructor is tried first, with the parcel
							// positioned just after the header string.
							return (E) constructor.newInstance(source, parcelVersion);
						}
						catch (NoSuchMethodException | InstantiationException | InvocationTargetException | IllegalAccessException
								| IllegalArgumentException | ExceptionInInitializerError ex) {
							Log.w(TAG,
									"Unable to use constructor for createdObject " + className + " with version " + parcelVersion + ".", ex);
						}
						
						// The constructor may have consumed part of the parcel, so it is rewound
						// before the subclass's own CREATOR reads from the beginning, header
						// included.
						source.setDataPosition(startPosition);
						
						final Class parcelableCreatorClass = Parcelable.Creator.class;
						final Field parcelCreatorField = createdClass.getDeclaredField("CREATOR");
						if(parcelableCreatorClass.isAssignableFrom(parcelCreatorField.getType()))
						{
							// CREATOR is static, so the field is read with a null instance.
							final Creator<BaseParcel> parcelCreator = (Creator<BaseParcel>) parcelCreatorField.get(null);
							
							final BaseParcel createdObject = parcelCreator.createFromParcel(source);
							Log.d(TAG, "createdObject by Parcelable " + createdObject.getClass().getName());
							return (E) createdObject;
							
						}

					}
					
					Log.d(TAG, "Unable to load class " + className + " with version " + parcelVersion + " dynamically.");
				} catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | ClassCastException ex) {
					Log.w(TAG, "Error getting values from class " + className + " with version " + parcelVersion + ".", ex);
				}
			}
			else
			{
				mRecommendedParcelVersion = -1;
			}
			
			// Every failure path rewinds the parcel and returns null, so the caller sees no
			// partial read.
			source.setDataPosition(startPosition);
			return null;
		}
		
	}
	
	private static String getClassNameFromSourceString(final String classNameAndVersion)
	{
		// Only names starting with "com.solralio" are accepted; anything else, or null, yields
		// null and no class is loaded.
		if(classNameAndVersion != null && classNameAndVersion.startsWith("com.solralio"))
		{
			final int versionPosition = classNameAndVersion.lastIndexOf(":");
			// Without a ':' the whole string is taken as the class name.
			if(versionPosition > 0)
			{
				return classNameAndVersion.substring(0, versionPosition);
			}
			
			return classNameAndVersion;
		}
		
		return null;
	}
	
	private static int getParcelVersionFromSourceString(final String classNameAndVersion)
	{
		// A missing, empty or non-numeric suffix gives version 0, so "com.solralio.Foo" and
		// "com.solralio.Foo:" both read as 0.
		int parcelVersion = 0;
		
		if(classNameAndVersion != null)
		{
			final int versionPosition = classNameAndVersion.lastIndexOf(":") + 1;
			if(versionPosition > 0 && versionPosition < classNameAndVersion.length())
			{
				final String versionString = classNameAndVersion.substring(versionPosition);
				
				try
				{
					parcelVersion = Integer.parseInt(versionString);
				}
				catch(final NumberFormatException nfe)
				{
					
				}
			}
		}
		
		return parcelVersion;
	}

}
