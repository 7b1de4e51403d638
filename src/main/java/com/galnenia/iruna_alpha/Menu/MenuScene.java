package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Scene.ExitCountdownScene;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.pet.PetMenu;
import com.galnenia.iruna_alpha.skill.MenuButtons;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.stall.StallMenuController;

/**
 * The field's menu. Scene 0 is the field with no menu, 2 the main menu's top page and 3, 4, 5 its
 * character, community and setting pages. Every other id is one screen: 17 chat log, 18 map, 19
 * information, 31 status, 32 job, 33 equip, 35 production, 36 pet, 38 island move, 41 party,
 * 42 guild, 43 friends, 44 group, 47 target, 48 mail to a target, 49 mail, 52 system options,
 * 53 blacklist, 54 filter, 55 shortcut editor, 56 fixed phrases, 71 item, 72 trade, 73 swap (items
 * the bag has no room for), 77 recycle.
 * 74 is the invite notice, shown by the invite overlay over the field. An id with no screen (34,
 * the quest board, has none) goes back to the scene it was asked from.
 * A change asked for with setNextScene is applied on the next update, like IslandMenu2: the
 * screen being left is closed first, then the new one is opened.
 */
public final class MenuScene {
    /**
     * The scene shown now. Public because callers read it directly.
     */
    public static int currentMode = 0;
    private static int nextScene = 0;
    /**
     * Where a screen opened from outside its page goes back to instead of the page; -1 for none.
     */
    private static int returnScene = -1;
    private static String pendingName = null;

    /**
     * Buttons of pages 2 to 5, as action ids (indexes into MenuButtons.labels).
     */
    private static final int[][] PAGE_BUTTONS = {
        {0, 1, 2, 3, 4, 5, 6, 24, 44},
        {7, 8, 9, 11, 12},
        {13, 14, 15, 16, 17, 18},
        {20, 21, 22, 23, 25, 26},
    };
    /**
     * Scene opened by each button action id; -1 where the button opens no scene.
     */
    private static final int[] ACTION_SCENES = {3, 71, 18, 17, 4, 5, -1, 31, 32, 33, 34, 35, 36, 41, 42, 43, 44, 49, 56, -1, 52, 53, 54, 55, 38};
    private static final String MENU_FILE = "/ui/menu.dat";
    private static final String[] MENU_PARTS = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat", "/ui/menu_icon.dat"};

    private MenuButtons buttons;
    private Screen screen;
    private ChargeItemMenu itemMenu;
    private InviteHandler invites;

    /**
     * One open screen, whichever class it is.
     */
    private abstract static class Screen {
        abstract void update();
        abstract void draw();
        abstract void input();
        abstract void close();
    }

    public static void setNextScene(int id) {
        nextScene = id;
    }

    public static void setMode(int id) {
        setNextScene(id);
    }

    public static void changeMode(int id) {
        setNextScene(id);
    }

    public static void changeMenu(int id) {
        setNextScene(id);
    }

    /**
     * Closes the menu: the next update returns to the field.
     */
    public static void resetNextScene() {
        setNextScene(0);
    }

    /**
     * Ends the invite notice (scene 74) once its invite is answered; other scenes stay.
     */
    public static void clearSelection() {
        if (currentMode == 74) {
            setNextScene(0);
        }
    }

    public static int getCurrentScene() {
        return currentMode;
    }

    public static int getSubMode() {
        return getCurrentScene();
    }

    public static int getCurrentMenu() {
        return getCurrentScene();
    }

    public static int getTargetScene() {
        return nextScene;
    }

    public static int getNextMode() {
        return getTargetScene();
    }

    /**
     * Opens the target screen on the player with this name; its "back" returns to the scene the
     * request came from.
     */
    public static void setPendingScene(String name) {
        pendingName = name;
        returnScene = currentMode;
        setNextScene(47);
    }

    public static void resetReturnScene(int id) {
        returnScene = id;
    }

