/*
 * Runs the screen for a two-player trade of items and money. create loads a main layout and a
 * dialog layout and resets all state. update runs each frame: it polls the native trade state
 * pair, drives the timeout, and chooses the next stage and dialog frame. draw paints stage 0
 * plainly, stages 1 to 6 as a scrolling picker for the player's own offer, and stage 7 as a
 * confirmation showing both offers. touch and update write nextStage and pendingDialog, and only
 * update commits them to stage and dialogState and moves the layout frames, so a touch takes
 * effect on the next update; create must run before the other methods because it builds the lists
 * they read.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.TradeList;

import java.util.Vector;

public final class TradeMenu {
	/**
	 * Index 0 is the main trade layout and index 1 the dialog overlay; every part lookup and frame
	 * change uses these paths as keys, so deleteSsaFiles has to unload both.
	 */
	private static final String tradeSsaFiles[] = {
			"/ui/trade1.dat",
			"/ui/trade2.dat"
	};
	/**
	 * Element 0 is the base parts file passed when each layout is loaded; the remaining elements
	 * are added as bitmap files to both layouts.
	 */
	private static final String partsSsaFiles[] = {
			"/ui/parts01.dat",
			"/ui/parts_icon01.dat",
			"/ui/item_icon.dat"
	};
	/**
	 * Rows of the scrolling picker for the chosen category; it is replaced whenever a category is
	 * picked, and the scroller's item count is refreshed from it every update.
	 */
	private Vector<Item> tradeItems;
	/**
	 * Holds what the player puts up; its slot mirrors tradeState[0] each frame.
	 */
	private TradeList myOffer;
	/**
	 * Gets only its page at create; its items and money are copied in once, when both sides first
	 * reach state 4.
	 */
	private TradeList partnerOffer;
	/**
	 * 0 means selectedIndex points into the player's offer and 1 into the partner's; it is read
	 * only in stage 7.
	 */
	private int selectedSide;
	/**
	 * Sums frame elapsed time while neither trade state changes, and is compared with the 180000
	 * and 185000 limits in update.
	 */
	private int waitTime;
	/**
	 * 0 is the starting frame, 2 to 6 are the category pickers drawn with their own labels, and 7
	 * is the final confirmation.
	 */
	private int stage;
	private int nextStage;
	/**
	 * 0 hides the dialog, 1 is the amount entry with plus, minus and text input, and 2 is a
	 * message with one or two buttons.
	 */
	private int dialogState;
	private int pendingDialog;
	/**
	 * Set to 1 only while the trade-limit notice is open, so its yes button just closes the notice
	 * instead of cancelling the trade.
	 */
	private int limitReached;
	/**
	 * 0 shows an item's description and 1 its details plus icon; the iw_desc_hit part toggles it.
	 */
	private int descPage;
	/**
	 * -1 means nothing is selected. In the amount dialog, -1 also means the dialog edits money
	 * rather than an item.
	 */
	private int selectedIndex;
	private int lastIndex;
	/**
	 * Value being edited in the amount dialog, kept within 0 to maxAmount by the plus and minus
	 * buttons and by parsed text input.
	 */
	private int dialogAmount;
	private int maxAmount;
	/**
	 * Measured from a template text part; used both as the font size and as the spacing between
	 * description rows.
	 */
	private int lineHeight;
	/**
	 * Element 0 is the dialog's title line, element 1 the yes-button label, and an optional
	 * element 2 the no-button label.
	 */
	private String[] dialogButtons;
	private ScrollController scroller = new ScrollController();

	/**
	 * Leaves the current color alone when colorItemNames is off, which is why each caller sets the
	 * default color first. Unique items get one color if they still have a tradable count and
	 * another if not; category 6 gets its own color.
	 */
	private static void applyItemColor(Item item) {
		if (GameConfig.colorItemNames != 0) {
			if (item.isUnique()) {
				if (item.getTradableCount() > 0) {
					GlGraphics.setColor(-14774017);
				} else {
					GlGraphics.setColor(-65536);
				}
			} else if (item.getCategory() == 6) {
				GlGraphics.setColor(-16711936);
			} else {
				GlGraphics.setColor(-1);
			}
		}
	}

	private static void deleteSsaFiles() {
		NativeUImanager.deleteSsaFile(tradeSsaFiles[0]);
		NativeUImanager.deleteSsaFile(tradeSsaFiles[1]);
	}

	/**
	 * 作成
	 */
	public final void create() {
		// Both layouts are built on the same base parts file; only the float argument differs
		// between them.
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, tradeSsaFiles[0], partsSsaFiles[0], 0.0F);
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, tradeSsaFiles[1], partsSsaFiles[0], 1.0F);

		// Starts at 1 because element 0 was already used as the base file above.
		for (int i = 1; i < partsSsaFiles.length; i++) {
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, tradeSsaFiles[0], partsSsaFiles[i]);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, tradeSsaFiles[1], partsSsaFiles[i]);
		}

		// 文字の高さを取得
		NativeUImanager.gotoFrame(tradeSsaFiles[0], 1);
		// Parts positions read as [left, top, right, bottom], and frame 1 has to be active to read
		// this part; for example, a top of 100 and a bottom of 124 give a lineHeight of 24.
		int pos[] = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_item1_name_str");
		lineHeight = pos[3] - pos[1];
		selectedIndex = -1;
		lastIndex = -2;
		myOffer = new TradeList();
		partnerOffer = new TradeList();
		tradeItems = new Vector<Item>();
		// Also called in dispose, so the quantity each item carries through setQuantity during
		// trading starts and ends at a reset state.
		ItemInventory.getInstance().resetItemCounts();
		limitReached = 0;
		descPage = 0;
		// Only the partner's page is kept here; draw uses it to look up the partner's figure and
		// name.
		TradeList partnerList = NativeConnection.loadTradeOtherItems();
		partnerOffer.setPage(partnerList.getPage());
		waitTime = 0;
		// The scroll parts live on frame 2, so that frame is shown while binding, and frame 0 is
		// restored further down.
		NativeUImanager.gotoFrame(tradeSsaFiles[0], 2);
		scroller.bindLayout(tradeSsaFiles[0], "scrollarea_hit", "viewport", "singlesize",
				"iw_scroll_point", "iw_scroll_holder", "bar_hit");
		// Five matches the visible row count that draw adds one to when choosing which rows to
		// paint.
		scroller.initialize(5, TouchState.TOUCH_UP);
		nextStage = 0;
		stage = 0;
		pendingDialog = 0;
		dialogState = 0;
		// Stage and dialogState are both zero here, so update sees no pending change until a touch
		// or a trade state moves them.
		NativeUImanager.gotoFrame(tradeSsaFiles[0], stage);
		NativeUImanager.gotoFrame(tradeSsaFiles[1], dialogState);
	}

	/**
	 * ロジック
	 */
	public final void update() {
		// Element 0 is the player's own trade state and element 1 the partner's; they are compared
		// with the slots stored last frame.
		int tradeState[] = NativeConnection.getTradeState();

		// The timer runs only while both states equal the values from the previous frame.
		if (tradeState[0] == myOffer.getSlot() && tradeState[1] == partnerOffer.getSlot()) {
			waitTime = waitTime + FrameClock.getElapsedTime();

			// Between 180000 and 185000 any own state other than 6 times out; past 185000 only
			// state 6 is cancelled. So state 6 is given a further 5000 before it is cancelled, in
			// whatever unit FrameClock reports.
			if (waitTime > 185000) {
				// Hard limit: cancel a trade stuck in state 6
				if (tradeState[0] == 6) {
					NativeConnection.tradeCancel();
				}
			} else if (waitTime > 180000 && tradeState[0] != 6) {
				// Time limit reached: end the trade
				NativeConnection.tradeTimeOut();
			}
		} else if (tradeState[0] != 6) {
			// While the own state is 6 the timer is not reset, even when the states change.
			waitTime = 0;
		}

		// Stored after the comparison above so that the next frame compares against this frame's
		// states.
		myOffer.setSlot(tradeState[0]);
		partnerOffer.setSlot(tradeState[1]);

		// Only when both sides are at 0 does the menu close and unload its layouts; an own state
		// of 0 alone does nothing here.
		if (tradeState[0] == 0) {
			if (tradeState[1] == 0) {
				nextStage = 0;
				pendingDialog = 0;
				dialogState = 0;
				MenuScene.setNextScene(0);
				IslandMenu.close();
				TradeMenu.deleteSsaFiles();

				if (GameConfig.islandMode == 1) {
					IslandDetail.setCurrentMode(0);
				}
			}
		} else if (tradeState[0] != 1) {
			// Reaching state 3 from the starting frame opens the recovery category, the same as
			// touching sw_recovery_hit.
			if (tradeState[0] == 3 && stage == 0) {
				nextStage = 2;
				tradeItems = ItemInventory.getInstance().getItemsByCategory(0, 67);
				pendingDialog = 0;
			} else if (tradeState[0] == 4) {
				// The stage != 7 check loads the partner's items and money only once, instead of
				// on every frame while both states stay at 4; if only the own side is at 4, a
				// waiting dialog is shown.
				if (tradeState[1] == 4) {
					if (stage != 7) {
						TradeList tradeList = NativeConnection.loadTradeOtherItems();
						partnerOffer.setMoney(tradeList.getMoney());
						partnerOffer.setItems(tradeList.getItems());
						nextStage = 7;
						pendingDialog = 0;
					}
				} else {
					pendingDialog = 2;
				}
			} else if (tradeState[0] == 5) {
				// 最終取引完了
				if (tradeState[1] == 5) {
					// When both sides reach 5, the chat log records success, then each item and
					// any money given, then each item and any money received, before tradeInit.
					// Money uses grouped digits, so 1234567 becomes "1,234,567".
					ChatLogView.getInstance().addLog(12, 0, ISFramework.getText("trade_success"));
					Vector<Item> myOfferItems = myOffer.getItems();
					for (int i = 0; i < myOfferItems.size(); i++) {
						Item item = myOfferItems.get(i);
						ChatLogView.getInstance().addLog(7, 0,
								String.format(ISFramework.getText("format_trade_item_num"), item.getName(), item.getQuantity()));
					}

					if (myOffer.getMoney() > 0) {
						ChatLogView.getInstance().addLog(7, 0,
								String.format("%1$,d", myOffer.getMoney()) + ISFramework.getText("trade_spinatrade"));
					}

					Vector<Item> partnerOfferItems = partnerOffer.getItems();
					for (int i = 0; i < partnerOfferItems.size(); i++) {
						Item item = partnerOfferItems.get(i);
						ChatLogView.getInstance().addLog(7, 0,
								String.format(ISFramework.getText("format_trade_item_get_num"), item.getName(), item.getQuantity()));
					}

					if (partnerOffer.getMoney() > 0) {
						ChatLogView.getInstance().addLog(7, 0,
								String.format("%1$,d", partnerOffer.getMoney()) + ISFramework.getText("trade_getspina"));
					}

					NativeConnection.tradeInit();
				}
				// トレード完了待ち
				else {
					pendingDialog = 2;
					dialogButtons = new String[]{ISFramework.getText("tradeing"), ISFramework.getText("cancel")};
				}
			}
		} else {
			// Own state 1 shows the waiting dialog; draw also adds a warning line while the own
			// slot is 1.
			pendingDialog = 2;
			dialogButtons = new String[]{ISFramework.getText("tradeing"), ISFramework.getText("cancel")};
		}

		// Checked after the state handling, so an avatar with no HP left always leaves the menu
		// and cancels the trade, whatever the state.
		if (!PlayerAvatar.getInstance().hasHpLeft()) {
			MenuScene.setNextScene(0);
			IslandMenu.close();
			TradeMenu.deleteSsaFiles();
			NativeConnection.tradeCancel();
		}

		// Committing here and nowhere else means that a frame change always resets scrolling and
		// the selection together.
		if (stage != nextStage) {
			stage = nextStage;
			NativeUImanager.gotoFrame(tradeSsaFiles[0], stage);
			scroller.resetTouch();
			scroller.resetSelection();
			selectedIndex = -1;
		}

		if (dialogState != pendingDialog) {
			dialogState = pendingDialog;
			NativeUImanager.gotoFrame(tradeSsaFiles[1], dialogState);
		}

		// Refreshed each frame because touch or the state-3 branch may have swapped in a new list.
		scroller.setItemCount(tradeItems.size());

		// Input longer than 9 characters goes straight to maxAmount, so int parsing cannot
		// overflow. Shorter input is parsed and clamped, and text that does not parse gives 0. For
		// example, "150" with a max of 99 gives 99, "-5" gives 0 and "abc" gives 0.
		if (dialogState == 1 && StringUtil.isInputDone()) {
			try {
				String input = StringUtil.getInputText();
				if (input.length() > 9) dialogAmount = maxAmount;
				else {
					dialogAmount = Integer.parseInt(input);
					dialogAmount = dialogAmount < 0 ? 0 : dialogAmount > maxAmount ? maxAmount : dialogAmount;
				}
			} catch (Exception e) {
				dialogAmount = 0;
			}
		}
	}

	/**
	 * 描画
	 */
	public final void draw() {
		// The main layout is painted first, then its text, and the dialog layout last so that it
		// covers everything.
		NativeUImanager.drawSsaOne(tradeSsaFiles[0]);
		GlGraphics.setFontSize(lineHeight);
		int[] pos;
		int x, y;
		String text;
		GlGraphics.setColor(-1);

		if (stage == 7) {
			// Set by whichever side's row is highlighted, then used for the description panel
			// below.
			Item descItem = null;
			GlGraphics.setColor(-1);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "select_center0");
			GlGraphics.drawStringCenter(ISFramework.getText("trade_check"), pos[0], pos[1]);
			text = ISFramework.getText("trade_consent");
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_yes_str");
			// Centers the text in the part: left + (width - text width) / 2; with left 100, right
			// 300 and text width 80 it starts at 160.
			pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(text)) / 2.0F);
			GlGraphics.drawString(text, pos[0], pos[1]);
			text = ISFramework.getText("cancel");
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_no_str");
			pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(text)) / 2.0F);
			GlGraphics.drawString(text, pos[0], pos[1]);

			// Hidden names are drawn as an empty string, so the positioning code still runs.
			if (GameConfig.hideNames == 1) {
				text = "";
			} else {
				text = PlayerAvatar.getInstance().getName();
			}

			if (GameConfig.newLayout == 1) {
				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "new_tw_user_name_str");
				GlGraphics.drawStringCenter(text, pos[0], pos[1]);
			} else {
				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_user_name_str");
				GlGraphics.drawString(text, pos[0], pos[1]);
			}

			Vector<Item> myItems = myOffer.getItems();

			// At most four rows per side, matching the parts tw_item1 to tw_item4 and pt_item1 to
			// pt_item4.
			for (int i = 0; i < myItems.size() && i < 4; i++) {
				// A highlighted row takes the selection color and skips applyItemColor; it also
				// becomes the item described below.
				if (i == selectedIndex && selectedSide == 0) {
					descItem = myItems.get(selectedIndex);
					GlGraphics.setColor(-16711681);
				} else {
					GlGraphics.setColor(-1);
					applyItemColor(myItems.get(i));
				}

				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_item" + (i + 1) + "_name_str");
				myItems.get(i).drawName(pos[0], pos[1]);

				// The new layout right-aligns the quantity to the part's right edge, while the old
				// one draws it from the left edge.
				if (GameConfig.newLayout == 1) {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "new_tw_item" + (i + 1) + "_qty_str");
					GlGraphics.drawStringRight(Integer.toString(myItems.get(i).getQuantity()), pos[2], pos[1]);
				} else {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_item" + (i + 1) + "_qty_str");
					GlGraphics.drawString(Integer.toString(myItems.get(i).getQuantity()), pos[0], pos[1]);
				}
			}

			GlGraphics.setColor(-1);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_supina_name_str");
			GlGraphics.drawString(ISFramework.getText("spina"), pos[0], pos[1]);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_supina_qty_str0");
			GlGraphics.drawStringRight(String.format("%1$,d", myOffer.getMoney()), pos[2], pos[1]);
			// Found by the page saved in create; if no figure is found, no partner name is drawn.
			Character character = FigureManager.getInstance().getFigure(partnerOffer.getPage());

			if (character != null) {
				if (GameConfig.hideNames == 1) text = "";
				else text = character.getName();

				if (GameConfig.newLayout == 1) {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "new_pt_user_name_str");
					GlGraphics.drawStringCenter(text, pos[0], pos[1]);
				} else {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "pt_user_name_str");
					GlGraphics.drawString(text, pos[0], pos[1]);
				}
			}

			Vector<Item> partnerItems = partnerOffer.getItems();

			for (int i = 0; i < partnerItems.size() && i < 4; i++) {
				if (i == selectedIndex && selectedSide == 1) {
					descItem = partnerItems.get(selectedIndex);
					GlGraphics.setColor(-16711681);
				} else {
					GlGraphics.setColor(-1);
					applyItemColor(partnerItems.get(i));
				}

				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "pt_item" + (i + 1) + "_name_str");
				partnerItems.get(i).drawName(pos[0], pos[1]);

				if (GameConfig.newLayout == 1) {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "new_pt_item" + (i + 1) + "_qty_str");
					GlGraphics.drawStringRight(Integer.toString(partnerItems.get(i).getQuantity()), pos[2], pos[1]);
				} else {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "pt_item" + (i + 1) + "_qty_str");
					GlGraphics.drawString(Integer.toString(partnerItems.get(i).getQuantity()), pos[0], pos[1]);
				}
			}

			GlGraphics.setColor(-1);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "pt_supina_name_str");
			GlGraphics.drawString(ISFramework.getText("spina"), pos[0], pos[1]);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "pt_supina_qty_str0");
			GlGraphics.drawStringRight(String.format("%1$,d", partnerOffer.getMoney()), pos[2], pos[1]);

			if (descItem != null) {
				String desc[];
				// Page 0 uses getDescription and page 1 getDetails.
				if (descPage == 0) desc = descItem.getDescription();
				else desc = descItem.getDetails();

				if (desc != null) {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "iw_desc_str");

					// Lines pair up, two per row: an even index is left-aligned and an odd one
					// right-aligned to pos[2], on row i / 2. Four lines therefore fill rows 0, 0,
					// 1 and 1.
					for (int i = 0; i < desc.length; i++) {
						if (i % 2 == 0) x = pos[0];
						else x = (int)(pos[2] - GlGraphics.getStringWidth(desc[i]));

						GlGraphics.drawString(desc[i], x, pos[1] + (i / 2) * lineHeight);
					}

					GlGraphics.setColor(-16711681);
				}

				GlGraphics.setColor(-1);
				// Shows the page as 1-based, so descPage 0 reads "1/2".
				text = ISFramework.getText("switching") + (descPage + 1) + "/2";
				GlGraphics.drawString(text, pos[2] - (int)GlGraphics.getStringWidth(text), pos[1] + lineHeight * 2);
				// The icon appears only on the details page, at the left edge of the row that
				// holds the page label.
				if (descPage == 1) {
					WarpController.getInstance().getStateCopy().drawIcon(descItem.getIconId(), pos[0], pos[1] + lineHeight * 2);
				}
			}
		} else if (stage != 0) {
			// The picker stages share the buttons, the partner's name, the money lines and up to
			// four of the player's offered items.
			text = ISFramework.getText("determined");
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_yes_str");
			pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(text)) / 2.0F);
			GlGraphics.drawString(text, pos[0], pos[1]);
			text = ISFramework.getText("cancel");
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_no_str");
			pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(text)) / 2.0F);
			GlGraphics.drawString(text, pos[0], pos[1]);
			text = ISFramework.getText("trade");
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_trade_str");
			pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(text)) / 2.0F);
			GlGraphics.drawString(text, pos[0], pos[1]);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_user_name_str");
			Character character = FigureManager.getInstance().getFigure(partnerOffer.getPage());

			if (character != null) {
				// Centered using the real name's width, even when hideNames draws an empty string.
				pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(character.getName())) / 2.0F);
				if (GameConfig.hideNames == 1) {
					GlGraphics.drawString("", pos[0], pos[1]);
				} else {
					GlGraphics.drawString(character.getName(), pos[0], pos[1]);
				}
			}

			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_supina_name_str");
			GlGraphics.drawString(ISFramework.getText("spina"), pos[0], pos[1]);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_supina_qty_str0");
			// Shows the money offered, then a slash part, then the player's total money.
			GlGraphics.drawStringRight(String.format("%1$,d", myOffer.getMoney()), pos[2], pos[1]);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_supina_qty_str1");
			GlGraphics.drawString(String.format("%1$,d", PlayerAvatar.getInstance().money), pos[0], pos[1]);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_supina_qty_str2");
			GlGraphics.drawString("/", pos[0], pos[1]);
			Vector<Item> myItems = myOffer.getItems();

			for (int i = 0; i < myItems.size() && i < 4; i++) {
				GlGraphics.setColor(-1);
				applyItemColor(myItems.get(i));
				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_item" + (i + 1) + "_name_str");
				myItems.get(i).drawName(pos[0], pos[1]);

				if (GameConfig.newLayout == 1) {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "new_tw_item" + (i + 1) + "_qty_str");
					GlGraphics.drawStringRight(Integer.toString(myItems.get(i).getQuantity()), pos[2], pos[1]);
				} else {
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_item" + (i + 1) + "_qty_str");
					GlGraphics.drawString(Integer.toString(myItems.get(i).getQuantity()), pos[0], pos[1]);
				}
			}

			// Layout bounds are subtracted from part positions so that rows land relative to the
			// scroll view; the track bounds become the clip rectangle.
			int clmArr[] = scroller.getLayoutBounds();
			int clmArr2[] = scroller.getTrackBounds();
			int scrollY = scroller.getScrollOffset();
			int itemCount = tradeItems.size();
			int singleSize = scroller.getItemHeight();
			int firstItemIndex = scroller.getFirstVisibleIndex();
			// One row past the five visible ones covers a partly scrolled-in row, and min keeps it
			// within the list; with first 3 and 7 items it paints indexes 3 to 6.
			int lastItemIndex = Math.min(firstItemIndex + 5 + 1, itemCount);
			GlGraphics.setClip(clmArr2);
			// Positions of the first row's template parts; each later row is offset from them by
			// singleSize * index - scrollY.
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "item1_name_str");
			int itemNameLeft = pos[0];
			int itemNameTop = pos[1];
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "item1_qty_str0");
			int quantityLeft = pos[2];
			int quantityTop = pos[1];
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "item1_qty_str2");
			int slashLeft = pos[0];
			int slashTop = pos[1];
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "item1_qty_str1");
			int maxQtyLeft = pos[0];
			int maxQtyTop = pos[1];
			// The part's right edge is the split point: the quantity and its slash are
			// right-aligned before it, and the owned count is drawn after it. Its top is the row's
			// y.
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "new_item1_qty_center");
			int itemQtyCenterLeft = pos[2];
			int itemQtyCenterRight = pos[1];

			for (int itemIndex = firstItemIndex; itemIndex < lastItemIndex; itemIndex++) {
				Item item = tradeItems.get(itemIndex);
				GlGraphics.setColor(-1);
				applyItemColor(item);

				if (selectedIndex == itemIndex) {
					GlGraphics.setColor(-16711681);
				}

				// For example, a template top of 40, a layout top of 20, a row height of 30, index
				// 3 and a scroll of 50 give y = 40 - 20 + 90 - 50 = 60.
				item.drawName(itemNameLeft - clmArr[0], itemNameTop - clmArr[1] + singleSize * itemIndex - scrollY);

				if (GameConfig.newLayout == 1) {
					GlGraphics.drawStringRight(String.format("%1$d/", item.getQuantity()), itemQtyCenterLeft - clmArr[0],
							itemQtyCenterRight - clmArr[1] + singleSize * itemIndex - scrollY);
					GlGraphics.drawString(String.format("%1$d", item.getOwnedCount()), itemQtyCenterLeft - clmArr[0],
							itemQtyCenterRight - clmArr[1] + singleSize * itemIndex - scrollY);
				} else {
					GlGraphics.drawStringRight(Integer.toString(item.getQuantity()), quantityLeft - clmArr[0], quantityTop - clmArr[1] + singleSize * itemIndex - scrollY);
					GlGraphics.drawString("/", slashLeft - clmArr[0], slashTop - clmArr[1] + singleSize * itemIndex - scrollY);
					GlGraphics.drawString(Integer.toString(item.getOwnedCount()), maxQtyLeft - clmArr[0], maxQtyTop - clmArr[1] + singleSize * itemIndex - scrollY);
				}
			}

			// Cleared before the description so that the description is not cut off by the list's
			// clip.
			GlGraphics.resetClip();

			if (selectedIndex != -1) {
				// Here selectedIndex indexes tradeItems, not the offers as it does in stage 7.
				Item selectedItem = tradeItems.get(selectedIndex);
				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "iw_desc_str");
				String desc[];
				if (descPage == 0) desc = selectedItem.getDescription();
				else desc = selectedItem.getDetails();

				GlGraphics.setColor(-1);

				for (int i = 0; i < desc.length; i++) {
					if (i % 2 == 0) x = pos[0];
					else x = (int)(pos[2] - GlGraphics.getStringWidth(desc[i]));

					GlGraphics.drawString(desc[i], x, pos[1] + (i / 2) * lineHeight);
				}

				text = ISFramework.getText("switching") + (descPage + 1) + "/2";
				// ページ切替
				GlGraphics.drawString(text, pos[2] - (int)GlGraphics.getStringWidth(text), pos[1] + lineHeight * 2);
				if (descPage == 1) {
					WarpController.getInstance().getStateCopy().drawIcon(selectedItem.getIconId(), pos[0], pos[1] + lineHeight * 2);
				}
			}

			GlGraphics.setColor(-1);

			// 交換メッセージ
			switch (stage) {
			// Stage 1 shows a hint on the third offer row; stages 2 to 6 label the active
			// category.
			case 1:
				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "tw_item3_name_str");
				GlGraphics.drawString(ISFramework.getText("trade_touch"), pos[0], pos[1]);
                       break;
                  case 2: // 回復薬
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "sw_recovery_center");
					GlGraphics.drawStringCenter(ISFramework.getText("item_heal"), pos[0], pos[1]);
                       break;
                  case 3: // 使用
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "sw_consume_center");
					GlGraphics.drawStringCenter(ISFramework.getText("item_use"), pos[0], pos[1]);
                       break;
                  case 4: // 収集品
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "sw_collect_center");
					GlGraphics.drawStringCenter(ISFramework.getText("item_collection"), pos[0], pos[1]);
                       break;
                  case 5: // 装備
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "sw_equip_center");
					GlGraphics.drawStringCenter(ISFramework.getText("item_equip"), pos[0], pos[1]);
                       break;
                  case 6: // クリスタル
					pos = NativeUImanager.getPartsPosition(tradeSsaFiles[0], "sw_ore_center");
					GlGraphics.drawStringCenter(ISFramework.getText("item_crystal"), pos[0], pos[1]);
                       break;
			}
		}

		// The title in dialogButtons[0] is centered in the title part.
		if (dialogState != 0) {
			NativeUImanager.drawSsaOne(tradeSsaFiles[1]);
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[1], "dialog_item_name_str");
			x = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(dialogButtons[0])) / 2.0F);
			y = pos[1];
			GlGraphics.drawString(dialogButtons[0], x, y);

			// While the own slot is 1, a warning line in another color goes one part-height below
			// the title, and the default color is restored afterwards.
			if (myOffer.getSlot() == 1) {
				text = ISFramework.getText("trade_trickster");
				GlGraphics.setColor(-65536);
				x = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(text)) / 2.0F);
				y = pos[1];
				GlGraphics.drawString(text, x, pos[3] - pos[1] + y);
				GlGraphics.setColor(-1);
			}

			// The yes part always shows dialogButtons[1]; the no part shows a label only when a
			// third entry exists, so message dialogs show a single label.
			pos = NativeUImanager.getPartsPosition(tradeSsaFiles[1], "yes_str");
			pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(dialogButtons[1])) / 2.0F);
			GlGraphics.drawString(dialogButtons[1], pos[0], pos[1]);

			if (dialogButtons.length > 2) {
				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[1], "no_str");
				pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(dialogButtons[2])) / 2.0F);
				GlGraphics.drawString(dialogButtons[2], pos[0], pos[1]);
			}

			// Only the amount dialog shows the current dialogAmount, centered in its number part.
			if (dialogState == 1) {
				pos = NativeUImanager.getPartsPosition(tradeSsaFiles[1], "dialog_item_number_str");
				pos[0] = (int)(pos[0] + ((pos[2] - pos[0]) - GlGraphics.getStringWidth(Integer.toString(dialogAmount))) / 2.0F);
				GlGraphics.drawString(Integer.toString(dialogAmount), pos[0], pos[1]);
			}
		}
	}

	/**
	 * タッチ
	 */
	public final void touch() {
		// An open dialog takes all touches, so the picker and the main buttons do not react behind
		// it.
		if (dialogState != 0) {
			// partNames holds pairs with the part name at an even index and its state at the next
			// index; touchCount counts entries, hence the step of 2.
			int touchCount = NativeUImanager.updateTouchParts(tradeSsaFiles[1]);

			for (int touchIndex = 0; touchIndex < touchCount; touchIndex += 2) {
				String touchObjName = NativeUImanager.partNames[touchIndex];
				String touchState = NativeUImanager.partNames[(touchIndex + 1)];

				if (touchState.equals("DOWN")) {
					if (touchObjName.equals("dialog_item_hit")) {
						ISFramework.consumeTouch(touchIndex);
						// Opens text entry filled with the current amount; update reads the result
						// once input is done.
						StringUtil.openInput(Integer.toString(dialogAmount), 0, 2, 30);
					} else if (touchObjName.equals("dialog_yes_hit")) {
						ISFramework.consumeTouch(touchIndex);
						// In a message dialog, yes closes the trade-limit notice if that is what
						// is open; otherwise it cancels the trade (its label there is cancel).
						if (dialogState == 2) {
							if (limitReached == 1) {
								limitReached = 0;
								pendingDialog = 0;
							} else {
								NativeConnection.tradeCancel();
							}
						} else if (dialogState != 3) {
							// An index of -1 means the money dialog, and the amount is capped at
							// the money the player holds.
							if (selectedIndex == -1) {
								if (dialogAmount > PlayerAvatar.getInstance().money) {
									dialogAmount = PlayerAvatar.getInstance().money;
								}

								myOffer.setMoney(dialogAmount);
							} else {
								Item selectedItem = tradeItems.get(selectedIndex);

								// A unique item can be offered at most once; other items are
								// capped at their tradable count.
								if (selectedItem.isUnique()) {
									if (dialogAmount > 1) dialogAmount = 1;
								} else if (dialogAmount > selectedItem.getTradableCount()
										) {
									dialogAmount = selectedItem.getTradableCount();
								}

								// addItem runs while the item's quantity holds the change, and
								// then the quantity is set to the new total. Going from 3 offered
								// to 5 calls addItem with 2, then stores 5.
								selectedItem.setQuantity(dialogAmount - selectedItem.getQuantity());
								myOffer.addItem(selectedItem);
								selectedItem.setQuantity(dialogAmount);
							}
						}

						// Any yes closes the dialog on the next update.
						pendingDialog = 0;
					} else if (touchObjName.equals("dialog_no_hit")) {
						ISFramework.consumeTouch(touchIndex);
						pendingDialog = 0;
					} else if (touchObjName.equals("dialog_plus_hit")) {
						ISFramework.consumeTouch(touchIndex);
						// Plus and minus keep dialogAmount within 0 to maxAmount.
						dialogAmount = dialogAmount < maxAmount ? dialogAmount + 1: maxAmount;
					} else if (touchObjName.equals("dialog_minus_hit")) {
						ISFramework.consumeTouch(touchIndex);
						dialogAmount = dialogAmount > 0 ? dialogAmount - 1 : 0;
					}
				}
			}
		} else {
			// Without a dialog, scroll gestures are handled first, and then the main layout's
			// buttons.
			scroller.handleTouchEvents(tradeItems.size());

			if (scroller.isChanged()) {
				// A single tap, or any tap when nothing is selected, selects the tapped row; a
				// repeat tap while a row is selected opens the amount dialog for that selected
				// row.
				if (scroller.getTapCount() < 2 || selectedIndex < 0) {
					selectedIndex = scroller.getTappedIndex();
				} else {
					int tradeItemCount = myOffer.getItemCount();
					Item selectedItem = tradeItems.get(selectedIndex);
					Item itemInTradeOffer = myOffer.findItem(selectedItem.getId());

					// The offer holds at most four distinct items, but an item already in it can
					// always be changed.
					if (itemInTradeOffer != null || tradeItemCount < 4) {
						maxAmount = tradeItems.get(selectedIndex).getOwnedCount();

						// A full offer can only top up an existing stack to 99
						if (itemInTradeOffer != null && itemInTradeOffer.isStackable() && tradeItemCount == 4) {
							// With the offered stack at 90 and the selected item's quantity at 5,
							// calc is 99 - 90 + 5 = 14, and maxAmount becomes the smaller of 14
							// and the owned count.
							int calc = 99 - itemInTradeOffer.getQuantity() + selectedItem.getQuantity();
							maxAmount = calc >= maxAmount ? maxAmount : calc;
						}
					} else {
						maxAmount = 0;
					}

					// A zero maximum opens the trade-limit notice with a single OK label and sets
					// limitReached.
					if (maxAmount > 0) {
						pendingDialog = 1;
						dialogButtons = new String[]{tradeItems.get(selectedIndex).getName(), ISFramework.getText("determined"), ISFramework.getText("cancel")};
						dialogAmount = tradeItems.get(selectedIndex).getQuantity();
					} else {
						pendingDialog = 2;
						dialogButtons = new String[]{ISFramework.getText("trade_limit"), ISFramework.getText("ok")};
						limitReached = 1;
					}
				}
			}

			int touchCount = NativeUImanager.updateTouchParts(tradeSsaFiles[0]);

			for (int touchIndex = 0; touchIndex < touchCount; touchIndex += 2) {
				String touchObjName = NativeUImanager.partNames[touchIndex];
				String touchState = NativeUImanager.partNames[(touchIndex + 1)];
				// Set only by the category buttons, so that only they reset scrolling and the
				// selection below.
				boolean isTouchDown = false;

				if (touchState.equals("DOWN")) {
					// The category buttons load categories 0 to 4 and set stages 2 to 6; update
					// applies the stage change next frame.
					if (touchObjName.equals("sw_recovery_hit")) {
                       nextStage = 2;
                       tradeItems = ItemInventory.getInstance().getItemsByCategory(0, 67);
                       isTouchDown = true;
                   } else if (touchObjName.equals("sw_consume_hit")) {
                       nextStage = 3;
                       tradeItems = ItemInventory.getInstance().getItemsByCategory(1, 67);
                       isTouchDown = true;
                   } else if (touchObjName.equals("sw_collect_hit")) {
                       nextStage = 4;
                       tradeItems = ItemInventory.getInstance().getItemsByCategory(2, 67);
                       isTouchDown = true;
                   } else if (touchObjName.equals("sw_equip_hit")) {
                       nextStage = 5;
                       tradeItems = ItemInventory.getInstance().getItemsByCategory(3, 67);
                       isTouchDown = true;
                   } else if (touchObjName.equals("sw_ore_hit")) {
                       nextStage = 6;
                       tradeItems = ItemInventory.getInstance().getItemsByCategory(4, 67);
                       isTouchDown = true;
                   } else if (touchObjName.equals("iw_desc_hit")) {
                       ISFramework.consumeTouch(touchIndex);
                       descPage = (descPage + 1) % 2;
                   } else if (touchObjName.equals("tw_supina_hit")) {
                       ISFramework.consumeTouch(touchIndex);
                       maxAmount = PlayerAvatar.getInstance().money;
                       if (maxAmount > 999999999) maxAmount = 999999999;
                       dialogAmount = myOffer.getMoney();
                       pendingDialog = 1;
                       dialogButtons = new String[]{ISFramework.getText("spina"), ISFramework.getText("determined"), ISFramework.getText("cancel")};
                       selectedIndex = -1;
                   } else if (touchObjName.equals("tw_yes_hit")) {
                       // In stage 7 this confirms the final exchange; before that it submits the
                       // player's offer. Either way a waiting dialog opens.
                       ISFramework.consumeTouch(touchIndex);
                       pendingDialog = 2;
                       dialogButtons = new String[]{ISFramework.getText("tradeing"), ISFramework.getText("cancel")};
                       selectedIndex = -1;
                       if (stage == 7) NativeConnection.tradeFinalDecide();
                       else myOffer.submitTrade();
                   } else if (touchObjName.equals("tw_no_hit")) {
                       // Cancels without asking; the menu closes once update sees both states at
                       // 0.
                       ISFramework.consumeTouch(touchIndex);
                       NativeConnection.tradeCancel();
                   }

				   if (isTouchDown) {
                       ISFramework.consumeTouch(touchIndex);
                       scroller.resetSelection();
                       scroller.resetTouch();
                       selectedIndex = -1;
                   }

					Vector<Item> myOfferItems = myOffer.getItems();
					Vector<Item> partnerOfferItems = partnerOffer.getItems();

					// Applies only in stage 7. A matching hit part stops the loop, and a row is
					// selected only if that side has an item at that index.
					for (int selectIndex = 0; stage == 7 && selectIndex < 5; selectIndex++) {
						if (touchObjName.equals("tw_item_hit" + selectIndex)) {
							if (myOfferItems.size() > selectIndex && myOfferItems.get(selectIndex) != null) {
								ISFramework.consumeTouch(touchIndex);
								selectedIndex = selectIndex;
								selectedSide = 0;
							}
							break;
						}

						if (touchObjName.equals("pw_item_hit" + selectIndex)) {
							if (partnerOfferItems.size() > selectIndex
									&& partnerOfferItems.get(selectIndex) != null) {
								ISFramework.consumeTouch(touchIndex);
								selectedIndex = selectIndex;
								selectedSide = 1;
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 破棄
	 */
	public final void dispose() {
		// tradeItems may still be null if create never ran.
		if (tradeItems != null) {
			tradeItems.clear();
		}

		ItemInventory.getInstance().resetItemCounts();
		int tradeState[] = NativeConnection.getTradeState();

		// Cancels only while either side is still in a trade, then unloads both layouts.
		if (tradeState[0] != 0 || tradeState[1] != 0) {
			NativeConnection.tradeCancel();
		}

		deleteSsaFiles();
	}
}
