package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.avatar.PlayerAvatar;

import java.util.Vector;

public final class SocialEntryList {
  private Vector<ChatTarget> entries;

  public SocialEntryList() {
    entries = new Vector<ChatTarget>();
  }

  public final ChatTarget getEntry(int index) {
    return entries.size() > index && index >= 0 ? entries.get(index) : null;
  }

  public final void clear() {
    entries.clear();
  }

  public final void addOrUpdateChar(int id, String name, short x, short y, char gender, int level) {
    ChatTarget entry = findById(id);
    if (entry == null) {
      ChatTarget newEntry = new ChatTarget(id, name, x, y, gender);
      newEntry.setLevel(level);
      entries.add(newEntry);
    } else {
      entry.setId(id);
      entry.setName(name);
      entry.setX(x);
      entry.setY(y);
      entry.setGender(gender);
      entry.setLevel(level);
    }
  }

  public final void addOrUpdateByte(int id, String name, short x, short y, int level,
                                    byte cClass) {
    ChatTarget entry = findById(id);
    if (entry == null) {
      ChatTarget newEntry = new ChatTarget(id, name, x, y, '\u0000');
      newEntry.setLevel(level);
      newEntry.setFlag(cClass);
      entries.add(newEntry);
    } else {
      entry.setId(id);
      entry.setName(name);
      entry.setX(x);
      entry.setY(y);
      entry.setLevel(level);
      entry.setFlag(cClass);
    }
  }

  public final ChatTarget findById(int id) {
    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i).getId() == id) {
        return entries.get(i);
      }
    }
    return null;
  }

  public final Vector<ChatTarget> getAll() {
    return entries;
  }

  public final Vector<ChatTarget> getEntries() {
    return getAll();
  }

  public final Vector<ChatTarget> getMembers() {
    return getAll();
  }

  public final Vector<ChatTarget> getFriends() {
    return getAll();
  }

  public final Vector<ChatTarget> getList() {
    return getAll();
  }

  public final Vector<ChatTarget> getTargets() {
    return getAll();
  }

  public final ChatTarget findMember(int id) {
    return findById(id);
  }

  public final ChatTarget find(int id) {
    return findById(id);
  }

  public final ChatTarget getMember(int id) {
    return findById(id);
  }

  public final Vector<ChatTarget> getOnline() {
    Vector<ChatTarget> result = new Vector<ChatTarget>();
    for (ChatTarget entry : entries) {
      if (entry.isOnline() && entry.getId() != PlayerAvatar.getInstance().getAvatarUuid()) {
        result.add(entry);
      }
    }
    return result;
  }

  public final int getLeaderId() {
    for (int i = 0; i < entries.size(); i++) {
      ChatTarget entry = entries.get(i);
      if (entry.isLeader()) {
        return entry.getId();
      }
    }
    return PlayerAvatar.getInstance().getAvatarUuid();
  }

  /** The party's id as monsters and skills compare it: its leader's id. */
  public final int getId() {
    return getLeaderId();
  }

  public final int getTeamId() {
    return getLeaderId();
  }

  public final int getWorldId() {
    return getLeaderId();
  }
}
