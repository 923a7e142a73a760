/*
 * Wraps a SortedSet so it can be carried in a Parcel. writeToParcel writes the set with
 * writeValue, and CREATOR rebuilds an instance through the private Parcel constructor, which reads
 * the set back with readValue.
 */
package com.quaterio.konnect.connection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.SortedSet;
import java.util.TreeSet;

public class ParcelableHashSet implements Parcelable {

	SortedSet items;
	public static final Parcelable.Creator<ParcelableHashSet> CREATOR = new Parcelable.Creator<ParcelableHashSet>() {
		public ParcelableHashSet createSet(Parcel in) {
			return new ParcelableHashSet(in);
		}

		public ParcelableHashSet[] createSetArray(int size) {
			return new ParcelableHashSet[size];
		}

		@Override
		public ParcelableHashSet createFromParcel(Parcel source) {
			return createSet(source);
		}

		@Override
		public ParcelableHashSet[] newArray(int size) {
			return createSetArray(size);
		}
	};

	@SuppressWarnings("unused")
	private ParcelableHashSet() {
	}

	private ParcelableHashSet(Parcel in) {
		items = (SortedSet) in.readValue(SortedSet.class.getClassLoader());
	}

	/**
	 * Copies into a new TreeSet, so later changes to the caller's set don't show here; the
	 * elements must be mutually comparable.
	 */
	public ParcelableHashSet(SortedSet integerSet) {
		items = new TreeSet<>();
		items.addAll(integerSet);
	}

	public SortedSet getItems() {
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(items);
	}
}