    /**
     * Loads the menu frame and the buttons, asks for the menus' status data (MenuManager) and
     * starts on the field.
     */
    public MenuScene() {
        MenuManager.getInstance().init();
        invites = new InviteHandler();
        invites.createMenu();
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, MENU_FILE, MENU_PARTS[0], 1.0F);
        for (int i = 1; i < MENU_PARTS.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, MENU_FILE, MENU_PARTS[i]);
        }
        NativeUImanager.gotoFrame(MENU_FILE, 0);
        buttons = new MenuButtons();
        currentMode = nextScene = 0;
        returnScene = -1;
    }

    public final void unload() {
        if (screen != null) {
            screen.close();
            screen = null;
        }
        currentMode = nextScene = 0;
        invites.unload();
        MenuButtons.unload();
        NativeUImanager.deleteSsaFile(MENU_FILE);
        NativeUImanager.deleteBmpFile(MENU_PARTS[3]);
    }

    /**
     * Applies a pending scene change, then runs the open screen, takes in status data that has
     * arrived and runs the invite overlay.
     */
    public final void update() {
        if (currentMode != nextScene) {
            int target = nextScene;
            // "Back" to a page from a screen opened elsewhere goes where it was opened from.
            if (returnScene >= 0 && target >= 2 && target <= 5 && currentMode > 5) {
                target = returnScene;
            }
            returnScene = target == 47 ? returnScene : -1;
            if (screen != null) {
                screen.close();
            }
            screen = open(target);
            if (screen == null && target > 5 && target != 74) {
                target = currentMode;
                screen = open(target);
            }
            currentMode = nextScene = target;
        }
        if (screen != null) {
            screen.update();
        }
        MenuManager.getInstance().syncState();
        invites.refreshMenu();
        invites.processInvite();
    }

    public final void draw() {
        if (screen != null) {
            screen.draw();
        }
        invites.deferInvite();
    }

    /** Whether an invitation is shown: it takes the touches, also in the field. */
    public final boolean isInviteOpen() {
        return invites.inviteMenu.isOpen();
    }

    public final void handleInput() {
        // An open invitation takes the touches before the screen.
        if (invites.inviteMenu.isOpen()) {
            invites.inviteMenu.handleInput();
        } else if (screen != null) {
            screen.input();
        }
    }

    /**
     * Builds and opens the screen for an id; null for the field, the invite notice and ids with no
     * screen.
     */
    private Screen open(int id) {
        switch (id) {
        case 2:
        case 3:
        case 4:
        case 5:
            return new Page(id);
        case 17: {
            final NoticeLogMenu m = new NoticeLogMenu();
            m.loadResources();
            return new Screen() {
                void update() { m.refreshEntries(); }
                void draw() { m.drawLog(); }
                void input() { m.handleInput(); backOnMenuHit(2); }
                void close() { m.unload(); }
            };
        }
        case 18: {
            final MapMenu m = new MapMenu();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { MapMenu.toggleMapDraw(); backOnMenuHit(2); }
                void close() { m.onExit(); }
            };
        }
        case 19: {
            final GameNoticeView m = new GameNoticeView(0);
            m.show();
            return new Screen() {
                void update() { m.update(); if (m.isClosed()) setNextScene(2); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 31: {
            final StatusMenu m = new StatusMenu();
            m.init();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 32: {
            final JobMenu m = new JobMenu();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.processInput(); }
                void close() { m.onExit(); }
            };
        }
        case 33: {
            final EquipMenu m = new EquipMenu();
            m.loadResources();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 35: {
            final ProductionScreen m = new ProductionScreen();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 36: {
            final PetMenu m = new PetMenu();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 38: {
            // StallMenuController drives the island move menu: handleKey draws it and render
            // closes it.
            final StallMenuController m = new StallMenuController();
            m.startMenu();
            return new Screen() {
                void update() { m.updateMenu(); if (m.getStateIndex() <= 0) setNextScene(2); }
                void draw() { m.handleKey(); }
                void input() { m.handleTap(); }
                void close() { m.render(); }
            };
        }
        case 41: {
            final PartyMenu m = new PartyMenu();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 42: {
            final GuildMenu m = new GuildMenu();
            m.init();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.render(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 43: {
            final FriendMenu m = new FriendMenu();
            m.init();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 44: {
            final GroupMenu m = new GroupMenu();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 47: {
            final TargetMenu m = new TargetMenu();
            m.loadResources();
            if (pendingName != null) {
                m.JumpTarget(pendingName);
                pendingName = null;
            }
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 48:
        case 49: {
            final MailMenu m = new MailMenu();
            if (id == 48) {
                m.enterListMenu();
            } else {
                m.enterMainMenu();
            }
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 52: {
            final SystemOptionMenu m = new SystemOptionMenu();
            m.init();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 53: {
            final BlacklistMenu m = new BlacklistMenu();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 54: {
            final FilterMenu m = new FilterMenu();
            m.load();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 55: {
            final ShortcutMenu m = new ShortcutMenu();
            m.loadResources();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.onExit(); }
            };
        }
        case 56: {
            final FixedPhraseMenu m = FixedPhraseMenu.getInstance();
            m.initialize();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleInput(); }
                void close() { m.release(); }
            };
        }
        case 71: {
            // Kept, so the recycle screen can take the item it was opened for.
            final ChargeItemMenu m = itemMenu = new ChargeItemMenu();
            m.initLayout();
            return new Screen() {
                // The item screen runs its states in processState and reads touches in update.
                void update() { m.processState(); }
                void draw() { m.draw(); }
                void input() { m.update(); }
                void close() { m.onExit(); }
            };
        }
        case 72: {
            final TradeMenu m = new TradeMenu();
            m.create();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.touch(); }
                void close() { m.dispose(); }
            };
        }
        case 73: {
            final SwapMenu m = new SwapMenu();
            m.loadLayout();
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.draw(); }
                void input() { m.handleTouch(); }
                void close() { m.onExit(); }
            };
        }
        case 77: {
            final RecycleMenu m = new RecycleMenu();
            m.loadResources();
            if (itemMenu != null) {
                m.setTarget(itemMenu.getSelectedItem());
            }
            return new Screen() {
                void update() { m.update(); }
                void draw() { m.render(); }
                void input() { m.handleInput(); }
                void close() { m.unload(); }
            };
        }
        }
        return null;
    }

    /**
     * The menu frame's close part: goes to the given scene.
     */
    private static void backOnMenuHit(int back) {
        int count = NativeUImanager.updateTouchParts(MENU_FILE);
        for (int i = 0; i < count; i += 2) {
            if (NativeUImanager.partNames[i + 1].equals("DOWN") && NativeUImanager.partNames[i].equals("menu_hit")) {
                ISFramework.consumeTouch(i);
                setNextScene(back);
                return;
            }
        }
    }

    /**
     * Runs a main-menu button. Logout, back to the title and To island are refused while fighting,
     * as from a shortcut slot; quitting leaves the chat group first, as from the island menu.
     */
    private static void selectAction(int action) {
        if (action == 6 || action == 24 || action == 25) {
            if (NativeConnection.r() == 0) {
                if (MonsterManager.getInstance().hasAttacking()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                } else if (action == 24) {
                    LogoutMenu.open();
                } else {
                    LogoutMenu.toTitle();
                }
            }
        } else if (action == 26) {
            if (GameConfig.groupEnabled == 1 && PlayerData.getInstance().getGroupMemberCount() > 0) {
                NativeConnection.requestGroupRemove();
            }
            SceneManager.getInstance().switchScene(new ExitCountdownScene());
        } else if (action == 44) {
            setNextScene(19);
        } else if (action < ACTION_SCENES.length && ACTION_SCENES[action] >= 0) {
            setNextScene(ACTION_SCENES[action]);
        }
    }

    /**
     * One page of main-menu buttons, three to a row, over the menu frame. The order the player
     * set is kept in the preferences (MENU_BUTTON + page).
     */
    private final class Page extends Screen {
        private final int page;

        Page(int page) {
            this.page = page;
            buttons.loadButtons(page, "MENU_BUTTON", PAGE_BUTTONS[page - 2]);
        }

        private int buttonX(int index) {
            return 40 + index % 3 * 140;
        }

        private int buttonY(int index) {
            return 60 + index / 3 * 60;
        }

        void update() {
        }

        void draw() {
            NativeUImanager.drawSsaOne(MENU_FILE);
            for (int i = 0; i < buttons.getButtonCount(this.page); i++) {
                buttons.drawButtonText(this.page, i, buttonX(i), buttonY(i));
            }
        }

        void input() {
            backOnMenuHit(this.page == 2 ? 0 : 2);
            for (int p = 0; p < 15; p++) {
                if (TouchState.getState(p) != TouchAction.DOWN) {
                    continue;
                }
                // Button positions are in the 480x320 layout; hitTest takes the touch relative
                // to the button, in screen pixels.
                float scale = GlGraphics.getBaseWidth() / 480.0F;
                for (int i = 0; i < buttons.getButtonCount(this.page); i++) {
                    int[] relative = {(int) (TouchState.getX(p) - buttonX(i) * scale), (int) (TouchState.getY(p) - buttonY(i) * scale)};
                    int action = buttons.hitTest(this.page, i, relative);
                    if (action != -1) {
                        selectAction(action);
                        return;
                    }
                }
            }
        }

        void close() {
        }
    }
}
