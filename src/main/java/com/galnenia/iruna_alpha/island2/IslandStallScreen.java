/*
 * Runs an island stall browser with two modes that share one object: a list of other players'
 * stalls, and an open stall whose items are shown by page and slot. open(int) must run first,
 * because it loads the list and stall layouts, measures their rectangles and creates subDialog,
 * which every other method reads. open(int, int) sends a list request, busy-waits on the native
 * connection and parses the binary reply into IslandStallEntry rows. Each frame, update(),
 * handleTouch() and draw() all branch on stallOpen, and any dialog with a nonzero kind takes
 * touches and is drawn on top. The static tag, state and mode fields are shared by every instance.
 */
package com.galnenia.iruna_alpha.island2;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.Menu.TouchTracker;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.stall.StallData;
import com.galnenia.iruna_alpha.stall.StallEntry;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class IslandStallScreen
{
    /**
     * Part files for the list layouts: index 0 is passed when loading a layout, and indexes 1 and
     * 2 are added as extra bitmaps.
     */
    static final String[] partFiles;

    static
    {
        partFiles = new String[] { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };
    }

    private static final String[] stallFiles;
    private static final String[] stallPartFiles;
    /**
     * Labels for the list's update, page-select, back and confirm buttons; drawStallList draws
     * indexes 0 to 2 over the matching button_center rectangles.
     */
    private static final String[] buttonKeys;
    static final String[] modeLabels;
    /**
     * Title labels indexed by (stallType % 10) - 1, so types 11 to 14 map to update order, party,
     * guild and friend; this differs from modeLabels, which swaps guild and friend.
     */
    private static final String[] orderLabels;
    /**
     * Readiness flag shared by the whole class: isReady() is true only while it is 1, and both the
     * static block and the constructor set it back to 1.
     */
    private static int state;

    static
    {
        stallFiles = new String[] { "/ui/island/island_stall2.dat", "/ui/island/island_stall_sub2.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/island/island_stall_iteminfo.dat" };
        stallPartFiles = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
        buttonKeys = new String[] { ISFramework.getString("island_setting_update"), ISFramework.getString("island_setting_page_select"), ISFramework.getString("island_setting_back"), ISFramework.getString("island_setting_determined") };
        modeLabels = new String[] { ISFramework.getString("island_setting_update_order"), ISFramework.getString("island_setting_party_only"), ISFramework.getString("island_setting_friend_only"), ISFramework.getString("island_setting_guild_only"), "???", "???" };
        orderLabels = new String[] { ISFramework.getString("island_setting_update_order"), ISFramework.getString("island_setting_party_only"), ISFramework.getString("island_setting_guild_only"), ISFramework.getString("island_setting_friend_only"), "???", "???" };
        state = 1;
    }

    /**
     * Shared string that setTag and getTag store and return; this class sets nothing else on it.
     */
    static String tag = "";

    /**
     * Only sets the request flag, the empty entry list and the page count; the layouts, rectangles
     * and subDialog are made in open(int).
     */
    public IslandStallScreen()
    {
        pendingRequest = 0;
        listItems = new ArrayList<IslandStallEntry>();
        pageCount = 1;
        state = 1;
    }

    public static void setTag(String tag)
    {
        IslandStallScreen.tag = tag;
    }

    public static void setState(int id)
    {
        state = id;
    }

    public static boolean isReady()
    {
        return state == 1;
    }

    public static String getTag()
    {
        return tag;
    }

    /**
     * Stall viewport rectangle from the layout, as left, top, right, bottom in layout coordinates,
     * read while frame 3 of the stall layout is shown.
     */
    private int[] viewportRect;
    /**
     * viewportRect converted to a bottom-origin x, y, width, height rectangle for
     * GlGraphics.setViewport.
     */
    private int[] stallBounds;
    /**
     * How far the stall item sheet can scroll: the bottom of slot 9's hit box minus the viewport
     * height; scrollOffset is kept between -scrollRange and 0.
     */
    private int scrollRange;
    private TouchTracker scrollArea;
    private int[] titleRect;
    private int[][] buttonRects;
    private int[][] pageRects;
    int[] listViewport;
    private int[] listBounds;
    /**
     * Vertical offset of the stall list, which update() clamps to the range -listRange to 0.
     */
    int listOffset;
    /**
     * Vertical offset of the stall item sheet; drags make it more negative, and update() clamps it
     * before moving the sheet.
     */
    int scrollOffset;
    /**
     * Row that was under the last DOWN in the stall scroll area; a tap counts only when the UP
     * lands on the same row.
     */
    int hoverItem;
    /**
     * Highlighted slot in the current page, or -1 for none; together with selectedPage it forms
     * the item key selectedPage * 100 + selectedItem.
     */
    int selectedItem;
    /**
     * Current category page; only entries whose itemId / 100 equals it are drawn.
     */
    int selectedPage;
    private ColorQuad itemHitArea;
    /**
     * Only index 1 is used, holding the last Y position of the list drag so each MOVE can be
     * turned into a velocity.
     */
    private int[] touchStart;
    /**
     * Touch part index of the active list drag, or -1 when no drag is running; MOVE events are
     * accepted only for this index.
     */
    private int touchIndex;
    /**
     * List scroll speed, set from drag deltas in handleTouch and moved one step toward zero on
     * each update().
     */
    private int scrollVelocity;
    /**
     * Largest distance the list may scroll; open(int) resets it to 0, which pins listOffset at 0.
     */
    int listRange;
    StallData itemPager;
    boolean itemInfoShown;
    ArrayList<IslandStallEntry> listItems;
    boolean stallOpen;
    boolean loading;
    IslandLoginDialog subDialog;
    int entryType;
    int stallType;
    /**
     * Set to 1 when the page-select dialog opens; while it is nonzero the back button does not
     * make handleTouch return 1.
     */
    int pendingRequest;
    Vector2 cursor;
    /**
     * Number of list pages reported by the server, clamped to the range 1 to 150 and shown as
     * "page/pageCount".
     */
    int pageCount;
    /**
     * Base height divided by 320, used to turn scrollRange into the units of the scroll-bar parts.
     */
    private static float screenScale;

    /**
     * Loads every stall layout and sets up the stall mode's measurements, page state, arrow
     * positions and highlight quad; open(int) calls it last, so each open also resets the stall
     * view.
     */
    private void loadStallAssets()
    {
        String[] file = stallFiles;
        int len = file.length;

        for ( int i = 0; i < len; ++i )
        {
            String uiFile = file[i];
            // Every stall layout gets stall part file 0 as its base and part files 1 and 2 as
            // extra bitmaps.
            NativeUImanager.loadSsaFileB( AppConstants.externalDataDir, uiFile, stallPartFiles[0], 2.0f );
            NativeUImanager.AddBmpFile( AppConstants.externalDataDir, uiFile, stallPartFiles[1] );
            NativeUImanager.AddBmpFile( AppConstants.externalDataDir, uiFile, stallPartFiles[2] );
        }

        NativeUImanager.setPosition( "/ui/island/island_stall_sub2.dat", 0, 0 );
        // The viewport and the item slots are measured with the main layout on frame 3 and the sub
        // sheet at position 0; after that the main layout moves on to frame 4.
        NativeUImanager.gotoFrame( "/ui/island/island_stall2.dat", 3 );
        NativeUImanager.gotoFrame( "/ui/island/island_stall_sub2.dat", 2 );
        viewportRect = NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "viewport" );
        stallBounds = new int[4];
        // Example with a view height of 640 and a viewport of [40, 100, 600, 500]: the result is x
        // 40, y 640 - 500 = 140, width 560 and height 640 - 100 - 140 = 400.
        stallBounds[0] = viewportRect[0];
        stallBounds[1] = GlGraphics.getViewHeight() - viewportRect[3];
        stallBounds[2] = viewportRect[2] - stallBounds[0];
        stallBounds[3] = GlGraphics.getViewHeight() - viewportRect[1] - stallBounds[1];
        int i = viewportRect[3] - viewportRect[1];
        scrollRange = NativeUImanager.getPartsPosition( "/ui/island/island_stall_sub2.dat", "large_item_hit9" )[3] - i;
        NativeUImanager.gotoFrame( "/ui/island/island_stall2.dat", 4 );
        itemPager = new StallData();
        selectedPage = 0;
        scrollArea = new TouchTracker();
        scrollArea.setTarget( "/ui/island/island_stall2.dat", "scrollarea_hit" );
        scrollOffset = 0;
        // Example: a base height of 640 gives a scale of 2.0.
        screenScale = GlGraphics.getBaseHeight() / 320F;
        int[] anime = NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "anime_pos0" );
        // Arrow positions are rescaled from base size to 480 by 320 layout units; for example, x
        // 960 at a base width of 960 becomes 480.
        NativeUImanager.setPosition( "/ui/arrow_anime1.dat", anime[0] * 480 / GlGraphics.getBaseWidth(), anime[1] * 320 / GlGraphics.getBaseHeight() );
        anime = NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "anime_pos1" );
        NativeUImanager.setPosition( "/ui/arrow_anime2.dat", anime[0] * 480 / GlGraphics.getBaseWidth(), anime[1] * 320 / GlGraphics.getBaseHeight() );
        itemInfoShown = false;
        selectedItem = -1;
        hoverItem = -1;
        itemHitArea = new ColorQuad( 0, 0, 0, 0 );
        // All four corners get the same color, so the slot highlight is one flat tint.
        itemHitArea.setColors( 0x40ffffff, 0x40ffffff, 0x40ffffff, 0x40ffffff );
        NativeUImanager.gotoFrame( "/ui/island/island_stall_iteminfo.dat", 1 );
    }

    /**
     * Draws the stall list: the background and menu layouts, the entries clipped to listBounds,
     * and then the title, buttons and page counter outside the clip.
     */
    private void drawStallList()
    {
        NativeUImanager.drawSsaOne( "/ui/island/island_another2.dat" );

        // GameConfig.menuVersion decides which menu layout is drawn behind the list.
        if ( GameConfig.menuVersion == 1 )
        {
            NativeUImanager.drawSsaOne( "/ui/menu_ver2.dat" );
        }
        else
        {
            NativeUImanager.drawSsaOne( "/ui/menu.dat" );
        }

        // The font size is set to the title box height, so all list text matches it.
        GlGraphics.setFontSize( titleRect[3] - titleRect[1] );
        GlGraphics.setViewport( listBounds );

        for ( IslandStallEntry entry : listItems )
        {
            entry.draw();
        }

        GlGraphics.resetViewport();
        GlGraphics.setDrawColor( -1 );
        // Example: stallType 13 gives index 13 % 10 - 1 = 2, which is the guild-only title.
        GlGraphics.drawTextCentered( orderLabels[( stallType % 10 ) - 1], titleRect[0], titleRect[1] );
        GlGraphics.drawTextCentered( buttonKeys[2], buttonRects[2][0], buttonRects[2][1] );

        // Type 14 has no page-select or page counter, only the update label centered on
        // button_center0; handleTouch also ignores button_hit1 for this type.
        if ( stallType != 14 )
        {
            GlGraphics.drawTextCentered( buttonKeys[0], buttonRects[0][0], buttonRects[0][1] );
            GlGraphics.drawTextCentered( buttonKeys[1], buttonRects[1][0], buttonRects[1][1] );
            GlGraphics.drawTextCentered( ISFramework.getString( "island_setting_page" ), pageRects[0][0], pageRects[0][1] );
            GlGraphics.drawTextCentered( subDialog.page + "/" + pageCount, pageRects[1][0], pageRects[1][1] );
        }
        else
        {
            GlGraphics.drawPartTextCentered( buttonKeys[0], "/ui/island/island_another2.dat", "button_center0" );
        }
    }

    /**
     * Empties the entry list; open(int, int) loads the scroll layout again before building new
     * entries.
     */
    private void clearItems()
    {
        Iterator<IslandStallEntry> i = listItems.iterator();

        while ( i.hasNext() )
        {
            i.next();
            // The shared scroll layout is rewound and deleted once for each entry being removed.
            NativeUImanager.gotoFrame( "/ui/island/island_another_scroll2.dat", 0 );
            NativeUImanager.deleteSsaFile( "/ui/island/island_another_scroll2.dat" );
        }

        listItems.clear();
    }

    /**
     * Draws the open stall with its arrows, clipped item sheet, highlight, optional info popup and
     * labels, or else the stall list; any active sub dialog is drawn last so it sits on top.
     */
    public final void draw()
    {
        if ( stallOpen )
        {
            // Both arrow animations advance by the frame time, even on frames where they are not
            // drawn.
            NativeUImanager.addAnimTime( "/ui/arrow_anime1.dat", (int) FrameClock.getFrameDelta() );
            NativeUImanager.addAnimTime( "/ui/arrow_anime2.dat", (int) FrameClock.getFrameDelta() );
            NativeUImanager.drawSsaOne( "/ui/island/island_stall2.dat" );
            // An arrow is drawn only when findNextCategory returns a different page in its
            // direction, which means there is another page to move to.
            int pagePrev = itemPager.findNextCategory( selectedPage, false );
            int pageNext = itemPager.findNextCategory( selectedPage, true );

            if ( selectedPage != pagePrev )
            {
                NativeUImanager.drawSsaOne( "/ui/arrow_anime1.dat" );
            }

            if ( selectedPage != pageNext )
            {
                NativeUImanager.drawSsaOne( "/ui/arrow_anime2.dat" );
            }

            // The item sheet, highlight and popup are clipped to the stall viewport until
            // resetViewport is called further down.
            GlGraphics.setViewport( stallBounds );
            NativeUImanager.drawSsaOne( "/ui/island/island_stall_sub2.dat" );
            GlGraphics.setDrawColor( -1 );

            // The highlight is sized to slot selectedItem's hit box, so it follows the sheet as it
            // scrolls.
            if ( selectedItem != -1 )
            {
                int[] card = NativeUImanager.getPartsPosition( "/ui/island/island_stall_sub2.dat", "large_item_hit" + selectedItem );
                int posX = card[0];
                itemHitArea.setPosition( posX, card[1] );
                itemHitArea.setSize( card[2] - card[0], card[3] - card[1] );
                itemHitArea.draw();
            }

            for (int i = 0, count = itemPager.entries.size(); i < count; ++i )
            {
                StallEntry entry = itemPager.entries.get( i );

                // itemId holds the page in its hundreds and the slot in the rest; for example, 203
                // is drawn on page 2 in slot 3.
                if ( selectedPage == entry.itemId / 100 )
                {
                    int slot = entry.itemId % 100;
                    int[] nameRect = NativeUImanager.getPartsPosition( "/ui/island/island_stall_sub2.dat", "large_item_name_str" + slot );

                    if ( GameConfig.itemStatusDisplay == 1 )
                    {
                        entry.item.drawStatus( nameRect[0], nameRect[1] );
                    }
                    else
                    {
                        entry.item.drawItem( nameRect[0], nameRect[1] );
                    }

                    // The price is grouped with thousands separators, so 12500 becomes "12,500s";
                    // the count is padded to a width of 2 and followed by the quantity label.
                    GlGraphics.drawPartTextRight( String.format( "%1$,3d", entry.count ) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + slot );
                    GlGraphics.drawPartTextCentered( String.format( "%1$2d", entry.item.getCount() ) + ISFramework.getString( "sendmes_quantity" ), "/ui/island/island_stall_sub2.dat", "item_num_center" + slot );
                }
            }

            // Places the info popup next to the selected slot, then draws the item's comment lines
            // and info lines inside it.
            if ( itemInfoShown )
            {
                NativeUImanager.setPosition( "/ui/island/island_stall_iteminfo.dat", 0, 0 );
                int[] infoRect = NativeUImanager.getPartsPosition( "/ui/island/island_stall_sub2.dat", "item_info_str" + selectedItem );
                int[] infoOffset = NativeUImanager.getPartsPosition( "/ui/island/island_stall_iteminfo.dat", "iw_desc_hit" );
                int posX = infoRect[0];
                int baseY = viewportRect[3] - viewportRect[1];
                int infoY;

                // The vertical position has three cases: a slot above the viewport pins the popup
                // at 0; a slot in the upper half puts it at the slot's top; otherwise the popup's
                // bottom meets the viewport's bottom. Example: viewport height 400, slot top 250,
                // popup height 120 gives 280.
                if ( infoRect[1] < 0 )
                {
                    infoY = 0;
                }
                else if ( infoRect[1] < baseY / 2 )
                {
                    infoY = infoRect[1];
                }
                else
                {
                    infoY = baseY - ( infoOffset[3] - infoOffset[1] );
                }

                // Layout positions are set in 480 by 320 units, so the pixel values are rescaled
                // from the base size first.
                NativeUImanager.setPosition( "/ui/island/island_stall_iteminfo.dat", posX * 480 / GlGraphics.getBaseWidth(), infoY * 320 / GlGraphics.getBaseHeight() );
                NativeUImanager.drawSsaOne( "/ui/island/island_stall_iteminfo.dat" );
                // The item is looked up with the same page * 100 + slot key used by the entries.
                Item item = itemPager.findItem( (short) ( selectedPage * 100 + selectedItem ) );

                if ( item != null )
                {
                    for ( int ci = 0; ci < 2; ++ci )
                    {
                        String[] lines;

                        if ( ci == 0 )
                        {
                            lines = item.getComments();
                        }
                        else
                        {
                            lines = item.getInfoLines();
                        }

                        infoOffset = NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "menu_str" );
                        int lineSpacing = infoOffset[3] - infoOffset[1];
                        infoRect = NativeUImanager.getPartsPosition( "/ui/island/island_stall_iteminfo.dat", "iw_desc_str" + ci );

                        // Lines come in pairs on one row: even indexes are drawn left-aligned at
                        // the left edge and odd ones right-aligned at the right edge. For example,
                        // index 3 sits right-aligned on row 1.
                        for ( int li = 0; li < lines.length; ++li )
                        {
                            if ( li % 2 == 0 )
                            {
                                GlGraphics.drawText( lines[li], infoRect[0], infoRect[1] + li / 2 * lineSpacing );
                            }
                            else
                            {
                                GlGraphics.drawTextRight( lines[li], infoRect[2], infoRect[1] + li / 2 * lineSpacing );
                            }
                        }

                        // In the info block, the item's stars are drawn two rows below the top of
                        // the text area.
                        if ( ci == 1 )
                        {
                            WarpController.getInstance().getStarRenderer().drawStars( item.getStar(), infoRect[0], infoRect[1] + lineSpacing * 2 );
                        }
                    }
                }
                else
                {
                    // The popup closes when no item exists at the selected key, so an empty slot
                    // never keeps it open.
                    itemInfoShown = false;
                }
            }

            GlGraphics.resetViewport();

            if ( entryType == 1 )
            {
                GlGraphics.drawPartTextLeft( "CLOSE", "/ui/island/island_stall2.dat", "menu_str" );
            }

            GlGraphics.drawPartTextCentered( ISFramework.getString( "back" ), "/ui/island/island_stall2.dat", "button_center0" );
            GlGraphics.drawPartTextCentered( ISFramework.getString( "stall_item_name" ), "/ui/island/island_stall2.dat", "item_name_center" );
            GlGraphics.drawPartTextCentered( ISFramework.getString( "stall_price_title" ), "/ui/island/island_stall2.dat", "item_price_center" );
            GlGraphics.drawPartTextCentered( ISFramework.getString( "stall_last" ), "/ui/island/island_stall2.dat", "item_num_center" );

            // The title shows the update-order label only for type 11; every other type shows the
            // friend-only label.
            if ( stallType == 11 )
            {
                GlGraphics.drawPartTextCentered( ISFramework.getString( "island_setting_update_order" ), "/ui/island/island_stall2.dat", "title_center0" );
            }
            else
            {
                GlGraphics.drawPartTextCentered( ISFramework.getString( "island_setting_friend_only" ), "/ui/island/island_stall2.dat", "title_center0" );
            }

            GlGraphics.drawPartTextCentered( ISFramework.getString( "stall_go_island" ), "/ui/island/island_stall2.dat", "button_center1" );
            // The shelf letter is selectedPage + 64, so page 1 shows 'A' and page 2 shows 'B'.
            GlGraphics.drawPartTextCentered( ISFramework.getString( "stall_shelf_charge" ) + (char) ( selectedPage + 64 ), "/ui/island/island_stall2.dat", "stall_center" );
        }
        else
        {
            drawStallList();
        }

        // A dialog with a nonzero kind is drawn over either mode.
        if ( subDialog.getDialogKind() != 0 )
        {
            subDialog.draw();
        }
    }

    /**
     * Sets up the whole screen: the list layouts, the list and button rectangles, the sub dialog
     * and an empty list. It ends with loadStallAssets, so it must be called before draw, update or
     * handleTouch.
     */
    public final void open( int type )
    {
        entryType = type;
        mode = 1;
        // The list layout takes part files 1 and 2 as bitmaps, while the scroll layout takes only
        // part file 2.
        NativeUImanager.loadSsaFileB( AppConstants.externalDataDir, "/ui/island/island_another2.dat", partFiles[0], 2.0f );
        NativeUImanager.AddBmpFile( AppConstants.externalDataDir, "/ui/island/island_another2.dat", partFiles[1] );
        NativeUImanager.AddBmpFile( AppConstants.externalDataDir, "/ui/island/island_another2.dat", partFiles[2] );
        NativeUImanager.gotoFrame( "/ui/island/island_another2.dat", 1 );
        NativeUImanager.loadSsaFileB( AppConstants.externalDataDir, "/ui/island/island_another_scroll2.dat", partFiles[0], 2.0f );
        NativeUImanager.AddBmpFile( AppConstants.externalDataDir, "/ui/island/island_another_scroll2.dat", partFiles[2] );
        NativeUImanager.gotoFrame( "/ui/island/island_another_scroll2.dat", 1 );
        touchStart = new int[4];
        listViewport = new int[4];
        listBounds = new int[4];
        // The new array made two lines up is replaced by the layout's own viewport rectangle;
        // listBounds is then converted to bottom-origin form in the same way as stallBounds.
        listViewport = NativeUImanager.getPartsPosition( "/ui/island/island_another2.dat", "viewport" );
        listBounds[0] = listViewport[0];
        listBounds[1] = GlGraphics.getViewHeight() - listViewport[3];
        listBounds[2] = listViewport[2] - listBounds[0];
        listBounds[3] = GlGraphics.getViewHeight() - listViewport[1] - listBounds[1];
        listOffset = 0;
        scrollVelocity = 0;
        titleRect = new int[4];
        buttonRects = new int[4][4];
        pageRects = new int[4][4];
        titleRect = NativeUImanager.getPartsPosition( "/ui/island/island_another2.dat", "title_center0" );
        int loopCounter = 0;

        for ( loopCounter = 0; loopCounter < 3; ++loopCounter )
        {
            buttonRects[loopCounter] = NativeUImanager.getPartsPosition( "/ui/island/island_another2.dat", "button_center" + loopCounter );
        }

        for ( loopCounter = 0; loopCounter < 2; ++loopCounter )
        {
            pageRects[loopCounter] = NativeUImanager.getPartsPosition( "/ui/island/island_another2.dat", "page_center" + loopCounter );
        }

        // The dialog is given this screen and loaded before the list is cleared, so later draw and
        // touch calls can reach it.
        subDialog = new IslandLoginDialog( this );
        subDialog.load();
        NativeUImanager.gotoFrame( "/ui/island/island_another2.dat", 1 );
        stallType = 0;
        listRange = 0;
        // clearItems needs listItems, which the constructor created, so calling this before any
        // list request is valid.
        clearItems();
        cursor = new Vector2();
        NativeUImanager.setPosition( "/ui/island/island_another_scroll2.dat", 0, 0 );
        stallOpen = false;
        loading = false;
        // Stall assets are loaded last, which leaves stallOpen false and resets the stall mode's
        // page, selection and scroll.
        loadStallAssets();
    }

    /**
     * Loads one list page of the given type: it clears the old entries, reloads and positions the
     * scroll layout, sends the request, waits for the reply and parses it into new entries.
     */
    public final void open( int type, int page )
    {
        stallType = type;
        clearItems();
        NativeUImanager.loadSsaFileB( AppConstants.externalDataDir, "/ui/island/island_another_scroll2.dat", partFiles[0], 2.0f );
        NativeUImanager.AddBmpFile( AppConstants.externalDataDir, "/ui/island/island_another_scroll2.dat", partFiles[2] );

        // Types 11 and above use scroll frame 2, and the list frame is 1 for type 11 and 2 for the
        // others; lower types use scroll frame 1.
        if ( type >= 11 )
        {
            if ( type == 11 )
            {
                NativeUImanager.gotoFrame( "/ui/island/island_another2.dat", 1 );
            }
            else
            {
                NativeUImanager.gotoFrame( "/ui/island/island_another2.dat", 2 );
            }

            NativeUImanager.gotoFrame( "/ui/island/island_another_scroll2.dat", 2 );
        }
        else
        {
            NativeUImanager.gotoFrame( "/ui/island/island_another_scroll2.dat", 1 );
        }

        // The type is sent as a char and the page as a short.
        NativeConnection.islandGetOtherList( (char) type, (short) page );
        // Busy-wait until the list request succeeds, fails or runs longer than 20 seconds
        double startTime = SystemClock.uptimeMillis();
        double now = startTime;
        boolean timeout = false;

        do
        {
            if ( NativeConnection.getislandState() == 0 )
            {
                timeout = false;
                break;
            }
            else if ( NativeConnection.getislandState() == 2 )
            {
                timeout = true;
                break;
            }
            else if ( now - startTime > 20000D )
            {
                timeout = true;
                break;
            }
            else
            {
                // The clock is read again only after a check fails, so on the first pass the
                // elapsed time is 0; this loop blocks the calling thread for up to 20 seconds.
                now = SystemClock.uptimeMillis();
            }
        }
        while ( true );

        try
        {
            byte[] data = NativeConnection.islandGetOtherListfromCus();
            ByteArrayInputStream bais = new ByteArrayInputStream( data );
            DataInputStream dis = new DataInputStream( bais );
            // Reply layout: one short that is skipped, a short page count and an int entry count,
            // then for each entry two ints, two strings and four shorts.
            NativeConnection.readShort( dis );
            pageCount = NativeConnection.readShort( dis );

            // Example: 0 or a negative count becomes 1, and 200 becomes 150.
            if ( pageCount > 150 )
            {
                pageCount = 150;
            }
            else if ( pageCount <= 0 )
            {
                pageCount = 1;
            }

            int count = dis.readInt();
            IslandStallEntry entry = null;
            String scrollFile = new String();
            String scrollPart = new String();
            int itemIndex = 0;

            // The reply is parsed whether or not the wait timed out, so a failed request can still
            // add entries from the data the connection returns.
            for ( int idx = 0; idx < count; ++idx )
            {
                int displayX = dis.readInt();
                int displayY = dis.readInt();
                scrollFile = NativeConnection.readString( dis );
                scrollPart = NativeConnection.readString( dis );
                short firstFlag = NativeConnection.readShort( dis );
                short secondFlag = NativeConnection.readShort( dis );
                short firstValue = NativeConnection.readShort( dis );
                short secondValue = NativeConnection.readShort( dis );

                // Entries with both flags set to 1 are not listed
                if ( secondFlag != 1 || firstFlag != 1 )
                {
                    entry = new IslandStallEntry( this, displayX, displayY, scrollFile, scrollPart, firstFlag, secondFlag, firstValue, secondValue );
                    // Indexes count only the kept entries; for example, if entries 0 and 2 are
                    // kept, they get indexes 0 and 1.
                    entry.setIndex( itemIndex );
                    listItems.add( entry );
                    ++itemIndex;
                }
            }

            // The scroll position and scroll bar are reset only when the request succeeded.
            if ( !timeout )
            {
                listOffset = 0;
                scrollVelocity = 0;
                NativeUImanager.changePosition( "/ui/island/island_another2.dat", "scroll_bar", 0, 0 );
            }
        }
        catch ( IOException ioexception )
        {
            // If reading fails partway, entries already added stay in listItems.
            ioexception.printStackTrace();
        }
    }

    public final void setSubDialogState( int step )
    {
        subDialog.step = step;
    }

    /**
     * Advances the sub dialog, then scrolls whichever mode is showing and updates its scroll bar.
     * It returns true only when the dialog is at step 10.
     */
    public final boolean update()
    {
        subDialog.update();

        if ( subDialog.step == 10 )
        {
            return true;

        }

        if ( stallOpen )
        {
            // scrollOffset is clamped to the range -scrollRange to 0 before it is used.
            if ( scrollOffset > 0 )
            {
                scrollOffset = 0;
            }

            if ( scrollOffset < -scrollRange )
            {
                scrollOffset = -scrollRange;
            }

            scrollArea.tick();
            // Example: an offset of -200 at a base height of 640 moves the sheet to -100 layout
            // units.
            NativeUImanager.setPosition( "/ui/island/island_stall_sub2.dat", 0, scrollOffset * 320 / GlGraphics.getBaseHeight() );
            int[] back = NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "iw_scroll_back" );
            // The thumb scale is the track height divided by the scaled scroll range, capped at 1
            // and multiplied by 14.3.
            float ratio = ( back[3] - back[1] ) / ( (float) scrollRange * screenScale );
            NativeUImanager.changeScale( "/ui/island/island_stall2.dat", "iw_scroll_ber", 1.0f, ( ratio > 1.0f ? 1.0f : ratio ) * 14.3f );
            int[] bar = NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "iw_scroll_ber" );
            float offset = -scrollOffset;
            // Example: track 300, thumb 100, scrollRange 400 and a scale of 2 at offset -200 give
            // (300 - 100) / 800 * 200 = 50.
            NativeUImanager.changePosition( "/ui/island/island_stall2.dat", "iw_scroll_ber", 0, (int) ( ( back[3] - back[1] - ( bar[3] - bar[1] ) ) / ( (float) scrollRange * screenScale ) * offset ) );
        }
        else
        {
            // The velocity moves one step toward zero on each call; a velocity of 0 steps to -1
            // and is clamped back to 0.
            if ( scrollVelocity < 0 )
            {
                scrollVelocity++;

                if ( scrollVelocity > 0 )
                {
                    scrollVelocity = 0;
                }
            }
            else
            {
                scrollVelocity--;

                if ( scrollVelocity < 0 )
                {
                    scrollVelocity = 0;
                }
            }

            // Entry type 3 scrolls 4 units per velocity step, and other types scroll 2.
            if ( entryType == 3 )
            {
                listOffset += scrollVelocity * 4;
            }
            else
            {
                listOffset += scrollVelocity * 2;
            }

            if ( listOffset > 0 )
            {
                listOffset = 0;
            }

            if ( listOffset < -listRange )
            {
                listOffset = -listRange;
            }

            int[] back = NativeUImanager.getPartsPosition( "/ui/island/island_another2.dat", "scroll_bar_background" );
            float ratio = back[3] - back[1];

            int baseHeight = GlGraphics.getBaseHeight();

            // Thumb ratio: when listRange fits in the track, it is 1 - listRange / track, so track
            // 200 with range 100 gives 0.5. Otherwise it is the track over the scaled range, so
            // range 400 at a base height of 640 gives 200 / 800 = 0.25.
            if ( listRange <= ratio )
            {
                ratio = 1.0f - listRange / ratio;
            }
            else
            {
                float offset1 = ratio;
                float offset2 = (float) ( listRange * baseHeight / 320.0 );
                ratio = offset1 / offset2;
            }

            NativeUImanager.changeScale( "/ui/island/island_another2.dat", "scroll_bar", 1.0f, ( ratio > 1.0f ? 1.0f : ratio ) * 15.5f );
            int[] bar = NativeUImanager.getPartsPosition( "/ui/island/island_another2.dat", "scroll_bar" );
            float offset = -listOffset;
            // The thumb moves by the free track length over the scaled range for each unit of
            // -listOffset, rounded to a whole unit.
            NativeUImanager.changePosition( "/ui/island/island_another2.dat", "scroll_bar", 0, Math.round( (float) ( back[3] - back[1] - ( bar[3] - bar[1] ) ) / (float) ( listRange * baseHeight / 320.0 ) * offset ) );
        }

        return false;
    }

    /**
     * Sends touches to the dialog, the open stall or the list, in that order of priority. It
     * returns 1 only when the list's back button is pressed with no page request pending, and 0
     * otherwise.
     */
    public final int handleTouch()
    {
        // While a dialog is showing, it receives every touch and nothing else reacts.
        if ( subDialog.getDialogKind() != 0 )
        {
            subDialog.handleTouch();

        }
        else if ( stallOpen )
        {
            int menuTouches = 0;
            int[] moveData = scrollArea.pollMove();
            // Each unit of drag moves the sheet 2 units, and any vertical movement closes the info
            // popup.
            scrollOffset += moveData[1] * 2;

            if ( Math.abs( moveData[1] ) > 0 )
            {
                itemInfoShown = false;
            }

            // partNames and partPositions hold pairs, with the part name and position at even
            // indexes and the action and second coordinate at odd ones; the returned count covers
            // both.
            int partCount = NativeUImanager.updateTouchParts( "/ui/island/island_stall2.dat" );

            for ( int idx = 0; idx < partCount; idx += 2 )
            {
                String partName = NativeUImanager.partNames[idx];

                // The two button checks and the arrow and scroll-area checks are separate chains,
                // so one DOWN can be tested by both.
                if ( NativeUImanager.partNames[idx + 1].equals( "DOWN" ) )
                {
                    if ( partName.equals( "button_hit1" ) )
                    {
                        ISFramework.consumeTouch( idx );
                        subDialog.openDialog( subDialog.getResultCode() );

                    }
                    else if ( partName.equals( "button_hit0" ) || partName.equals( "menu_hit" ) )
                    {
                        ISFramework.consumeTouch( idx );
                        stallOpen = false;
                        touchIndex = -1;
                    }

                    // An arrow tap changes page only when another page exists in that direction;
                    // it also resets the scroll and closes the popup.
                    if ( partName.equals( "anime_hit0" ) )
                    {
                        int page = itemPager.findNextCategory( selectedPage, false );

                        if ( selectedPage != page )
                        {
                            ISFramework.consumeTouch( idx );
                            selectedPage = page;
                            scrollOffset = 0;
                            itemInfoShown = false;
                        }

                    }
                    else if ( partName.equals( "anime_hit1" ) )
                    {
                        int page = itemPager.findNextCategory( selectedPage, true );

                        if ( selectedPage != page )
                        {
                            ISFramework.consumeTouch( idx );
                            selectedPage = page;
                            scrollOffset = 0;
                            itemInfoShown = false;
                        }

                    }
                    else if ( partName.equals( "scrollarea_hit" ) )
                    {
                        // Row = (touch Y - area top - scrollOffset) / row height. Example: Y 250,
                        // top 50, offset -120 and height 80 give 320 / 80 = 4.
                        int touchY = NativeUImanager.partPositions[idx + 1] - NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "scrollarea_hit" )[1] - scrollOffset;
                        int[] itemRect = NativeUImanager.getPartsPosition( "/ui/island/island_stall_sub2.dat", "large_item_hit0" );
                        hoverItem = touchY / ( itemRect[3] - itemRect[1] );
                    }

                }
                else if ( NativeUImanager.partNames[idx + 1].equals( "UP" ) && partName.equals( "scrollarea_hit" ) )
                {
                    int touchY = NativeUImanager.partPositions[idx + 1] - NativeUImanager.getPartsPosition( "/ui/island/island_stall2.dat", "scrollarea_hit" )[1] - scrollOffset;
                    int[] itemRect = NativeUImanager.getPartsPosition( "/ui/island/island_stall_sub2.dat", "large_item_hit0" );
                    int hoverY = touchY / ( itemRect[3] - itemRect[1] );

                    // A tap counts only when DOWN and UP fall on the same row. Tapping the
                    // selected row again toggles the popup if that slot holds an item; tapping
                    // another row selects it and closes the popup.
                    if ( hoverItem == hoverY )
                    {
                        if ( selectedItem == hoverY )
                        {
                            if ( itemPager.findItem( (short) ( selectedPage * 100 + selectedItem ) ) != null )
                            {
                                itemInfoShown = !itemInfoShown;
                            }

                        }
                        else
                        {
                            itemInfoShown = false;
                        }

                        selectedItem = hoverY;
                        ISFramework.consumeTouch( idx );
                    }

                    // Handling stops at the first scroll-area UP, whether or not it counted as a
                    // tap.
                    return menuTouches;
                }
            }

            return menuTouches;
        }
        else
        {
            // List touches are handled only while the connection state is 0; in any other state
            // the drag tracking is simply reset below.
            if ( NativeConnection.getislandState() == 0 )
            {
                for ( int p = 0; p < 15; ++p )
                {
                    Vector2 pointer = TouchState.getPointer( p );

                    // Up to 15 pointers are checked. A DOWN reaches the entries only when it is
                    // strictly inside listViewport, but an UP reaches them wherever it lands.
                    if ( TouchState.getState( p ) == TouchAction.DOWN )
                    {
                        if ( pointer.x <= listViewport[0] || pointer.x >= listViewport[2] || pointer.y <= listViewport[1] || pointer.y >= listViewport[3] )
                        {
                            continue;
                        }

                        // The loop body is empty: the update step passes the pointer to every
                        // entry.
                        for ( Iterator<IslandStallEntry> i = listItems.iterator(); i.hasNext(); ( i.next() ).onTouchDown( pointer ) )
                        {

                        }
                    }
                    else if ( TouchState.getState( p ) == TouchAction.UP )
                    {
                        for ( Iterator<IslandStallEntry> i = listItems.iterator(); i.hasNext(); ( i.next() ).onTouchUp( pointer ) )
                        {

                        }
                    }
                }

                int listTouches = 0;
                int partCount = NativeUImanager.updateTouchParts( "/ui/island/island_another2.dat" );

                for ( int idx = 0; idx < partCount; idx += 2 )
                {
                    String partName = NativeUImanager.partNames[idx];

                    if ( NativeUImanager.partNames[idx + 1].equals( "DOWN" ) )
                    {
                        // Refresh reloads the current page of the current type, unless the
                        // connection state is 1.
                        if ( partName.equals( "button_hit0" ) )
                        {
                            ISFramework.consumeTouch( idx );

                            if ( NativeConnection.getislandState() != 1 )
                            {
                                open( stallType, subDialog.page );
                            }

                        }
                        else if ( partName.equals( "button_hit1" ) )
                        {
                            // Page select is ignored for type 14; otherwise it marks a request as
                            // pending and opens dialog kind 1.
                            if ( stallType != 14 )
                            {
                                ISFramework.consumeTouch( idx );
                                pendingRequest = 1;
                                subDialog.openDialog( 1 );

                            }

                        }
                        else if ( partName.equals( "button_hit2" ) )
                        {
                            ISFramework.consumeTouch( idx );

                            // Back leaves the screen only when no page request is pending.
                            if ( pendingRequest == 0 )
                            {
                                return 1;
                            }
                        }

                        // A drag starts only when none is active; it records the start Y and the
                        // part index.
                        if ( partName.equals( "scroll_hit" ) && touchIndex == -1 )
                        {
                            touchStart[1] = NativeUImanager.partPositions[idx + 1];
                            touchIndex = idx;

                            return listTouches;
                        }

                    }
                    else if ( NativeUImanager.partNames[idx + 1].equals( "MOVE" ) && idx == touchIndex )
                    {
                        int touchPos = NativeUImanager.partPositions[idx + 1];

                        // The velocity is half the movement in whole steps, so 10 units gives 5
                        // and 1 unit gives 0. update() then turns it into list scrolling that
                        // fades out.
                        if ( touchPos - touchStart[1] > 0 || touchPos - touchStart[1] < 0 )
                        {
                            scrollVelocity = ( touchPos - touchStart[1] ) / 2;
                        }

                        touchStart[1] = touchPos;

                        return listTouches;
                    }
                }
            }

            // Reached when no list part ended the handling early, including when the connection is
            // busy; it ends any drag and records the current second coordinate.
            touchIndex = -1;
            touchStart[1] = NativeUImanager.partPositions[1];
        }

        return 0;
    }

    /**
     * Removes the list entries and deletes the dialog layout.
     */
    public final void unloadDialog()
    {
        clearItems();
        NativeUImanager.deleteSsaFile( "/ui/island/island_another_dialog.dat" );
    }

    /**
     * Does everything unloadDialog does, then also deletes the list layout and every stall layout
     * loaded in loadStallAssets.
     */
    public final void unloadAll()
    {
        unloadDialog();
        NativeUImanager.deleteSsaFile( "/ui/island/island_another2.dat" );
        String[] ssaFilePathArray = stallFiles;
        int ssaFilePathArrayLength = ssaFilePathArray.length;

        for ( int i = 0; i < ssaFilePathArrayLength; ++i )
        {
            NativeUImanager.deleteSsaFile( ssaFilePathArray[i] );
        }
    }

    public final void resetSubDialog()
    {
        subDialog.release();
    }

    public final int getStallType()
    {
        return stallType;
    }

    /**
     * Sets mode to 0 and keeps loading true until IslandLoginDialog clears it on arrival.
     */
    public final void requestLogin()
    {
        mode = 0;
        int guid = PlayerAvatar.getInstance().getAvatarUuid();
        NativeConnection.islandLogin( guid, 1, "" );
        loading = true;
        // The dialog moves to step 4 after the login is sent and loading is set; update() returns
        // true only at step 10, so this call does not end the screen.
        setSubDialogState( 4 );
    }

    /**
     * Sets scrollOffset to 0 and returns 0, so the next update() moves the sheet to its top.
     */
    static int access$3400( IslandStallScreen screen, int value )
    {
        return screen.scrollOffset = 0;
    }

    /**
     * Sets loading to false and returns false.
     */
    static boolean access$3100( IslandStallScreen screen, boolean value )
    {
        return screen.loading = false;
    }

    /**
     * Sets stallOpen to true, which switches draw, update and handleTouch to stall mode.
     */
    static boolean access$2800( IslandStallScreen screen, boolean value )
    {
        return screen.stallOpen = true;
    }

    /**
     * Clears the pressed row by setting hoverItem to -1.
     */
    static int access$3200( IslandStallScreen screen, int value )
    {
        return screen.hoverItem = -1;
    }

    /**
     * Clears the selection, so draw() shows no highlight.
     */
    static int access$3000( IslandStallScreen screen, int value )
    {
        return screen.selectedItem = -1;
    }

    /**
     * Hides the item info popup.
     */
    static boolean access$2300( IslandStallScreen screen, boolean value )
    {
        return screen.itemInfoShown = false;
    }

    /**
     * Sets entryType to 1, so draw() shows the CLOSE label and the list scrolls 2 units per
     * velocity step.
     */
    static int access$3800( IslandStallScreen screen, int value )
    {
        return screen.entryType = 1;
    }

    /**
     * Clears the pending page request, so the list's back button can again make handleTouch return
     * 1.
     */
    static int access$3700( IslandStallScreen screen, int value )
    {
        return screen.pendingRequest = 0;
    }

    /**
     * Shared by all instances: open(int) sets it to 1 and requestLogin sets it to 0.
     */
    public static int mode = 1;
}
