/*
 * Waits for the native side to answer an Apostoria page change. It loops until
 * getApostoriaState(4) reads 2 or ten seconds pass. It then logs success or an error to the chat
 * log, and in either case writes 3 back to that state slot.
 */
package com.galnenia.iruna_alpha.skill;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.ChatLogView;

/** Polls the native side for the result of an Apostoria page change. */
final class ApostoriaPageThread extends Thread {

	/**
	 * Zero-based page; the chat message shows page+1, so page 2 is reported as 3.
	 */
	private int page;

	public final void setPage(int page) {
		this.page = page;
	}

	@Override
	public final void run() {
		final long startTime = SystemClock.uptimeMillis();
		boolean finished = false;

		while (!finished) {

			switch (NativeConnection.getApostoriaState(4)) {
				case 2: {
					// Only a zero from getArucristaPage counts as success, and only then does the
					// menu's current index move to the new page.
					if (NativeConnection.getArucristaPage() == 0) {
						MenuManager.getInstance().setCurrentIndex((short)page);
						ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("apostoria_change_page_success"), page+1));
					} else {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
					}
					NativeConnection.setApostoriaState(4, 3);
					finished = true;
				} break;
				default: {
					// give up after 10 seconds without an answer
					if ((SystemClock.uptimeMillis() - startTime) > 10000) {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
						NativeConnection.setApostoriaState(4, 3);
						finished = true;
					}
				} break;
			}

		}
	}
}
