/*
 * Hook that lets a caller take over a share launch before it is recorded.
 */
package com.mivorio.dev520144.app488972;

/**
 * Asked by ChooserHistoryModel.chooseActivity before it records a choice. Returning true takes the
 * launch over: no intent is returned and nothing is recorded.
 */
public interface LaunchInterceptor {

	boolean onChooseActivity();
}
