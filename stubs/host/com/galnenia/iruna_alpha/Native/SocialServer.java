// Part of the game server stand-in (see ShadowNativeConnection): the real game server is not part of this
// project. Mail, chat, party, group chat, guild, friends and blacklist: plain in-memory state that the client's
// requests change and its getters read back. The other players the lists need are a few characters of this
// stand-in (OTHERS); they accept what the player asks of them at once, unless they are offline. Every request
// settles at once, so the states the client polls never stay pending.
package com.galnenia.iruna_alpha.Native;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SocialServer {
	/** What the client sent, one line a request (name and arguments); the host prints it. */
	public static List<String> requests = new ArrayList<String>();

	/** Change flag bits (GameScene.pollServerChanges): friends, party, guild members, guild info, new mail, blacklist,
	 * group chat. */
	static final int CHANGED_FRIENDS = 0x80, CHANGED_PARTY = 0x100, CHANGED_GUILD_MEMBERS = 0x2000,
			CHANGED_GUILD_INFO = 0x4000, CHANGED_MAIL = 0x8000, CHANGED_BLACKLIST = 0x20000, CHANGED_GROUP = 1 << 24;
	/** Guild skill change bits (NativeConnection.applyGuildSkillChanges). */
	static final int GUILD_PORTAL = 0x4, GUILD_SKILLS = 0x8, GUILD_RESPONSE = 0x10, RATIONING_OK = 0x20,
			RATIONING_NG = 0x40, LEVEL_UP_OK = 0x80, LEVEL_UP_NG = 0x100;
	/** Chat channels (NativeConnection.sendChat). */
	public static final int SAY = 1, SHOUT = 2, TELL = 3, PARTY = 4, GUILD = 5, TRADE = 12, GROUP = 18;
	/** Invitation kinds (NativeConnection.handlePartyInvites, GameSettings events); 5 is a group chat invitation. */
	public static final int INVITE_PARTY = 0, INVITE_FRIEND = 1, INVITE_GUILD = 2, INVITE_GROUP = 5;
	/** Mail types (NoticeInfo.priority): plain, with an item, party / guild / friend invitation, report. */
	public static final int MAIL_PLAIN = 0, MAIL_ITEM = 1, MAIL_PARTY = 2, MAIL_GUILD = 3, MAIL_FRIEND = 4, MAIL_REPORT = 5;
	static final int MAIL_MAX = 60, PARTY_MAX = 4, FRIEND_MAX = 100, BLACKLIST_MAX = 100, GUILD_SKILL_MAX = 10;
	/** Skill points a guild skill level costs (level i to i + 1); a guild has as many points as its level. */
	static final int[] GUILD_SKILL_COST = { 4, 3, 3, 3, 3, 2, 2, 2, 2, 1 };
	/** Guild authority: member, good member, submaster, master. */
	static final int RANK_MEMBER = 1, RANK_SUBMASTER = 3, RANK_MASTER = 4;

	/** Another player of the stand-in: id, name, level, job, and whether it is logged in. */
	static class Other {
		final int id;
		final String name;
		final int level, job;
		final boolean online;

		Other(int id, String name, int level, int job, boolean online) {
			this.id = id;
			this.name = name;
			this.level = level;
			this.job = job;
			this.online = online;
		}
	}

	static final Other[] OTHERS = {
		new Other(90001, "Alden", 12, 1, true),
		new Other(90002, "Brina", 20, 2, true),
		new Other(90003, "Corin", 7, 3, true),
		new Other(90004, "Dalia", 15, 4, false),
	};

	static class Mail {
		int id, to, from, type, itemId, count;
		String fromName, title, body, date;
		final List<ItemServer.Stack> items = new ArrayList<ItemServer.Stack>();
	}

	/** A chat line: sender name and id, text, channel, and the party / group / guild it was said in (0: none). */
	static class Line {
		String name, text;
		int senderId, channel, scope;

		Packet put(Packet p) {
			return p.str(name).str(text).i(senderId).i(channel);
		}
	}

	static class Party {
		final int id;
		/** Members, the leader first. */
		final List<Integer> members = new ArrayList<Integer>();

		Party(int id) {
			this.id = id;
		}
	}

	static class Group {
		final int id;
		String name, password;
		int category, max;
		/** Members, the master first. */
		final List<Integer> members = new ArrayList<Integer>();

		Group(int id) {
			this.id = id;
		}
	}

	static class Guild {
		final int id;
		String name, notice = "";
		int type, score, level = 1, exp;
		/** Members and their authority, in the order they joined. */
		final Map<Integer, Integer> ranks = new LinkedHashMap<Integer, Integer>();
		/** Skill levels: tactics, rationing, gathering, storage (the order guildSkillLevelUpSkill sends them). */
		final int[] skills = new int[4];
		/** Uses left this season: winter, spring, summer. */
		final int[] uses = new int[3];
		/** Where the guild portal was set: area, x, y (area 0: not set). */
		final int[] portal = new int[3];
		final List<ItemServer.Stack> storage = new ArrayList<ItemServer.Stack>();

		Guild(int id) {
			this.id = id;
		}
	}

	/** A pending invitation to a character: kind, who sent it, the group it is for (group invitations). */
	static class Invite {
		int to, kind, from, group;
		boolean delivered;
	}

	static final List<Mail> mails = new ArrayList<Mail>();
	static int nextMailId;
	/** Result of the last mail request (0 done, negative failed) and its error code (ReceiveMailMenu's texts). */
	static int mailStatus, mailError;

	static final List<Line> chatLog = new ArrayList<Line>();
	/** Lines the player has not been handed yet (getChatInfo). */
	static final List<Line> chatPending = new ArrayList<Line>();
	/** Channel the chat history was asked for (0: none). */
	static int historyChannel;

	static final List<Party> parties = new ArrayList<Party>();
	static final List<Group> groups = new ArrayList<Group>();
	static final List<Guild> guilds = new ArrayList<Guild>();
	static int nextPartyId, nextGroupId, nextGuildId;
	static final List<Invite> invites = new ArrayList<Invite>();
	/** Friends and blacklist of each character (blacklist: id to name). */
	static final Map<Integer, List<Integer>> friends = new HashMap<Integer, List<Integer>>();
	static final Map<Integer, Map<Integer, String>> blacklists = new HashMap<Integer, Map<Integer, String>>();

	/** Group chat request slots (GroupMenu: 0 create, 1 list, 2 info, 3 join, 4 leave, 7 invite, 9 added, 10 left,
	 * 11 new master, 12 invited, 13 invitation declined): 0 idle, 1 waiting, 2 answered, 3 read. */
	static final int[] groupSlots = new int[16];
	static int groupCreateResult, groupJoinResult, groupInviteResult, groupRemoveResult;
	static byte[] groupList;
	static final List<Integer> groupAdded = new ArrayList<Integer>();
	static final List<Integer> groupErased = new ArrayList<Integer>();
	static final List<Integer> groupMasters = new ArrayList<Integer>();
	static Invite groupRequest;
	static int declinedBy;

	/** 0 created, 5 name taken, 6 already in a guild, 1 other failure, 0x7f none asked for. */
	static char guildCreateState;
	static int guildSkillFlags;
	/** 0 done, -1 failed, 2 storage full or not allowed. */
	static int guildStorageStatus;

	static {
		reset();
	}

	public static void reset() {
		requests.clear();
		mails.clear();
		nextMailId = 1;
		mailStatus = 0;
		mailError = 0;
		chatLog.clear();
		chatPending.clear();
		historyChannel = 0;
		parties.clear();
		groups.clear();
		guilds.clear();
		nextPartyId = 1;
		nextGroupId = 1;
		nextGuildId = 1;
		invites.clear();
		friends.clear();
		blacklists.clear();
		clearGroupChat();
		groupList = new Packet().i(0).bytes();
		guildCreateState = '\u007f';
		guildSkillFlags = 0;
		guildStorageStatus = 0;
	}

	static void log(String name, Object... args) {
		StringBuilder line = new StringBuilder(name);
		for (Object arg : args) {
			line.append(' ').append(arg);
		}
		requests.add(line.toString());
	}

	static void changed(int bits) {
		LoginServer.changeFlags |= bits;
	}

	// Characters

	/** The player's character id, 0 when none is logged in. */
	static int me() {
		return CharacterServer.current == null ? 0 : CharacterServer.current.id;
	}

	static Other other(int id) {
		for (Other o : OTHERS) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	static CharacterServer.Avatar avatar(int id) {
		if (CharacterServer.current != null && CharacterServer.current.id == id) {
			return CharacterServer.current;
		}
		for (List<CharacterServer.Avatar> list : CharacterServer.characters.values()) {
			for (CharacterServer.Avatar a : list) {
				if (a.id == id) {
					return a;
				}
			}
		}
		return null;
	}

	static boolean exists(int id) {
		return id != 0 && (other(id) != null || avatar(id) != null);
	}

	static String name(int id) {
		Other o = other(id);
		CharacterServer.Avatar a = avatar(id);
		return o != null ? o.name : a != null ? a.name : "";
	}

	static int level(int id) {
		Other o = other(id);
		CharacterServer.Avatar a = avatar(id);
		return o != null ? o.level : a != null ? a.level : 0;
	}

	static int job(int id) {
		Other o = other(id);
		CharacterServer.Avatar a = avatar(id);
		return o != null ? o.job : a != null ? a.job : 0;
	}

	/** The player's character is online while it is logged in; the account's others are not. */
	static boolean online(int id) {
		Other o = other(id);
		return o != null ? o.online : id != 0 && id == me();
	}

	/** A list entry of a friend or party member: id, name, level, job, state (0 offline, 1 online, 2 leader), level. */
	static void putMember(Packet p, int id, boolean leader) {
		p.i(id).str(name(id)).s(level(id)).s(job(id)).b(leader ? 2 : online(id) ? 1 : 0).i(level(id));
	}

	// Mail

	static List<Mail> box(int id) {
		List<Mail> list = new ArrayList<Mail>();
		for (Mail m : mails) {
			if (m.to == id) {
				list.add(m);
			}
		}
		return list;
	}

	static Mail mail(int mailId) {
		for (Mail m : mails) {
			if (m.id == mailId && m.to == me() && m.to != 0) {
				return m;
			}
		}
		return null;
	}

	static void mailDone(int error) {
		mailStatus = error == 0 ? 0 : -1;
		mailError = error;
	}

	/** Send date as the client reads it: yyyyMMdd HHmm, server time (UTC). */
	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	public static void NativeMailInit() {
		log("NativeMailInit");
		mailDone(0);
	}

	public static int checkMiniMailStatus() {
		return mailStatus;
	}

	public static int getMiniMailError() {
		return mailError;
	}

	public static int getMiniMailMax() {
		return MAIL_MAX;
	}

	/**
	 * A mail from the player to a character (one of the account's own as well; 0 for a report to the operators).
	 * Item mails take the item (by its seed) out of the bag; an online character of the stand-in accepts an
	 * invitation at once. Errors: 1 no such character, 2 the box is full, 3 the item is not in the bag.
	 */
	public static void sendMail(int itemPos, String targetID, char itemId, int stack, int costPerUnit, String title) {
		int to = itemPos, type = itemId, sendId = stack, amount = costPerUnit;
		log("sendMail", to, targetID, type, sendId, amount, title);
		if (me() == 0 || (to == 0 ? type != MAIL_REPORT : !exists(to))) {
			mailDone(1);
			return;
		}
		if (to != 0 && box(to).size() >= MAIL_MAX) {
			mailDone(2);
			return;
		}
		if ((type == MAIL_PARTY || type == MAIL_GUILD || type == MAIL_FRIEND) && other(to) != null && online(to)) {
			accept(type == MAIL_PARTY ? INVITE_PARTY : type == MAIL_GUILD ? INVITE_GUILD : INVITE_FRIEND, to);
			mailDone(0);
			return;
		}
		Mail m = new Mail();
		if (type == MAIL_ITEM) {
			ItemServer.Stack s = ItemServer.find(ItemServer.bag(), sendId);
			m.count = s == null ? 0 : s.stackable() ? Math.min(amount, s.count) : 1;
			if (m.count <= 0) {
				mailDone(3);
				return;
			}
			m.itemId = s.tid;
			ItemServer.move(ItemServer.bag(), m.items, sendId, m.count);
			ItemServer.changed(ItemServer.CHANGED_ITEMS);
		} else if (type == MAIL_REPORT) {
			m.itemId = sendId;
			m.count = amount;
		}
		m.id = nextMailId++;
		m.to = to;
		m.from = me();
		m.fromName = name(me());
		m.type = type;
		m.title = targetID == null ? "" : targetID;
		m.body = title == null ? "" : title;
		m.date = now();
		mails.add(m);
		if (to == me()) {
			changed(CHANGED_MAIL);
		}
		mailDone(0);
	}

	/** A mail from another character of the stand-in to the player (a test's call, as that player would send it). */
	public static void mailFrom(int from, String title, String body) {
		Mail m = new Mail();
		m.id = nextMailId++;
		m.to = me();
		m.from = from;
		m.fromName = name(from);
		m.type = MAIL_PLAIN;
		m.title = title;
		m.body = body;
		m.date = now();
		mails.add(m);
		changed(CHANGED_MAIL);
	}

	/** A mail of another type from another character of the stand-in: count of an item (MAIL_ITEM), or an
	 * invitation to its party, guild or friends (MAIL_PARTY, MAIL_GUILD, MAIL_FRIEND; no item). */
	public static void mailFrom(int from, int type, int tid, int count) {
		mailFrom(from, "", "");
		Mail m = mails.get(mails.size() - 1);
		m.type = type;
		if (type == MAIL_ITEM) {
			ItemServer.give(m.items, tid, count);
			m.itemId = tid;
			m.count = count;
		}
	}

	public static void sendMailTitleList() {
		log("sendMailTitleList");
		mailDone(me() == 0 ? 1 : 0);
	}

	/** The player's mails: id, title, sender, date, type, item count. */
	public static byte[] getMiniMailTitleList() {
		if (me() == 0) {
			return null;
		}
		List<Mail> box = box(me());
		Packet p = new Packet().i(box.size());
		for (Mail m : box) {
			p.i(m.id).str(m.title).str(m.fromName).str(m.date).i(m.type).i(m.count);
		}
		return p.bytes();
	}

	public static void sendMialBody(int itemId, String itemName) {
		log("sendMialBody", itemId, itemName);
		mailDone(mail(itemId) == null ? 3 : 0);
	}

	/** id, title, sender, date, body, type, item count, item id; null for a mail the player does not have. */
	public static byte[] getMialBody(int paramInt, String paramString) {
		Mail m = mail(paramInt);
		if (m == null) {
			return null;
		}
		return new Packet().i(m.id).str(m.title).str(m.fromName).str(m.date).str(m.body).i(m.type).i(m.count).i(m.itemId).bytes();
	}

	/** The colour of the item the mail carries (an alcrysta keeps it where others keep attack: Item.setColor); 0 for none. */
	public static short getMailItemColor(int paramInt, String paramString) {
		Mail m = mail(paramInt);
		return m == null || m.items.isEmpty() ? 0 : m.items.get(0).attack;
	}

	/**
	 * Takes what a mail carries: its item goes to the bag; an invitation is accepted (the sender's party or guild
	 * is joined, or the two become friends) and the mail is gone. Errors: 3 no such mail, 8 the sender is gone,
	 * 9 already joined, 10 the party / friend list is full.
	 */
	public static void sendGetMailItem(int cnt, String paiObjectId) {
		log("sendGetMailItem", cnt, paiObjectId);
		Mail m = mail(cnt);
		if (m == null) {
			mailDone(3);
			return;
		}
		int error = 0;
		switch (m.type) {
		case MAIL_ITEM:
			for (ItemServer.Stack s : new ArrayList<ItemServer.Stack>(m.items)) {
				ItemServer.move(m.items, ItemServer.bag(), s.uid, s.count);
			}
			m.count = 0;
			ItemServer.changed(ItemServer.CHANGED_ITEMS);
			break;
		case MAIL_PARTY:
			error = joinParty(m.from);
			break;
		case MAIL_GUILD:
			error = joinGuild(m.from);
			break;
		case MAIL_FRIEND:
			error = befriend(m.from);
			break;
		default:
			error = 3;
			break;
		}
		if (error == 0 && m.type != MAIL_ITEM) {
			mails.remove(m);
		}
		mailDone(error);
	}

	public static void sendInviteDenial(int type, String itemName) {
		log("sendInviteDenial", type, itemName);
		Mail m = mail(type);
		if (m != null) {
			mails.remove(m);
		}
		mailDone(m == null ? 3 : 0);
	}

	/** A mail with an item not taken yet stays. */
	public static void deleteMiniMail(int i, String s) {
		log("deleteMiniMail", i, s);
		Mail m = mail(i);
		if (m == null || !m.items.isEmpty()) {
			mailDone(3);
			return;
		}
		mails.remove(m);
		mailDone(0);
	}

	// Chat

	/** A line the player said: handed back to the player (as to everyone it reaches) and kept for the history. */
	static void say(int channel, int scope, String text) {
		if (me() == 0 || text == null) {
			return;
		}
		Line l = new Line();
		l.name = name(me());
		l.senderId = me();
		l.text = text;
		l.channel = channel;
		l.scope = scope;
		chatLog.add(l);
		chatPending.add(l);
	}

	/** A line another character said in its party, guild or chat group (PARTY, GUILD, GROUP), kept for the history (a
	 * test's call, as that player would say it). */
	public static void said(int from, int channel, String text) {
		Party p = partyOf(from);
		Guild g = guildOf(from);
		Group group = groupOf(from);
		Line l = new Line();
		l.name = name(from);
		l.senderId = from;
		l.text = text;
		l.channel = channel;
		l.scope = channel == PARTY && p != null ? p.id : channel == GUILD && g != null ? g.id
				: channel == GROUP && group != null ? group.id : 0;
		chatLog.add(l);
	}

	public static void chatSay(String s) {
		log("chatSay", s);
		say(SAY, 0, s);
	}

	public static void chatShout(String s) {
		log("chatShout", s);
		say(SHOUT, 0, s);
	}

	public static void chatTrade(String s) {
		log("chatTrade", s);
		say(TRADE, 0, s);
	}

	/** A tell reaches a character that is online; the player sees its own line. */
	public static void chatTell(String s, int i) {
		log("chatTell", s, i);
		if (online(i)) {
			say(TELL, i, s);
		}
	}

	public static void chatParty(String s) {
		log("chatParty", s);
		Party p = partyOf(me());
		if (p != null) {
			say(PARTY, p.id, s);
		}
	}

	public static void chatGuild(String s) {
		log("chatGuild", s);
		Guild g = guildOf(me());
		if (g != null) {
			say(GUILD, g.id, s);
		}
	}

	public static void chatGroup(String s) {
		log("chatGroup", s);
		Group g = groupOf(me());
		if (g != null) {
			say(GROUP, g.id, s);
		}
	}

	/** The lines not handed yet: sender name, text, sender id, channel. */
	public static byte[] getChatInfo() {
		Packet p = new Packet().i(chatPending.size());
		for (Line l : chatPending) {
			l.put(p);
		}
		chatPending.clear();
		return p.bytes();
	}

	/** History of the player's party (1), group (2) or guild (3) chat. */
	public static void getChatLogHistory(int paramInt) {
		log("getChatLogHistory", paramInt);
		historyChannel = paramInt == 1 ? PARTY : paramInt == 2 ? GROUP : paramInt == 3 ? GUILD : 0;
	}

	public static int getChatHistoryComState() {
		return 0;
	}

	/** The asked-for history, newest first, in getChatInfo's record layout. */
	public static byte[] getChatHistory() {
		Party party = partyOf(me());
		Group group = groupOf(me());
		Guild guild = guildOf(me());
		int scope = historyChannel == PARTY && party != null ? party.id : historyChannel == GROUP && group != null ? group.id
				: historyChannel == GUILD && guild != null ? guild.id : -1;
		List<Line> lines = new ArrayList<Line>();
		for (int i = chatLog.size() - 1; i >= 0; i--) {
			Line l = chatLog.get(i);
			if (l.channel == historyChannel && l.scope == scope) {
				lines.add(l);
			}
		}
		Packet p = new Packet().i(lines.size());
		for (Line l : lines) {
			l.put(p);
		}
		return p.bytes();
	}

	// Invitations to the player

	/** A character of the stand-in invites the player (kind: INVITE_*); the client is handed it on its next poll. */
	public static void invite(int kind, int from) {
		if (me() == 0 || blacklistOf(me()).containsKey(from)) {
			return;
		}
		Invite inv = new Invite();
		inv.to = me();
		inv.kind = kind;
		inv.from = from;
		Group g = groupOf(from);
		if (kind == INVITE_GROUP) {
			if (g == null) {
				return;
			}
			inv.group = g.id;
			inv.delivered = true;
			groupRequest = inv;
			slot(12);
		}
		invites.add(inv);
	}

	static Invite takeInvite(int kind, int from) {
		for (Invite inv : invites) {
			if (inv.to == me() && inv.kind == kind && (inv.from == from || kind == INVITE_GROUP && inv.group == from)) {
				invites.remove(inv);
				return inv;
			}
		}
		return null;
	}

	/** Invitations not handed yet: kind, sender id (twice: both replies name it), sender name. */
	public static byte[] getPartyInvite() {
		List<Invite> fresh = new ArrayList<Invite>();
		for (Invite inv : invites) {
			if (inv.to == me() && !inv.delivered) {
				inv.delivered = true;
				fresh.add(inv);
			}
		}
		Packet p = new Packet().i(fresh.size());
		for (Invite inv : fresh) {
			p.i(inv.kind).i(inv.from).i(inv.from).str(name(inv.from));
		}
		return p.bytes();
	}

	// Party

	static Party partyOf(int id) {
		for (Party p : parties) {
			if (p.members.contains(id)) {
				return p;
			}
		}
		return null;
	}

	/** The player joins the party of a character (one is made with that character as leader). 8 gone, 9 in a
	 * party already, 10 full. */
	static int joinParty(int leader) {
		if (me() == 0 || !online(leader)) {
			return 8;
		}
		if (partyOf(me()) != null) {
			return 9;
		}
		Party p = partyOf(leader);
		if (p == null) {
			p = new Party(nextPartyId++);
			p.members.add(leader);
			parties.add(p);
		}
		if (p.members.size() >= PARTY_MAX) {
			return 10;
		}
		p.members.add(me());
		changed(CHANGED_PARTY);
		return 0;
	}

	static void leaveParty(Party p, int id) {
		p.members.remove(Integer.valueOf(id));
		if (p.members.size() <= 1) {
			parties.remove(p);
		}
		changed(CHANGED_PARTY);
	}

	/**
	 * An online character of the stand-in accepts the player's invitation (INVITE_*) at once: to the player's party
	 * (made when there is none) when it is in none, to the player's guild (from a submaster or the master) when it
	 * is in none, or to be friends.
	 */
	static void accept(int kind, int id) {
		if (me() == 0 || other(id) == null || !online(id)) {
			return;
		}
		Guild g = guildOf(me());
		if (kind == INVITE_PARTY && partyOf(id) == null) {
			Party p = partyOf(me());
			if (p == null) {
				p = new Party(nextPartyId++);
				p.members.add(me());
				parties.add(p);
			}
			if (p.members.size() < PARTY_MAX) {
				p.members.add(id);
			}
			changed(CHANGED_PARTY);
		} else if (kind == INVITE_GUILD && rank(g, me()) >= RANK_SUBMASTER && guildOf(id) == null) {
			g.ranks.put(id, RANK_MEMBER);
			changed(CHANGED_GUILD_MEMBERS);
		} else if (kind == INVITE_FRIEND) {
			befriend(id);
		}
	}

	public static void partyInvite(int id) {
		log("partyInvite", id);
		accept(INVITE_PARTY, id);
	}

	public static void partyJoin(int id) {
		log("partyJoin", id);
		if (takeInvite(INVITE_PARTY, id) != null) {
			joinParty(id);
		}
	}

	public static void partyNotJoin(int id) {
		log("partyNotJoin", id);
		takeInvite(INVITE_PARTY, id);
	}

	/** The invitation is kept: the player may still accept it. */
	public static void partyLaterJoin(int id) {
		log("partyLaterJoin", id);
	}

	public static void partyKick(int id) {
		log("partyKick", id);
		Party p = partyOf(me());
		if (p != null && p.members.get(0) == me() && id != me() && p.members.contains(id)) {
			leaveParty(p, id);
		}
	}

	/** The player leaves; the next member leads. */
	public static void partyRemove() {
		log("partyRemove");
		Party p = partyOf(me());
		if (p != null) {
			leaveParty(p, me());
		}
	}

	public static void partyDissolution() {
		log("partyDissolution");
		Party p = partyOf(me());
		if (p != null && p.members.get(0) == me()) {
			parties.remove(p);
			changed(CHANGED_PARTY);
		}
	}

	/** The player's party, the player first, then the others (the leader's state is 2). */
	public static byte[] getPartyList() {
		Party p = partyOf(me());
		if (p == null) {
			return new Packet().i(0).bytes();
		}
		List<Integer> order = new ArrayList<Integer>(p.members);
		order.remove(Integer.valueOf(me()));
		order.add(0, me());
		Packet out = new Packet().i(order.size());
		for (int id : order) {
			putMember(out, id, id == p.members.get(0));
		}
		return out.bytes();
	}

	/** Whether the party's members are drawn in the field (kept for the client). */
	public static void sendDrawPartySettingsToServer(int drawParty) {
		log("sendDrawPartySettingsToServer", drawParty);
	}

	// Friends

	static List<Integer> friendsOf(int id) {
		List<Integer> list = friends.get(id);
		if (list == null) {
			list = new ArrayList<Integer>();
			friends.put(id, list);
		}
		return list;
	}

	/** The player and a character become friends (both lists). 8 gone, 9 friends already, 10 list full. */
	static int befriend(int id) {
		if (me() == 0 || !exists(id) || id == me()) {
			return 8;
		}
		if (friendsOf(me()).contains(id)) {
			return 9;
		}
		if (friendsOf(me()).size() >= FRIEND_MAX) {
			return 10;
		}
		friendsOf(me()).add(id);
		friendsOf(id).add(me());
		changed(CHANGED_FRIENDS);
		return 0;
	}

	public static void friendInvite(int i) {
		log("friendInvite", i);
		accept(INVITE_FRIEND, i);
	}

	public static void friendJoin(int i) {
		log("friendJoin", i);
		if (takeInvite(INVITE_FRIEND, i) != null) {
			befriend(i);
		}
	}

	public static void friendNotJoin(int i) {
		log("friendNotJoin", i);
		takeInvite(INVITE_FRIEND, i);
	}

	/** The request is kept: the player may still accept it. */
	public static void friendLaterJoin(int i) {
		log("friendLaterJoin", i);
	}

	public static void friendRemove(int i) {
		log("friendRemove", i);
		if (me() != 0 && friendsOf(me()).remove(Integer.valueOf(i))) {
			friendsOf(i).remove(Integer.valueOf(me()));
			changed(CHANGED_FRIENDS);
		}
	}

	public static byte[] getFriendList() {
		List<Integer> list = me() == 0 ? new ArrayList<Integer>() : friendsOf(me());
		Packet p = new Packet().i(list.size());
		for (int id : list) {
			putMember(p, id, false);
		}
		return p.bytes();
	}

	// Blacklist

	static Map<Integer, String> blacklistOf(int id) {
		Map<Integer, String> list = blacklists.get(id);
		if (list == null) {
			list = new LinkedHashMap<Integer, String>();
			blacklists.put(id, list);
		}
		return list;
	}

	/** 0 when the list is full, 1 when added. */
	public static int blacklistAdd(int i, String s) {
		log("blacklistAdd", i, s);
		if (me() == 0 || blacklistOf(me()).size() >= BLACKLIST_MAX) {
			return 0;
		}
		blacklistOf(me()).put(i, s == null ? name(i) : s);
		changed(CHANGED_BLACKLIST);
		return 1;
	}

	public static void blacklistErase(int i) {
		log("blacklistErase", i);
		if (me() != 0 && blacklistOf(me()).remove(i) != null) {
			changed(CHANGED_BLACKLIST);
		}
	}

	/** The server sends the list: the client reloads it on the change flag. */
	public static void blacklistList() {
		log("blacklistList");
		changed(CHANGED_BLACKLIST);
	}

	public static void reloadBanList() {
		log("reloadBanList");
		changed(CHANGED_BLACKLIST);
	}

	public static int getBlackListComState() {
		return 0;
	}

	/** id and name of each entry; null when no character is logged in. */
	public static byte[] getblacklistList() {
		if (me() == 0) {
			return null;
		}
		Map<Integer, String> list = blacklistOf(me());
		Packet p = new Packet().i(list.size());
		for (Map.Entry<Integer, String> e : list.entrySet()) {
			p.i(e.getKey()).str(e.getValue());
		}
		return p.bytes();
	}

	// Group chat

	static Group groupOf(int id) {
		for (Group g : groups) {
			if (g.members.contains(id)) {
				return g;
			}
		}
		return null;
	}

	static Group group(int id) {
		for (Group g : groups) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** A slot's answer is there; the client reads the group slots on polls that carry the group bit. */
	static void slot(int i) {
		groupSlots[i] = 2;
		changed(CHANGED_GROUP);
	}

	static void clearGroupChat() {
		Arrays.fill(groupSlots, 0);
		groupCreateResult = groupJoinResult = groupInviteResult = groupRemoveResult = 0;
		groupAdded.clear();
		groupErased.clear();
		groupMasters.clear();
		groupRequest = null;
		declinedBy = 0;
	}

	public static void InitializeGroupChat() {
		log("InitializeGroupChat");
		clearGroupChat();
	}

	public static int getGroupChatState(int paramInt) {
		return paramInt >= 0 && paramInt < groupSlots.length ? groupSlots[paramInt] : 0;
	}

	public static void setGroupChatState(int setagedpartner, int swings) {
		if (setagedpartner >= 0 && setagedpartner < groupSlots.length) {
			groupSlots[setagedpartner] = swings;
		}
	}

	/**
	 * Creates a group with the player as master, or, from its master, changes the group's settings: category,
	 * name, password (empty: none), most members (1 to 24, not below the members it has). 0 done, 1 refused.
	 */
	public static void requestGroupCreate(short pos, String pass, String groupInfoStr, short itemId) {
		log("requestGroupCreate", pos, pass, groupInfoStr, itemId);
		Group g = groupOf(me());
		boolean taken = false;
		for (Group other : groups) {
			taken |= other != g && other.name.equals(pass);
		}
		if (me() == 0 || pass == null || pass.length() == 0 || taken || itemId < 1 || itemId > 24
				|| g != null && (g.members.get(0) != me() || itemId < g.members.size())) {
			groupCreateResult = 1;
		} else {
			if (g == null) {
				g = new Group(nextGroupId++);
				g.members.add(me());
				groups.add(g);
			}
			g.category = pos;
			g.name = pass;
			g.password = groupInfoStr == null ? "" : groupInfoStr;
			g.max = itemId;
			groupCreateResult = 0;
			slot(2);
		}
		slot(0);
	}

	/** A character forms a chat group of category 1 for 24 (password "": none), the members joining it (a test's call,
	 * as those players would); the player in it is handed the group. */
	public static void formGroup(int master, String name, String password, int... members) {
		Group g = new Group(nextGroupId++);
		g.name = name;
		g.password = password;
		g.category = 1;
		g.max = 24;
		g.members.add(master);
		for (int id : members) {
			g.members.add(id);
		}
		groups.add(g);
		if (g.members.contains(me())) {
			slot(2);
		}
	}

	/**
	 * The groups of a category (0: all) with no password (filter 1), with one (2) or either (0): id, name,
	 * master id, master name, category, members, most members, whether it has a password.
	 */
	public static void requestGroupList(short page, short groupId) {
		log("requestGroupList", page, groupId);
		List<Group> found = new ArrayList<Group>();
		for (Group g : groups) {
			boolean locked = g.password.length() > 0;
			if ((page == 0 || g.category == page) && (groupId == 0 || (groupId == 2) == locked)) {
				found.add(g);
			}
		}
		Packet p = new Packet().i(found.size());
		for (Group g : found) {
			int master = g.members.get(0);
			p.i(g.id).str(g.name).i(master).str(name(master)).s(g.category).s(g.members.size()).s(g.max)
					.s(g.password.length() > 0 ? 1 : 0);
		}
		groupList = p.bytes();
		slot(1);
	}

	public static byte[] getGroupListData() {
		return groupList;
	}

	/** Joins a group by its id and password, or by an invitation (its group or inviter id; no password then).
	 * 0 joined, 1 no such group or already in one, 5 full, 6 wrong password. */
	public static void requestGroupJoin(int memId, String groupName) {
		log("requestGroupJoin", memId, groupName);
		Invite inv = takeInvite(INVITE_GROUP, memId);
		Group g = inv != null ? group(inv.group) : group(memId);
		if (me() == 0 || g == null || groupOf(me()) != null) {
			groupJoinResult = 1;
		} else if (g.members.size() >= g.max) {
			groupJoinResult = 5;
		} else if (inv == null && !g.password.equals(groupName == null ? "" : groupName)) {
			groupJoinResult = 6;
		} else {
			g.members.add(me());
			groupJoinResult = 0;
			slot(2);
		}
		slot(3);
	}

	/** The player declines a group invitation. */
	public static void returnGroupNotJoin(int memberId, int groupId) {
		log("returnGroupNotJoin", memberId, groupId);
		if (takeInvite(INVITE_GROUP, groupId) == null) {
			takeInvite(INVITE_GROUP, memberId);
		}
	}

	/** An online character joins the player's group at once; an offline one declines. 0 invited, 1 a member
	 * already, 2 not possible (no group, full). */
	public static void requestGroupInvite(int itemId) {
		log("requestGroupInvite", itemId);
		Group g = groupOf(me());
		if (g != null && g.members.contains(itemId)) {
			groupInviteResult = 1;
		} else if (g == null || g.members.size() >= g.max || groupOf(itemId) != null || !exists(itemId)) {
			groupInviteResult = 2;
		} else if (!online(itemId)) {
			groupInviteResult = 0;
			declinedBy = itemId;
			slot(13);
		} else {
			groupInviteResult = 0;
			g.members.add(itemId);
			groupAdded.add(itemId);
			slot(9);
		}
		slot(7);
	}

	static void leaveGroup(Group g, int id) {
		boolean master = g.members.get(0) == id;
		g.members.remove(Integer.valueOf(id));
		if (g.members.isEmpty()) {
			groups.remove(g);
		} else if (master) {
			groupMasters.add(g.members.get(0));
			slot(11);
		}
		groupErased.add(id);
		slot(10);
	}

	public static void requestGroupRemove() {
		log("requestGroupRemove");
		Group g = groupOf(me());
		groupRemoveResult = g == null ? 1 : 0;
		if (g != null) {
			leaveGroup(g, me());
		}
		slot(4);
	}

	public static void requestGroupKick(int chatLinePos) {
		log("requestGroupKick", chatLinePos);
		Group g = groupOf(me());
		if (g != null && g.members.get(0) == me() && chatLinePos != me() && g.members.contains(chatLinePos)) {
			leaveGroup(g, chatLinePos);
		}
	}

	/** The master hands the group to a member. */
	public static void requestGroupAssignment(int ex) {
		log("requestGroupAssignment", ex);
		Group g = groupOf(me());
		if (g != null && g.members.get(0) == me() && ex != me() && g.members.contains(ex)) {
			g.members.remove(Integer.valueOf(ex));
			g.members.add(0, ex);
			groupMasters.add(ex);
			slot(11);
		}
	}

	public static int getGroupCreateResult() {
		return groupCreateResult;
	}

	public static int getGroupJoinResult() {
		return groupJoinResult;
	}

	public static int getGroupInviteResult() {
		return groupInviteResult;
	}

	public static int getGroupRemoveResult() {
		return groupRemoveResult;
	}

	/** The player's group: id, name, category, most members, then each member (the master first): id, name, level. */
	public static byte[] getGroupInfoData() {
		Group g = groupOf(me());
		if (g == null) {
			return new Packet().i(0).str("").s(0).s(0).i(0).bytes();
		}
		Packet p = new Packet().i(g.id).str(g.name).s(g.category).s(g.max).i(g.members.size());
		for (int id : g.members) {
			p.i(id).str(name(id)).s(level(id));
		}
		return p.bytes();
	}

	public static byte[] getGroupAddMemberData() {
		Packet p = new Packet().i(groupAdded.size());
		for (int id : groupAdded) {
			p.i(id).str(name(id)).s(level(id));
		}
		groupAdded.clear();
		return p.bytes();
	}

	static byte[] ids(List<Integer> list) {
		Packet p = new Packet().i(list.size());
		for (int id : list) {
			p.i(id);
		}
		list.clear();
		return p.bytes();
	}

	public static byte[] getGroupEraseMemberData() {
		return ids(groupErased);
	}

	public static byte[] getGroupChangeMasterData() {
		return ids(groupMasters);
	}

	/** The last group invitation to the player: inviter id and name, group id and name. */
	public static byte[] getGroupRequestData() {
		Invite inv = groupRequest;
		Group g = inv == null ? null : group(inv.group);
		return new Packet().i(inv == null ? 0 : inv.from).str(inv == null ? "" : name(inv.from)).i(g == null ? 0 : g.id)
				.str(g == null ? "" : g.name).bytes();
	}

	/** Who declined the player's last group invitation: id, name. */
	public static byte[] getGroupRespondNotJoinData() {
		return new Packet().i(declinedBy).str(name(declinedBy)).bytes();
	}

	// Guild

	static Guild guildOf(int id) {
		for (Guild g : guilds) {
			if (g.ranks.containsKey(id)) {
				return g;
			}
		}
		return null;
	}

	static int rank(Guild g, int id) {
		Integer r = g == null ? null : g.ranks.get(id);
		return r == null ? 0 : r;
	}

	static int master(Guild g) {
		for (Map.Entry<Integer, Integer> e : g.ranks.entrySet()) {
			if (e.getValue() == RANK_MASTER) {
				return e.getKey();
			}
		}
		return 0;
	}

	/** The player joins the guild of a character. 8 the character has none, 9 the player is in one. */
	static int joinGuild(int from) {
		Guild g = guildOf(from);
		if (me() == 0 || g == null) {
			return 8;
		}
		if (guildOf(me()) != null) {
			return 9;
		}
		g.ranks.put(me(), RANK_MEMBER);
		changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
		return 0;
	}

	/** A member leaves; when the master leaves, the highest member left takes over; an empty guild is gone. */
	static void leaveGuild(Guild g, int id) {
		boolean wasMaster = rank(g, id) == RANK_MASTER;
		g.ranks.remove(id);
		if (g.ranks.isEmpty()) {
			guilds.remove(g);
		} else if (wasMaster) {
			promoteNext(g);
		}
		changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
	}

	static void promoteNext(Guild g) {
		int next = 0;
		for (Map.Entry<Integer, Integer> e : g.ranks.entrySet()) {
			if (e.getValue() != RANK_MASTER && (next == 0 || e.getValue() > g.ranks.get(next))) {
				next = e.getKey();
			}
		}
		if (next != 0) {
			g.ranks.put(next, RANK_MASTER);
		}
	}

	/** A character founds a guild and is its master, the members joining it (a test's call, as those players would). */
	public static void foundGuild(int master, String name, int... members) {
		Guild g = new Guild(nextGuildId++);
		g.name = name;
		g.ranks.put(master, RANK_MASTER);
		for (int id : members) {
			g.ranks.put(id, RANK_MEMBER);
		}
		guilds.add(g);
		changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
	}

	public static void guildCreate(String paramString) {
		log("guildCreate", paramString);
		boolean taken = false;
		for (Guild g : guilds) {
			taken |= g.name.equals(paramString);
		}
		if (me() == 0 || paramString == null || paramString.length() == 0) {
			guildCreateState = '\u0001';
		} else if (taken) {
			guildCreateState = '\u0005';
		} else if (guildOf(me()) != null) {
			guildCreateState = '\u0006';
		} else {
			Guild g = new Guild(nextGuildId++);
			g.name = paramString;
			g.ranks.put(me(), RANK_MASTER);
			guilds.add(g);
			guildCreateState = '\0';
			changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
		}
	}

	public static char getGuildCreateState() {
		return guildCreateState;
	}

	/** The guild's data is sent again. */
	public static void guildList() {
		log("guildList");
		changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
	}

	public static void guildInvite(int paramInt) {
		log("guildInvite", paramInt);
		accept(INVITE_GUILD, paramInt);
	}

	public static void guildJoin(int paramInt) {
		log("guildJoin", paramInt);
		if (takeInvite(INVITE_GUILD, paramInt) != null) {
			joinGuild(paramInt);
		}
	}

	public static void guildNotJoin(int paramInt) {
		log("guildNotJoin", paramInt);
		takeInvite(INVITE_GUILD, paramInt);
	}

	/** The invitation is kept: the player may still accept it. */
	public static void guildLaterJoin(int paramInt) {
		log("guildLaterJoin", paramInt);
	}

	public static void guildKick(int paramInt) {
		log("guildKick", paramInt);
		Guild g = guildOf(me());
		if (rank(g, me()) >= RANK_SUBMASTER && rank(g, paramInt) != 0 && rank(g, paramInt) < rank(g, me())) {
			leaveGuild(g, paramInt);
		}
	}

	/** The master sets a member's authority (1 to 3). */
	public static void guildChangeAuthority(int paramInt, char paramChar) {
		log("guildChangeAuthority", paramInt, (int) paramChar);
		Guild g = guildOf(me());
		if (rank(g, me()) == RANK_MASTER && paramInt != me() && rank(g, paramInt) != 0 && paramChar >= RANK_MEMBER
				&& paramChar <= RANK_SUBMASTER) {
			g.ranks.put(paramInt, (int) paramChar);
			changed(CHANGED_GUILD_MEMBERS);
		}
	}

	/** The master hands the guild to a member and becomes submaster. */
	public static void guildAssignment(int paramInt) {
		log("guildAssignment", paramInt);
		Guild g = guildOf(me());
		if (rank(g, me()) == RANK_MASTER && paramInt != me() && rank(g, paramInt) != 0) {
			g.ranks.put(paramInt, RANK_MASTER);
			g.ranks.put(me(), RANK_SUBMASTER);
			changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
		}
	}

	/** The master steps down: the highest other member takes the guild. */
	public static void guildPromote() {
		log("guildPromote");
		Guild g = guildOf(me());
		if (rank(g, me()) == RANK_MASTER && g.ranks.size() > 1) {
			g.ranks.put(me(), RANK_SUBMASTER);
			promoteNext(g);
			changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
		}
	}

	public static void guildRemove() {
		log("guildRemove");
		Guild g = guildOf(me());
		if (g != null) {
			leaveGuild(g, me());
		}
	}

	public static void guildDissolution() {
		log("guildDissolution");
		Guild g = guildOf(me());
		if (rank(g, me()) == RANK_MASTER) {
			guilds.remove(g);
			changed(CHANGED_GUILD_MEMBERS | CHANGED_GUILD_INFO);
		}
	}

	/** The notice reaches the members as a guild chat line. */
	public static void SendGuildNotice(String notice) {
		log("SendGuildNotice", notice);
		Guild g = guildOf(me());
		if (g != null && notice != null) {
			g.notice = notice;
			say(GUILD, g.id, notice);
		}
	}

	/** The player's guild: id, name, level, job, authority, status bits (none); no entries outside a guild. */
	public static byte[] getGuildMemberList() {
		Guild g = guildOf(me());
		if (g == null) {
			return new Packet().i(0).bytes();
		}
		Packet p = new Packet().i(g.ranks.size());
		for (Map.Entry<Integer, Integer> e : g.ranks.entrySet()) {
			int id = e.getKey();
			p.i(id).str(name(id)).s(level(id)).s(job(id)).b(e.getValue()).i(0);
		}
		return p.bytes();
	}

	/** Name, master's name, type, score (empty outside a guild). */
	public static byte[] getGuildInfomation() {
		Guild g = guildOf(me());
		if (g == null) {
			return new Packet().str("").str("").b(0).i(0).bytes();
		}
		return new Packet().str(g.name).str(name(master(g))).b(g.type).i(g.score).bytes();
	}

	// Guild skills and storage

	static void skillChanged(int bits) {
		guildSkillFlags |= bits;
	}

	/** Read once: the guild skill data that changed since the last call. */
	public static int guildSkillGetChangeFlag() {
		int flags = guildSkillFlags;
		guildSkillFlags = 0;
		return flags;
	}

	/** Level, exp, skill points, uses left in winter, spring, summer. */
	public static byte[] getGuildSkillInformation() {
		Guild g = guildOf(me());
		if (g == null) {
			return new Packet().i(0).i(0).i(0).i(0).i(0).i(0).bytes();
		}
		return new Packet().i(g.level).i(g.exp).i(points(g)).i(g.uses[0]).i(g.uses[1]).i(g.uses[2]).bytes();
	}

	/** The portal: area, x, y (24.8 fixed point). */
	public static byte[] getGuildSkillPortalInformation() {
		Guild g = guildOf(me());
		int[] portal = g == null ? new int[3] : g.portal;
		return new Packet().i(portal[0]).i(portal[1]).i(portal[2]).bytes();
	}

	public static byte[] getGuildLevelInformation() {
		Guild g = guildOf(me());
		return new Packet().i(g == null ? 0 : g.level).i(g == null ? 0 : g.exp).bytes();
	}

	/**
	 * A submaster or the master raises the skills to the levels sent (tactics, rationing, gathering, storage; at most
	 * 10, a lower level leaves the skill as it is), each level for its cost in skill points.
	 */
	public static void guildSkillLevelUpSkill(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		log("guildSkillLevelUpSkill", paramInt1, paramInt2, paramInt3, paramInt4);
		Guild g = guildOf(me());
		int[] wanted = { paramInt1, paramInt2, paramInt3, paramInt4 };
		int cost = 0;
		boolean ok = rank(g, me()) >= RANK_SUBMASTER;
		for (int i = 0; ok && i < wanted.length; i++) {
			ok = wanted[i] <= GUILD_SKILL_MAX;
			for (int level = g.skills[i]; ok && level < wanted[i]; level++) {
				cost += GUILD_SKILL_COST[level];
			}
		}
		if (ok && cost <= points(g)) {
			for (int i = 0; i < wanted.length; i++) {
				g.skills[i] = Math.max(g.skills[i], wanted[i]);
			}
			skillChanged(GUILD_SKILLS | LEVEL_UP_OK | GUILD_RESPONSE);
		} else {
			skillChanged(LEVEL_UP_NG | GUILD_RESPONSE);
		}
	}

	/** The master gets every skill point back. */
	public static void guildSkillResetSkill() {
		log("guildSkillResetSkill");
		Guild g = guildOf(me());
		if (rank(g, me()) == RANK_MASTER) {
			for (int i = 0; i < g.skills.length; i++) {
				g.skills[i] = 0;
			}
			skillChanged(GUILD_SKILLS | LEVEL_UP_OK | GUILD_RESPONSE);
		} else {
			skillChanged(LEVEL_UP_NG | GUILD_RESPONSE);
		}
	}

	/** The portal is set where the player stands. */
	public static void guildSkillSetPortal() {
		log("guildSkillSetPortal");
		Guild g = guildOf(me());
		if (rank(g, me()) >= RANK_SUBMASTER) {
			CharacterServer.Avatar a = CharacterServer.current;
			g.portal[0] = a.area;
			g.portal[1] = FieldServer.fixed(a.x);
			g.portal[2] = FieldServer.fixed(a.y);
			skillChanged(GUILD_PORTAL);
		}
		skillChanged(GUILD_RESPONSE);
	}

	/** The answer to a portal use; the warp itself is the client's. */
	public static void guildSkillUsePortal() {
		log("guildSkillUsePortal");
		Guild g = guildOf(me());
		skillChanged(GUILD_RESPONSE | (g != null && g.portal[0] != 0 ? GUILD_PORTAL : 0));
	}

	/** Rationing needs the skill. */
	public static void guildSkillUseRationing() {
		log("guildSkillUseRationing");
		Guild g = guildOf(me());
		skillChanged(GUILD_RESPONSE | (g != null && g.skills[1] > 0 ? RATIONING_OK : RATIONING_NG));
	}

	public static void guildSkillGetGuildStorageList() {
		log("guildSkillGetGuildStorageList");
		guildStorageStatus = guildOf(me()) == null ? -1 : 0;
	}

	public static int guildSkillCheckGuildStorageStatus() {
		return guildStorageStatus;
	}

	/** Ten entries a storage skill level. */
	public static void guildSkillDepositGuildStorageItem(int paramInt1, int paramInt2) {
		log("guildSkillDepositGuildStorageItem", paramInt1, paramInt2);
		Guild g = guildOf(me());
		ItemServer.Stack s = ItemServer.find(ItemServer.bag(), paramInt1);
		if (g == null || s == null) {
			guildStorageStatus = -1;
		} else if (g.storage.size() >= g.skills[3] * 10 && (!s.stackable() || ItemServer.findType(g.storage, s.tid) == null)) {
			guildStorageStatus = 2;
		} else {
			ItemServer.move(ItemServer.bag(), g.storage, paramInt1, paramInt2);
			ItemServer.changed(ItemServer.CHANGED_ITEMS);
			guildStorageStatus = 0;
		}
	}

	public static void guildSkillWithdrawGuildStorageItem(int paramInt1, int paramInt2) {
		log("guildSkillWithdrawGuildStorageItem", paramInt1, paramInt2);
		Guild g = guildOf(me());
		if (g == null || ItemServer.move(g.storage, ItemServer.bag(), paramInt1, paramInt2) == null) {
			guildStorageStatus = -1;
		} else {
			ItemServer.changed(ItemServer.CHANGED_ITEMS);
			guildStorageStatus = 0;
		}
	}

	public static void guildSkillCloseGuildStorage() {
		log("guildSkillCloseGuildStorage");
		guildStorageStatus = 0;
	}

	/** Skill points left: the guild's level less the cost of its skills' levels. */
	static int points(Guild g) {
		int points = g.level;
		for (int skill : g.skills) {
			for (int level = 0; level < skill; level++) {
				points -= GUILD_SKILL_COST[level];
			}
		}
		return points;
	}

	/** The character's guild has grown to a level with its members' play (a test's call, as those players would). */
	public static void raiseGuild(int member, int level) {
		guildOf(member).level = level;
		skillChanged(GUILD_SKILLS);
	}

	/** The guild storage in the bag's 26-byte item records. */
	public static byte[] getGuildStorageItemData() {
		Guild g = guildOf(me());
		return ItemServer.list(g == null ? new ArrayList<ItemServer.Stack>() : g.storage);
	}
}
