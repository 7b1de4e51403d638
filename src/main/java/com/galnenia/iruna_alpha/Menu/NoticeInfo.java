package com.galnenia.iruna_alpha.Menu;

import java.util.Calendar;

/**
 * Plain holder for one notice. Strings default to empty rather than null, and the start and end
 * times stay null until set.
 */
public final class NoticeInfo {
   public int noticeId = 0;
   public Calendar startTime;
   public Calendar endTime;
   public String title = "";
   public String url = "";
   public String text = "";
   public byte priority = 0;
   public byte category = 0;
   public String label = "";
   public int width = 0;
   public int height = 0;
   // A mail carries these too: its id, date text, body, attached item and position in the list.
   public int mailId = 0;
   public String sendDate = "";
   public String body = "";
   public int itemId = 0;
   public int index = 0;
}
