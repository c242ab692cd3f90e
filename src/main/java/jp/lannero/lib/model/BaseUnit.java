package jp.lannero.lib.model;

import android.app.Activity;
import android.content.Intent;

/**
 * A platform part that AppPlatform keeps by name and hands every lifecycle call. Every method here
 * is empty, so a unit overrides only the calls it needs.
 */
public abstract class BaseUnit {

	//============================================================================================//
	// [protected] - variable declarations
	//============================================================================================//
	protected Activity baseActivity ;

	//============================================================================================//
	// [private] - variable declarations
	//============================================================================================//
	private final String name ;

	//============================================================================================//
	// [public] - Constructors
	//============================================================================================//
	public BaseUnit(Activity activity, String name) {

		this.baseActivity = activity ;
		this.name = name ;

	}

	//============================================================================================//
	// [public] - public methods.
	//============================================================================================//
	public String getName() { return this.name ; }

	public void start() { }

	public void pause() { }

	public void resume() { }

	public void stop() { }

	public void destroy() { }

	public void show() { }

	public void hide() { }

	public void activityResult(int requestCode, int resultCode, Intent data) { }

}
