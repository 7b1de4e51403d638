/*
 * Keeps the game's current field as a singleton: the loaded area, its height-map tiles, its
 * animated models and the minimap with its markers. changeArea releases the previous area's
 * models, sprites, monsters and figures, then loads a new StandardFieldArea, notifies the native
 * side, rebuilds warp route points and can queue downloads for nearby areas. The minimap is
 * mapSprite plus marker sprites, with world x/z scaled by the sprite size over mapWidth/mapHeight.
 * updateMarkers runs each frame to move the player marker, advance the blink timer and step the
 * view origin, and drawField renders the markers. initMarkerSprites must run before loadFieldMap,
 * since it creates fieldInfoMap, and loadStaticTables must run before the guild-portal and
 * safe-area queries.
 */
package com.galnenia.iruna_alpha.field;

import android.util.Log;

import com.galnenia.iruna_alpha.AesCipher;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.DownloadQueue;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Menu.MenuHelper;
import com.galnenia.iruna_alpha.Menu.SettingsManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.ActionType;
import com.galnenia.iruna_alpha.avatar.AvatarCategory;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.Fog;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.map.HeightField;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.ark.GameState;
import com.galnenia.iruna_alpha.ark.ScreenFader;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.sound.BgmPlayer;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.TreasureManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class FieldMapManager {
	/**
	 * Created eagerly when the class loads; the constructor reads shared preferences through
	 * ISFramework.getInstance(), so the framework must already exist the first time this class is
	 * touched.
	 */
	private static FieldMapManager instance = new FieldMapManager();
	
	/**
	 * Static and reset from the MAP_DRAW_FLAG preference on construction, where 1 means true; when
	 * it is false, drawField also writes the player's coordinates and displayText around the
	 * minimap.
	 */
	private static boolean mapDrawEnabled;
	
	/**
	 * Frames left for updateMarkers to move the origin toward targetX/targetY; setTargetView sets
	 * it, and each step decrements it to 0.
	 */
	protected int moveFrames;
	
	protected int targetX;
	protected int targetY;
	
	/**
	 * Id last passed to changeArea; 0 before any change. Its hundreds part selects the field zip
	 * and decides whether BGM and the map name change.
	 */
	private int currentFieldId;
	/**
	 * Null until the first changeArea, in which case getAreaId returns -1. The level checks and
	 * lookupArea dereference it directly, so they need an area loaded.
	 */
	private FieldArea currentArea;
	
	/**
	 * View origin that updateMarkers steps toward the target and hands to Fog.setRange.
	 */
	private int originX;
	private int originY;
	
	private float zoom;
	
	private Vector2 scrollOffset = new Vector2();
	
	/**
	 * Set by setTintColor, which always writes 255 into the fourth slot; getTintColor returns this
	 * same array, not a copy.
	 */
	private int[] tintColor = new int[4];
	
	/**
	 * RGB tint scaled by 256 in setTintOffset, with the fourth slot always 0.
	 */
	private int[] tintOffset = new int[4];
	
	/**
	 * Active height-map tile; it starts as an empty HeightField and later points at an entry of
	 * mapTiles.
	 */
	private HeightField currentMap = new HeightField();
	
	/**
	 * Index 0 is the base height field of the field zip, and the rest are the extra tiles listed
	 * in fieldInfoMap, in file order.
	 */
	private List<HeightField> mapTiles = new ArrayList<HeightField>();
	
	/**
	 * Minimap image; its position and size are the frame that every marker position is scaled
	 * into.
	 */
	private TextureSprite mapSprite;
	
	private TextureSprite transferMarker;
	private TextureSprite selfMarker;
	private TextureSprite partyMarker;
	private TextureSprite enemyMarker;
	private TextureSprite focusMarker;
	
	/**
	 * Indices of the models drawn by drawMainObject and drawSubObject; changeArea resets both to
	 * 0.
	 */
	private int mainIndex = 0;
	private int subIndex = 0;
	/**
	 * Indexed by the marker type (0 to 2) stored in the warp controller's GameState.
	 */
	private TextureSprite[] monsterSprites;
	private TextureSprite greenMarker;
	private TextureSprite blueMarker;
	private TextureSprite redMarker;
	private TextureSprite guildMarker;
	/**
	 * Blink timer in frame-delta units: it wraps to 0 once it exceeds 1000, and blinking markers
	 * draw only while it is above 500, which is roughly half of each cycle.
	 */
	int elapsedTicks;
	/**
	 * Indexed by the byte value the warp controller reports for each object.
	 */
	private TextureSprite[] objectSprites;
	/**
	 * Area id to name, filled by loadStaticTables; it stays null until then, so getAreaName,
	 * isGuildPortalArea and isSafeArea depend on that call.
	 */
	private static Hashtable<Integer, String> guildPortalNames = null;
	/**
	 * Maps a hundreds-rounded field id to a space-separated list of "x,y" origins, one per extra
	 * tile.
	 */
	private HashMap<Integer, String> fieldInfoMap;
	private static List<Integer> safeAreaIds = null;
	
	/**
	 * Indexed by RoutePoint.type; types of 3 or more are skipped in drawRoute.
	 */
	private TextureSprite[] routeSprites;
	/**
	 * Null means no route is drawn; buildRoutePoints replaces it whole.
	 */
	private Vector<RoutePoint> routePoints = null;
	/**
	 * 1 draws route points steadily, 2 makes them blink with elapsedTicks, and any other value
	 * draws none; setDrawMode changes it only when warpRouteFlag is 1.
	 */
	private int drawMode = 2;
	/**
	 * These lists own their D4DModels; every removal path calls release() before remove so that
	 * model resources are freed.
	 */
	private List<D4DModel> mainObjects = new ArrayList<D4DModel>();
	private List<D4DModel> subObjects = new ArrayList<D4DModel>();
	
	public FieldState state;
	
	/**
	 * Updated only when changeArea enters a different hundreds group, and cut at the first "/".
	 */
	private String mapName;
	private String displayText;
	private int fontSize;
	/**
	 * Minimap alpha applied by loadMapImage and updateLayout; markers get double this value,
	 * capped at 255.
	 */
	private static int defaultAlpha;
	/**
	 * Map extent taken from currentMap in loadFieldMap; it is the divisor for every
	 * world-to-minimap conversion and stays 0 until a map is loaded.
	 */
	private int mapWidth;
	private int mapHeight;
	
	static {
		defaultAlpha = 128;
	}
	
	/**
	 * Only allocates empty sprites; their textures are loaded later by initMarkerSprites.
	 */
	private FieldMapManager() {
		mapSprite = new TextureSprite();
		selfMarker = new TextureSprite();
		partyMarker = new TextureSprite();
		enemyMarker = new TextureSprite();
		focusMarker = new TextureSprite();
		transferMarker = new TextureSprite();
		monsterSprites = new TextureSprite[3];
		for (int m = 0; m < 3; m++) {
			monsterSprites[m] = new TextureSprite();
		}
		greenMarker = new TextureSprite();
		blueMarker = new TextureSprite();
		redMarker = new TextureSprite();
		guildMarker = new TextureSprite();
		objectSprites = new TextureSprite[3];
		for (int m = 0; m < 3; m++) {
			objectSprites[m] = new TextureSprite();
		}
		routeSprites = new TextureSprite[3];
		for (int m = 0; m < 3; m++) {
			routeSprites[m] = new TextureSprite();
		}
		elapsedTicks = 0;
		int drawFlag = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("MAP_DRAW_FLAG", 1);
		if (drawFlag == 1) {
			mapDrawEnabled = true;
		} else {
			mapDrawEnabled = false;
		}
		
		state = new FieldState();
		state.enabled = true;
		// warpData is created only when warpRouteFlag is 1.
		if (GameConfig.warpRouteFlag == 1) {
			state.warpData = new WarpData();
		}
		routePoints = null;
		
		mainIndex = 0;
		subIndex = 0;
	}
	
	/**
	 * Each table's lines are decrypted with AesCipher and stripped of tabs and spaces, so names
	 * cannot keep spaces. Text from the first "//" onward is dropped, and lines that start with
	 * "//" or end up empty are skipped. Each table has its own try block, so a read failure stops
	 * only that table and keeps the entries parsed so far.
	 */
	public static void loadStaticTables() {
		try {
			// A fresh table replaces any earlier one on every call.
			guildPortalNames = new Hashtable<Integer, String>();
			guildPortalNames.clear();
			byte[] bytes = NativeUnzip.getZipedFile("bin.zip", "bin/GuildPortal.dat");
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			AesCipher cr = new AesCipher();
			String str;
			while ((str = br.readLine()) != null) {
				String decoded = cr.decrypt(str).replace("\t", "").replace(" ", "");
				if (decoded.length() <= 0) {
					continue;
				} else {
					if (decoded.contains("//")) {
						String[] lineSplit = decoded.split("//");
						if (lineSplit.length == 0 || lineSplit[0].length() == 0) {
							continue;
						}
						decoded = lineSplit[0];
					}
				}
				
				// Lines must be exactly "id,name": a name containing a comma, or "12," (split
				// drops the trailing empty piece, giving length 1), is skipped. For example,
				// "1203,abc//x" stores key 1203 with convertText of "abc".
				String[] arrSplit = decoded.split(",");
				if (arrSplit.length != 2) {
					AppConstants.getZeroValue();
					continue;
				} else {
					try {
						int key = Integer.parseInt(arrSplit[0]);
						String value = ISFramework.convertText(arrSplit[1]);
						// put overwrites, so a later line with the same id wins; both branches do
						// the same thing.
						if (guildPortalNames.put(key, value) != null) {
							AppConstants.getZeroValue();
						} else {
							AppConstants.getZeroValue();
						}
					} catch (Exception e) {
						AppConstants.getZeroValue();
					}
				}
			}
		} catch (Exception ex) {
			AppConstants.getZeroValue();
		}

		try {
			safeAreaIds = new ArrayList<Integer>();
			safeAreaIds.clear();
			byte[] bytes = NativeUnzip.getZipedFile("bin.zip", "bin/SafeArea.dat");
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			AesCipher cr = new AesCipher();
			String str;
			while ((str = br.readLine()) != null) {
				String decoded = cr.decrypt(str).replace("\t", "").replace(" ", "");
				if (decoded.length() <= 0) {
					continue;
				} else {
					if (decoded.contains("//")) {
						String[] lineSplit = decoded.split("//");
						if (lineSplit.length == 0 || lineSplit[0].length() == 0) {
							continue;
						}
						decoded = lineSplit[0];
					}
				}
				
				try {
					// Each line must be a lone integer; non-numeric lines are skipped by the catch
					// below.
					int isAdd = Integer.parseInt(decoded);
					boolean exists = false;
					// Linear duplicate scan; the Integer is unboxed for ==, so values are
					// compared, and each id is stored once.
					for (int i = 0; i < safeAreaIds.size(); i++) {
						if (safeAreaIds.get(i) == isAdd) {
							AppConstants.getZeroValue();
							exists = true;
						}
					}
					if (exists == false) {
						safeAreaIds.add(isAdd);
						AppConstants.getZeroValue();
					}
				} catch (Exception e) {
					AppConstants.getZeroValue();
				}
			}
		} catch (Exception ex) {
			AppConstants.getZeroValue();
		}
	}
	
	/**
	 * Each line must look like "id=value" with an integer id. Nothing here catches a malformed
	 * line, so one would throw out of initMarkerSprites. Lines are split on the platform line
	 * separator, and the bytes are decoded with the default charset.
	 */
	private void loadFieldInfo() {
		byte[] data = NativeUnzip.getZipedFile("bin.zip", "bin/fieldinfo.dat");
		String str = new String(data);
		if (str.length() != 0) {
			String[] splits = str.split(System.getProperty("line.separator"));
			for (int i = 0; i < splits.length; i++) {
				String[] splits2 = splits[i].split("=");
				fieldInfoMap.put(Integer.valueOf(splits2[0]), splits2[1]);
			}
		}
	}
	
	/**
	 * Bit 0x8000 of the card state picks between two route sources. With the bit clear, it uses
	 * the first WarpBlock whose 10-byte cardKey matches the current deck, keeping that block's
	 * points in this area; the result may be an empty vector. With the bit set, it uses the last
	 * block unless the card's owner is the player, and an empty result becomes null. When
	 * warpRouteFlag is 0 or there is no route table, routePoints becomes null.
	 */
	private void buildRoutePoints() {
		boolean canTeleport = (MenuHelper.getInstance().getCardState() & 0x8000) != 0;
		
		FieldState fieldState = this.state;
		int areaId = getAreaId();
		byte[] currentDeck = MenuHelper.getInstance().getCardKey();
		Vector<RoutePoint> warpToDisp = null;
		if (GameConfig.warpRouteFlag != 0) {
			WarpData warpData = fieldState.warpData;
			if (warpData.routeTable != null) {
				warpToDisp = new Vector<RoutePoint>();
				if (canTeleport == false) {
					for (int nv = 0; nv < warpData.routeTable.blocks.length; nv++) {
						WarpBlock wb = warpData.routeTable.blocks[nv];
						int cnt = 0;
						// All 10 bytes must match; the deck key must therefore be at least 10
						// bytes long.
						for (int fb = 0; fb < 10; fb++) {
							if (currentDeck[fb] == wb.cardKey[fb]) {
								cnt++;
							}
						}
						if (cnt == 10) {
							for (int fp = 0; fp < wb.points.length; fp++) {
								if (wb.points[fp].areaId == areaId) {
									warpToDisp.add(wb.points[fp].toRoutePoint());
								}
							}
							// Stops at the first matching block, even if later blocks also match.
							break;
						}
					}
				} else {
					int cardOwnerId = MenuHelper.getInstance().getCardOwnerId();
					if (cardOwnerId == PlayerAvatar.getInstance().getAvatarUuid()) {
						warpToDisp = null;
					} else {
						WarpBlock wb = warpData.routeTable.blocks[warpData.routeTable.blocks.length - 1];
						for (int fp = 0; fp < wb.points.length; fp++) {
							if (wb.points[fp].areaId == areaId) {
								warpToDisp.add(wb.points[fp].toRoutePoint());
							}
						}
						if (warpToDisp.size() <= 0) {
							warpToDisp = null;
						}
					}
				}
			}
		}
		routePoints = warpToDisp;
	}
	
	public static FieldMapManager getInstance() {
		return instance;
	}
	
	public static void setMapDrawEnabled(boolean mapDrawEnabled) {
		FieldMapManager.mapDrawEnabled = mapDrawEnabled;
	}
	
	// 経由地を表示
	private void drawRoute(float mx, float my) {
		// mx and my are the world-to-minimap scale factors from drawField. For example, rp.x 100
		// with mx 0.5 puts the sprite 50 px right of the minimap's left edge.
		if (routePoints != null) {
			for (int i = 0; i < routePoints.size(); i++) {
				RoutePoint rp = routePoints.get(i);
				if (rp.type >= 3) {
					continue;
				}
				int x = (int) (rp.x * mx);
				int y = (int) (rp.y * my);
				routeSprites[rp.type].setPosition(x + mapSprite.getX(),
						y + mapSprite.getY());
				switch (drawMode) {
				case 1:
					routeSprites[rp.type].draw();
					break;
				case 2:
					if (elapsedTicks > 500) {
						routeSprites[rp.type].draw();
					}
					break;
				}
			}
		}
	}
	
	public static void drawPlayerPosition(int x, int y) {
		Vector3 p = PlayerAvatar.getInstance().getPosition();
		GlGraphics.drawTextCentered("x:" + (int) p.x + ",y:" + (int) p.z, x, y);
	}
	
	/**
	 * Returns "" for areas that are not in the guild portal table.
	 */
	public static String getAreaName(int areaId) {
		if (guildPortalNames.containsKey(areaId)) {
			return guildPortalNames.get(areaId);
		}
		return "";
	}
	
	/**
	 * The map keeps the given alpha while markers get double it, capped at 255. For example, 128
	 * gives markers 255 and 100 gives 200; layoutMarkers passes 256, which leaves markers at 255.
	 */
	private void setMarkerAlpha(int alpha) {
		mapSprite.setAlpha(alpha);
		int markerAlpha = Math.min(alpha * 2, 255);
		selfMarker.setAlpha(markerAlpha);
		partyMarker.setAlpha(markerAlpha);
		enemyMarker.setAlpha(markerAlpha);
		focusMarker.setAlpha(markerAlpha);
		transferMarker.setAlpha(markerAlpha);
		for (int mal = 0; mal < 3; mal++) {
			monsterSprites[mal].setAlpha(markerAlpha);
		}
		greenMarker.setAlpha(markerAlpha);
		blueMarker.setAlpha(markerAlpha);
		redMarker.setAlpha(markerAlpha);
		guildMarker.setAlpha(markerAlpha);
		for (int o = 0; o < 3; o++) {
			objectSprites[o].setAlpha(markerAlpha);
		}
		for (int rp = 0; rp < 3; rp++) {
			routeSprites[rp].setAlpha(markerAlpha);
		}
	}
	
	public static boolean isMapDrawEnabled() {
		return mapDrawEnabled;
	}
	
	public static void requestSavePoint() {
		NativeConnection.getSavePoint();
	}
	
	public final void setZoom(float zoom) {
		this.zoom = zoom;
	}
	
	public final void setScrollOffset(float x, float y) {
		scrollOffset.x = x;
		scrollOffset.y = y;
	}
	
	public final void switchMap(int tile) {
		// Switches only to an existing tile whose "0_<tile>" text is not found past the start of the
		// current bitmap name. With field_0_2.bmp showing, switchMap(2) keeps it and switchMap(1)
		// loads tile 1.
		if (tile < mapTiles.size() && currentMap.getBitmap().getPath().indexOf("0_" + tile) <= 0) {
			currentMap = mapTiles.get(tile);
			currentMap.reset(0.1F, 0.0F);
		}
	}
	
	/**
	 * Teardown comes first: models, the map sprite and the old area are released before the new
	 * area loads, and monsters, figures, native avatars, the text cache and warp objects are
	 * cleared before NativeConnection.changeArea. reserved is not read here.
	 */
	public final void changeArea(int fieldId, int reserved) {
		PlayerAvatar player = PlayerAvatar.getInstance();
		while (mainObjects.size() != 0) {
			mainObjects.get(0).release();
			mainObjects.remove(0);
		}
		mainObjects.clear();
		while (subObjects.size() != 0) {
			subObjects.get(0).release();
			subObjects.remove(0);
		}
		subObjects.clear();
		mapSprite.release();
		if (currentArea != null) {
			currentArea.release();
		}
		mainIndex = 0;
		subIndex = 0;
		// Compares hundreds groups. Going from 1203 to 1250 keeps the BGM and name because both
		// are in 1200, while going from 1203 to 1300 stops the BGM and fetches the name for 1300.
		if (currentFieldId - currentFieldId % 100 != fieldId - fieldId % 100) {
			BgmPlayer.getInstance().stop();
			mapName = NativeConnection.getAreaName(fieldId - fieldId % 100);
			int slashIndex = mapName.indexOf("/");
			if (slashIndex != -1) {
				mapName = mapName.substring(0, slashIndex);
			}
		}
		// The new area is loaded with a reference to this manager.
		currentArea = new StandardFieldArea(fieldId);
		currentArea.load(this, 0);
		player.stopClickMove();
		player.setAction(AvatarCategory.NORMAL.ordinal(), ActionType.STOP.ordinal());
		CameraHolder.getCamera().setLookAt(player.getPosition());
		CameraHolder.getCamera().setAngle(player.getRotation().y);
		MonsterManager.getInstance().releaseAll();
		ScreenFader.reset();
		if (FigureManager.getInstance().getFigures() != null) {
			FigureManager.getInstance().getFigures().clear();
		}
		NativeGraphics.finalizeAvatarALL();
		GlGraphics.clearTextCache();
		WarpController.getInstance().clearObjects();
		System.gc();
		NativeConnection.changeArea(fieldId);
		// Updated only after the comparison above, which therefore sees the previous id.
		currentFieldId = fieldId;
		buildRoutePoints();
		if (GameConfig.treasureFlag == 1) {
			TreasureManager.getInstance().clear();
		}
		WarpController.getInstance().reloadObjects();
		// prefetch BGM and map data of nearby areas
		if (GameConfig.prefetchFlag == 1) {
			SettingsManager.getInstance();
			if (SettingsManager.getSettingValue(22) == 0) {
				try {
					byte[] indexData = NativeUnzip.getZipedFile("bgm/index.zip", "index.dat");
					String[] lines = new String(indexData).split(System.getProperty("line.separator"));
					for (int i = 0; i < lines.length; i++) {
						String[] pair = lines[i].split("=");
						if (pair.length == 2) {
							int nearAreaId = Integer.parseInt(pair[0]);
							int distance = Math.abs(nearAreaId - fieldId);
							if (distance <= GameConfig.prefetchRange && distance != 0) {
								// Strips a trailing "\r" from CRLF lines and removes spaces before
								// splitting the BGM ids.
								pair[1] = pair[1].split("\r")[0];
								pair[1] = pair[1].replaceAll(" ", "");
								String[] bgmIds = pair[1].split(",");
								for (int j = 0; j < bgmIds.length; j++) {
									if (!bgmIds[j].equals("-1")) {
										String baseUrl = "http://" + GameSettings.getServerHost()
												+ GameSettings.getRegionCode();
										String bgmPath = "/bgm/" + bgmIds[j] + ".zip";
										String bgmUrl = baseUrl + bgmPath;
										String[] versions = NativeUnzip.checkZipVersion(new String[]{bgmPath});
										if (versions.length > 0 && versions[0] != null) {
											DownloadQueue.getInstance().enqueue(bgmUrl, bgmPath);
										}
									}
								}
								String mapInfoPath = "/mapinfo/map" + nearAreaId + ".zip";
								String fieldPath = "/normal/field_" + nearAreaId + ".zip";
								String baseUrl = "http://" + GameSettings.getServerHost()
										+ GameSettings.getRegionCode();
								String[] mapInfoVersions = NativeUnzip.checkZipVersion(new String[]{mapInfoPath});
								if (mapInfoVersions.length > 0 && mapInfoVersions[0] != null) {
									DownloadQueue.getInstance().enqueue(baseUrl + mapInfoPath, mapInfoPath);
								}
								String[] fieldVersions = NativeUnzip.checkZipVersion(new String[]{fieldPath});
								if (fieldVersions.length > 0 && fieldVersions[0] != null) {
									DownloadQueue.getInstance().enqueue(baseUrl + fieldPath, fieldPath);
								}
							}
						}
					}
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Tiles come from the zip of the hundreds group, for example /normal/field_1200.zip for field
	 * 1203. The base tile uses heightData, and each "x,y" entry in fieldInfoMap adds
	 * field_0_N.bmp, where N is the tile's list position, with that origin. Extra tiles fall back
	 * to the base tile's bitmap. For example, "10,20 30,40" loads field_0_1.bmp at (10,20) and
	 * field_0_2.bmp at (30,40). Bitmaps of the previous tiles are finalized natively before the
	 * list is cleared.
	 */
	public final void loadFieldMap(int fieldId, String heightData) {
		int fid100 = fieldId - fieldId % 100;
		String zipName = "/normal/field_" + fid100 + ".zip";
		for (int mti = 0; mti < mapTiles.size(); mti++) {
			NativeGraphics.finalizeBMP(mapTiles.get(mti).getBitmap().getPath());
		}
		mapTiles.clear();
		HeightField heightField1 = new HeightField();
		heightField1.load(zipName, heightData);
		mapTiles.add(heightField1);
		String infoData = fieldInfoMap.get(Integer.valueOf(fid100));
		if (infoData != null) {
			String[] splits = infoData.split(" ");
			for (int i = 0; i < splits.length; i++) {
				int listSize = mapTiles.size();
				String[] splits2 = splits[i].split(",");
				HeightField heightField = new HeightField();
				heightField.load(zipName, "field_0_" + listSize + ".bmp");
				heightField.setOrigin(new Vector2(
						Float.valueOf(splits2[0]).floatValue(),
						Float.valueOf(splits2[1]).floatValue()));
				heightField.setFallbackBitmap(mapTiles.get(0).getBitmap());
				mapTiles.add(heightField);
			}
		}
		currentMap = mapTiles.get(0);
		currentMap.setFallbackBitmap(currentMap.getBitmap());
		currentMap.reset(0.1F, 0.0F);
		// mapWidth comes from getMaxSize and mapHeight from getSize; they scale every marker
		// position.
		mapWidth = currentMap.getMaxSize();
		mapHeight = currentMap.getSize();
	}
	
	public final void setDisplayText(String text) {
		this.displayText = text;
	}
	
	/**
	 * Models are appended, so the index that selectMainObject takes is the order of these calls.
	 * In drawable areas the model is shifted by half a unit in x and z, and players with the
	 * status flag see a debug chat line.
	 */
	public final void addMainObject(String zipName, String modelName, int areaIndex) {
		D4DModel model = new D4DModel();
		model.reset();
		model.setSpeed(16);
		model.loadZip(zipName, modelName);
		if (GameSettings.isDrawableArea(areaIndex)) {
			
			if (PlayerAvatar.getInstance().hasStatusFlag()) {
				ChatLogView.getInstance().addMessage(8, 0, "[デバッグログ]マップのずれを修正しました");
			}
			
			model.copyPosition(new Vector3(-0.5F, 0.0F, -0.5F));
		}
		mainObjects.add(model);
	}
	
	public final void loadMapImage(int fieldId) {
		mapSprite.release();
		String zipfile = "/normal/field_" + (fieldId - fieldId % 100) + ".zip";
		String imgFileName = "mapImg_0.jpg";
		if (GameConfig.areaMapImageFlag == 1) {
			// A per-area image is named by the two-digit sub-id, for example field 1203 gives
			// mapImg_03.jpg. When that file is not in the zip, it falls back to mapImg_0.jpg.
			imgFileName = String.format("mapImg_%1$02d.jpg", fieldId % 100);
			if (NativeUnzip.checkZipedFile(zipfile, imgFileName) == false) {
				imgFileName = "mapImg_0.jpg";
			}
		}
		if (mapSprite.loadFromZip(zipfile, imgFileName) == false) {
			File zipFile = new File(AppConstants.externalDataDir + zipfile);
			// On failure the log records the zip's size on disk, or 0 when the file does not
			// exist.
			NativeConnection.addLog("ERR: failed to load " + imgFileName
					+ " at " + zipfile + " size: "
					+ (zipFile.exists() ? zipFile.length() : 0L));
		}
		// Default layout: a square of minimapHeight pixels at minimapPos.
		mapSprite.setSize(KeypadMenu.minimapHeight, KeypadMenu.minimapHeight);
		mapSprite.setPosition(KeypadMenu.minimapPos[0], KeypadMenu.minimapPos[1]);
		setMarkerAlpha(defaultAlpha);
	}
	
	public final void setOrigin(int originX, int originY) {
		this.originX = originX;
		this.originY = originY;
	}
	
	public final void setTintOffset(int r, int g, int b, int p) {
		// For example, r = 2 is stored as 512.
		tintOffset[0] = r * 256;
		tintOffset[1] = g * 256;
		tintOffset[2] = b * 256;
		tintOffset[3] = 0;
	}
	
	public final void addSubObject(String zipName, String modelName, int areaIndex) {
		D4DModel model = new D4DModel();
		model.reset();
		model.setSpeed(16);
		model.loadZip(zipName, modelName);
		if (GameSettings.isDrawableArea(areaIndex)) {
			model.copyPosition(new Vector3(-0.5F, 0.0F, -0.5F));
		}
		subObjects.add(model);
	}
	
	// the numbers passed to loadResource are drawable resource ids
	public final void initMarkerSprites() {
		// Marker size is one sixtieth of the view height. At 720 px that gives 12 for self and
		// object markers, 6 for small markers, 24 for the focus marker and 18 for monster and
		// route markers. The guild marker keeps its own size.
		int markerSize = GlGraphics.getViewHeight() / 60;
		selfMarker.loadResource(2130837609);
		selfMarker.setSize(markerSize, markerSize);
		selfMarker.setCentered(true);
		partyMarker.loadResource(2130837603);
		partyMarker.setSize(markerSize / 2, markerSize / 2);
		partyMarker.setCentered(true);
		enemyMarker.loadResource(2130837604);
		enemyMarker.setSize(markerSize / 2, markerSize / 2);
		enemyMarker.setCentered(true);
		focusMarker.loadResource(2130837610);
		focusMarker.setSize(markerSize * 2, markerSize * 2);
		focusMarker.setCentered(true);
		transferMarker.loadResource(2130837611);
		transferMarker.setSize(markerSize / 2, markerSize / 2);
		transferMarker.setCentered(true);
		monsterSprites[0].loadResource(2130837600);
		monsterSprites[1].loadResource(2130837602);
		monsterSprites[2].loadResource(2130837601);
		for (int mr = 0; mr < 3; mr++) {
			monsterSprites[mr].setSize((int) (markerSize * 1.5),
					(int) (markerSize * 1.5));
			monsterSprites[mr].setCentered(true);
		}
		greenMarker.loadResource(2130837608);
		greenMarker.setSize(markerSize / 2, markerSize / 2);
		greenMarker.setCentered(true);
		blueMarker.loadResource(2130837597);
		blueMarker.setSize(markerSize / 2, markerSize / 2);
		blueMarker.setCentered(true);
		redMarker.loadResource(2130837598);
		redMarker.setSize(markerSize / 2, markerSize / 2);
		redMarker.setCentered(true);
		guildMarker.loadResource(2130837590);
		guildMarker.setCentered(true);
		// fieldInfoMap is created and filled only here, so loadFieldMap needs this method to have
		// run first.
		fieldInfoMap = new HashMap<Integer, String>();
		loadFieldInfo();
		// Font scales with view width, for example 960 px gives 24.
		fontSize = (int) (GlGraphics.getViewWidth() * 12 / 480.0F);
		objectSprites[0].loadResource(2130837605);
		objectSprites[1].loadResource(2130837607);
		objectSprites[2].loadResource(2130837606);
		for (int o = 0; o < 3; o++) {
			objectSprites[o].setSize(markerSize, markerSize);
			objectSprites[o].setCentered(true);
		}
		// Route sprites reuse the monster sprites' three resources in the same order.
		routeSprites[0].loadResource(2130837600);
		routeSprites[1].loadResource(2130837602);
		routeSprites[2].loadResource(2130837601);
		for (int rr = 0; rr < 3; rr++) {
			routeSprites[rr].setSize((int) (markerSize * 1.5),
					(int) (markerSize * 1.5));
			routeSprites[rr].setCentered(true);
		}
	}
	
	public final void setTintColor(int r, int g, int b, int a) {
		tintColor[0] = r;
		tintColor[1] = g;
		tintColor[2] = b;
		tintColor[3] = 255;
	}
	
	/**
	 * Releases every model and texture; initMarkerSprites and loadMapImage are needed again before
	 * the minimap can be drawn.
	 */
	public final void resetSprites() {
		clearObjects();
		mapSprite.release();
		selfMarker.release();
		partyMarker.release();
		enemyMarker.release();
		focusMarker.release();
		for (int ms = 0; ms < 3; ms++) {
			monsterSprites[ms].release();
		}
		blueMarker.release();
		greenMarker.release();
		transferMarker.release();
		redMarker.release();
		guildMarker.release();
		for (int o = 0; o < 3; o++) {
			objectSprites[o].release();
		}
		for (int rsl = 0; rsl < 3; rsl++) {
			routeSprites[rsl].release();
		}
	}
	
	/**
	 * The result comes only from FieldArea.findArea, but currentArea is read first, so it must be
	 * non-null.
	 */
	public final int lookupArea(int areaId) {
		int ret = currentArea.areaId;
		return FieldArea.findArea(areaId);
	}
	
	/**
	 * The far plane is at least y; for example, farPlane 300 with y 500 sets 500. updateMarkers
	 * then moves the origin toward (x, y) over the given number of frames.
	 */
	public final void setTargetView(int frames, int farPlane, int x, int y) {
		moveFrames = frames;
		targetX = x;
		targetY = y;
		GlGraphics.nearPlane = 1.0F;
		GlGraphics.farPlane = farPlane > y ? farPlane : y;
	}
	
	public final void clearObjects() {
		if (mainObjects != null) {
			while (mainObjects.size() != 0) {
				mainObjects.get(0).release();
				mainObjects.remove(0);
			}
			mainObjects.clear();
		}
		if (subObjects != null) {
			while (subObjects.size() != 0) {
				subObjects.get(0).release();
				subObjects.remove(0);
			}
			subObjects.clear();
		}
	}
	
	public final void drawMapName(int x, int y) {
		GlGraphics.drawTextCentered(mapName, x, y);
	}
	
	/**
	 * Larger layout than updateLayout: markers here are one thirtieth of the view height (24 at
	 * 720 px), twice the default. The transfer marker is first sized to the minimap and then
	 * resized below, and the later size is the one that holds.
	 */
	public final void layoutMarkers(int minimapX, int minimapY,
			int minimapWidth, int minimapHeight) {
		int markerSize = GlGraphics.getViewHeight() / 30;
		
		mapSprite.setPosition(minimapX, minimapY);
		mapSprite.setSize(minimapWidth, minimapHeight);
		transferMarker.setSize(minimapWidth, minimapHeight);
		setMarkerAlpha(256);
		
		// Player x and z are scaled into the minimap; for example, with a 200 px minimap, a
		// 400-unit map and x = 100, the marker sits 50 px from the left.
		int markerOffsetX = (int) (PlayerAvatar.getInstance().getPosition().x * minimapWidth / mapWidth);
		int markerOffsetY = (int) (PlayerAvatar.getInstance().getPosition().z * minimapHeight / mapHeight);
		
		selfMarker.setPosition(markerOffsetX + minimapX, markerOffsetY
				+ minimapY);
		selfMarker.setRotation((int) CameraHolder.getCamera().getRotation().y);
		selfMarker.setSize(markerSize, markerSize);
		partyMarker.setSize(markerSize / 2, markerSize / 2);
		enemyMarker.setSize(markerSize / 2, markerSize / 2);
		focusMarker.setSize(markerSize * 2, markerSize * 2);
		transferMarker.setSize(markerSize / 2, markerSize / 2);
		for (int m = 0; m < 3; m++) {
			monsterSprites[m].setSize((int) (markerSize * 1.5),
					(int) (markerSize * 1.5));
		}
		greenMarker.setSize(markerSize / 2, markerSize / 2);
		blueMarker.setSize(markerSize / 2, markerSize / 2);
		redMarker.setSize(markerSize / 2, markerSize / 2);
		for (int oo = 0; oo < 3; oo++) {
			objectSprites[oo].setSize(markerSize, markerSize);
		}
		for (int r = 0; r < 3; r++) {
			routeSprites[r]
					.setSize((int) (markerSize * 1.5), (int) (markerSize * 1.5));
		}
	}
	
	/**
	 * The whole update is wrapped so that any exception deletes the current field's zip from
	 * external storage and reports the area id, remaining frames and mapWidth.
	 */
	public final void updateMarkers() {
		try {
			int playerMarkerOffsetX = (int) (PlayerAvatar.getInstance().getPosition().x
					* mapSprite.getWidth() / mapWidth);
			int playerMarkerOffsetY = (int) (PlayerAvatar.getInstance().getPosition().z
					* mapSprite.getHeight() / mapHeight);
			selfMarker.setPosition(playerMarkerOffsetX + mapSprite.getX(),
					playerMarkerOffsetY + mapSprite.getY());
			selfMarker.setRotation((int) CameraHolder.getCamera().getRotation().y);
			elapsedTicks = (int) (elapsedTicks + FrameClock.getFrameDelta());
			if (elapsedTicks > 1000) {
				elapsedTicks = 0;
			}
			// Each frame moves 1/moveFrames of the remaining distance, and the last step divides
			// by 1, so the origin lands exactly on target. For example, going from 0 to 10 in 4
			// frames gives 2, 4, 7 and then 10.
			if (moveFrames > 0) {
				int markerRemainingDistMapX = targetX - originX;
				int markerRemainingDistMapY = targetY - originY;
				int movedOriginX = originX + markerRemainingDistMapX
						/ moveFrames;
				int movedOriginY = originY + markerRemainingDistMapY
						/ moveFrames;
				setOrigin(movedOriginX, movedOriginY);
				Fog.setRange(originX, originY);
				moveFrames--;
			}
		} catch (Exception ex) {
			String zipfile = "/normal/field_" + (currentFieldId - currentFieldId % 100) + ".zip";
			File f = new File(AppConstants.externalDataDir + zipfile);
			f.delete();
			CrashReporter.reportExceptionWithNote(ex, "AID:" + currentFieldId
					+ ",fAF:" + moveFrames + ",hMW" + mapWidth);
		}
	}
	
	/**
	 * Ignored unless warpRouteFlag is 1, so drawMode stays 2 otherwise.
	 */
	public final void setDrawMode(int mode) {
		if (GameConfig.warpRouteFlag == 1) {
			drawMode = mode;
		}
	}
	
	public final void drawDisplayText(int x, int y) {
		GlGraphics.drawTextCentered(displayText, x, y);
	}
	
	/**
	 * The model is aimed from the camera eye toward its target and animated one step per call;
	 * nothing is drawn when mainIndex is outside the list.
	 */
	public final void drawMainObject() {
		GlGraphics.getGl().glPushMatrix();
		if (mainObjects.size() > mainIndex) {
			D4DModel mainObjModel = mainObjects.get(mainIndex);
			mainObjModel.setTarget(CameraHolder.getCamera().getTarget());
			mainObjModel.setOrigin(CameraHolder.getCamera().getEye());
			mainObjModel.updateAnimation();
			mainObjModel.render();
		}
		GlGraphics.getGl().glPopMatrix();
	}
	
	/**
	 * Forwards to the current area when there is one, and always updates the global clip planes.
	 */
	public final void setViewSize(int near, int far) {
		if (currentArea != null) {
			currentArea.setViewSize(near, far);
		}
		GlGraphics.nearPlane = near;
		GlGraphics.farPlane = far;
	}
	
	/**
	 * Accepts only an index below the loaded model count. Otherwise it keeps the previous
	 * selection, returns false and shows the count to players with the status flag.
	 */
	public final boolean selectMainObject(int index) {
		if (mainObjects.size() > index) {
			mainIndex = index;
			return true;
		}
		
		if (PlayerAvatar.getInstance().hasStatusFlag()) {
			ChatLogView.getInstance().addMessage(8, 0, "mainのIDが不正です。読み込んだモデル数: " + mainObjects.size());
		}
		
		return false;
	}
	
	public final void drawSubObject() {
		GlGraphics.getGl().glPushMatrix();
		if (subObjects.size() > subIndex) {
			D4DModel subObjModel = subObjects.get(subIndex);
			subObjModel.setTarget(CameraHolder.getCamera().getTarget());
			subObjModel.setOrigin(CameraHolder.getCamera().getEye());
			subObjModel.updateAnimation();
			subObjModel.render();
		}
		GlGraphics.getGl().glPopMatrix();
	}
	
	public final boolean selectSubObject(int index) {
		if (subObjects.size() > index) {
			subIndex = index;
			return true;
		}
		
		if (PlayerAvatar.getInstance().hasStatusFlag()) {
			ChatLogView.getInstance().addMessage(8, 0, "objのIDが不正です。読み込んだモデル数: " + subObjects.size());
		}
		
		return false;
	}
	
	/**
	 * Each world position is scaled into the minimap; for example, a 256 px sprite over a 512-unit
	 * map gives 0.5, so x 100 maps to 50 px. Draw order sets the layering: the map, then figures,
	 * battle units, the focus target, area markers, warp objects and treasure, with the self
	 * marker on top, and finally the text overlay and route.
	 */
	public final void drawField() {
		float scaleRatioX = (float) mapSprite.getWidth() / mapWidth;
		float scaleRatioY = (float) mapSprite.getHeight() / mapHeight;
		mapSprite.draw();
		for (Map.Entry<Integer, Character> entry : FigureManager.getInstance()
				.getFigures().entrySet()) {
			Vector3 figureChaPos = entry.getValue().getPosition();
			int figureChaRealPosX = mapSprite.getX()
					+ (int) (figureChaPos.x * scaleRatioX);
			int mapTop = mapSprite.getY();
			int figureChaRealPosY = (int) (figureChaPos.z * scaleRatioY)
					+ mapTop;
			// The first set bit picks the color: bit 1 is green, bit 2 is red, bit 4 is blue, and
			// none of them uses the transfer marker. For example, flags 6 draws red.
			char markerFlags = entry.getValue().getLabelFlags();
			if ((markerFlags & 1) != 0) {
				greenMarker.setPosition(figureChaRealPosX, figureChaRealPosY);
				greenMarker.draw();
				continue;
			}
			if ((markerFlags & 2) != 0) {
				redMarker.setPosition(figureChaRealPosX, figureChaRealPosY);
				redMarker.draw();
				continue;
			}
			if ((markerFlags & 4) != 0) {
				blueMarker.setPosition(figureChaRealPosX, figureChaRealPosY);
				blueMarker.draw();
				continue;
			}
			transferMarker.setPosition(figureChaRealPosX, figureChaRealPosY);
			transferMarker.draw();
		}
		for (Map.Entry<Integer, BattleUnit> entry : MonsterManager.getInstance()
				.getVisibleMap().entrySet()) {
			Vector3 memberPos = entry.getValue().getPosition();
			int memberRealPosX = (int) (memberPos.x * scaleRatioX);
			int memberRealPosY = (int) (memberPos.z * scaleRatioY);
			partyMarker.setPosition(
					memberRealPosX + mapSprite.getX(),
					memberRealPosY + mapSprite.getY());
			partyMarker.draw();
		}
		// The same visible map is iterated twice, so each unit gets a party marker and then an
		// enemy marker at the same spot.
		for (Map.Entry<Integer, BattleUnit> entry : MonsterManager.getInstance()
				.getVisibleMap().entrySet()) {
			Vector3 visibleMChaPos = entry.getValue().getPosition();
			int visibleMRealPosX = (int) (visibleMChaPos.x * scaleRatioX);
			int visibleMRealPosY = (int) (visibleMChaPos.z * scaleRatioY);
			enemyMarker.setPosition(
					visibleMRealPosX + mapSprite.getX(),
					visibleMRealPosY + mapSprite.getY());
			enemyMarker.draw();
		}
		if (TargetEffect.getInstance().isActive()) {
			Vector3 targetEffectPos = TargetEffect.getInstance().getPosition();
			int teRealPosX = (int) (targetEffectPos.x * scaleRatioX);
			int teRealPosY = (int) (targetEffectPos.z * scaleRatioY);
			focusMarker.setPosition(teRealPosX + mapSprite.getX(),
					teRealPosY + mapSprite.getY());
			focusMarker.draw();
		}
		// Only markers in this area with a type from 0 to 2 are drawn, shifted by 2.5 world units
		// before scaling, and only in the visible half of the blink cycle. For example, x 10 at
		// scale 0.5 lands 6 px in.
		for (int l = 0; l < WarpController.getInstance().getGameState().markerCount; l++) {
			if (WarpController.getInstance().getGameState().markerAreaIds[l] == FieldMapManager
					.getInstance().getAreaId()
					&& WarpController.getInstance().getGameState().markerTypes[l] >= 0
					&& WarpController.getInstance().getGameState().markerTypes[l] < 3) {
				int dummyMRealPosX = (int) ((WarpController.getInstance()
						.getGameState().markerX[l] + 2.5F) * scaleRatioX);
				int dummyMRealPosY = (int) ((WarpController.getInstance()
						.getGameState().markerY[l] + 2.5F) * scaleRatioY);
				monsterSprites[WarpController.getInstance().getGameState().markerTypes[l]]
						.setPosition(dummyMRealPosX + mapSprite.getX(),
								dummyMRealPosY + mapSprite.getY());
				if (elapsedTicks > 500) {
					monsterSprites[WarpController.getInstance().getGameState().markerTypes[l]]
							.draw();
				}
			}
		}
		WarpController warpController = WarpController.getInstance();
		for (int objNum = 0; objNum < warpController.getStateByte(); objNum++) {
			// Entries with a zero coordinate are skipped, and the object's byte value selects its
			// sprite.
			if (warpController.getEntryFirst(objNum) != 0 && warpController.getEntrySecond(objNum) != 0) {
				byte objID = warpController.getByteValue(objNum);
				int objPosRealX = (int) (warpController.getEntryFirst(objNum) * scaleRatioX);
				int objPosRealY = (int) (warpController.getEntrySecond(objNum) * scaleRatioY);
				objectSprites[objID].setPosition(
						objPosRealX + mapSprite.getX(), objPosRealY
								+ mapSprite.getY());
				objectSprites[objID].draw();
			}
		}
		if (GameConfig.treasureFlag == 1) {
			if (TreasureManager.getInstance().getCount() > 0) {
				Vector3 ptreasure = TreasureManager.getInstance()
						.getFirstPosition();
				if (ptreasure != null) {
					int gmRealPosX = (int) (ptreasure.x * scaleRatioX);
					int gmRealPosY = (int) (ptreasure.z * scaleRatioY);
					guildMarker.setPosition(gmRealPosX + mapSprite.getX(),
							gmRealPosY + mapSprite.getY());
					guildMarker.draw();
				}
			}
		}
		selfMarker.draw();
		
		// The coordinates go just above the minimap and displayText goes under it, clipped to
		// minimapHeight / (fontSize*2/3) characters; for example, 240 / 16 allows 15. displayText
		// must have been set before this path runs.
		if (mapDrawEnabled == false) {
			int textWidthMax = KeypadMenu.minimapHeight
					/ (fontSize * 2 / 3);
			GlGraphics.setupOrtho();
			GlGraphics.setFontSize(fontSize);
			Vector3 playerPos = PlayerAvatar.getInstance().getPosition();
			// each text is drawn as a shadow first, then in front of it
			GlGraphics.setDrawColor(-536870912);
			int playerXPosDrawX = KeypadMenu.minimapPos[0] + KeypadMenu.minimapHeight / 2;
			int playerXPosDrawY = KeypadMenu.minimapPos[1] - fontSize;
			GlGraphics.drawTextCentered((int) playerPos.x + "," + (int) playerPos.z, playerXPosDrawX + 1, playerXPosDrawY + 1);
			GlGraphics.setDrawColor(-520093697);
			GlGraphics.drawTextCentered((int) playerPos.x + "," + (int) playerPos.z, playerXPosDrawX, playerXPosDrawY);
			
			String text = displayText;
			if (text.length() > textWidthMax) {
				text = text.substring(0, textWidthMax);
			}
			int textX = KeypadMenu.minimapPos[0];
			int textY = KeypadMenu.minimapPos[1] + KeypadMenu.minimapHeight;
			GlGraphics.setDrawColor(-536870912);
			GlGraphics.drawText(text, textX + 1, textY + 1);
			GlGraphics.setDrawColor(-520093697);
			GlGraphics.drawText(text, textX, textY);
		}
		
		if (GameConfig.warpRouteFlag == 1) {
			drawRoute(scaleRatioX, scaleRatioY);
		}
	}
	
	public final int[] getTintColor() {
		return tintColor;
	}
	
	public final int[] getTintOffset() {
		return tintOffset;
	}
	
	public final int getOriginX() {
		return originX;
	}
	
	public final int getOriginY() {
		return originY;
	}
	
	public final Vector2 getScrollOffset() {
		return scrollOffset;
	}
	
	public final float getZoom() {
		return zoom;
	}
	
	public final HeightField getCurrentMap() {
		return currentMap;
	}
	
	/**
	 * Returns -1, and logs it, while no area is loaded.
	 */
	public final int getAreaId() {
		if (currentArea == null) {
			Log.i("WARP_CHECK", "getAreaID AREA_IS_NULL");
			return -1;
		}
		return currentArea.areaId;
	}
	
	/**
	 * Thresholds split at 60 and 90; for example, level 75 counts as mid-level only.
	 */
	public final boolean isLowLevelArea() {
		return currentArea.getLevel() < 60;
	}
	
	public final boolean isMidLevelArea() {
		int level = currentArea.getLevel();
		return 60 <= level && level < 90;
	}
	
	public final boolean isHighLevelArea() {
		return 90 <= currentArea.getLevel();
	}
	
	/**
	 * Restores the default minimap layout and sizes that layoutMarkers replaced, using
	 * defaultAlpha. It ends with updateMarkers so the self marker follows the sprite's new
	 * position, which also advances the blink timer and one origin step.
	 */
	public final void updateLayout() {
		int markerSize = GlGraphics.getViewHeight() / 60;
		mapSprite.setSize(KeypadMenu.minimapHeight, KeypadMenu.minimapHeight);
		mapSprite.setPosition(KeypadMenu.minimapPos[0], KeypadMenu.minimapPos[1]);
		defaultAlpha = defaultAlpha;
		if (instance != null && instance.mapSprite != null) {
			FieldMapManager.instance.setMarkerAlpha(defaultAlpha);
		}
		selfMarker.setSize(markerSize, markerSize);
		partyMarker.setSize(markerSize / 2, markerSize / 2);
		enemyMarker.setSize(markerSize / 2, markerSize / 2);
		focusMarker.setSize(markerSize * 2, markerSize * 2);
		transferMarker.setSize(markerSize / 2, markerSize / 2);
		for (int m = 0; m < 3; m++) {
			monsterSprites[m].setSize((int) (markerSize * 1.5),
					(int) (markerSize * 1.5));
		}
		greenMarker.setSize(markerSize / 2, markerSize / 2);
		blueMarker.setSize(markerSize / 2, markerSize / 2);
		redMarker.setSize(markerSize / 2, markerSize / 2);
		for (int o = 0; o < 3; o++) {
			objectSprites[o].setSize(markerSize, markerSize);
		}
		for (int r = 0; r < 3; r++) {
			routeSprites[r]
					.setSize((int) (markerSize * 1.5), (int) (markerSize * 1.5));
		}
		updateMarkers();
	}
	
	public final boolean isGuildPortalArea() {
		int areaId = getAreaId();
		return guildPortalNames.containsKey(areaId);
	}
	
	/**
	 * Guild portal areas always count as safe; otherwise the id must be in the safe-area list.
	 * Both tables come from loadStaticTables.
	 */
	public final boolean isSafeArea() {
		int areaId = getAreaId();
		if (guildPortalNames.containsKey(areaId)) {
			return true;
		}
		
		if (safeAreaIds.contains(areaId)) {
			return true;
		}
		
		return false;
	}
	
	public final String getDisplayText() {
		return displayText;
	}
	
	/**
	 * Where the last warp set the player down, the area's start: x and z (in the vector's y) from
	 * the warp state's 1/256 units.
	 */
	public final Vector2 getStartPoint() {
		GameState warp = WarpController.getInstance().getGameState();
		return new Vector2(warp.warpX / 256.0F, warp.warpZ / 256.0F);
	}
	
	/** The facing the last warp gave the player on arrival. */
	public final float getStartAngle() {
		return WarpController.getInstance().getGameState().warpDirection;
	}
	
	/**
	 * The low 15 bits of the card state are the inventory position given to warpData.update, while
	 * buildRoutePoints reads the top bit 0x8000 separately. Routes are rebuilt after the update so
	 * that they reflect the new warp data.
	 */
	public final void refreshRoutes() {
		boolean lastCTD = true;
		int cardInventoryPosition = MenuHelper.getInstance().getCardState() & 0x7FFF;
		FieldState fieldState = state;
		if (GameConfig.warpRouteFlag != 0) {
			boolean curCTD = fieldState.warpData.update(cardInventoryPosition, PlayerAvatar.getInstance().getAvatarUuid());
			
			if (lastCTD != curCTD) {
			}
		}
		
		buildRoutePoints();
	}
	
}
