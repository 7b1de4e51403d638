package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.avatar.PlayerAvatar;

/**
 * One character of a friend, party or guild list (element of SocialEntryList), as the list
 * buffers give it: id, name, two shorts (x, y; y is the job), a state byte (0 = offline,
 * 2 = leader), the level, a rank byte and the figure's status bits (abnormal icons).
 */
public class ChatTarget {
  private int id;
  private String name;
  private short x;
  private short y;
  private char gender;
  private int level;
  private byte flag;
  private int status;

  public ChatTarget(int id, String name, short x, short y, char gender) {
    this.id = id;
    this.name = name;
    this.x = x;
    this.y = y;
    this.gender = gender;
  }

  public final int getId() {
    return id;
  }

  public final int getCharacterId() {
    return getId();
  }

  public final int getNumber() {
    return getId();
  }

  public final void setId(int id) {
    this.id = id;
  }

  public final String getName() {
    return name;
  }

  public final String getTitle() {
    return getName();
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final void setX(short x) {
    this.x = x;
  }

  public final void setY(short y) {
    this.y = y;
  }

  public final void setGender(char gender) {
    this.gender = gender;
  }

  public final int getLevel() {
    return level;
  }

  public final void setLevel(int level) {
    this.level = level;
  }

  public final String getJobName() {
    return PlayerAvatar.getJobName(y);
  }

  public final void setFlag(byte flag) {
    this.flag = flag;
  }

  /** Guild rank: 4 = master, 3 and above may manage members. */
  public final int getRank() {
    return flag;
  }

  public final int getGuildRank() {
    return getRank();
  }

  public final boolean isOnline() {
    return gender != '\u0000';
  }

  public final boolean isLeader() {
    return gender == '\u0002' || flag == 4;
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  private boolean hasStatusBit(int icon) {
    return (status & (1 << (icon - 1))) != 0;
  }

  public final boolean hasAbnormalIcon1() {
    return hasStatusBit(1);
  }

  public final boolean hasAbnormalIcon2() {
    return hasStatusBit(2);
  }

  public final boolean hasAbnormalIcon3() {
    return hasStatusBit(3);
  }

  public final boolean isHighlightedRed() {
    return hasStatusBit(4);
  }

  public final boolean hasAbnormalIcon5() {
    return hasStatusBit(5);
  }

  public final boolean hasAbnormalIcon6() {
    return hasStatusBit(6);
  }

  public final boolean hasAbnormalIcon7() {
    return hasStatusBit(7);
  }

  public final boolean hasAbnormalIcon8() {
    return hasStatusBit(8);
  }

  public final boolean hasAbnormalIcon9() {
    return hasStatusBit(9);
  }

  public final boolean hasAbnormalIcon10() {
    return hasStatusBit(10);
  }

  public final boolean hasAbnormalIcon11() {
    return hasStatusBit(11);
  }
}
