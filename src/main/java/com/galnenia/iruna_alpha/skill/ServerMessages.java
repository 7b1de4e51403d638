/*
 * Reads preset server messages from a data file into a static map keyed by message id; load must
 * run before playMessage, which does nothing while the map is null. On each play the text has its
 * placeholders filled with the player name and the caller's values, then it goes to the chat log
 * line by line. The entry's extra commands run afterwards, whether or not any text was shown. Each
 * row is "id,channel,text", and after localization the text may carry commands joined to it with
 * "_".
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.ark.WarpController;

import java.util.HashMap;

/**
 * サーバーメッセージの事前登録データ<br>
 * データフォーマット: メッセージID,チャンネル,メッセージ<br>
 * メッセージの後ろに"_"区切りでコマンドを続けられる<br>
 * メッセージに"NOMSG"を含む場合は表示しない
 */
public final class ServerMessages {
	static HashMap<Integer, MessageEntry> messages = null;

	/**
	 * 読み込み
	 */
	public static void load() {
		byte[] dat = NativeUnzip.getZipedFile("bin.zip", "bin/ServerMessages.dat");

		if (dat.length > 0) {
			// Rows split on the platform line separator, and any leftover "\r" is stripped from
			// the text below.
			String[] list = new String(dat).split(System.getProperty("line.separator"));
			// マップを初期化
			messages = new HashMap<Integer, MessageEntry>();
			messages.clear();

			try {
				for (int i = 0; i < list.length; i++) {
					String[] row = list[i].split(",");

					// 正しく取れていれば
					if (row.length == 3) {
						MessageEntry entry = new MessageEntry();
						int msgId = Integer.parseInt(row[0]);
						int channel = Integer.parseInt(row[1]);
						String text = row[2].replace("\r", "");
						// Commands are split off only after localization, so the localized text
						// such as "Got (0)_SHAKE 1,20" yields text "Got (0)" and the command
						// "SHAKE 1,20".
						text = ISFramework.getLocalizedString(text);

						// Rows whose localized text is empty are not stored at all, so their id is
						// ignored when played.
						if (text.length() > 0) {
							if (text.contains("_")) {
								String[] textCount = text.split("_");
								text = textCount[0];
								for (int k = 1; k < textCount.length; k++) {
									entry.commands.add(textCount[k]);
								}
							}

							entry.channel = channel;
							if (text.contains("NOMSG")) {
								entry.text = "";
							} else {
								entry.text = text;
							}
							messages.put(msgId, entry);
						}
					}
				}
			} catch (Exception ex) {
				// An exception stops the remaining rows, but entries already added stay in the
				// map.
				CrashReporter.reportExceptionWithNote(ex, "err RSMD file");
			}
		}
	}

	public static void triggerMessage(short msgId, int[] values) {
		playMessage(msgId, values);
	}

	public static void playMessage(short msgId, int[] values) {
		if (messages != null) {
			if (messages.containsKey((int) msgId)) {
				MessageEntry me = messages.get((int) msgId);

				if (me.text.length() > 0) {
					String command = me.text;
					// 自分の名前から置き換え
					if (command.contains("(PLAYER)")) {
						command = command.replace("(PLAYER)", PlayerAvatar.getInstance().getName());
					}

					String replacedName = ISFramework.getLocalizedString("server_message_cant_get_player_name");

					// For each index i, only the first matching form of (i), (VICINAGEi) or
					// (PARTYi) is replaced; for example, values {250} turn "Got (0) gold" into
					// "Got 250 gold".
					for (int i = 0; i < values.length; i++) {
						int value = values[i];

						if (command.contains(String.format("(%d)", i))) {
							command = command.replace(String.format("(%d)", i), Integer.toString(value));
						} else if (command.contains(String.format("(VICINAGE%d)", i))) {
							Character figure = FigureManager.getInstance().getFigure(value);
							if (figure != null) {
								command = command.replace(String.format("(VICINAGE%d)", i), figure.getName());
							} else {
								command = command.replace(String.format("(VICINAGE%d)", i), replacedName);
							}
						} else if (command.contains(String.format("(PARTY%d)", i))) {
							ChatTarget ct = PlayerData.getInstance().getParty().getMember(value);
							if (ct != null) {
								command = command.replace(String.format("(PARTY%d)", i), ct.getName());
							} else {
								command = command.replace(String.format("(PARTY%d)", i), replacedName);
							}
						}
					}

					String[] logs = ISFramework.splitLines(command);
					for (int i = 0; i < logs.length; i++) {
						// 指定チャンネルに表示
						ChatLogView.getInstance().addMessage(me.channel, 0, logs[i], 0);
					}
				}

				// 便利コマンド実行
				for (int i = 0; i < me.commands.size(); i++) {
					// Commands are matched by substring in the order EFFECTPLAYER, PLAYSOUND,
					// SHAKE, SETCLONE, and each one's failure is caught on its own so the later
					// commands still run.
					String command = me.commands.get(i);

					try {
						if (command.contains("EFFECTPLAYER ")) {
							String[] pairs = command.replace("EFFECTPLAYER ", "").split(",");
							// Missing numbers stay 0, and more than five throws and skips the
							// command. Offsets are in hundredths: "EFFECTPLAYER 12,50,0,-100,3"
							// plays effect 12 at offset (0.5, 0, -1) with 3 as its fifth argument.
							int[] nums = new int[5];
							for (int j = 0; j < pairs.length; j++) {
								nums[j] = Integer.parseInt(pairs[j]);
							}

							int effectId = nums[0];
							float ofsx = nums[1] / 100.0f;
							float ofsy = nums[2] / 100.0f;
							float ofsz = nums[3] / 100.0f;

							Vector3 offset = new Vector3(ofsx, ofsy, ofsz);
							EffectManager.getInstance().addEffectWithOffset(effectId, 1, nums[4], PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0f, -1f, 0, offset);
						} else if (command.contains("PLAYSOUND ")) {
							String[] pairs = command.replace("PLAYSOUND ", "").split(",");
							int[] nums = new int[2];
							for (int j = 0; j < pairs.length; j++) {
								nums[j] = Integer.parseInt(pairs[j]);
							}

							int seCategory = nums[0];
							int seId = nums[1];

							SePlayer.getInstance().enqueue(seCategory, seId);
						} else if (command.contains("SHAKE ")) {
							String[] pairs = command.replace("SHAKE ", "").split(",");
							int[] nums = new int[2];
							for (int j = 0; j < pairs.length; j++) {
								nums[j] = Integer.parseInt(pairs[j]);
							}

							int ctOption = nums[0];
							// The amount is in tenths, so "SHAKE 1,25" passes 2.5.
							float amount = nums[1] / 10.0f;

							EffectManager.getInstance().applyStatus(ctOption, amount);
						} else if (command.contains("SETCLONE ")) {
							// The number is an index into the caller's values, not an id itself,
							// so "SETCLONE 1" uses values[1].
							int idx = Integer.parseInt(command.replace("SETCLONE ", ""));
							int ctId = values[idx];
							WarpController.getInstance().getStateCopy().setClone(ctId);
						}
					} catch (Exception e) {
						// param Error
					}
				}
			}
		}
	}
}
