/*
 * Holds the island inventory as one shared instance with six lists: bag, equip, quick-slot,
 * island, sell and temporary entries. Equip entries are found by slot and all others by serial.
 * addItem fills new entries from the native island item record, splits them into stacks of at most
 * 99, and sends them to the bag or the island list according to a native charge check. Equipping
 * copies one unit into the equip list and counts it on a quick-slot entry of the same serial.
 * Unequipping returns that count to the inventory and frees as many equip slots through
 * IslandManager2. placeRandomly drives IslandManager2's begin, position, commit or cancel sequence
 * to drop items at random spots near the island menu point.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public final class ItemInventory
{
    /**
     * Created when the class loads; getInstance hands out this one object, so all callers share
     * the same lists.
     */
    private static ItemInventory instance = new ItemInventory();
    /**
     * Inclusive upper bound on the item IDs that loadSellItems accepts; it is public and not
     * final, so other code can change it at run time.
     */
    public static int maxItemId = 70068;

    private Vector<ItemInfo> bagItems = null;
    private Vector<ItemInfo> equipItems = null;
    private Vector<ItemInfo> quickSlotItems = null;
    private Vector<ItemInfo> islandItems = null;
    private Vector<ItemInfo> sellItems = null;
    /**
     * Filled by addTemporaryItem; findItem searches this list last.
     */
    private Vector<ItemInfo> temporaryItems = null;

    private ItemInventory()
    {
        bagItems = new Vector<ItemInfo>();
        equipItems = new Vector<ItemInfo>();
        quickSlotItems = new Vector<ItemInfo>();
        islandItems = new Vector<ItemInfo>();
        sellItems = new Vector<ItemInfo>();
        temporaryItems = new Vector<ItemInfo>();
    }

    public static ItemInventory getInstance()
    {
        return instance;
    }

    /**
     * Places the entries at indexes objCount up to count minus one of item, so count must not
     * exceed item.size(). For each entry that has a native island record, it begins a placement
     * and moves the object to random spots. It commits the first spot that lies within 25.4 units
     * of the player avatar on the x/z plane and that IslandManager2 accepts, and otherwise
     * cancels. Each outcome is written to the chat log.
     */
    public static void placeRandomly( Vector<ItemInfo> item, int objCount, int count )
    {
    	ArrayList<ItemInfo> listItem = new ArrayList<ItemInfo>();
    	for( int i = objCount; i < count; i++ )
    	{
    		listItem.add(item.get(i));
    	}

    	float islandX = IslandManager.getInstance().getMenuX();
    	float islandY = IslandManager.getInstance().getMenuY();

    	// Seeding from the current frame clock time gives a different spot sequence on each call
    	// made at a different time.
    	Random rnd = new Random(FrameClock.getCurrentTime());

    	for( ItemInfo iteminfo : listItem )
    	{
    		ItemData tempItemInfo = NativeConnection.getIslandItem( iteminfo.getSerial() );
    		// An entry without a native island record is skipped without a chat log line.
    		if( tempItemInfo == null )
    		{
    			continue;
    		}

			// Types 40, 51 and 52 are never placed; each logs an ignore message and moves on to
			// the next entry.
			switch( tempItemInfo.type )
    		{
    		case 40:
    		case 51:
    		case 52:
				ChatLogView.getInstance().addMessage( 7, 0, "ランダム配置【無視】:" + tempItemInfo.name );
				continue;
    		}

			// Only the low 16 bits of flags form the placement ID; for example, flags 0x00030005
			// give 5.
			int id = iteminfo.getFlags() & 0x0000FFFF;
			IslandManager2.getInstance().beginPlacement( id , iteminfo.getDef() , iteminfo.getSerial(), iteminfo.getMp() );

			Vector3 pos = new Vector3();
			// nextInt(200) returns 0 to 199, so each axis lands from 99 below to 100 above the
			// menu point. With islandX 500, a draw of 0 gives 600 and a draw of 199 gives 401. The
			// menu Y value is used for z.
			pos.x = islandX+100-rnd.nextInt(200);
			pos.z = islandY+100-rnd.nextInt(200);
			IslandManager2.getInstance().setPlacePosition( pos  );

			MapObject mapObj = IslandManager2.getInstance().getPlacingObject();

			boolean make = false;

			// try up to 1000 random positions until the object can be placed
			for(int loop = 0 ; loop<1000 ; ++loop)
			{
				float distance = (float) Math.hypot( PlayerAvatar.getInstance().getPosition().x - mapObj.getPosition().x, PlayerAvatar.getInstance().getPosition().z - mapObj.getPosition().z);
				// A spot is rejected when it is 25.4 units or more from the avatar or when
				// canPlace reports false; either way a fresh random spot is tried.
				if( !(distance < 25.4f) || !IslandManager2.getInstance().canPlace() )
				{
					mapObj.getPosition().x = islandX+100-rnd.nextInt(200);
					mapObj.getPosition().z = islandY+100-rnd.nextInt(200);
					continue;
				}

				// Rotation is reset to 0 before the commit, so every committed object has the same
				// facing.
				mapObj.resetRotation(0.0f);
				IslandManager2.getInstance().commitPlacement();
				make = true;
				ChatLogView.getInstance().addMessage( 7, 0, "ランダム配置:" + mapObj.getTag());
				break;
			}

			// When every try was rejected, the placement begun above is cancelled before the next
			// entry starts its own.
			if(!make)
			{
				IslandManager2.getInstance().cancelPlacement();
				ChatLogView.getInstance().addMessage( 7, 0, "ランダム配置【置き場が無い】:" + mapObj.getTag());
			}

			// tick runs on the object whether it was committed or cancelled.
			mapObj.tick();
    	}
    }

    /**
     * Deletes the entry with serial index, checking the bag, island and temporary lists in that
     * order. Each step searches again with findItem and removes that result from the named list;
     * Vector.remove only removes an object that this list holds.
     */
    private void removeItem(int index)
    {
        ItemInfo item = findItem(index);
        if(item != null)
        {
            bagItems.remove(findItem(index));
        }

        item = findItem(index);

        if(item != null){
            islandItems.remove(findItem(index));
        }

        item = findItem(index);

        if(item != null){
            temporaryItems.remove(findItem(index));
        }
    }

    /**
     * Adds item to the bag when the native charge check returns 0, and to the island list
     * otherwise. A new serial is first filled from the native island record and is dropped if
     * there is none; a serial already held is merged by summing counts. On both paths, counts
     * above 99 are split off as copies of 99, and the passed object, holding the remainder, is
     * appended last.
     */
    public final void addItem(ItemInfo item)
    {
        int freeFlg = NativeConnection.checkIslandChargeItem(item.getSerial());
        ItemInfo itemOld = findItem(item.getSerial());

        if(itemOld == null)
        {
            ItemData itemData = NativeConnection.getIslandItem(item.getSerial());
            if (itemData!= null)
            {
                item.setName(itemData.name);
                item.setDescription(itemData.description);
                item.setWidth(itemData.width);
                item.setHeight(itemData.height);
                // The native flags are stored as atk, the type as def and the modelId as mp;
                // useItem later reads def and mp back as placement arguments.
                item.setAtk(itemData.flags);
                item.setDef(itemData.type);
                item.setMp(itemData.modelId);
                item.setPrice(itemData.price);

                // split into stacks of at most 99
                if(item.getCount()>99){
                    // Example: a count of 250 appends two copies of 99 and leaves 52 on item,
                    // which the step below appends.
                    while(item.getCount()>99)
                    {
                        ItemInfo newItem = item.copy();
                        newItem.setCount((short)99);
                        item.setCount((short)(item.getCount()-99));

                        if(freeFlg==0)
                        {
                            bagItems.add(newItem);
                        }else{
                            islandItems.add(newItem);
                        }
                    }
                }

                if(freeFlg==0)
                {
                    bagItems.add(item);
                }else{
                    islandItems.add(item);
                }
            }
        }
        else
        {
            // The old entry is removed from the list chosen by the charge check. The merged object
            // is item itself, so on this path no native record is read and item keeps the fields
            // it arrived with.
            if(freeFlg==0)
            {
                bagItems.remove(findItem(item.getSerial()));
            }
            else
            {
                islandItems.remove(findItem(item.getSerial()));
            }

            // Example: an old count of 80 plus a new count of 50 gives 130, which the loop below
            // splits into 99 plus 31. The sum is narrowed to short.
            item.setCount((short)(itemOld.getCount() + item.getCount()));

            if(item.getCount()>99){
                while(item.getCount()>99)
                {
                    ItemInfo newItem = item.copy();
                    newItem.setCount((short)99);
                    item.setCount((short)(item.getCount()-99));

                    if(freeFlg==0)
                    {
                        bagItems.add(newItem);
                    }else{
                        islandItems.add(newItem);
                    }
                }
            }

            if(freeFlg==0)
            {
                bagItems.add(item);
            }else{
                islandItems.add(item);
            }
        }
    }

    /**
     * Equips one unit of item into slot. When the slot is empty, item is refreshed from the native
     * record and a count-1 copy tagged with slot goes into the equip list; with no record, the
     * method returns before touching quick slots. Quick-slot entries with the same serial then
     * each gain 1, or, if none exists, a new count-1 entry is added.
     */
    public final void addEquip(ItemInfo item,int slot)
    {
        ItemInfo itemOld = findEquip(slot);

        if(itemOld == null)
        {
            ItemData itemData = NativeConnection.getIslandItem(item.getSerial());
            if (itemData!= null)
            {
                item.setName(itemData.name);
                item.setDescription(itemData.description);
                item.setWidth(itemData.width);
                item.setHeight(itemData.height);
                item.setAtk(itemData.flags);
                item.setDef(itemData.type);
                item.setMp(itemData.modelId);
                item.setPrice(itemData.price);
            }
            else
            {
            	return;
            }
            ItemInfo newItem = item.copy();
            newItem.setSlot((short) slot);
            newItem.setCount((short)1);
            equipItems.add(newItem);
        }

        ItemInfo qitemOld = null;
        // The loop has no break, so every quick-slot entry that matches the serial is incremented.
        for( int i=0; i < quickSlotItems.size(); ++i ){
            if(quickSlotItems.get(i).getSerial() == item.getSerial()){
                qitemOld = quickSlotItems.get(i);
                quickSlotItems.get(i).setCount((short)(qitemOld.getCount()+1));
            }
        }

        if(qitemOld == null){

            ItemData itemData = NativeConnection.getIslandItem(item.getSerial());
            if (itemData!= null)
            {
                item.setName(itemData.name);
                item.setDescription(itemData.description);
                item.setWidth(itemData.width);
                item.setHeight(itemData.height);
                item.setAtk(itemData.flags);
                item.setDef(itemData.type);
                item.setMp(itemData.modelId);
                item.setPrice(itemData.price);

                ItemInfo newItem = item.copy();
                newItem.setSlot((short) slot);
                newItem.setCount((short)1);

                quickSlotItems.add(newItem);
            }
        }

    }

    /**
     * The passed Vector itself becomes the island list, so the caller and this inventory share it
     * afterwards.
     */
    public final void setIslandItems(Vector<ItemInfo> inventory)
    {
    	islandItems = inventory;
    }

    /**
     * Starts placing the inventory entry with serial id and returns true when its def is above 0.
     * While hasState253 reports true, it only logs a localized message and returns false. The
     * entry's count is not changed here.
     */
    public final boolean useItem(int id)
    {
    	ItemInfo item = findItem(id);
    	if (item!= null)
        {
    		if( BattleEventHandler.getInstance().hasState253() )
    		{
    			ChatLogView.getInstance().addMessage( 8, 0, ISFramework.getString("stan_cannot_use"));
    		}
    		else
    		{
	    		item.refresh();
    			if(item.getDef()>0)
		    	{
		    		// Only the low 8 bits of flags are passed as the ID here; for example, 0x0105
		    		// gives 5.
		    		IslandManager2.getInstance().beginPlacement(item.getFlags()&0x000000FF,item.getDef(),item.getSerial(),item.getMp());
		    		return true;
		    	}
	    		else
		    	{
	    	    	// A def of 0 or less still calls beginPlacement, with -1 for every argument,
	    	    	// and reports false.
	    	    	IslandManager2.getInstance().beginPlacement(-1,-1,-1,-1);
	    	    	return false;
		    	}
    		}
        }
        return false;
    }

    /**
     * Moves one unit of the entry with serial itemId into slot via addEquip, then takes it from
     * the inventory: a count above 1 is decreased, and a last unit removes the entry. addEquip
     * receives the inventory entry itself and may overwrite its fields from the native record. The
     * method returns false on every path.
     */
    public final boolean equipItem(int itemId, int slot)
    {
    	ItemInfo tempItemInfo = findItem(itemId);
    	if (tempItemInfo != null){
    		if (tempItemInfo.getCount() > 1){
    			addEquip(tempItemInfo,slot);

    			tempItemInfo.setCount(tempItemInfo.getCount() - 1);
    		}else{
                addEquip(tempItemInfo,slot);
    			removeItem(itemId);
    		}
    	}

    	return false;
    }

    /**
     * Empties every list except sellItems, which loadSellItems rebuilds on its own.
     */
    public final void clearAll()
    {
        bagItems.clear();
        equipItems.clear();
        quickSlotItems.clear();
        temporaryItems.clear();
        islandItems.clear();
    }


    /**
     * Adds a count-1 temporary entry for island_id, used as both serial and serial number. This
     * happens only when findItem finds no entry with that serial and a native record exists; an
     * existing entry's count is left unchanged.
     */
    public final void addTemporaryItem(int island_id)
	{
	    ItemInfo existedItem = findItem(island_id);

	    if (existedItem == null )
	      {
	        ItemInfo tempItemInfo = new ItemInfo();
	        ItemData itemData = NativeConnection.getIslandItem(island_id);

	        if (itemData!= null)
	        {
	            tempItemInfo.setName(itemData.name);
	            tempItemInfo.setDescription(itemData.description);
	            tempItemInfo.setWidth(itemData.width);
	            tempItemInfo.setHeight(itemData.height);
	            tempItemInfo.setAtk(itemData.flags);
	            tempItemInfo.setDef(itemData.type);
	            tempItemInfo.setMp(itemData.modelId);
	            tempItemInfo.setPrice(itemData.price);
	            tempItemInfo.setCount((short)1);
	            tempItemInfo.setSerialNo(island_id);
	            tempItemInfo.setSerial(island_id);

	            temporaryItems.add(tempItemInfo);
	          }
	        }
    }

    // adds newItemId as a temporary item and uses up one of itemId
    public final void exchangeItem(int itemId, int newItemId)
	{
	  // When both IDs are equal and already held, addTemporaryItem adds nothing and one unit is
	  // still consumed below.
	  addTemporaryItem(newItemId);
	  ItemInfo tempItemInfo = findItem(itemId);
	  if (tempItemInfo != null)
	  {
		  if (tempItemInfo.getCount() > 1)
		  {
			  tempItemInfo.setCount(tempItemInfo.getCount() - 1);
		  }
		  else
		  {
			  removeItem(itemId);
		  }
	  }
    }

    /**
     * As with setIslandItems, the passed Vector becomes the list itself.
     */
    public final void setTemporaryItems(Vector<ItemInfo> inventory)
    {
    	temporaryItems = inventory;
    }

    public final void clearBagItems()
    {
        bagItems.clear();
    }

    /**
     * Removes the equip entry in slot and takes one unit from the first quick-slot entry with its
     * serial. A count above 1 is replaced by a copy with one less appended at the end; a count of
     * 1 leaves no entry. itemEquip is read inside the loop, so slot must hold an equip entry
     * whenever quick slots are not empty.
     */
    public final void removeEquip(int slot)
    {
    	ItemInfo itemEquip = findEquip(slot);

    	if (itemEquip!= null)
    	{
    		equipItems.remove(findEquip(slot));
    	}

    	for(int i=0; i < quickSlotItems.size(); ++i){
    		ItemInfo itemquick = null;
    		if(quickSlotItems.get(i).getSerial() == itemEquip.getSerial()){
    			itemquick = quickSlotItems.get(i);
    			ItemInfo cutitemquick = itemquick.copy();
    			int cuttenNumber = itemquick.getCount();
    			if (cuttenNumber > 1){
    				--cuttenNumber;
    				cutitemquick.setCount((short)cuttenNumber);
    				quickSlotItems.add(cutitemquick);
    			}
    			quickSlotItems.remove(itemquick);
    			// Returning after the first match means at most one quick-slot entry changes per
    			// call.
    			return;
    		}
        }
    }

    /**
     * Returns the live bag list, so changes made through it affect this inventory.
     */
    public final Vector<ItemInfo> getBagItems()
    {
        return bagItems;
    }

    /**
     * Moves the first quick-slot entry with serial itemId back into the inventory through addItem,
     * which merges and splits by 99. It then releases as many equip entries of that serial as the
     * quick-slot count. Example: a count of 3 adds a copy with count 3 and frees up to three
     * slots. With no quick-slot match, itemNum stays 0 and no slot is freed.
     */
    public final void unequipItem(int itemId)
    {
    	short itemNum = 0;
        for( int i=0; i < quickSlotItems.size(); ++i ){
        	ItemInfo itemquick = null;
        	if(quickSlotItems.get(i).getSerial() == itemId){
        		itemquick = quickSlotItems.get(i);
        		itemNum = (short) itemquick.getCount();

        		ItemInfo tempItemInfo  = itemquick.copy();
                addItem(tempItemInfo);

        		quickSlotItems.remove(itemquick);
        		break;
        	}
        }
        for(int i=0; i < itemNum; ++i){

            // Each outer pass removes the first remaining equip entry with that serial, so passes
            // beyond the number of such entries find nothing.
            for(int j=0; j < equipItems.size(); ++j){
                ItemInfo equipitem = null;
            	if(equipItems.get(j).getSerial() == itemId){
            		equipitem = equipItems.get(j);
                    IslandManager2.getInstance().releaseSlot(equipitem.getSlot());
                    equipItems.remove(equipitem);
            		break;
            	}
            }
        }
    }

    /**
     * Returns the first entry whose serial equals id, searching the bag, then island, then
     * temporary entries, or null if none matches; equip and quick-slot lists are not searched.
     */
    public final ItemInfo findItem(int id)
    {
    	ItemInfo result = null;
    	
    	for(int loop = 0 ; loop<bagItems.size() ; ++loop)
        {
            if(bagItems.get(loop).getSerial() == id)
            {
            	result = bagItems.get(loop);
            	return result;
            }
        }
    	
    	if (result == null)
    	{
            for(int loop = 0 ; loop<islandItems.size() ; ++loop)
            {
                if(islandItems.get(loop).getSerial() == id)
                {
                	result = islandItems.get(loop);
                	return result;
                }
            }
    	}
    	
        if (result == null)
        {
            for(int loop = 0 ; loop<temporaryItems.size() ; ++loop)
            {
                if(temporaryItems.get(loop).getSerial() == id)
                {
                	return temporaryItems.get(loop);
                }
            }
        }

        return null;
    }

    public final Vector<ItemInfo> getIslandItems()
    {
        return islandItems;
    }

    /**
     * Returns the first equip entry whose slot equals slotId, or null.
     */
    public final ItemInfo findEquip(int slotId)
    {
        for(int loop = 0 ; loop<equipItems.size() ; ++loop){
            if(equipItems.get(loop).getSlot() == slotId){
                return equipItems.get(loop);
            }
        }
        return null;
    }

    /**
     * Rebuilds sellItems from item list 2 of the skill inventory. It keeps entries whose flags are
     * not 2 (the lock bit alone) and whose ID is in [70001, maxItemId].
     */
    public final void loadSellItems()
    {
        sellItems.clear();
        @SuppressWarnings("rawtypes")
		Vector v = com.galnenia.iruna_alpha.skill.ItemInventory.getInstance().getCategoryItems(2);
        for(int loop = 0 ; loop<v.size() ; ++loop)
        {
            if(((Item)v.get(loop)).getFlags()!=2 && ((Item)v.get(loop)).getId()>=70001 && ((Item)v.get(loop)).getId()<=maxItemId ){
                ItemInfo temp  = new ItemInfo();
                // Every accepted ID must have a native record from getItem, since its modelId and
                // flags are read below.
                ItemData iData = NativeConnection.getItem(((Item)v.get(loop)).getId());
                temp.setSerial( ((Item)v.get(loop)).getId());
                temp.setSerialNo( ((Item)v.get(loop)).getSerialNo());
                temp.setCount( (short)((Item)v.get(loop)).getCount());
                temp.setName( ((Item)v.get(loop)).getName() );
                temp.setMp(iData.modelId);
                // When the record's top bit is set, the localized text island_not_using_item
                // replaces the description and atk carries that bit; otherwise atk is not set
                // here.
                if(( iData.flags & 0x80000000 ) != 0)
                {
                	temp.setDescription( ISFramework.getString("island_not_using_item") );
                	temp.setAtk(0x80000000);
                }else{
                	temp.setDescription( iData.description );
                }
                sellItems.add( temp );
            }
        }
    }

    /**
     * Maps 0 to quick-slot, 1 to bag, 2 to equip and 3 to sell entries, returning the live list;
     * any other id gets a new empty Vector.
     */
    public final Vector<ItemInfo> getItems(int id)
    {
        Vector<ItemInfo> returnValue = new Vector<ItemInfo>();
        switch(id)
        {
            case 0:
                returnValue = quickSlotItems;
                break;
            case 1:
                returnValue = bagItems;
                break;
            case 2:
                returnValue = equipItems;
                break;
            case 3:
                returnValue = sellItems;
                break;
        }
        return returnValue;
    }

    /**
     * Temporary entries are cleared together with island entries.
     */
    public final void clearIslandItems()
    {
        islandItems.clear();
        temporaryItems.clear();
    }
    /**
     * Quick-slot and equip entries are cleared together; no IslandManager2 slot is released here.
     */
    public final void clearEquipItems()
    {
        quickSlotItems.clear();
        equipItems.clear();
    }

    public final Vector<ItemInfo> getTemporaryItems()
    {
        return temporaryItems;
    }

    /**
     * The item left the island for the player's bag: its quick-slot entry goes, and every equip
     * entry of it goes with its object.
     */
    public final void removeQuickSlot(int itemId)
    {
        for (int i = 0; i < quickSlotItems.size(); ++i) {
            if (quickSlotItems.get(i).getSerial() == itemId) {
                quickSlotItems.remove(i);
                break;
            }
        }
        // Walking backwards means removing at index j does not shift entries not yet visited.
        // Every matching entry releases its slot before it is removed.
        for (int j = equipItems.size() - 1; j >= 0; --j) {
            if (equipItems.get(j).getSerial() == itemId) {
                IslandManager2.getInstance().releaseSlot(equipItems.get(j).getSlot());
                equipItems.remove(j);
            }
        }
    }

}
