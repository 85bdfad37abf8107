/*
 * Keeps activities in opening order. pop removes a given activity from anywhere in the stack, and
 * clear finishes them newest first.
 */
package org.team.data;

import android.app.Activity;

import java.util.Stack;

/** The open activities, so they can all be closed at once. */
public class ActivityStack {

	private Stack<Activity> mStack = new Stack<Activity>();

	public void push(Activity activity) {
		mStack.push(activity);
	}

	public void pop(Activity activity) {
		mStack.remove(activity);
	}

	/** Finishes every activity on the stack and empties it. */
	public void clear() {
		while (!mStack.isEmpty()) {
			mStack.pop().finish();
		}
	}
}
