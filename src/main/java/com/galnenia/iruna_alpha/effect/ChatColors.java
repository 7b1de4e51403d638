package com.galnenia.iruna_alpha.effect;

/**
 * One chat log line (type, sender id and name, text, colour, time left before it is released),
 * with the colour of each chat type. Types: 1 say, 2 shout, 3 tell, 4 party, 5 guild, 6 success,
 * 7 notice, 8 error, 12 trade, 14 pinned, 18 group.
 */
public final class ChatColors
{
    public static final int[] colors = {
        -1, -1, -22016, -30465, -16725761, -8323200, -5570646, -5583617, -43691, -1, -1, -1,
        -256, -1, -1, -1, -1, -1, -4487428, -1
    };
    // The channel buttons and the chat input use the same colour per type.
    public static final int[] typeColors = colors;
    public static final int[] channelLabels = colors;

    public int type;
    public int id;
    public String text;
    public String sender;
    public int color;
    public int leftTime;

    public ChatColors(int type, int senderId, String text, String sender)
    {
        this(type, senderId, text, sender, 0);
    }

    // A colour of 0 takes the colour of the type.
    public ChatColors(int type, int senderId, String text, String sender, int color)
    {
        this.type = type;
        this.id = senderId;
        this.text = text;
        this.sender = sender;
        this.color = color;
        this.leftTime = 0;
    }

    public final String getText() { return text; }
    public final int getType() { return type; }
    public final int getLogType() { return type; }
    public final String getSenderName() { return sender; }
    public final int getSenderId() { return id; }

    public final int getColor()
    {
        if (color != 0)
        {
            return color;
        }
        return type >= 0 && type < colors.length ? colors[type] : -1;
    }
}
