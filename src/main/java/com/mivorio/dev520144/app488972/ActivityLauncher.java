/*
 * Starts a screen for the app, either from a ready Intent or from a simple class name resolved
 * against the app's package name. Activity classes go through Dispatcher after a reset. Any other
 * class is instantiated, its runIntent methods are invoked with the activity, and the key is
 * recorded by ActivityTracker after each call that succeeds.
 */
package com.mivorio.dev520144.app488972;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	private static final String TAG = "ActivityLauncher";

	public static void launch(Activity myActivity, Intent intent) {
		Dispatcher.reset();
		Dispatcher.dispatch(myActivity, new IntentLaunchRunnable(myActivity, intent));
	}

	/**
	 * Errors never propagate to the caller: an unknown class, a failed construction or a throwing
	 * runIntent is only logged under TAG with the name and key.
	 */
	public static void launchByName(Activity myActivity, String name, String key) {
		// For example, a name of Foo with package name p resolves to the class p.Foo.
		name = myActivity.getPackageName() + "." + name;
		try {
			Class<?> activity = Activity.class;
			@SuppressWarnings("unchecked")
			Class<Activity> clazz = (Class<Activity>) Class.forName(name);
			// Activity subclasses get an Intent with FLAG_ACTIVITY_CLEAR_TOP, and no key is
			// tracked on this path.
			if (activity.isAssignableFrom(clazz)) {
				Intent intent = new Intent(myActivity, clazz);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Dispatcher.reset();
				Dispatcher.dispatch(myActivity, new IntentLaunchRunnable(myActivity, intent));
			} else {
				try {
					// Other classes need an accessible no-argument constructor; getDeclaredMethods
					// sees only methods declared on this class itself, not inherited ones.
					Object code = clazz.newInstance();	
					Method[] methods = clazz.getDeclaredMethods();
			        for (Method method : methods) {
			            if (method.getName().equals("runIntent")) {
					        try {
					        	method.invoke(code, myActivity);
					        	// Reached only when runIntent returns without throwing.
					        	ActivityTracker.track(key);
					        } catch (InvocationTargetException exception) {
					        	// getCause logs the exception thrown inside runIntent rather than
					        	// the reflection wrapper around it.
					        	Log.e(TAG, "runIntent of '" + name + "' failed for '" + key + "'.", exception.getCause());
					        }
			            }
			        }
				} catch (InstantiationException exception) {
					Log.e(TAG, "Cannot create '" + name + "' for '" + key + "'.", exception);
				} catch (IllegalAccessException exception) {
					Log.e(TAG, "Cannot create '" + name + "' for '" + key + "'.", exception);
				}
			}
		} catch (ClassNotFoundException exception) {
			String msg = "Unknown class '" + name + "' for '" + key + "' activity.";
			Log.e(TAG, msg);
		}
	}
}
