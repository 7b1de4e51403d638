/*
 * A lazily built singleton that holds the player's social state: two SocialEntryList objects for
 * friends and party, a GuildMemberList, a GroupChat and guild numbers. Most getters are aliases
 * that return the same objects, so every caller shares one live list. init empties the lists,
 * resets the group and clears the guild. clearGuild alone leaves friends, party, notice, points,
 * cash, portal and facility levels as they were.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.avatar.PlayerAvatar;

import java.util.Collections;
import java.util.Comparator;

/**
 * The player's social data: friend and party lists, the guild (members, level, skills) and the
 * group chat, filled by NativeConnection's parsers and read by the menus.
 */
public final class PlayerData {
  /**
   * Never set back to null. init clears the contents instead of replacing the instance.
   */
  private static PlayerData instance;

  /**
   * Both flags are set outside this class. init puts both back to false, and isReady reports
   * loaded.
   */
  public boolean loaded = false;
  public boolean statusChanged = false;

  private SocialEntryList friends = new SocialEntryList();
  private SocialEntryList party = new SocialEntryList();
  private GuildMemberList guildMembers = new GuildMemberList();
  private GroupChat group = new GroupChat();

  private String guildName = "";
  private String leaderName = "";
  private String guildNotice = "";
  private byte guildType;
  private int score;
  private int level;
  private int exp;
  private double expRate;
  private int point;
  private int useSpring;
  private int useWinter;
  private int useSummer;
  private int cash;
  /**
   * Three slots, filled by setPortalLevels in the order winter, spring, summer. They are not reset
   * by clearGuild or init.
   */
  private int[] portalLevels = new int[3];
  private int rationingLevel;
  private int gatheringLevel;
  private int tacticsLevel;
  private int storageLevel;
  private int rankUpState;
  private int levelUpState;
  private boolean responseReceived;
  private boolean summonBlocked;
  private boolean spAbnormal;
  /**
   * Defaults to 0, so members sort by rank until setSortType is called.
   */
  private int sortType;

  public static PlayerData getInstance() {
    if (instance == null) {
      instance = new PlayerData();
    }
    return instance;
  }

  /** Forgets everything received so far (a new session). */
  public final void init() {
    // The collections are cleared in place rather than replaced, so references handed out earlier
    // by the alias getters stay valid and simply become empty.
    friends.clear();
    party.clear();
    guildMembers.clear();
    group.reset();
    clearGuild();
    loaded = false;
    statusChanged = false;
  }

  public final boolean isReady() {
    return loaded;
  }

  public final String getName() {
    // The name comes from the PlayerAvatar singleton, not from state stored here.
    return PlayerAvatar.getInstance().getName();
  }

  public final String getPlayerName() {
    return getName();
  }

  // ---- friends ----

  public final SocialEntryList getFriends() {
    return friends;
  }

  public final SocialEntryList getFriendList() {
    return getFriends();
  }

  public final SocialEntryList getChatTargets() {
    return getFriends();
  }

  public final SocialEntryList getTellTargets() {
    return getFriends();
  }

  // ---- party ----

  public final SocialEntryList getParty() {
    return party;
  }

  public final SocialEntryList getPartyList() {
    return getParty();
  }

  public final SocialEntryList getPartyMembers() {
    return getParty();
  }

  public final SocialEntryList getPartyData() {
    return getParty();
  }

  public final SocialEntryList getSocialList() {
    return getParty();
  }

  public final SocialEntryList getPlayerList() {
    return getParty();
  }

  public final SocialEntryList getMembers() {
    return getParty();
  }

  /** The party as the battle code sees it: its id is the leader's (the player's own when alone). */
  public final SocialEntryList getProfile() {
    return getParty();
  }

  public final SocialEntryList getStatus() {
    return getParty();
  }

  public final SocialEntryList getCharacter() {
    return getParty();
  }

  public final boolean isInParty() {
    // True as soon as the party list holds any entry; an empty list gives false.
    return party.getAll().size() > 0;
  }

  public final boolean isPartyMember(int id) {
    // A linear id lookup in the party list. containsId below is the same check.
    return party.findById(id) != null;
  }

  public final boolean containsId(int id) {
    return isPartyMember(id);
  }

  // ---- guild ----

  public final GuildMemberList getGuildMembers() {
    return guildMembers;
  }

  public final GuildMemberList getGuildList() {
    return getGuildMembers();
  }

  public final GuildMemberList getGuild() {
    return getGuildMembers();
  }

  public final GuildMemberList getMemberList() {
    return getGuildMembers();
  }

  public final GuildMemberList getGuildData() {
    return getGuildMembers();
  }

  /** Non-zero while the player belongs to a guild (its member list is not empty). */
  public final int getGuildId() {
    // Returns the member count, not an id: 5 members give 5 and an empty list gives 0, so callers
    // can only test it against zero.
    return guildMembers.getMembers().size();
  }

  public final void clearGuild() {
    // Clearing the members here makes getGuildId drop to 0 straight away.
    guildMembers.clear();
    guildName = "";
    leaderName = "";
    guildType = 0;
    score = 0;
    level = 0;
    exp = 0;
    expRate = 0.0;
  }

  public final void setGuildName(String name) {
    guildName = name;
  }

  public final String getGuildName() {
    return guildName;
  }

  public final String getGuildTag() {
    return getGuildName();
  }

