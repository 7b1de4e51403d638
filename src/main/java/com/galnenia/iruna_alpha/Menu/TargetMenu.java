package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.FilterList;
import com.galnenia.iruna_alpha.skill.GroupChat;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.util.HashMap;
import java.util.Iterator;

public final class TargetMenu extends MenuScreen
{
	private final static String[] uiFilePaths = { "/ui/target_command.dat", "/ui/arrow_anime3.dat", "/ui/arrow_anime4.dat" };
	private final static String[] partsFilePaths = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	final static String[] buttonPartNames = { "left_button_center0", "left_button_hit0" };

	public static final int reportMode = GameConfig.useReport;
	
	/**
	 * 0 : Invite
	 * 1 : Mail
	 */
	static int inviteMode = 0;

	private ScrollController pager           = new ScrollController();
	int                      frame;
	int                      selectedIndex   = -1;
	private int              phase;
	private HashMap<Integer,Character> targets;

    private MessageDialog dialog;
    private byte m_nPendingAction = 0;

    /** メール送信 */
    private MailSendMenu sendMenu;
    
    static private ColorQuad s_messageBG = null;

	public TargetMenu() {
        ;
    }

	private void resetTargets() {
		// 初期のコマンド選択画面
		frame = 0;
		NativeUImanager.gotoFrame(uiFilePaths[0], frame);
		NativeUImanager.animation(uiFilePaths[0], 1);

		pager.resetSelection();
		pager.resetTouch();
		selectedIndex = -1;
		targets = (HashMap<Integer, Character>) FigureManager.getInstance().getFigures().clone();
		// 「運営」は非表示にする
		Iterator<Integer> it = targets.keySet().iterator();
		while (it.hasNext()) {
			int key = it.next();
			if( targets.get(key).getName().indexOf("[GM]") == 0)
			{
				it.remove();
			}
		}

		NativeUImanager.changePosition(uiFilePaths[0], "scroll_ber", 0, 0);
		
		if(targets.size() > 5){
			targets.size();
		}
	}

