/*
 * Recycle menu phases: option list, confirm dialog, cancellable countdown.
 */
package com.galnenia.iruna_alpha.Menu;

enum RecycleMenuState {
	S_FIRSTMENU,
	S_DECISION,
	S_WAITING,
}
