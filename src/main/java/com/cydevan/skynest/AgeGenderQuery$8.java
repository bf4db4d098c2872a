package com.cydevan.skynest;

import com.cydevan.fusion.Globals;

/**
 * Same task as removeView's: detaches the query's view and clears the field, so later runs do
 * nothing.
 */
class AgeGenderQuery$8 implements Runnable
{
	final AgeGenderQuery query;
	
	AgeGenderQuery$8(AgeGenderQuery query) {
		this.query = query;
	}
	
	@Override
	public void run() {
		if (query.view != null) {
			Globals.getRootViewGroup().removeView(query.view);
			query.view = null;
		}
	}
};