  public final void setLeaderName(String name) {
    leaderName = name;
  }

  public final void setGuildType(byte type) {
    guildType = type;
  }

  public final void setScore(int score) {
    this.score = score;
  }

  public final String getGuildNotice() {
    return guildNotice;
  }

  /** The master may hand the guild over while there is another member to take it. */
  public final boolean canPromoteMaster() {
    // Needs the player's own entry, found by avatar uuid, with authority 4 and at least two
    // members. A master alone gives false, a master plus one member gives true, and no entry for
    // the player gives false.
    GuildMember self = guildMembers.findById(PlayerAvatar.getInstance().getAvatarUuid());
    return self != null && self.getAuthority() == 4 && guildMembers.getMembers().size() > 1;
  }

  public final void setLevelAndExp(int level, int exp) {
    this.level = level;
    this.exp = exp;
  }

  public final int getLevel() {
    return level;
  }

  public final int getGuildLevel() {
    return getLevel();
  }

  public final int getExp() {
    return exp;
  }

  public final void setExpRate(double rate) {
    expRate = rate;
  }

  public final double getExpRate() {
    return expRate;
  }

  public final void setPointInfo(int point, int useSpring, int useWinter, int useSummer) {
    this.point = point;
    this.useSpring = useSpring;
    this.useWinter = useWinter;
    this.useSummer = useSummer;
  }

  public final int getPoint() {
    return point;
  }

  public final int getCash() {
    return cash;
  }

  public final void setPortalLevels(int winter, int spring, int summer) {
    // The values are stored as given, so getPortalAreaId returns the winter argument.
    portalLevels[0] = winter;
    portalLevels[1] = spring;
    portalLevels[2] = summer;
  }

  /** The area the guild portal was set in (first value of the portal buffer). */
  public final int getPortalAreaId() {
    return portalLevels[0];
  }

  public final int getRationingLevel() {
    return rationingLevel;
  }

  public final int getGatheringLevel() {
    return gatheringLevel;
  }

  public final int getTacticsLevel() {
    return tacticsLevel;
  }

  public final int getStorageLevel() {
    return storageLevel;
  }

  /** Called when the guild skill menu opens: the results of an earlier request are stale. */
  public final void prepareGuildSkill() {
    rankUpState = 0;
    levelUpState = 0;
    responseReceived = false;
  }

  public final void setRankUpState(int state) {
    rankUpState = state;
  }

  public final int getRationingResult() {
    // Reads rankUpState, the value that setRankUpState stores.
    return rankUpState;
  }

  public final void setLevelUpState(int state) {
    levelUpState = state;
  }

  public final int getLevelUpResult() {
    return levelUpState;
  }

  public final void setLevelUpResult(int result) {
    // Writes the same field as setLevelUpState, so whichever of the two runs last wins.
    levelUpState = result;
  }

  public final void setUpdated(boolean updated) {
    // An alias that only sets the response-received flag.
    setResponseReceived(updated);
  }

  public final void setResponseReceived(boolean received) {
    responseReceived = received;
  }

  public final boolean isResponseReceived() {
    return responseReceived;
  }

  public final void setSortType(int type) {
    sortType = type;
  }

  /** Sorts the guild members: 0 by rank, 1 by level (both highest first), otherwise by name. */
  public final void refreshMembers() {
    // Sorts the live vector in place, so every holder of the list sees the new order. Rank and
    // level compare by b minus a, highest first: with ranks 4 and 1 and a holding 4, the result is
    // -3, so 4 comes first. Collections.sort is stable, so equal keys keep their previous order.
    // Names compare case-sensitively with compareTo, and a null name on a would throw.
    Collections.sort(guildMembers.getMembers(), new Comparator<ChatTarget>() {
      public int compare(ChatTarget a, ChatTarget b) {
        if (sortType == 0) {
          return b.getRank() - a.getRank();
        } else if (sortType == 1) {
          return b.getLevel() - a.getLevel();
        }
        return a.getName().compareTo(b.getName());
      }
    });
  }

  public final void refreshMemberMenu() {
    refreshMembers();
  }

  public final boolean isSummonBlocked() {
    return summonBlocked;
  }

  public final boolean hasSpAbnormal() {
    return spAbnormal;
  }

  // ---- group chat ----

  public final GroupChat getGroupChat() {
    return group;
  }

  public final GroupChat getGroup() {
    return getGroupChat();
  }

  public final GroupChat getGroupList() {
    return getGroupChat();
  }

  public final GroupChat getGroupInfo() {
    return getGroupChat();
  }

  public final void setGroup(GroupChat group) {
    // Replaces the object itself, so GroupChat references taken earlier from the getters still
    // point at the old one. A null argument would make the later group getters throw.
    this.group = group;
  }

  public final int getGroupId() {
    // Reads the public groupId field directly; getGroupStatus below treats 0 as no group.
    return group.groupId;
  }

  public final int getGroupMemberCount() {
    return group.getMembers().size();
  }

  public final int getGroupCount() {
    return getGroupMemberCount();
  }

  public final int getGroupMasterId() {
    return group.getMasterId();
  }

  /** 0 while the player is in no group. */
  public final int getGroupStatus() {
    // A groupId of 37 gives 1 and 0 gives 0; any non-zero id, negative ones included, counts as
    // being in a group.
    return group.groupId != 0 ? 1 : 0;
  }
}
