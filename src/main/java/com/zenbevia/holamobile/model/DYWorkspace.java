/*
 * A server group that appears in lists as a workspace, with a fixed icon and label, its name as
 * the title and no detail text. It can also be sent between Android components as a Parcelable.
 */
package com.zenbevia.holamobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbevia.holamobile.R;

import java.util.List;

public class DYWorkspace extends DYAbstractServerGroup implements DYListable,
		Parcelable {

	public DYWorkspace(String ID, String name) {
		// Passes the ID as both of the first two superclass arguments.
		super(ID, ID, name);
	}

	@Override
	public String getListTitle() {
		return name;
	}

	@Override
	public int getListDrawableResource() {
		return R.drawable.kfm_home;
	}

	@Override
	public int getListLabelResource() {
		return R.string.label_workspace;
	}

	@Override
	public CharSequence getListDetail() {
		return null;
	}

	public DYWorkspace(Parcel in) {
		super(in);
	}

	/**
	 * Parcelable needs this creator; it rebuilds each instance through the Parcel constructor,
	 * which leaves the reading to the superclass.
	 */
	public static final Parcelable.Creator<DYWorkspace> CREATOR = new Parcelable.Creator<DYWorkspace>() {
		public DYWorkspace createFromParcel(Parcel in) {
			return new DYWorkspace(in);
		}

		public DYWorkspace[] newArray(int size) {
			return new DYWorkspace[size];
		}
	};

	private List<DYWorkflow> workflows;

	public void setWorkflows(List<DYWorkflow> workflows) {
		this.workflows = workflows;
	}
}
