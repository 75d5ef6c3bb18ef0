/*
 * Callback that receives pitch, roll and a third float named paramet.
 */
package com.solvenia.wynapp;

interface OnRotateListener{
	void onRotate(float pitch,float roll,float paramet);	
}
