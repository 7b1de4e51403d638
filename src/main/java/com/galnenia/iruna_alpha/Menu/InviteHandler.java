package com.galnenia.iruna_alpha.Menu;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.NpcLogWindow;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu2;
import com.galnenia.iruna_alpha.island2.IslandMenu3;
import com.galnenia.iruna_alpha.island3.PetMenu;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.settings.ItemInfo;
import com.galnenia.iruna_alpha.settings.ScreenState;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.util.TreeMap;
import java.util.Vector;

public final class InviteHandler extends MenuScreen {
    public static int MODE_NORMAL          = 0;
    public static int  MODE_BLOCKED     = 1;

    public static int mode                          = MODE_NORMAL;
    public static int holdAllowed                 = GameConfig.inviteHoldEnabled;

    private static TreeMap<Integer, Vector<Long>>  inviteTimestamps    = new TreeMap<Integer, Vector<Long>>();
    public static int friendListLocked             = 0;
    public static int blacklistLocked             = 0;

    MessageDialog inviteMenu;
    private boolean  blacklistWarning = false;

    public final void createMenu() {
        inviteMenu = new MessageDialog();
        MessageDialog.loadResources();
        inviteMenu.hide();
    }

    public final void processInvite() {
        GameSettings settings = GameSettings.getInstance();
        ItemInfo invite           = settings.peekEvent();
        int btnPressed = -1;

        if (invite != null) {
            if (!inviteMenu.isOpen()) {
                if (GameConfig.inviteBlacklistEnabled == 1) {
                    boolean reexamine = false;
                    long uptime = SystemClock.uptimeMillis(); // 起動時からの経過時間をミリ秒で返す

                    // Three or more invites from the same sender within one minute offer the blacklist button
                    if (inviteTimestamps.containsKey(invite.senderId)) {
                        do {
                            reexamine = false;
                            if ((inviteTimestamps.get(invite.senderId).size() > 0) &&
                                (uptime - inviteTimestamps.get(invite.senderId).elementAt(0) > 60 * 1000)) {
                                inviteTimestamps.get(invite.senderId).remove(0);
                                reexamine = true;
                            }
                        } while (reexamine);

                        inviteTimestamps.get(invite.senderId).add(uptime);
                        if (inviteTimestamps.get(invite.senderId).size() >= 3) {
                            if (BlacklistMenu.canAddEntry()) {
                                blacklistWarning = true;
                                if (blacklistLocked == 1) {
                                    blacklistWarning = false;
                                }
                            } else {
                                blacklistWarning = false;
                            }
                        } else {
                            blacklistWarning = false;
                        }
                    } else {
                        Vector<Long> timestamps = new Vector<Long>();
                        timestamps.add(uptime);
                        inviteTimestamps.put(invite.senderId, timestamps);
                        blacklistWarning = false;
                    }
                }
                MessageDialog.loadResources();
                if (invite.type == 5) {
                    String[] groupLines = ISFramework.splitLines (String.format(ISFramework.getText("invited_groupchat"), invite.senderName, invite.groupName));
                    if (blacklistWarning) {
                        inviteMenu.openChoicesAltThree(groupLines,
                                    ISFramework.getText("trade_consent"),
                                    ISFramework.getText("invite_no"),
                                    ISFramework.getText("invite_button_blacklist"));
                    } else {
                        inviteMenu.showChoices(groupLines,
                                    ISFramework.getText("trade_consent"),
                                    ISFramework.getText("invite_no"));
                    }
                } else {
                    Character sender = FigureManager.getInstance().getFigure(invite.senderId);
    
                    if (sender != null) {
                        String[] menu =  new String[3];
                        menu[0] = String.format (ISFramework.getText("invite_to_me"), sender.getName());
                        PlayerAvatar.getInstance().setMoveTarget(0.0f, 0.0f);
                        switch (invite.type) {
                        case 0:
                            menu[1] = ISFramework.getText("invite_party");
                            menu[2] = ISFramework.getText("invite_in_party");
                            if (holdAllowed == 1) {
                                if (blacklistWarning) {
                                    inviteMenu.showChoices(menu,
                                                ISFramework.getText("trade_consent"),
                                                ISFramework.getText("invite_no"),
                                                ISFramework.getText("invite_hold"),
                                                ISFramework.getText("invite_button_blacklist"));
                                } else {
                                    inviteMenu.showChoices(menu,
                                                ISFramework.getText("trade_consent"),
                                                ISFramework.getText("invite_no"),
                                                ISFramework.getText("invite_hold"));
                                }
                            } else {
                                inviteMenu.showChoices(menu,
                                            ISFramework.getText("trade_consent"),
                                            ISFramework.getText("invite_no"));
                            }
                            break;
                        case 1:
                            if ((PlayerData.getInstance().getFriendList().getFriends().size() >= 100) || (friendListLocked == 1)) {
                                String[] dialogText = { "", ISFramework.getText("targetmenu_frined_max"), "" };
                                if (blacklistWarning) {
                                    inviteMenu.openChoicesWithHelp(dialogText, "OK",  ISFramework.getText("invite_button_blacklist"));
                                } else {
                                    inviteMenu.showAlert(dialogText, "OK");
                                }
                            } else {
                                menu[1] = ISFramework.getText("invite_friend");
                                menu[2] = ISFramework.getText("invite_regist_friend");
                                if (holdAllowed == 1) {
                                    if (blacklistWarning) {
                                        inviteMenu.showChoices(menu,
                                                    ISFramework.getText("trade_consent"),
                                                    ISFramework.getText("invite_no"),
                                                    ISFramework.getText("invite_hold"),
                                                    ISFramework.getText("invite_button_blacklist"));
                                    } else {
                                        inviteMenu.showChoices(menu,
                                                    ISFramework.getText("trade_consent"),
                                                    ISFramework.getText("invite_no"),
                                                    ISFramework.getText("invite_hold"));
                                    }
                                } else {
                                    inviteMenu.showChoices(menu,
                                                ISFramework.getText("trade_consent"),
                                                ISFramework.getText("invite_no"));
                                }
                            }
                            break;
                        case 2:
                            menu[1] = "「" + invite.groupName + "」";
                            menu[2] = ISFramework.getText("invite_guild");
                            if (holdAllowed == 1) {
                                if (blacklistWarning) {
                                    inviteMenu.showChoices(menu,
                                                ISFramework.getText("trade_consent"),
                                                ISFramework.getText("invite_no"),
                                                ISFramework.getText("invite_hold"),
                                                ISFramework.getText("invite_button_blacklist"));
                                } else {
                                    inviteMenu.showChoices(menu,
                                                ISFramework.getText("trade_consent"),
                                                ISFramework.getText("invite_no"),
                                                ISFramework.getText("invite_hold"));
                                }
                            } else {
                                inviteMenu.showChoices(menu,
                                            ISFramework.getText("trade_consent"),
                                            ISFramework.getText("invite_no"));
                            }
                            break;
                        case 3:
                            menu[1] = ISFramework.getText("invite_trade");
                            menu[2] = ISFramework.getText("invite_trade_start");
                            inviteMenu.showChoices(menu,
                                        ISFramework.getText("trade_consent"),
                                        ISFramework.getText("invite_no"));
                            break;
                        }
                    } else if (invite.type == 4) {
                        String[] banText = {""};

                        switch (GameSettings.getInstance().getStatusFlags2()) {
                        case 0:
                            banText[0] = ISFramework.getText("ban_level4");
                            break;
                        case 1:
                            banText[0] = ISFramework.getText("ban_level1");
                            break;
                        case 24:
                            banText[0] = ISFramework.getText("ban_level2");
                            break;
                        case 72:
                            banText[0] = ISFramework.getText("ban_level3");
                            break;
                        }
                        String[] lines = banText[0].split("@");
                        inviteMenu.showAlert(lines, ISFramework.getText("ok"));
                    } else if (invite.type == 0) {
                        ChatTarget chatTarget = PlayerData.getInstance().getChatTargets().find(invite.senderId);
                        if (chatTarget == null) {
                            settings.removeFirstEvent();
                            inviteMenu.hide();
                            MenuScene.clearSelection();
                            IslandMenu.close();
                        } else {
                            String[] menu = new String[3];
                            menu[0] = String.format(ISFramework.getText("invite_to_me"), chatTarget.getName());
                            menu[1] = ISFramework.getText("invite_party");
                            menu[2] = ISFramework.getText("invite_in_party");
                            if (holdAllowed == 1) {
                                if (blacklistWarning) {
                                    inviteMenu.showChoices(menu,
                                                ISFramework.getText("trade_consent"),
                                                ISFramework.getText("invite_no"),
                                                ISFramework.getText("invite_hold"),
                                                ISFramework.getText("invite_button_blacklist"));
                                } else {
                                    inviteMenu.showChoices(menu,
                                                ISFramework.getText("trade_consent"),
                                                ISFramework.getText("invite_no"),
                                                ISFramework.getText("invite_hold"));
                                }
                            } else {
                                inviteMenu.showChoices(menu,
                                            ISFramework.getText("trade_consent"),
                                            ISFramework.getText("invite_no"));
                            }
                        }
                    } else {
                        settings.removeFirstEvent();
                        inviteMenu.hide();
                        MenuScene.clearSelection();
                        IslandMenu.close();
                    }
                }
            }

            if (GameConfig.inviteAutoClose == 1) {
                inviteMenu.update();
            }

            if ((invite.type != 4) && ((MonsterManager.getInstance().hasAttacking()) || (WarpController.getInstance().isBusy()) || (mode == MODE_BLOCKED))) {
                switch (invite.type) {
                case 0:
                    if (holdAllowed == 1) {
                        NativeConnection.partyLaterJoin(invite.senderId);
                    } else {
                        NativeConnection.partyNotJoin(invite.senderId);
                        ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_party"));
                    }
                    break;
                case 1:
                    if (holdAllowed == 1) {
                        NativeConnection.friendLaterJoin(invite.senderId);
                    } else {
                        NativeConnection.friendNotJoin(invite.senderId);
                        ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_friend"));
                    }
                    break;
                case 2:
                    if (holdAllowed == 1) {
                        NativeConnection.guildLaterJoin(invite.senderId);
                    } else {
                        NativeConnection.guildNotJoin(invite.senderId);
                        ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_guild"));
                    }
                    break;
                case 3:
                    NativeConnection.tradeCancel();
                    break;
                case 5:
                    NativeConnection.returnGroupNotJoin(invite.groupId, invite.senderId);
                    break;
                default:
                    break;
                }
                settings.removeFirstEvent();
                inviteMenu.hide();
                MenuScene.clearSelection();
                IslandMenu.close();
            } else if (inviteMenu.hasResult()) {
                MenuScene.clearSelection();
                btnPressed = inviteMenu.getResult();

                if (btnPressed == 0) {
                    switch (invite.type) {
                    case 0:
                        NativeConnection.partyJoin(invite.senderId);
                        IslandMenu.close();
                        if (GameConfig.inviteAutoClose == 1) {
                            unload();
                            IslandDetail.setPendingMode(0);
                        }
                        break;
                    case 1:
                        if ((PlayerData.getInstance().getFriendList().getFriends().size() >= 100) || (friendListLocked == 1)) {
                            NativeConnection.friendNotJoin(invite.senderId);
                        } else {
                            NativeConnection.friendJoin(invite.senderId);
                        }
                        IslandMenu.close();
                        if (GameConfig.inviteAutoClose == 1) {
                            unload();
                            IslandDetail.setPendingMode(0);
                        }
                        break;
                    case 2:
                        NativeConnection.guildJoin(invite.senderId);
                        IslandMenu.close();
                        if (GameConfig.inviteAutoClose == 1) {
                            unload();
                            IslandDetail.setPendingMode(0);
                        }
                        break;
                    case 3:
                        NativeConnection.tradeAccept(invite.senderId);
                        MenuScene.setMode (72);
                        IslandMenu.open (72);
                        break;
                    case 4:
                        settings.setState (ScreenState.STATE_END);
                        NativeConnection.BanAccept();
                        MenuScene.setMode (0);
                        IslandMenu.close();
                        if (GameConfig.inviteAutoClose == 1) {
                            unload();
                            IslandDetail.setPendingMode(0);
                        }
                        break;
                    case 5:
                        NativeConnection.requestGroupJoin(invite.groupId, "");
                        MenuScene.setMode (0);
                        IslandMenu.close();
                        if (GameConfig.inviteAutoClose == 1) {
                            unload();
                            IslandDetail.setPendingMode(0);
                        }
                        break;
                    }
                    settings.removeEventsByType (invite.type);
                }else if (btnPressed == 1) {
                    switch (invite.type) {
                    case 0:
                        NativeConnection.partyNotJoin(invite.senderId);
                        ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_party"));
                        break;
                    case 1:
                        NativeConnection.friendNotJoin(invite.senderId);
                        ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_friend"));
                        break;
                    case 2:
                        NativeConnection.guildNotJoin(invite.senderId);
                        ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_guild"));
                        break;
                    case 3:
                        NativeConnection.tradeCancel();
                        break;
                    case 5:
                        NativeConnection.returnGroupNotJoin(invite.groupId, invite.senderId);
                        break;
                    }
                    IslandMenu.close();
                    if (GameConfig.inviteAutoClose == 1) {
                        unload();
                        IslandDetail.setPendingMode(0);
                    }
                    settings.removeFirstEvent();
                }else if (btnPressed == 2) {
                    switch (invite.type) {
                    case 0:
                        NativeConnection.partyLaterJoin(invite.senderId);
                        break;
                    case 1:
                        NativeConnection.friendLaterJoin(invite.senderId);
                        break;
                    case 2:
                        NativeConnection.guildLaterJoin(invite.senderId);
                        break;
                    case 3:
                        NativeConnection.tradeCancel();
                        break;
                    case 5:
                        NativeConnection.returnGroupNotJoin(invite.groupId, invite.senderId);
                        break;
                    }
                    settings.removeFirstEvent();
                    IslandMenu.close();
                    if (GameConfig.inviteAutoClose == 1) {
                        unload();
                        IslandDetail.setPendingMode(0);
                    }
                } else if (btnPressed == 3) {
                    if (GameConfig.inviteBlacklistEnabled == 1) {
                        switch (invite.type) {
                        case 0:
                            NativeConnection.partyNotJoin(invite.senderId);
                            ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_party"));
                            break;
                        case 1:
                            NativeConnection.friendNotJoin(invite.senderId);
                            ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_friend"));
                            break;
                        case 2:
                            NativeConnection.guildNotJoin(invite.senderId);
                            ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_guild"));
                            break;
                        case 3:
                            NativeConnection.tradeCancel();
                            break;
                        case 5:
                            NativeConnection.returnGroupNotJoin(invite.groupId, invite.senderId);
                            break;
                        }
                        settings.removeFirstEvent();
                        IslandMenu.close();
                        if (BlacklistMenu.containsId(invite.senderId)) {
                            ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("blacklist_fail"));
                        } else {
                            Character sender = FigureManager.getInstance().getFigure(invite.senderId);

                            if (sender != null) {
                                if (NativeConnection.blacklistAdd(sender.getTargetId(), sender.getName()) == 0) {
                                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getText("targetmenu_blacklist_max"));
                                } else {
                                    NativeConnection.sendMail(
                                                0,
                                                ISFramework.getText("report_cat_nuisance"),
                                                '\u0005',
                                                sender.getTargetId(),
                                                2,
                                                "申請機能を使った嫌がらせ行為");

                                    settings.removeEventsByCode (sender.getTargetId());
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getText("format_blacklist_add"), sender.getName()));
                                }
                            }
                        }

                        if (GameConfig.inviteAutoClose == 1) {
                            unload();
                            IslandDetail.setPendingMode(0);
                        }
                    }
                }
            } else {
                switch (invite.type) {
                case 3:
                if (NativeConnection.getTradeState()[0] != 2) {
                        settings.removeFirstEvent();
                        inviteMenu.hide();
                        MenuScene.clearSelection();
                        IslandMenu.close();
                        if (GameConfig.inviteAutoClose == 1) {
                            unload();
                            IslandDetail.setPendingMode(0);
                        }
                    }
                    break;
                }
            }

            if (GameConfig.inviteAutoClose == 0) {
                inviteMenu.update();
            }
        }
    }

    public final void refreshMenu() {
        GameSettings settings = GameSettings.getInstance();
        ItemInfo invite = settings.peekEvent();

        if (invite != null) {
            boolean blocked = false;

            if (MonsterManager.getInstance().hasAttacking()) {
                blocked = true;
            }else if (WarpController.getInstance().isBusy()) {
                blocked = true;
            }else if (NpcLogWindow.getInstance().isActive()) {
                blocked = true;
            }else if (WarpController.getInstance().isActive()) {
                blocked = true;
            }else if (mode == MODE_BLOCKED) {
                blocked = true;
            }else if (GameConfig.useMenuScene2 == 1) {
                if (MenuScene2.getMode() == 35) {
                    blocked = true;
                }else if (IslandMenu3.getSelected() == 82) {
                    blocked = true;
                }else if (PetMenu.getState() != 0) {
                    blocked = true;
                }
            }else{
                if (MenuScene.getSubMode() == 35) {
                    blocked = true;
                }else if (IslandMenu2.getCurrentMenu() == 82) {
                    blocked = true;
                }else if (PetMenu.getState() != 0) {
                    blocked = true;
                }
            }

            if (blocked) {
                switch (invite.type) {
                case 0:
                    NativeConnection.partyLaterJoin(invite.senderId);
                    if (GameConfig.useMenuScene2 == 1) {
                        if (MenuScene2.getMode() == 74) {
                            MenuScene2.setMode(1);
                        }
                    } else {
                        if (MenuScene.currentMode == 74) {
                            MenuScene.setMode(0);
                        }
                    }
                    break;
                case 1:
                    NativeConnection.friendLaterJoin(invite.senderId);
                    if (GameConfig.useMenuScene2 == 1) {
                        if (MenuScene2.getMode() == 74) {
                            MenuScene2.setMode(1);
                        }
                    } else {
                        if (MenuScene.currentMode == 74) {
                            MenuScene.setMode(0);
                        }
                    }
                    break;
                case 2:
                    NativeConnection.guildLaterJoin(invite.senderId);
                    if (GameConfig.useMenuScene2 == 1) {
                        if (MenuScene2.getMode() == 74) {
                            MenuScene2.setMode(1);
                        }
                    } else {
                        if (MenuScene.currentMode == 74) {
                            MenuScene.setMode(0);
                        }
                    }
                    break;
                case 3:
                    NativeConnection.tradeCancel();
                    if (GameConfig.useMenuScene2 == 1) {
                        if (MenuScene2.getMode() == 74) {
                            MenuScene2.setMode(1);
                        }
                    } else {
                        if (MenuScene.currentMode == 74) {
                            MenuScene.setMode(0);
                        }
                    }
                    break;
                case 5:
                    NativeConnection.returnGroupNotJoin(invite.groupId, invite.senderId);
                    if (GameConfig.useMenuScene2 == 1) {
                        if (MenuScene2.getNextMode() == 74) {
                            MenuScene2.restoreMode();
                        }
                    } else {
                        if (MenuScene.getNextMode() == 74) {
                            MenuScene.setMode(MenuScene.currentMode);
                        }
                    }
                    break;
                }
                settings.removeFirstEvent();
            }
        }
    }

    @Override
    public final void onExit() {

    }

    public final void deferInvite() {
        inviteMenu.draw();
    }

    @Override
    public final void unload() {
        if (!inviteMenu.hasResult()) {
            ItemInfo invite = GameSettings.getInstance().peekEvent();
            if (invite != null) {
                switch (invite.type) {
                case 0:
                    NativeConnection.partyNotJoin(invite.senderId);
                    ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_party"));
                    break;
                case 1:
                    NativeConnection.friendNotJoin(invite.senderId);
                    ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_friend"));
                    break;
                case 2:
                    NativeConnection.guildNotJoin(invite.senderId);
                    ChatLogView.getInstance().addMessage(8,0,ISFramework.getText("invite_no_guild"));
                    break;
                case 3:
                    NativeConnection.tradeCancel();
                    break;
                case 4:
                    MenuScene.setMode (74);
                    return;
                case 5:
                    NativeConnection.returnGroupNotJoin(invite.groupId, invite.senderId);
                    break;
                }
                GameSettings.getInstance().removeFirstEvent();
            }
        }
        inviteMenu.release();
    }

    public final void flushMenu() {
        if (inviteMenu.isOpen()) {
            inviteMenu.dismiss();
        }
    }
}
