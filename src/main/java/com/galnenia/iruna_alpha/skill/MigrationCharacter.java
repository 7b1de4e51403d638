/*
 * A value holder set once by its constructor, with no setters. Level and job id are kept as short
 * and widened to int by their getters.
 */
package com.galnenia.iruna_alpha.skill;

/** A character that can be migrated: id, name, level and job. */
public final class MigrationCharacter {
  private int id;
  private String name;
  private short level;
  private short jobId;

  public MigrationCharacter(int id, String name, short level, short jobId) {
    this.id = id;
    this.name = name;
    this.level = level;
    this.jobId = jobId;
  }

  public final int getId() {
    return id;
  }

  public final String getName() {
    return name;
  }

  public final int getLevel() {
    return level;
  }

  public final int getJobId() {
    return jobId;
  }
}
