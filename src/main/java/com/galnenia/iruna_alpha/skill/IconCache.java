/*
 * Loads icon textures from zip archives on first request and keeps them in one map per icon
 * family, so each texture is loaded once until release. The shared singleton is used in three
 * steps: preloadIcons fills the fixed menu sprites, the status icons and the key-1 default, which
 * getIcon falls back on; the getters then load on a miss and cache the result; release frees every
 * cached texture and empties the maps. Item icons go through a lookup table from item id to icon
 * id. That table is read from an encrypted list the first time it is needed.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.AesCipher;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.EmotionData;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.TextureSprite;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * アイコンのキャッシュ管理
 */
public final class IconCache {

	/**
	 * Created eagerly when the class loads; the constructor is private, so this is the only
	 * instance.
	 */
	static IconCache instance = new IconCache();

	public static IconCache getInstance() {
		return instance;
	}

	// 事前に読み込むアイコン
	private static final int[] defaultIconIds = { 1/* id */
	};
	/**
	 * Parallel to defaultIconIds: preloadIcons loops over this array's length and reads the id at
	 * the same index, so both arrays must be the same length.
	 */
	private static final String[] defaultIconPaths = { "icon/40.dat"/* path */
	};

	// アイコンの種類ごとのHashMap
	private HashMap<Integer, TextureSprite> icons = new HashMap<Integer, TextureSprite>();
	/**
	 * Each map is keyed by the caller's id, except itemIconCache and monsterIcons, which are keyed
	 * by the resolved icon id so that several items or monsters sharing an icon also share one
	 * texture.
	 */
	private HashMap<Integer, TextureSprite> islandIcons = new HashMap<Integer, TextureSprite>();
	private HashMap<Integer, TextureSprite> kiriIcons = new HashMap<Integer, TextureSprite>();
	private HashMap<Integer, TextureSprite> petIcons = new HashMap<Integer, TextureSprite>();
	private HashMap<Integer, TextureSprite> systemIcons = new HashMap<Integer, TextureSprite>();
	private TextureSprite mainMenuIcon = new TextureSprite();
	private TextureSprite subMenuIcon = new TextureSprite();
	private TextureSprite cancelIcon = new TextureSprite();
	private TextureSprite defaultIcon = new TextureSprite();
	private HashMap<Integer, TextureSprite> abnormalIcons = new HashMap<Integer, TextureSprite>();
	/**
	 * itemIcons and skillIcons are LinkedHashMaps, so they iterate in insertion order; they are
	 * still typed as HashMap.
	 */
	private HashMap<Integer, TextureSprite> itemIcons = new LinkedHashMap<Integer,TextureSprite>();
	private HashMap<Integer, TextureSprite> skillIcons = new LinkedHashMap<Integer,TextureSprite>();
	/**
	 * Stays null until the first getIconByItem call, and release sets it back to null so the list
	 * is read again after a release.
	 */
	private HashMap<Integer, Integer> iconIdByItem = null;
	private HashMap<Integer, TextureSprite> itemIconCache = new LinkedHashMap<>();
	private HashMap<Integer, TextureSprite> monsterIcons = new LinkedHashMap<>();

	/**
	 * コンストラクタ
	 */
	private IconCache() {
	}

