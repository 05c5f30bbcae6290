package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and, depth first, every view inside it.
 */
public class ViewWalker {

	public interface ViewVisitor {
		public void visit(View view);
	}

	public void walk(View view, ViewVisitor visitor) {
		if (view == null) {
			return;
		}
		visitor.visit(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i), visitor);
			}
		}
	}
}
