/*
 * Tracks the player's group: its id, name, level, rank and member list, and posts chat log
 * messages when members leave or the master changes. The member at index 0 is treated as master;
 * getMasterId reads it and changeMaster swaps the new master into that slot. memberCount mirrors
 * the list size after each add or removal.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;

import java.util.Vector;

public final class GroupChat {

  public int groupId = 0;

  public String groupName = "";

  public short groupLevel = 0;

  public short groupRank = 0;

  public short memberCount = 0;

  /**
   * Order matters, because index 0 is the master. getMembers returns this list itself, so callers
   * see it and can change it.
   */
  private Vector<GroupMember> members = new Vector<GroupMember>();

  public final void reset() {
    groupId = 0;
    groupName = "";
    groupLevel = (short) 0;
    groupRank = (short) 0;
    memberCount = (short) 0;
    members.clear();
  }

  /**
   * The own-id check sits inside the loop, so it runs only when the list has members; in that case
   * the whole group is cleared and native group chat is reinitialized. Otherwise the matching
   * member is announced and dropped, and an unknown id changes nothing.
   */
  public final void removeMember(int memberId) {
    for (int i = 0; i < members.size(); i++) {
      if (memberId == PlayerAvatar.getInstance().getAvatarUuid()) {
        reset();
        NativeConnection.InitializeGroupChat();
        ChatLogView.getInstance().addMessage(7, 0,
                                             ISFramework.getString("group_remove"));
        return;
      } else if (members.get(i).memberId == memberId) {
        ChatLogView
          .getInstance()
          .addMessage(
            7,
            0,
            String.format(ISFramework.getString("group_group_out"),
                          members.get(i).memberName));
        members.remove(i);
        memberCount = (short) members.size();
        return;
      }
    }
  }

  /**
   * Ignores an id that is already present, so repeated adds keep a single entry.
   */
  public final void addMember(int memberId, String memberName, int memberRank) {
    for (GroupMember member : members) {
      if (member.memberId == memberId) {
        return;
      }
    }
    GroupMember newMember = new GroupMember(this);
    newMember.memberId = memberId;
    newMember.memberName = memberName;
    newMember.memberRank = memberRank;
    members.add(newMember);
    memberCount = (short) members.size();
  }

  public final int getMasterId() {
    return members.size() != 0 ? members.get(0).memberId : 0;
  }

  /**
   * Swaps the new master with the current first member, so [A, B, C] with C as master becomes [C,
   * B, A]. An extra message is posted when the player becomes master, and an unknown id does
   * nothing.
   */
  public final void changeMaster(int memberId) {
    for (int i = 0; i < members.size(); i++) {
      if (members.get(i).memberId == memberId) {
        ChatLogView.getInstance().addMessage(
          7,
          0,
          String.format(ISFramework.getString("group_group_master"),
                        members.get(i).memberName));

        if (memberId == PlayerAvatar.getInstance().getAvatarUuid()) {
          ChatLogView.getInstance().addMessage(8, 0,
                                               ISFramework.getString("group_reset_pass2"));
        }
        GroupMember temp = members.get(i);
        GroupMember tempFirst = members.get(0);
        members.set(0, temp);
        members.set(i, tempFirst);

        return;
      }
    }
  }

  public final Vector<GroupMember> getMembers() {
    return members;
  }

  public final boolean hasMember(int memberId) {
    for (int i = 0; i < members.size(); i++) {
      if (members.get(i).memberId == memberId) {
        return true;
      }
    }
    return false;
  }

  public final GroupMember findMember(int id) {
    for (GroupMember m : members) {
      if (m.memberId == id) {
        return m;
      }
    }
    return null;
  }

  /**
   * Returns 0 both for the first member and for an id that is not found.
   */
  public final int indexOfMember(int id) {
    for (int i = 0; i < members.size(); i++) {
      if (members.get(i).memberId == id) {
        return i;
      }
    }
    return 0;
  }
}
