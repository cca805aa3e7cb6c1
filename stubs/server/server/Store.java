/*
 * Stand-in for the app's backend, which can't be had: the replacement server's stored state, kept
 * in memory. Every answer of Endpoints is computed from it. Tests read it (and may change it, e.g.
 * a user's vipUntil, which no endpoint can set) through the public fields and getters.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    /** A user; the XMPP account handed out at login is user id + imPassword. */
    public static class User {
        public int id;
        public String phone, password, openid, unionid, imPassword;
        public String nickname = "", gender = "NONE", ageGroup = "", signature = "", headerBg = "";
        public String utype = "USER", blockEnd = "";
        /** VIP expiry (yyyy-MM-dd); "0000-00-00" = never bought. No endpoint changes it. */
        public String vipUntil = "0000-00-00";
        public int remainCount = 15;
        public boolean unregistering;
        public Set<Integer> followedUsers = new LinkedHashSet<>();
        public Set<String> followedTags = new LinkedHashSet<>();
    }

    /** An item of one user's list. A shared item's copies (one per member) have pid = the root's id. */
    public static class Item {
        public int id, pid, owner, uid, tagId, targetTime, presetTime, ptType, ptOn, arch, shareType;
        public long sort, updateTime;
        public String name = "", bgcolor = "";
        public boolean deleted;
    }

    public static class Note {
        public int nid, uid, itemId, achievement, isOpen, canInteract = 1;
        /** -1 = not reviewed yet, else the world_note_review action (3 = useless: hidden). */
        public int review = -1;
        public String cid = "", content = "", audio = "", waveform = "", ptData = "", duration = "0";
        public long startTime, endTime, postTime, updateTime, rtime;
        public double lat, lng;
        /** Who liked the note, with the time (ms). */
        public Map<Integer, Long> likes = new LinkedHashMap<>();
        public List<Photo> photos = new ArrayList<>();
        public List<Map<String, Object>> traces = new ArrayList<>();
        public boolean deleted;
    }

    public static class Photo {
        public int id, w, h;
        public String thumb, photo, originPhoto;
        public double originSize;
        public long sort;
    }

    public static class Comment {
        public int cid, nid, uid, replyUid;
        public String content;
        public long createTime;
        public boolean deleted;
    }

    public static class Invite {
        public String code, cipher;
        public int rootId, inviter;
    }

    /** A device registered through client_register, with the totals client_data_upload sent. */
    public static class Client {
        public String id, appVersion, deviceName, osVersion;
        /** By item name: {name, time (s), count}. */
        public Map<String, Map<String, Object>> data = new LinkedHashMap<>();
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** access_token -> user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    public final Map<Integer, Item> items = new LinkedHashMap<>();
    public final Map<Integer, Note> notes = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Invite> invites = new HashMap<>();
    public final Map<String, Client> clients = new LinkedHashMap<>();
    /** Push token -> the fields user_register_device sent. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    /** phone -> {code, sms_token, timestamp}. */
    public final Map<String, String[]> smsCodes = new HashMap<>();
    /** "blocker>blocked" pairs set by chat_block_set. */
    public final Set<String> chatBlocks = new HashSet<>();
    /** "sender>receiver" -> how many times chat_reply_set was called. */
    public final Map<String, Integer> chatSends = new HashMap<>();
    /** "user>root item" -> when (ms) the user last cleared the shared item's messages. */
    public final Map<String, Long> messagesCleared = new HashMap<>();
    /** WeChat Pay orders made by vip_prepay: prepayid -> {user_id, state}. Always NOTPAY. */
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** Stand-in WeChat OAuth: access and refresh tokens -> openid. */
    public final Map<String, String> wechatTokens = new HashMap<>();
    /** Poster cover files: {large, small}. */
    public final List<String[]> posterCovers = new ArrayList<>();
    /** Users start at 3: "1" and "2" are the app's system senders (Server's system account is "1"). */
    int lastUser = 2, lastItem, lastNote, lastPhoto, lastComment, lastTrace, lastFile;

    public Client getClient(String clientId) {
        return clients.get(clientId);
    }

    public User getUser(int id) {
        return users.get(id);
    }

    public User getUserByPhone(String phone) {
        for (User u : users.values())
            if (phone.equals(u.phone))
                return u;
        return null;
    }

    public Item getItem(int id) {
        return items.get(id);
    }

    public Note getNote(int nid) {
        return notes.get(nid);
    }
}
