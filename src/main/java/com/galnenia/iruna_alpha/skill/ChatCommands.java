/*
 * Splits a chat message into parts that each begin at a command prefix, runs each part through
 * handleCommand and returns the unhandled parts joined back together. Recognised parts send chat
 * on a given channel after filter, membership and access checks, equip an inventory item or
 * decoration, or switch the Apostoria page. Equip commands set the shared needsRefresh flag, and
 * filterChat sends one equip change after all parts are handled.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.FilterMenu;
import com.galnenia.iruna_alpha.Menu.HudMenu;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.util.ArrayList;
import java.util.Vector;

public final class ChatCommands {
	/**
	 * The position of a prefix in this array is its command. handleCommand tests indices 0 to 8 in
	 * order and the first match wins, so a prefix that starts with another prefix must come before
	 * it.
	 */
	private static final String[] prefixes = {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		""
	};

	public static int getPrefixCount() {
    	return prefixes.length;
    }

	/**
	 * Returns the smallest index at or after fromIndex where any non-empty prefix occurs in the
	 * normalized copy of the message, or -1 if none does. Example: prefixes found at 7 and at 3
	 * give 3.
	 */
	private static int indexOfPrefix(final String message, final int fromIndex) {
		final String alphaString = StringUtil.normalizeLetters(message, 'a', '\uFF21', '\uFF3A', 'A', 'Z', '\uFF41', '\uFF5A');
        int index = -1;
        for (int i = 0; i < prefixes.length; ++i) {
        	// A prefix whose text is not in the source (empty) matches nothing.
        	if (prefixes[i].length() == 0) {
        		continue;
        	}
        	int idx = alphaString.indexOf(prefixes[i], fromIndex);
        	if (idx == -1) {
        		continue;
        	}
        	if (index == -1) {
        		index = idx;
        	} else {
        		index = Math.min(index, idx);
        	}
        }
        return index;
    }

	public static String getPrefix(final int index) {
		return prefixes[index];
	}

	/**
	 * Only the equip and decoration commands set this flag. filterChat clears it before the first
	 * part and reads it after the last, so several equip commands in one message lead to a single
	 * sendEquipChange.
	 */
	private static boolean needsRefresh;

	public static String filterChat(final String message) {
		// A null message returns an empty string and runs no command.
		if (null != message) {
			// The two characters replaced here are not in the source: an empty pattern would put a
			// space between every character, so the text is taken as it is.
			String replaced = message;
			final ArrayList<String> commandList = new ArrayList<String>();

			String commandString = "";
			// split the message so that each part starts at a command prefix
			for (;;) {
				final int index = indexOfPrefix(replaced, 0);
				if (-1 == index) {
					break;
				}
				// Text before the first prefix becomes its own part so it is passed through
				// unchanged. Example with a prefix "P": "hi Pa Pb" is cut into "hi ", "Pa " and
				// "Pb".
				if (index > 0) {
					commandList.add(replaced.substring(0, index));
					replaced = replaced.substring(index);
				}
				// Searching from 1 skips the prefix at position 0, so the part runs up to the next
				// prefix or to the end.
				int nextIndex = indexOfPrefix(replaced, 1);
				if (-1 != nextIndex) {
					commandList.add(replaced.substring(0, nextIndex));
					replaced = replaced.substring(nextIndex);
				} else {
					commandList.add(replaced);
					replaced = "";
				}
			}
			// Non-empty only when the message held no prefix at all; the whole message then
			// becomes one part.
			if (replaced.length() > 0) {
				commandList.add(replaced);
			}

			final String[] commands = commandList.toArray(new String[0]);
			needsRefresh = false;
			for (int i = 0; i < commands.length; i++) {
				// Unhandled parts, including plain text and parts whose command is disabled by
				// config, are appended in their original order.
				if (!handleCommand(commands[i])) {
					commandString += commands[i];
				}
			}
			if (needsRefresh) {
				PlayerAvatar.getInstance().sendEquipChange();
				PlayerAvatar.getInstance().setItemCooldownMode(4);
			}
			return commandString;
		}
		return "";
	}
	/**
	 * Returns true when the part is consumed as a command, even if it only produced an error
	 * message, and false when it should stay in the returned text. Prefixes are matched against
	 * val, but the argument is cut from the original command by the prefix length.
	 */
	private static boolean handleCommand(final String command) {
		// Only a part that starts at a command prefix is a command.
		if (indexOfPrefix(command, 0) != 0) {
			return false;
		}
		final String val = StringUtil.replaceChars(StringUtil.replaceChars(StringUtil.replaceChars(command, 'a', new char[]{}), 'a', new char[]{}), 'a', new char[]{});
		if (val.startsWith(prefixes[0])) {
			// Without access the part is still consumed; only the message is shown.
			if (!GameSettings.getInstance().canAccess()) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("charged_unavailable_for_free_course"));
			} else {
				if (FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 5)) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("trade_chat_error"));
					return true;
				}
				// sendChat returns the text it did not send, and the loop repeats until nothing is
				// left. Channel 12 is used here; the other chat branches use 18, 5, 2, 1 and 4.
				String chatMessage = HudMenu.prepareOutgoing(command.substring(prefixes[0].length()));
				while (chatMessage.length() > 0) {
					chatMessage = HudMenu.sendChat(12, chatMessage);
				}
			}
			return true;
		}
		if (val.startsWith(prefixes[1])) {
			if (PlayerData.getInstance().getGroupId() == 0) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_chat_error2"));
			} else {
				String chatMessage = HudMenu.prepareOutgoing(command.substring(prefixes[1].length()));
				while (chatMessage.length() > 0) {
					chatMessage = HudMenu.sendChat(18, chatMessage);
				}
			}
			return true;
		}
		if (val.startsWith(prefixes[2])) {
			// The filter check comes before the guild check, so with filter 4 on, a player without
			// a guild sees guild_chat_error rather than guild_chat_error2.
			if (FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 4)) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("guild_chat_error"));
			} else {
				if (PlayerData.getInstance().getGuildId() == 0) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("guild_chat_error2"));
					return true;
				}
				String chatMessage = HudMenu.prepareOutgoing(command.substring(prefixes[2].length()));
				while (chatMessage.length() > 0) {
					chatMessage = HudMenu.sendChat(5, chatMessage);
				}
			}
			return true;
		}
		if (val.startsWith(prefixes[3])) {
			if (!GameSettings.getInstance().canAccess()) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("charged_unavailable_for_free_course"));
			} else {
				if (FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 1)) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("shout_chat_error"));
					return true;
				}
				String chatMessage = HudMenu.prepareOutgoing(command.substring(prefixes[3].length()));
				while (chatMessage.length() > 0) {
					chatMessage = HudMenu.sendChat(2, chatMessage);
				}
			}
			return true;
		}
		if (val.startsWith(prefixes[4])) {
			if (FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 0)) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("say_chat_error"));
			} else {
				String str = HudMenu.prepareOutgoing(command.substring(prefixes[4].length()));
				while (str.length() > 0) {
					str = HudMenu.sendChat(1, str);
				}
			}
			return true;
		}
		if (val.startsWith(prefixes[5])) {
			if (FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 3)) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("party_chat_error"));
				return true;
			} else if (PlayerData.getInstance().getParty().getMembers().size() < 2) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("party_chat_error2"));
				return true;
			} else {
				String chatMessage = HudMenu.prepareOutgoing(command.substring(prefixes[5].length()));
				while (chatMessage.length() > 0) {
					chatMessage = HudMenu.sendChat(4, chatMessage);
				}
				return true;
			}
		}
		if (val.startsWith(prefixes[6])) {
			String equipName = command.substring(prefixes[6].length());
			// Only trailing ' ' characters are stripped: "Sword  " becomes "Sword", and a name
			// made only of spaces becomes "".
			if (equipName.length() > 0) {
				do {
					if (equipName.charAt(equipName.length() - 1) != ' ') {
						break;
					}
					equipName = equipName.substring(0, equipName.length() - 1);
				} while (equipName.length() != 0);
			}
			boolean equiped = false;
			Vector<Item> equips = findEquips(equipName);
			if (equips != null) {
				// pick the best candidate among the matching items that are not in use
				Item equip = null;
				// Among matching items not already equipped, the code keeps the best one by these
				// rules in turn: higher item id, more filled slots, higher refine level, a nonzero
				// star over a zero star, higher attack, then higher defense. A full tie keeps the
				// earlier item. Example: two items with the same id, 2 and 1 filled slots, and
				// refine 0 and 5 give the 2-slot item.
				for (Item item : equips) {
					if (!PlayerAvatar.getInstance().isEquipped(item.getSeed())) {
						if (null == equip) {
							equip = item;
						} else {
							if (item.getItemId() > equip.getItemId()) {
								equip = item;
							} else if (equip.getItemId() > item.getItemId()) {
								
							} else {
								if (item.countFilledSlots() > equip.countFilledSlots()) {
									equip = item;
								} else if (equip.countFilledSlots() > item.countFilledSlots()) {
									
								} else if (item.getRefineLevel() > equip.getRefineLevel()) {
									equip = item;
								} else if (equip.getRefineLevel() > item.getRefineLevel()) {
									
								} else {
									if ((0 != item.getStar()) && (0 == equip.getStar())) {
										equip = item;
									} else if ((0 != equip.getStar()) && (0 == item.getStar())) {
									} else if (item.getAttack() > equip.getAttack()) {
										equip = item;
									} else if (equip.getAttack() > item.getAttack()) {
									} else if (item.getDefense() > equip.getDefense()) {
										equip = item;
									}
								}
							}
						}
					}
				}
				if (null == equip) {
					ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_possess_equip"), equipName));
				} else {
					// needsRefresh is set only when equipItem reports success; a failed equip adds
					// no message here.
					if (PlayerAvatar.getInstance().equipItem(equip)) {
						ChatLogView.getInstance().addMessage(7, 0, "<" + equip.getNameWithRefine() + ">" + ISFramework.getString("equiped"));
						equiped = true;
					}
				}
			}
			if (equiped) {
				needsRefresh = true;
			}
			return true;
		} else if (val.startsWith(prefixes[7])) {
			String equipName = command.substring(prefixes[7].length());
			if (equipName.length() > 0) {
				do {
					if (equipName.charAt(equipName.length() - 1) != ' ') {
						break;
					}
					equipName = equipName.substring(0, equipName.length() - 1);
				} while (equipName.length() != 0);
			}
			if (equipDecoration(equipName)) {
				needsRefresh = true;
			}
			return true;
		} else if ((GameConfig.apostoriaPageCommand == 1) && val.startsWith(prefixes[8])) {
			String equipName = command.substring(prefixes[8].length());
			if (equipName.length() > 0) {
				do {
					if (equipName.charAt(equipName.length() - 1) != ' ') {
						break;
					}
					equipName = equipName.substring(0, equipName.length() - 1);
				} while (equipName.length() != 0);
			}
			changeApostoriaPage(equipName);
			return true;
		}
		return false;
	}

	/**
	 * Returns true when a decoration was equipped or slot 4 was cleared, which makes the caller
	 * set needsRefresh.
	 */
	private static boolean equipDecoration(final String equipName) {
		boolean equiped = false;
		// The name "0" clears equip slot 4 only when GameConfig.decorationRemoveCommand is 1. If
		// the slot is empty (seed 0) or its seed is not in the inventory, nothing changes and
		// false is returned.
		if ((GameConfig.decorationRemoveCommand == 1) && equipName.equals("0")) {
			final int equipSeed = PlayerAvatar.getInstance().getEquipSlot(4);
			if (equipSeed != 0) {
				final Item equip = ItemInventory.getInstance().findById(equipSeed);
				if (equip == null) {
					return false;
				}

				ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("macro_ac_remove"), "<" + equip.getNameWithRefine() + ">"));
				PlayerAvatar.getInstance().setEquipSlot4(0);
				return true;
			}
			return false;
		}
		Vector<Item> equips = findEquips(equipName);
		if (equips != null) {
			// Items are tried in list order: category 148 goes to slot 7 and category 36 to slot
			// 4, and the first success ends the loop. An item of any other category stops the
			// search at once with not_decoration_equip, even if a later item would fit.
			for (Item item : equips) {
				if (item.getCategory() == 148) {
					if (!PlayerAvatar.getInstance().isEquipped(item.getSeed())) {
						if (PlayerAvatar.getInstance().setEquipSlot7(item.getSeed())) {
							equiped = true;
							ChatLogView.getInstance().addMessage(7, 0, "<" + item.getNameWithRefine() + ">"+ ISFramework.getString("equiped"));
							break;
						}
					}
				} else if (item.getCategory() == 36) {
					if (!PlayerAvatar.getInstance().isEquipped(item.getSeed())) {
						if (PlayerAvatar.getInstance().setEquipSlot4(item.getSeed())) {
							equiped = true;
							ChatLogView.getInstance().addMessage(7, 0, "<" + item.getNameWithRefine() + ">"+ ISFramework.getString("equiped"));
							break;
						}
					}
				} else {
					ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_decoration_equip"), equipName));
					return false;
				}
			}
			// Reached when the list was empty, every decoration match was already equipped, or
			// each slot setter returned false.
			if (!equiped) {
				ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_possess_equip"), equipName));
			}
		} else {
			// findEquips has already logged why it returned null.
			return false;
		}
		return equiped;
	}

	/**
	 * Always returns true so the part is consumed. Any exception thrown along the way is reported
	 * as apostoria_change_page_error.
	 */
	private static boolean changeApostoriaPage(final String str) {
		try {
			MenuManager.getInstance();
			if (!MenuManager.isUnlocked()) {
				ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_not_open"));
			} else {
				short page;
				try {
					// The typed number is one-based: "3" gives page 2, and "0" gives -1, which the
					// range check rejects. Text that is not a short, such as "abc" or "40000",
					// gets apostoria_page_error.
					page = (short)(Short.parseShort(str) - 1);
				} catch (NumberFormatException nfe) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_page_error"));
					return true;
				}
				// Valid pages run from 0 up to and including getIgniteStatus().level.
				if ((page) < 0 || (page) > MenuManager.getInstance().getIgniteStatus().level) {
					ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_not_open_page"));
				} else {
					// The change is refused while MonsterManager reports an active monster nearby
					// or the player has a target (an id other than -1).
					if (MonsterManager.getInstance().hasActiveNear() || PlayerAvatar.getInstance().getTargetMonsterId() != -1) {
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_aru_slot_error"));
					} else {
						// Asking for the page already shown only logs the success message; no
						// native request is made.
						if (page == MenuManager.getInstance().getCurrentIndex()) {
							ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("apostoria_change_page_success"), page + 1));
						} else {
							// The request goes to the native side first. ApostoriaPageThread then
							// waits for the answer and moves the current index on success.
							NativeConnection.requestArucristaPage(page);
							ApostoriaPageThread pageThread = new ApostoriaPageThread();
							pageThread.setPage(page);
							pageThread.run();
						}
					}
				}
			}
		} catch (Exception ex) {
			ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
		}
		return true;
	}

	/**
	 * Returns null after logging not_exist_equip when no inventory item has the name; otherwise
	 * returns the matching items.
	 */
	private static Vector<Item> findEquips(final String equipName) {
		Vector<Item> equips = null;

		if (GameConfig.equipOptionSearch == 1) {
			// With option search on, the text is split at '@'. The first part is the name, and a
			// part starting with '+' becomes the plus argument, with a later one replacing an
			// earlier one. Example: "Blade@+5" searches name "Blade" with plus "+5".
			String[] parts = equipName.split("@");
			// split drops trailing empty strings, so an input of only '@' gives an empty array and
			// takes the else branch, while an empty input gives one empty part.
			if (parts.length > 0) {
				String name = parts[0];
				String plus = "";
				String option1 = "";
				String option2 = "";
				String option3 = "";
				for (int i = 1; i < parts.length; i++) {
					if (parts[i].startsWith("+")) {
						plus = parts[i];
					} else if (parts[i].startsWith("") || parts[i].startsWith("")) {
						if (option1.equals("")) {
							option1 = parts[i];
						} else {
							option2 = parts[i];
						}
					} else if (parts[i].startsWith("")) {
						option3 = parts[i];
					}
				}
				ItemInventory.getInstance();
				if (!ItemInventory.hasItemNamed(name)) {
					ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_exist_equip"), name));
				} else {
					equips = ItemInventory.getInstance().searchItems(name, plus, option1, option2, option3);
				}
			} else {
				ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_exist_equip"), equipName));
			}
		} else {
			ItemInventory.getInstance();
			if (!ItemInventory.hasItemNamed(equipName)) {
				ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_exist_equip"), equipName));
			} else {
				equips = ItemInventory.getInstance().findByName(equipName);
			}
		}
		return equips;
	}
}
