package com.galnenia.iruna_alpha.skill;

/** A guild list entry; its rank byte is the member's authority. */
public final class GuildMember extends ChatTarget {
  public GuildMember(int id, String name, short level, short job, int status, byte rank) {
    super(id, name, level, job, '\u0001');
    setLevel(level);
    setStatus(status);
    setFlag(rank);
  }

  public final int getAuthority() {
    return getRank();
  }
}
