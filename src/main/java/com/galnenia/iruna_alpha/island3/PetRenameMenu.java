/*
 * Runs the dialog flow for naming or renaming the current pet as a step machine over one
 * MessageDialog. open chooses the first step from the pet's name, its 0x20 status bit and whether
 * a type 9309 item is owned. handleStep advances on the player's choice each frame, sends the new
 * name through NativeConnection and polls the island state for the result. PetMenu calls open on
 * entering screen 7, handleStep from update, tickWindow from handleInput and drawWindow from draw,
 * and control returns through PetMenu.setNextState.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.skill.ItemInventory;

public final class PetRenameMenu {
	private MessageDialog menuWindow;
	/**
	 * Current dialog: 0 no-item notice, 1 item confirm, 3 name input, 4 name confirm, 5
	 * invalid-name notice, 6 waiting for the result, 7 bit-0x20 prompt, 8 communication error.
	 */
	private int step;
	/**
	 * Counts down from 5000 by the frame delta while step 6 waits.
	 */
	private int timeout;
	/**
	 * Old name shown in the before/after confirmation; it is empty for a first naming, which
	 * switches step 3 to the first-naming confirmation.
	 */
	private String petName;
	private String inputName;

	public final void open() {
		menuWindow = new MessageDialog();
		MessageDialog.loadResources();
		this.menuWindow.clear();

		// A pet with no name skips the prompts and goes straight to name input.
		if (PetManager.getInstance().getCurrentPet().getName().length() != 0) {
			if((PetManager.getInstance().getCurrentPet().getStatusFlags()& 0x20) != 0) {
				// インポートされたペットの場合
				step = 7;
				String[] messages = new String[3];
				messages[0] = ISFramework.getText("this_importpet");
				messages[1] = ISFramework.getText("rename_atonce");
				messages[2] = ISFramework.getText("change_petname");
				this.menuWindow.showConfirm(messages, ISFramework.getText("yes"),
						ISFramework.getText("no"));
				petName = PetManager.getInstance().getCurrentPet().getName();
			} else if (ItemInventory.getInstance().getItemsByType(9309).size() != 0) {
				// ペット名変更券を持っていた場合
				step = 1;
				String[] messages = new String[2];
				messages[0] = ISFramework.getText("using_rename_card");
				messages[1] = ISFramework.getText("change_petname");
				this.menuWindow.showConfirm(messages, ISFramework.getText("yes"),
						ISFramework.getText("no"));
				petName = PetManager.getInstance().getCurrentPet().getName();
			} else {
				// ペット名変更券を持っていなかった場合
				step = 0;
				String[] messages = new String[2];
				messages[0] = ISFramework.getText("rename_to_the");
				messages[1] = ISFramework.getText("need_rename_card");
				this.menuWindow.showMessage(messages, ISFramework.getText("ok"));
			}
		} else {
			petName = new String();
			step = 3;
			this.menuWindow.clear();
			this.menuWindow.showInput(ISFramework.getText("input_petname"),
					ISFramework.getText("determined"), ISFramework.getText("cancel"), 8);
		}
	}

	/**
	 * Forwards touches to the dialog, while choices are acted on separately in handleStep.
	 */
	public final void tickWindow() {
		this.menuWindow.handleTouch();
	}

	public final void handleStep() {
		switch (step) {
		case 3:
			if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 0) { // change name
				inputName = StringUtil.getInputText();

				// The name needs non-blank content and must survive filterName unchanged. The
				// filter sees the trimmed text but is compared with the raw input, so any change,
				// trimming included, sends the player to step 5.
				if (StringUtil.stripWhitespace(inputName, 0).length() > 0) { // 文字があるとき
					String filtered = StringUtil.filterName(inputName.trim(), 0);

					if (inputName.equals(filtered)) { // 使用可能な名前
						menuWindow.clear();
						if (petName.length() != 0) {
							String[] messages = new String[2];
							messages[0] = String.format(ISFramework.getText("pet_base_name"), petName);
							messages[1] = String.format(ISFramework.getText("pet_new_name"), inputName);
							this.menuWindow.showConfirm(messages, ISFramework.getText("ok"),
									ISFramework.getText("cancel"));
						} else {
							String message = String.format(ISFramework.getText("pet_hatch_name_check"), inputName);
							this.menuWindow.showConfirm(new String[] { "", message }, ISFramework.getText("ok"),
									ISFramework.getText("cancel"));
						}
						step = 4;
					} else { // 使用できない名前
						step = 5;
						menuWindow.clear();
						this.menuWindow.showMessage(new String[] { "", ISFramework.getText("cant_regist_your_name") },
								ISFramework.getText("isnalnd_ok"));
					}
				} else { // 名前無し
					step = 5;
					menuWindow.clear();
					this.menuWindow.showMessage(new String[] { "", ISFramework.getText("cant_regist_your_name") },
							ISFramework.getText("isnalnd_ok"));
				}
			} else if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 1) { // dont change the name
				// Cancelling a first naming closes the whole pet menu, because an unnamed pet
				// cannot return to the main menu; a named pet goes back to it.
				if (PetManager.getInstance().getCurrentPet().getName().length() == 0) {
					PetManager.getInstance().setNextState(0);
					PetManager.getInstance().clearSelection();
					IslandStore.getStore().setCameraMode(4, -1);
					PetMenu.setNextState(0);
				} else {
					PetMenu.setNextState(1);
					menuWindow.clear();
				}
			}
			break;
		case 4:
			if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 0) { // decide the name
				// Sends the request and moves to step 6, where the outcome is read from the island
				// state rather than from this call.
				NativeConnection.renamePet(PetManager.getInstance().getCurrentPet().getId(), inputName);
				step = 6;
				timeout = 5000;
			} else if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 1) { // cancel
				this.menuWindow.clear();
				step = 3;
				this.menuWindow.showInput(ISFramework.getText("input_petname"), 
						ISFramework.getText("determined"),
						ISFramework.getText("cancel"), 8);
			}
			break;
		case 6:
			// Island state 0 means done: bit 0x20 is cleared so the next rename follows the item
			// rules, the new name is stored locally, and the full main menu is restored.
			if (NativeConnection.getislandState() == 0) { // complete
				int flags = PetManager.getInstance().getCurrentPet().getStatusFlags() & ~0x20;
				PetManager.getInstance().getCurrentPet().setStatusFlags(flags);
				PetManager.getInstance().getCurrentPet().setDisplayName(inputName);
				PetMenu.showMainMenu();
				PetMenu.setNextState(1);
				menuWindow.clear();
			} else if (NativeConnection.getislandState() == 1) { // waiting for complete
				// Only island state 1 counts the timeout down; at a delta of 16 per frame, 5000
				// runs out after 313 frames. Any other island state keeps waiting with no limit.
				timeout -= FrameClock.getFrameDelta();
				if (timeout <= 0.0) {
					menuWindow.clear();
					NativeConnection.resetislandState();
					this.menuWindow.showMessage(
							new String[] { "", ISFramework.getText("island_miss_com") },
							ISFramework.getText("isnalnd_ok"));
					step = 8;
				}
			} else if (NativeConnection.getislandState() == 2) { // failure
				menuWindow.clear();
				NativeConnection.resetislandState();
				this.menuWindow.showMessage(
						new String[] { "", ISFramework.getText("island_miss_com") },
						ISFramework.getText("isnalnd_ok"));
				step = 8;
			}
			break;
		// Only the OK choice is handled, and it returns to the main menu.
		case 0:
			if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 0) { // decide
				PetMenu.setNextState(1);
				menuWindow.clear();
			}
			break;
		case 1:
			if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 0) { // changing name
				step = 3;
				menuWindow.clear();
				menuWindow.showInput(ISFramework.getText("input_petname"), ISFramework.getText("determined"), ISFramework.getText("cancel"), 8);
			} else if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 1) {
				PetMenu.setNextState(1);
				menuWindow.clear();
			}
			break;
		case 5:
			if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 0) {
				menuWindow.clear();
				step = 3;
				this.menuWindow.showInput(ISFramework.getText("input_petname"), ISFramework.getText("determined"), ISFramework.getText("cancel"), 8);
			}
			break;
		case 7:
			if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 0) { // auto rename
				step = 3;
				menuWindow.clear();
				menuWindow.showInput(ISFramework.getText("input_petname"), ISFramework.getText("determined"), ISFramework.getText("cancel"), 8);
			} else if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 1) {
				PetMenu.setNextState(1);
				menuWindow.clear();
			}
			break;
		case 8:
			if (menuWindow.isDecided()
					&& menuWindow.getSelection() == 0) { // 通信エラー確認
				PetMenu.setNextState(1);
				menuWindow.clear();
			}
			break;
		default:
			break;
		}
		// The dialog is updated every frame after the step logic, whatever the step.
		this.menuWindow.update();
	}

	public final void drawWindow() {
		this.menuWindow.draw();
	}
}
