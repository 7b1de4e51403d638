/*
 * Holds guild members in a Vector typed as ChatTarget, so PlayerData can sort them in place
 * through getMembers. addMember only ever stores GuildMember objects, and the casts in getAt and
 * findById depend on nothing else being put in through that live vector. Lookups scan from the
 * front and return null when nothing matches.
 */
package com.galnenia.iruna_alpha.skill;

import java.util.Vector;

/** The guild's member list, filled from the guild member buffer. */
public final class GuildMemberList {
  private Vector<ChatTarget> members = new Vector<ChatTarget>();

  public final void clear() {
    members.clear();
  }

  public final void addMember(int id, String name, short level, short job, int status, byte rank) {
    members.add(new GuildMember(id, name, level, job, status, rank));
  }

  /**
   * Returns the live vector, not a copy, so a sort or clear made through it changes this list for
   * every holder.
   */
  public final Vector<ChatTarget> getMembers() {
    return members;
  }

  public final Vector<ChatTarget> getList() {
    return getMembers();
  }

  public final Vector<ChatTarget> getMemberList() {
    return getMembers();
  }

  public final Vector<ChatTarget> getTargets() {
    return getMembers();
  }

  public final GuildMember getAt(int index) {
    // An index that is negative or past the end gives null instead of throwing: with 3 members,
    // index 3 or -1 gives null.
    return index >= 0 && index < members.size() ? (GuildMember) members.get(index) : null;
  }

  public final GuildMember findById(int id) {
    for (int i = 0; i < members.size(); i++) {
      // If an id appears twice, the first entry in the current order is returned.
      if (members.get(i).getId() == id) {
        return (GuildMember) members.get(i);
      }
    }
    return null;
  }

  public final GuildMember findMember(int id) {
    return findById(id);
  }

  public final GuildMember find(int id) {
    return findById(id);
  }

  public final GuildMember getMember(int id) {
    return findById(id);
  }

  public final GuildMember get(int id) {
    return findById(id);
  }
}
