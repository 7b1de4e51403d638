/*
 * Holds an emotion's use condition: an id, a level, a target kind and the list of target kinds it
 * may be used on, with -1 as the starting id and target kind.
 */
package com.galnenia.iruna_alpha.avatar;

import java.util.Vector;

public final class EmotionCondition implements Cloneable {
	
	public Vector<Integer> allowedTargets = new Vector<Integer>();
	public int id = -1;
	public int level = 1;
	public int targetKind = -1;
	
	public EmotionCondition(){
		allowedTargets.clear();
	}

	//cloneメソッドを使用するとオブジェクトの複製が出来ます
	//これをラップしたcopyメソッドを呼び出してください
	public final EmotionCondition copy(){
		
		EmotionCondition motioncondition;
		// clone is shallow, so the copy shares the allowedTargets vector with the original.
		try {
			motioncondition = (EmotionCondition) clone();
			return motioncondition;
		} catch (Exception e) {
		}
		
		return null;
		
	}
}
