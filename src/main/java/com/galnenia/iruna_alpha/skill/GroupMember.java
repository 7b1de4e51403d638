/*
 * Holds one group member's id, name and rank, plus the GroupChat that created it.
 */
package com.galnenia.iruna_alpha.skill;

public final class GroupMember {
  public int memberId;

  public String memberName;

  public int memberRank;

  final GroupChat group;

  public GroupMember(GroupChat groupChat) {
    group = groupChat;
    memberId = 0;
    memberName = "";
    memberRank = 0;
  }
}
