package com.galnenia.iruna_alpha.skill;

/** One game server of the server list: id, name, host (domain) and port, with its state. */
public final class ServerInfo {
  public short id;
  public String name;
  public String domain;
  public String host;
  public int port;
  public short status;
  public short capacity;
  public int load;
  public int userCount;
  public int population;

  public ServerInfo(short id, String name, String domain, short port) {
    this.id = id;
    this.name = name;
    this.domain = domain;
    this.host = domain;
    this.port = port & 0xFFFF;
  }
}