	/**
	 * アイテムID- アイコンIDリストの読み込み
	 * 
	 * @return 読み込めたらtrue
	 */
	private boolean loadItemIconList() {
		boolean result = false;
		// The returned bytes hold one line per item, and each line is decrypted on its own.
		byte[] dat = NativeUnzip.getZipedFile("icon.zip", "item_id_icon_list.dat");
		if (dat.length != 0) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(dat);
				BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
				AesCipher crypt = new AesCipher();

				String line;
				while ((line = reader.readLine()) != null) {
					// After decryption a line looks like "500,12\tx": item 500 maps to icon 12,
					// because only the text before the first tab of the second field is used.
					line = crypt.decrypt(line);
					String[] fields = line.split(",");

					// Lines with fewer than two comma fields are skipped; if an item id appears
					// twice, the later line wins.
					if (fields.length >= 2) {
						int itemId = Integer.parseInt(fields[0]);
						String[] iconFields = fields[1].split("\t");
						int iconId = Integer.parseInt(iconFields[0]);

						iconIdByItem.put(itemId, iconId);
					}
				}

				// Only reached when every line parsed; a bad number throws, the remaining lines
				// are skipped, and false is returned, although the rows already stored stay in the
				// map.
				result = true;
			} catch (Exception ex) {
				CrashReporter.reportException(ex);
			}
		}
		return result;
	}

	/**
	 * アイコンのテクスチャを返します。
	 * 
	 */
	public final TextureSprite getIcon(int id) {
		TextureSprite texture = icons.get(id);

		if (texture == null) {
			// アイコンのロード
			texture = new TextureSprite();
			// Files are named directly after the id, so id 7 reads "icon/7.dat" from icon.zip.
			if (!texture.loadFromZip("icon.zip", "icon/" + id + ".dat")) {
				// 失敗したらデフォルトの画像
				texture = icons.get(defaultIconIds[0]);
			}
			// The fallback relies on preloadIcons having stored key 1; before that it is null, and
			// a stored null reads back as a miss, so the load is tried again on the next call.
			icons.put(id, texture);
		}

		return texture;
	}

	/**
	 * 島アイコンのテクスチャを返します。
	 * 
	 */
	public final TextureSprite getIslandIcon(int id) {
		TextureSprite texture = islandIcons.get(id);

		if (texture == null) {
			// アイコンのロード
			texture = new TextureSprite();
			// On failure this falls back to whatever is cached under island id 1, which is null
			// unless island 1 has already loaded.
			if (!texture.loadFromZip("ui.zip", "ui/island/island_" + id + ".dat")) {
				// 失敗したらデフォルトの画像
				texture = islandIcons.get(1);
			}
			islandIcons.put(id, texture);
		}

		return texture;
	}

	/**
	 * アイコンを事前にロードしておく
	 */
	public final void preloadIcons() {
		int i;
		TextureSprite texture;

		// デフォルトのアイコン
		for (i = 0; i < defaultIconPaths.length; i++) {
			texture = new TextureSprite();
			texture.loadFromZip("icon.zip", defaultIconPaths[i]);

			icons.put(defaultIconIds[i], texture);
		}

		// 状態異常のアイコン
		for (i = 1; i < 12; i++) {
			texture = new TextureSprite();
			texture.loadFromZip("icon.zip", "icon/abn_" + i + ".dat");
			abnormalIcons.put(i, texture);
		}

		// その他
		mainMenuIcon.loadFromZip("icon.zip", "icon/07.dat");

		subMenuIcon.loadFromZip("icon.zip", "icon/08.dat");

		cancelIcon.loadFromZip("icon.zip", "icon/11.dat");

		// This sprite is loaded and released but has no getter; getDefaultIcon returns icons key 1
		// instead.
		defaultIcon.loadFromZip("icon.zip", "icon/41.dat");
	}

	/**
	 * kiriアイコンのテクスチャを返します。
	 * 
	 * @param id
	 */
	public final TextureSprite getKiriIcon(int id) {
		TextureSprite texture = null;

		// In mode 1 only two files are used: id 1 maps to kiri4 and every other id maps to kiri0.
		if (GameConfig.kiriIconMode == 1) {
			texture = kiriIcons.get(id);

			if (texture == null) {
				texture = new TextureSprite();

				switch (id) {
				case 1:
					texture.loadFromZip("icon.zip", "icon/kiri4.dat");
					break;
				default:
					texture.loadFromZip("icon.zip", "icon/kiri0.dat");
					break;
				}

				// キャッシュ
				kiriIcons.put(id, texture);
			}

		} else {

			// 0-3のテクスチャしか用意されていない
			if (id > 3) {
				// Ids above 3 share the cached texture under key 0, so id 9 returns kiri0.
				id = 0;
			}

			texture = kiriIcons.get(id);

			if (texture == null) {
				texture = new TextureSprite();

				// テクスチャをロード
				if (!texture.loadFromZip("icon.zip", "icon/kiri" + id + ".dat")) {
					// The fallback is the texture cached under id 1, which may itself be null or
					// not yet loaded.
					texture = kiriIcons.get(1);
				}

				// キャッシュ
				kiriIcons.put(id, texture);
			}
		}
		return texture;
	}

	/**
	 * キャッシュをすべてクリア
	 */
	public final void release() {
		// Each map's textures are released before the map is cleared, because clearing only drops
		// the references.
		if (icons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : icons.entrySet()) {
				if (entry.getValue() != null) {
					entry.getValue().release();
				}
			}
			icons.clear();
		}

		if (islandIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : islandIcons.entrySet()) {
				entry.getValue().release();
			}
			islandIcons.clear();
		}

		if (kiriIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : kiriIcons.entrySet()) {
				entry.getValue().release();
			}
			kiriIcons.clear();
		}

		if (petIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : petIcons.entrySet()) {
				entry.getValue().release();
			}
			petIcons.clear();
		}

		if (systemIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : systemIcons.entrySet()) {
				entry.getValue().release();
			}
			systemIcons.clear();
		}

		if (abnormalIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : abnormalIcons.entrySet()) {
				entry.getValue().release();
			}
			abnormalIcons.clear();
		}

		if (itemIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : itemIcons.entrySet()) {
				entry.getValue().release();
			}
			itemIcons.clear();
		}

		if (skillIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : skillIcons.entrySet()) {
				entry.getValue().release();
			}
			skillIcons.clear();
		}

		if (itemIconCache != null) {
			for (Map.Entry<Integer, TextureSprite> entry : itemIconCache.entrySet()) {
				entry.getValue().release();
			}
			itemIconCache.clear();
		}

		if (monsterIcons != null) {
			for (Map.Entry<Integer, TextureSprite> entry : monsterIcons.entrySet()) {
				entry.getValue().release();
			}
			monsterIcons.clear();
		}

		// The table holds plain integers, so it is cleared and dropped rather than released, which
		// makes getIconByItem reread the file.
		if (iconIdByItem != null) {
			iconIdByItem.clear();
			iconIdByItem = null;
		}

		// The four fixed sprites are released but the fields keep the same objects; they are not
		// set to null.
		if (mainMenuIcon != null) {
			mainMenuIcon.release();
		}
		if (subMenuIcon != null) {
			subMenuIcon.release();
		}
		if (cancelIcon != null) {
			cancelIcon.release();
		}
		if (defaultIcon != null) {
			defaultIcon.release();
		}
	}

	/**
	 * デフォルトアイコンのテクスチャを返します。
	 */
	public final TextureSprite getDefaultIcon() {
		// Null until preloadIcons has run.
		return icons.get(1);
	}

	/**
	 * PETアイコンのテクスチャを返します。
	 * 
	 * @param id
	 */
	public final TextureSprite getPetIcon(int id) {
		TextureSprite texture = petIcons.get(id);

		if (texture == null) {
			texture = new TextureSprite();

			// Ids other than 0 to 2 get an empty, unloaded sprite, which is still cached and
			// returned.
			switch (id) {
			case 0:
				texture.loadFromZip("icon.zip", "icon/pet_on_off.dat");
				break;
			case 1:
				texture.loadFromZip("icon.zip", "icon/pet_kirikae.dat");
				break;
			case 2:
				texture.loadFromZip("icon.zip", "icon/pet_meirei.dat");
				break;
			}

			petIcons.put(id, texture);
		}
		return texture;
	}

	/**
	 * メインメニューアイコンのテクスチャを返します。
	 */
	public final TextureSprite getMainMenuIcon() {
		return mainMenuIcon;
	}

	/**
	 * システムメニューアイコンのテクスチャを返します。
	 */
	public final TextureSprite getSystemIcon(int id) {
		TextureSprite texture = systemIcons.get(id);

		if (texture == null) {
			texture = new TextureSprite();

			// Several ids reuse one file: 5, 7, 8 and 9 all load 148.dat, and 0 and 6 both load
			// system_0.dat. Ids outside 0 to 10 cache an unloaded sprite.
			switch (id) {
			case 0:
				texture.loadFromZip("icon.zip", "icon/system_" + id + ".dat");
				break;
			case 1:
				texture.loadFromZip("icon.zip", "icon/101.dat");
				break;
			case 2:
				texture.loadFromZip("icon.zip", "icon/11.dat");
				break;
			case 3:
				texture.loadFromZip("icon.zip", "icon/102.dat");
				break;
			case 4:
				texture.loadFromZip("icon.zip", "icon/103.dat");
				break;
			case 5:
				texture.loadFromZip("icon.zip", "icon/148.dat");
				break;
			case 6:
				texture.loadFromZip("icon.zip", "icon/system_0.dat");
				break;
			case 7:
			case 8:
			case 9:
				texture.loadFromZip("icon.zip", "icon/148.dat");
				break;
			case 10:
				texture.loadFromZip("icon.zip", "icon/08.dat");
				break;
			}

			systemIcons.put(id, texture);
		}
		return texture;
	}

	/**
	 * サブメニューアイコンのテクスチャを返します。
	 */
	public final TextureSprite getSubMenuIcon() {
		return subMenuIcon;
	}

	/**
	 * アイテムアイコンのテクスチャを返します。
	 */
	public final TextureSprite getItemIcon(int id) {
		TextureSprite texture = itemIcons.get(id);

		if (texture == null) {
			texture = new TextureSprite();

			// Ids 0 to 6 map to files 104 to 110, and every other id also uses 110.dat; each id
			// still gets its own cached sprite.
			switch (id) {
			case 0:
				texture.loadFromZip("icon.zip", "icon/104.dat");
				break;
			case 1:
				texture.loadFromZip("icon.zip", "icon/105.dat");
				break;
			case 2:
				texture.loadFromZip("icon.zip", "icon/106.dat");
				break;
			case 3:
				texture.loadFromZip("icon.zip", "icon/107.dat");
				break;
			case 4:
				texture.loadFromZip("icon.zip", "icon/108.dat");
				break;
			case 5:
				texture.loadFromZip("icon.zip", "icon/109.dat");
				break;
			case 6:
				texture.loadFromZip("icon.zip", "icon/110.dat");
				break;
			default:
				texture.loadFromZip("icon.zip", "icon/110.dat");
				break;
			}

			itemIcons.put(id, texture);
		}
		return texture;
	}

	/**
	 * キャンセルアイコンのテクスチャを返します。
	 */
	public final TextureSprite getCancelIcon() {
		return cancelIcon;
	}

	/**
	 * スキルアイコンのテクスチャを返します。
	 */
	public final TextureSprite getSkillIcon(int id) {
		TextureSprite texture = skillIcons.get(id);

		if (texture == null) {
			texture = new TextureSprite();

			// Only the listed skill ids have their own art; any other id, such as 20, loads
			// 11.dat, the same file as the cancel icon.
			switch (id) {
			case 19:
				texture.loadFromZip("icon.zip", "icon/111.dat");
				break;
			case 36:
				texture.loadFromZip("icon.zip", "icon/116.dat");
				break;
			case 52:
				texture.loadFromZip("icon.zip", "icon/117.dat");
				break;
			case 83:
				texture.loadFromZip("icon.zip", "icon/112.dat");
				break;
			case 99:
				texture.loadFromZip("icon.zip", "icon/113.dat");
				break;
			case 115:
				texture.loadFromZip("icon.zip", "icon/114.dat");
				break;
			case 131:
				texture.loadFromZip("icon.zip", "icon/115.dat");
				break;
			default:
				texture.loadFromZip("icon.zip", "icon/11.dat");
				break;
			}

			skillIcons.put(id, texture);
		}
		return texture;
	}

	/**
	 * アイテムIDに対応するアイコンのテクスチャを返します。
	 * 
	 * @param itemId
	 * @return 対応するアイコンがなければnull
	 */
	public final TextureSprite getIconByItem(int itemId) {
		TextureSprite texture = null;

		// Loads the table lazily. On failure it is reset to null so the next call tries the file
		// again, and null is returned for now.
		if (iconIdByItem == null) {
			iconIdByItem = new LinkedHashMap<>();
			if (!loadItemIconList()) {
				iconIdByItem = null;
				return texture;
			}
		}

		// Items with no row in the table return null instead of a fallback icon.
		if (iconIdByItem.containsKey(itemId)) {
			int iconId = iconIdByItem.get(itemId);

			// Keyed by icon id, so two items that share icon 12 share one texture.
			if (itemIconCache.containsKey(iconId)) {
				texture = itemIconCache.get(iconId);
			} else {
				texture = new TextureSprite();
				texture.loadFromZip("icon.zip", "icon/" + iconId + ".dat");

				itemIconCache.put(iconId, texture);
			}
		}

		return texture;
	}

	public final HashMap<Integer, TextureSprite> getAbnormalIcons() {
		return abnormalIcons;
	}

	public final TextureSprite getMonsterIcon(int monsterId) {
		int iconId = -1;

		// プレイヤー側のデータと一致する場合
		if (PlayerAvatar.getInstance().body.getSequenceId() == monsterId) {
			iconId = PlayerAvatar.getInstance().body.getCurrentFrame().iconId;
		}

		// 表情データの先頭を見る
		EmotionData ed = MotionManager.getInstance().getEmotionById(monsterId);

		// 表情データ
		if (ed != null && ed.getStep(0) != null) {
			iconId = ed.getStep(0).iconId;
		}

		// 見つからなかったら41番のアイコン
		if (iconId == -1) {
			// Id 41 is used when neither source gives an icon; the texture is cached under that
			// icon id, not the monster id.
			iconId = 41;
		}

		TextureSprite texture = monsterIcons.get(iconId);

		if (texture == null) {
			texture = new TextureSprite();
			texture.loadFromZip("icon.zip", "icon/" + iconId + ".dat");

			monsterIcons.put(iconId, texture);
		}

		return texture;
	}
}