	int[][] pcPositions = new int[6][4];
	int[][] noPositions = new int[6][4];
	int[][] buttonPositions = new int[11][4];
	public final void loadResources()
	{
        dialog = new MessageDialog();
        dialog.close();
        MessageDialog.initResources();
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, TargetMenu.uiFilePaths[0], partsFilePaths[0],	2.0F);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, TargetMenu.uiFilePaths[0], partsFilePaths[1]);
		
		frame = 0;
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, TargetMenu.uiFilePaths[1], partsFilePaths[1], 2.0F);
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, TargetMenu.uiFilePaths[2], partsFilePaths[1], 2.0F);

		for (int i = 0; i < 6; i++) {
			String prefix = "PC" + (i + 1) + "_str";
			int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], prefix);
			pcPositions[i][0] = pos[0];
			pcPositions[i][1] = pos[1];
			pcPositions[i][2] = pos[2];
			pcPositions[i][3] = pos[3];
			prefix = "no_str" + (i + 1);
			pos = NativeUImanager.getPartsPosition(uiFilePaths[0], prefix);
			noPositions[i][0] = pos[0];
			noPositions[i][1] = pos[1];
			noPositions[i][2] = pos[2];
			noPositions[i][3] = pos[3];
		}

		NativeUImanager.gotoFrame(uiFilePaths[0], 0);
		int[] tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0],	"target_str");
		buttonPositions[0] = tmppos;

		NativeUImanager.gotoFrame(uiFilePaths[0], 1);
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "cw_frame_center");
		buttonPositions[1] = tmppos;
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "friend_center");
		buttonPositions[2] = tmppos;
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "party_center");
		buttonPositions[3] = tmppos;
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "message_center");
		buttonPositions[4] = tmppos;
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "guild_center");
		buttonPositions[5] = tmppos;
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "trade_center");
		buttonPositions[6] = tmppos;
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "blacklist_center");
		buttonPositions[7] = tmppos;
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "report_center");
		buttonPositions[8] = tmppos;
		if( GameConfig.useIndividualFilter == 1 ) {
			NativeUImanager.gotoFrame(uiFilePaths[0], 7);
			tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "filter_center");
			buttonPositions[9] = tmppos;
			tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "hoge_center");
			buttonPositions[10] = tmppos;
		}
		
		pager.bindLayout(uiFilePaths[0], "scroll_hit", "viewport","singlesize", "scroll_ber", "scroll_holder", "bar_hit");
		pager.initialize(6, TouchState.TOUCH_UP);
		NativeUImanager.gotoFrame(uiFilePaths[0], 0);
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0],	"anime_pos0");
		NativeUImanager.setPosition(uiFilePaths[1], tmppos[0] * 480	/ GlGraphics.getBaseWidth(), tmppos[1] * 320 / GlGraphics.getBaseHeight());
		tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0], "anime_pos1");
		NativeUImanager.setPosition(uiFilePaths[2], tmppos[0] * 480	/ GlGraphics.getBaseWidth(), tmppos[1] * 320 / GlGraphics.getBaseHeight());

		resetTargets();
		sendMenu = new MailSendMenu();

		phase = 0;
		if( GameConfig.useIndividualFilter == 1 ) {
			s_messageBG = new ColorQuad(0, 0, GlGraphics.getBaseWidth(), GlGraphics.getBaseHeight());
			s_messageBG.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		}
		m_nNeedRefreshMenu = false;
	}

	public final boolean JumpTarget(String strJumpName) {
		boolean blnRt = false;
		int intIndex = 0;
		Iterator<Integer> it = targets.keySet().iterator();
		while (it.hasNext()) {
			final int key = it.next();
			if (targets.get(key).getName().equals(strJumpName)) {
				selectedIndex = intIndex;
				blnRt = true;
				if( GameConfig.useIndividualFilter == 1 ) {
					frame = 7;
				} else {
					frame = 5;
				}
				NativeUImanager.gotoFrame(uiFilePaths[0], frame);
				// スクロールバー位置周りです
				pager.setItemCount(targets.size());
				pager.selectItem(selectedIndex);
				pager.scrollToSelected();
				pager.updateItemCount(targets.size());
				// ここまで
				break;
			}
			intIndex++;
		}
		return blnRt;
	}

	public final void update()
	{
		NativeUImanager.addAnimTime(uiFilePaths[1], (int) FrameClock.getFrameDelta());
		NativeUImanager.addAnimTime(uiFilePaths[2], (int) FrameClock.getFrameDelta());

		dialog.update();
        if (dialog.hasResult()) {
            if (dialog.getResult() == 0) {
                switch (m_nPendingAction) {
                case 1:
                    {
                        // ブラックリスト項目リスト
                        final Iterator<Integer> it = targets.keySet().iterator();
                        for (int i = 0; i < selectedIndex && it.hasNext(); i++) {
                            it.next();
                        }
                        if (it.hasNext()) {
                            final int key = it.next();
                            int nRC = NativeConnection.blacklistAdd(targets.get(key).getTargetId(), targets.get(key).getName());
                            if( nRC == 0 ) {
                            	dialog.showMessage(new String[] { "", ISFramework.getString("targetmenu_blacklist_max"), "" },
                                    "OK");
                            	m_nNeedRefreshMenu = true;
                            } else {
                                // チャットに表示する
                                ChatLogView.getInstance().addMessage(7, 0,
                                                                     String.format(ISFramework.getString("format_blacklist_add"), targets.get(key).getName()));
                                String strString = "<" + targets.get(key).getName() + ">";
                                dialog.showMessage(new String[] { "", strString, ISFramework.getString("format_blacklist_added") }, ISFramework.getString("ok"));
                            	m_nNeedRefreshMenu = true;
                            }
                            m_nPendingAction = 0;
                        }   
                    }
                    break;
                case 2:
                    {
                        // 個別フィルタ追加項目リスト
                        final Iterator<Integer> it = targets.keySet().iterator();
                        for (int i = 0; i < selectedIndex && it.hasNext(); i++) {
                            it.next();
                        }
                        if (it.hasNext()) {
                            final int key = it.next();
                            FilterList.getInstance().add(targets.get(key).getTargetId());
                            dialog.showMessage(ISFramework.formatLines("individual_filter_added", new Object[]{targets.get(key).getName()}),
        						ISFramework.getString("ok"));
                        	m_nNeedRefreshMenu = true;
                        }
                        m_nPendingAction = 0;
                    }
                    break;
                default:
                    dialog.close();
                    break;
                }
            } else {
                dialog.close();
                m_nPendingAction = 0;
            }
        }

        switch (phase) {
        case 0:
            break;
        case 1:
            if (sendMenu.update()) {
                phase = 0;
            }
            break;
        default:
            break;
        }
        pager.updateItemCount(targets.size());
    }

	public final void draw() {
		NativeUImanager.drawSsaOne(uiFilePaths[0]);
		// 人数
		int count = targets.size();
		int[] bounds = pager.getLayoutBounds();
		int[] ranges = pager.getTrackBounds();
		int offset = pager.getScrollOffset();
		int lineHeight = pager.getItemSize();
		int unit = pager.getPageIndex();
		int endIndex = Math.max(6, Math.min(unit + 6 + 1, count));
		// 上スクロールボタンです
		if(offset >0 )
		{
			NativeUImanager.drawSsaOne(uiFilePaths[1]);
		}
		if(pager.getPageIndex() < count - 6)
		{
			NativeUImanager.drawSsaOne(uiFilePaths[2]);
		}// 戻るボタン
		GlGraphics.setDrawColor(0xffffffff);
		int[] tmppos = NativeUImanager.getPartsPosition(uiFilePaths[0],	buttonPartNames[0]);
		int x =tmppos[0];
		int y = tmppos[1];
		String text = ISFramework.getString("back");
		GlGraphics.drawTextCentered(text, x, y);
		// 対象の種類
		GlGraphics.drawText(ISFramework.getString("targetmenu_target"), buttonPositions[0][0],
							buttonPositions[0][1]);

		if( frame == 1 || frame == 5 || frame == 7) {
			// 対象メニュー共通です
			GlGraphics.drawTextCentered(ISFramework.getString("targetmenu_targetcommand"),	buttonPositions[1][0], buttonPositions[1][1]);
			// 手紙
			GlGraphics.drawTextCentered(ISFramework.getString("targetmenu_write_letter"), buttonPositions[4][0], buttonPositions[4][1]);
			// フレンド申請
			GlGraphics.drawTextCentered(ISFramework.getString("targetmenu_friend"),	buttonPositions[2][0], buttonPositions[2][1]);
			// パーティ招待
			GlGraphics.drawTextCentered(ISFramework.getString("targetmenu_party"), 	buttonPositions[3][0], buttonPositions[3][1]);
			// ブラックリスト
			GlGraphics.drawTextCentered(ISFramework.getString("targetmenu_blacklist"), buttonPositions[7][0], buttonPositions[7][1]);
			// トレード
			if (GameSettings.getInstance().isNotFrozen()) {
				GlGraphics.setDrawColor(0xffffffff);
			} else {
				GlGraphics.setDrawColor(0xff9c9494);
			}
			GlGraphics.drawTextCentered(ISFramework.getString("trade"),
					buttonPositions[6][0], buttonPositions[6][1]);
			// 「ギルド」
			ChatTarget target = PlayerData.getInstance().getGuildList().findMember(
					PlayerAvatar.getInstance().getAvatarUuid());
			if (target != null) { // ギルドに所属してる
				if (1 < target.getRank()) {
					GlGraphics.setDrawColor(0xffffffff);
				} else {
					GlGraphics.setDrawColor(0xff9c9494);
				}
			} else {
				GlGraphics.setDrawColor(0xff9c9494);
			}
			GlGraphics.drawTextCentered(ISFramework.getString("targetmenu_guild"),
					buttonPositions[5][0], buttonPositions[5][1]);
			// 通報ボタンです
			if (reportMode == 1) {
				GlGraphics.setDrawColor(0xffffffff);
			} else {
				GlGraphics.setDrawColor(0xff9c9494);
			}
			GlGraphics.drawTextCentered(ISFramework.getString("targetmenu_report"),
					buttonPositions[8][0],
					buttonPositions[8][1]);
		
			GlGraphics.setDrawColor(0xffffffff);
			// 「連結会」
			if( frame == 5 || frame == 7) {
				GlGraphics.setDrawColor(0xff9c9494);
				if (0 < PlayerData.getInstance().getGroupCount()) {
					GlGraphics.setDrawColor(0xffffffff);
				}
				GlGraphics.drawPartTextCentered(ISFramework.getString("group_target_group"), uiFilePaths[0], "group_center");
				GlGraphics.setDrawColor(0xffffffff);
			}
			if( GameConfig.useIndividualFilter == 1 ) {
				// 個別フィルタ
				final Iterator<Integer> it = targets.keySet().iterator();
				for (int i = 0; i < selectedIndex && it.hasNext(); i++) {
					it.next();
				}
				if (it.hasNext()) {
					final int key = it.next();
					if( FilterList.getInstance().contains(targets.get(key).getTargetId()) ) {
						GlGraphics.setDrawColor(0xff9c9494);
					}
				}
				GlGraphics.drawTextCentered(ISFramework.getString("individual_filter"),
						buttonPositions[9][0],
						buttonPositions[9][1]);
				GlGraphics.setDrawColor(0xffffffff);
				GlGraphics.setDrawColor(0xff9c9494);
				GlGraphics.drawTextCentered("???",
						buttonPositions[10][0],
						buttonPositions[10][1]);
				GlGraphics.setDrawColor(0xffffffff);
			}
		} else {
			dialog.close();
		}
		// 対象
		GlGraphics.setFontSize(pcPositions[0][3] - pcPositions[0][1]);
		final Iterator<Integer> it = targets.keySet().iterator();
		int i = 0;
		int k;
		try{
			for (k = 0; k < unit; ++k)
			{
				it.next();
			}
		}catch (Exception e) {
			CrashReporter.reportExceptionWithNote(e, "A offset" + unit + ",array" + count);
		}
		GlGraphics.setViewport(ranges);
		try {
			for (i = unit; i < endIndex; i++) {
				x = noPositions[0][2] - bounds[0];
				y = noPositions[0][1] - bounds[1] + lineHeight * i - offset;
				GlGraphics.drawTextRight(String.valueOf(i + 1), x, y);
			}
			int j = endIndex - unit;

			for (i = unit; it.hasNext() && 0 < j; j--, i++) {
				if (selectedIndex == i) {
					GlGraphics.setDrawColor(0xffffffff);
				} else {
					GlGraphics.setDrawColor(0xff9c9494);
				}
				x = pcPositions[0][0] - bounds[0];
				y = pcPositions[0][1] - bounds[1] + lineHeight * i - offset;
				if( GameConfig.hideTargetNames == 1 ) {
					GlGraphics.drawText("", x, y);
				} else {
					GlGraphics.drawText(targets.get(it.next()).getName(), x, y);
				}
			}
		}catch (Exception e) {
			CrashReporter.reportExceptionWithNote(e, "B offset" + unit + ",array" + count);
		}

		GlGraphics.resetViewport();
		switch (phase) {
		case 0:
			break;
		case 1:
			sendMenu.draw();
			break;
		default:
			break;
		}
		if (dialog.isOpen())
		{
            if (s_messageBG != null) {
                s_messageBG.draw();
            }
            dialog.draw();
		}
		else if(m_nNeedRefreshMenu)
		{	
            if (s_messageBG != null) {
                s_messageBG.draw();
            }
            m_nNeedRefreshMenu = false;
		}
	}

	@Override
	protected final void onExit()
	{
		unload();
		if (sendMenu != null)
			sendMenu.release();
		if (dialog != null)
			dialog.close();
	}

	private static boolean m_nNeedRefreshMenu = false;
	public final void handleTouch()
	{
		if(dialog.isOpen())
		{
			dialog.handleTouch();
		}
		else
		{
			switch (phase)
			{
			case 0:
				
				pager.handleTouchEvents(targets.size());
				if( pager.isChanged() )
				{
					if ( pager.getRepeatCount() % 2 == 0 )
					{
						if( GameConfig.useGroupChat == 1 ){
							if( GameConfig.useIndividualFilter == 1 ) {
								frame = 7;
							} else {
								frame = 5;
							}
						} else {
							frame = 1;
						}
					}
					else 
					{
						selectedIndex = pager.getSelectedIndex();
						frame = 0;
					}
					NativeUImanager.gotoFrame(uiFilePaths[0], frame);
				}	
				int length = NativeUImanager.updateTouchParts(uiFilePaths[0]);
				for (int i = 0; i < length; i += 2)
				{
					String touchPart = NativeUImanager.partNames[i];
					if ((NativeUImanager.partNames[i + 1]).equals("DOWN"))
					{
						if (touchPart.equals(buttonPartNames[1]))
						{	// 戻る
							ISFramework.consumeTouch(i);
							MenuScene.setNextScene(4);

							IslandMenu.setMenu(7);
							break;
						}
						else if (touchPart.equals("friend_hit"))
						{
							ISFramework.consumeTouch(i);
							if(PlayerData.getInstance().getFriendList().getMembers().size() >= 100){
								dialog.showMessage(new String[] { "", ISFramework.getString("targetmenu_frined_max"), ""}, ISFramework.getString("ok"));
							}
							else{
								Iterator<Integer> it = targets.keySet().iterator();
								for (int j = 0; j < selectedIndex && it.hasNext(); j++) {
									it.next();
								}
								if(it.hasNext()){
									int indexSave = it.next();
									
									if(BlacklistMenu.containsId(targets.get(indexSave).getTargetId())){
										ChatLogView.getInstance().addMessage(8, 0,	ISFramework.getString("blacklist_character"));
										break;
									}
									if (inviteMode == 0) {
										NativeConnection.friendInvite(targets.get(indexSave).getTargetId());
										MenuScene.setNextScene(0);
										if(GameConfig.useIslandDetail == 1){
											IslandMenu.openDetail();
											IslandDetail.setCurrentMode(0);
										}else{
											IslandMenu.setMenu(1);
										}
									} else {
										sendMenu.sendMail(targets.get(indexSave)
																.getTargetId(),
															'\u0004',
															PlayerAvatar
																.getInstance()
																.getAvatarUuid(),
															0, "");
									}
								}
							}
						}
						else if (touchPart.equals("party_hit"))
						{	// 「パーティ招待」
							ISFramework.consumeTouch(i);
							Iterator<Integer> it = targets.keySet().iterator();
							for (int j = 0; j < selectedIndex && it.hasNext(); j++) {
								it.next();
							}
							if(it.hasNext()){
								int indexSave = it.next();
								
								if(BlacklistMenu.containsId(targets.get(indexSave).getTargetId())){
									ChatLogView.getInstance().addMessage(8, 0,	ISFramework.getString("blacklist_character"));
									break;
								}
								if (inviteMode == 0) {
									NativeConnection
											.invitePartyMember(targets
													.get(indexSave).getTargetId());
									MenuScene.setNextScene(0);
									if(GameConfig.useIslandDetail == 1){
										IslandMenu.openDetail();
										IslandDetail.setCurrentMode(0);
									}else{
										IslandMenu.setMenu(1);
									}
								} else {
									sendMenu.sendMail(targets
													.get(indexSave)
													.getTargetId(),
											'\u0002',
											PlayerAvatar.getInstance()
													.getAvatarUuid(),
											0, "");
								}
							}
						}
                        else if (touchPart.equals("trade_button"))
                        {	// 「プレイヤートレード」
                            ISFramework.consumeTouch(i);
                            GameSettings.getInstance();
                            GameSettings.refreshState();

    						if(GameSettings.getInstance().isNotFrozen()
    								&& !GameSettings.getInstance().hasAllFlags())
    						{
    							final Iterator<Integer> it = targets.keySet().iterator();
    							for (int j = 0; j < selectedIndex && it.hasNext(); j++) {
    								it.next();
    							}
									
									if( it.hasNext() )
									{   
										final int  indexSave = it.next();
										
										if(BlacklistMenu.containsId(targets.get(indexSave).getTargetId()))
										{
											ChatLogView.getInstance().addMessage(8, 0,	ISFramework.getString("blacklist_character"));
											break;
										}
                                        
										Character targetCharacter = targets.get(indexSave);
										if( targetCharacter != null )
										{                                                 
	                                        if (FieldMapManager.getInstance().isHighLevelArea())
	                                        {
	                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_partyfield"));
	                                        }
	                                        else if (PlayerData.getInstance().getGuildList().findMember(targetCharacter.getTargetId()) == null
                                                    && PlayerData.getInstance().getPartyList().findMember(
                                                            targetCharacter.getTargetId()) == null
                                                    && PlayerData.getInstance().getFriendList().findMember(
                                                            targetCharacter.getTargetId()) == null
                                                    && PlayerData.getInstance().getGroupChat().findMember(targetCharacter.getTargetId()) == null)
                                            {
                                                ChatLogView.getInstance().addMessage(8,0, ISFramework.getString("targetmenu_other_trade"));
                                            }
                                            else if (MonsterManager.getInstance().hasAttacking())
                                            {
                                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_battle_trade"));
                                            }
                                            else
                                            {
                                                NativeConnection.tradeInvite(targetCharacter.getTargetId());
                                                MenuScene.setNextScene(72);
                                                IslandMenu.setMenu(72);
                                            }
    									}
    								}
    							}
    							else
    							{
    								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
    							}
                        }
						else if (touchPart.equals("blacklist_hit"))
						{
							ISFramework.consumeTouch(i);
							final Iterator<Integer> it = targets.keySet().iterator();
							for (int j = 0; j < selectedIndex && it.hasNext(); j++) {
								it.next();
							}
							
							if(it.hasNext()){
								int indexSave = it.next();
								
								if(BlacklistMenu.containsId(targets.get(indexSave).getTargetId()))
								{// ブラックリスト内のフレンドには、メッセージ追加
									ChatLogView.getInstance().addMessage(8, 0,	ISFramework.getString("blacklist_fail"));
									break;
								}

                                String[] list = new String[3];
                                list[0] = "";
                                list[1] = targets.get(indexSave).getName();
                                list[2] = ISFramework.getString("blacklist_add_question");
                                dialog.openChoicesWithTwoButtons(list, ISFramework.getString("yes"), ISFramework.getString("no"));
							}
                            m_nPendingAction = 1;
						}
                        else if (GameConfig.useIndividualFilter == 1 && touchPart.equals("filter_hit"))
                        {
							final Iterator<Integer> it = targets.keySet().iterator();
							for (int j = 0; j < selectedIndex && it.hasNext(); j++) {
								it.next();
							}
							if( it.hasNext() ) {
								final int indexSave = it.next();
								
								if( FilterList.getInstance().contains(targets.get(indexSave).getTargetId()) ) {
									break;
								}
                                ISFramework.consumeTouch(i);

								String[] list = new String[6];
								int[] colors = new int[6];
								String[] configure = ISFramework.getStringArray("individual_filter_description");
								String[] question  = ISFramework.formatLines("individual_filter_question",
										new Object[]{targets.get(indexSave).getName()});
								list[0] = configure[0];
								colors[0] = 0xfffff082;
								list[1] = configure[1];
								colors[1] = 0xfffff082;
								list[2] = configure[2];
								colors[2] = 0xfffff082;
								list[3] = configure[3];
								colors[3] = 0xfffff082;
								list[4] = question[0];
								colors[4] = 0xffffffff;
								list[5] = question[1];
								colors[5] = 0xffffffff;
                                	dialog.openChoicesWithColors(list, ISFramework.getString("yes"), ISFramework.getString("no"), colors);
                                m_nPendingAction = 2;
							}
							break;
                        }
						else if (touchPart.equals("guild_hit"))
						{
							ISFramework.consumeTouch(i);
							ChatTarget target = PlayerData.getInstance().getGuildList()
									.findMember(PlayerAvatar.getInstance()
											.getAvatarUuid());
							if (target != null
									&& 1 < target.getRank()) {
								Iterator<Integer> itt = targets.keySet().iterator();
								for (int j = 0; j < selectedIndex && itt.hasNext(); j++) {
									itt.next();
								}
								
								if(itt.hasNext()){
									int indexSave = itt.next();
									
									if(BlacklistMenu.containsId(targets.get(indexSave).getTargetId()))
									{// ブラックリスト内のフレンドには、メッセージ追加
										ChatLogView.getInstance().addMessage(8, 0,	ISFramework.getString("blacklist_character"));
										break;
									}
									
									if (inviteMode == 0) {
										NativeConnection
												.guildInvite(targets.get(indexSave).getTargetId());
										ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("targetmenu_guild_invite"));
										MenuScene.setNextScene(0);
										if(GameConfig.useIslandDetail == 1){
											IslandMenu.openDetail();
											IslandDetail.setCurrentMode(0);
										}else{
											IslandMenu.setMenu(1);
										}
									} else {
										sendMenu.sendMail(targets
																.get(indexSave)
																.getTargetId(),
														'\u0003',
														PlayerAvatar
																.getInstance()
																.getAvatarUuid(),
														0, "");
									}
								}
							}
						}
						// 連結会申請
						else if (touchPart.equals("group_hit"))
						{
							if( GameConfig.useGroupChat == 1 && 0 < PlayerData.getInstance().getGroupCount()) {
								ISFramework.consumeTouch(i);

								final Iterator<Integer> it = targets.keySet().iterator();
								for (int j = 0; j < selectedIndex && it.hasNext(); j++) {
									it.next();
								}
								
								if(it.hasNext()){
									int indexSave = it.next();

									final Character targetCharacter = targets.get(indexSave);
									final GroupChat groupChat = PlayerData.getInstance().getGroupChat();
									if (groupChat.getMembers().size() < groupChat
											.groupRank) {
										if (!groupChat.hasMember(targetCharacter.getTargetId())) {
											NativeConnection.requestGroupInvite(targetCharacter.getTargetId());
											
											ChatLogView.getInstance()
													.addMessage(
															7,
															0,
															String
																	.format(
																			ISFramework
																					.getString("group_invite_target"),
																			targetCharacter
																					.getName()));
											
											MenuScene.setNextScene(0);
											if (GameConfig.useIslandDetail == 1) {
												IslandMenu.openDetail();
												IslandDetail.setCurrentMode(0);
											} else {
												IslandMenu.setMenu(1);
											}
										} else {
											ChatLogView.getInstance()
													.addMessage(
															8,
															0,
															ISFramework
																	.getString("group_already_join"));
										}
									} else {
										ChatLogView.getInstance().addMessage(
												8, 0,
												ISFramework.getString("group_err_full"));
									}
								}
							}
						}
						else if (touchPart.equals("message_hit"))
						{
							ISFramework.consumeTouch(i);
							if(GameSettings.getInstance().isNotFrozen())
							{
								GameSettings.getInstance();
								GameSettings.refreshState();
								Iterator<Integer> itt = targets.keySet().iterator();
								for (int j = 0; j < selectedIndex && itt.hasNext(); j++) {
									itt.next();
								}
								
								if(itt.hasNext()){
									int indexSave = itt.next();
									
									if(BlacklistMenu.containsId(targets.get(indexSave).getTargetId()))
									{// ブラックリスト内のフレンドには、メッセージ追加
										ChatLogView.getInstance().addMessage(8, 0,	ISFramework.getString("blacklist_character"));
										break;
									}
									
									MailMenu.pendingAction = targets.get(indexSave).getTargetId();
								}
								MenuScene.setNextScene(48);
								IslandMenu.setMenu(48);
							}
							else
							{
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
							}
						}
						else if (touchPart.equals("anime_hit0"))
						{
							if (targets != null && targets.size() != 0)
							{
								if(targets.size()<=6)
									break;
								ISFramework.consumeTouch(i);
								pager.setScrollOffset(pager.getScrollOffset() - pager.getItemSize() * 6);
							}
						}
						else if (touchPart.equals("anime_hit1"))
						{
							if (targets != null && targets.size() != 0)
							{
								if(targets.size()<=6)
									break;
								ISFramework.consumeTouch(i);
								pager.setScrollOffset(pager.getScrollOffset() + pager.getItemSize() * 6);
							}
						}
						// メンバーレポート機能
						else if (reportMode == 1 && touchPart.equals("report_hit") )
						{
							ISFramework.consumeTouch(i);
							
							Iterator<Integer> it = targets.keySet().iterator();
							for (int j = 0; j < selectedIndex && it.hasNext(); j++) {
								it.next();
							}
							if(it.hasNext()){
								int indexSave = it.next();
								sendMenu.init();
								sendMenu.setQuickTarget(targets.get(indexSave).getTargetId(), targets.get(indexSave).getName(), 5);
								phase = 1;
								break;
							}
						}
					}
				}
				break;
			case 1:
				if (sendMenu.handleTouch()) {
					phase = 0;
				}
				break;
			default:
				break;
			}
		}
	}
		
	@Override
	public final void unload() {
		NativeUImanager.deleteSsaFile(uiFilePaths[0]);
		NativeUImanager.deleteSsaFile(uiFilePaths[1]);
		NativeUImanager.deleteSsaFile(uiFilePaths[2]);
		if (targets != null)
			targets.clear();
	}
}
