/*
 * Stand-in for the app's backend, which can't be had: every API the app calls, answering
 * {code, data, info} from the Store. Written from the app's callers (field names, types, codes).
 * Codes the app checks: 0 ok, 5 place service can't answer (no keyword), 13 shared item full,
 * 14 already a member, 18 not a member of the shared item, 10002 SMS code asked again within 60 s,
 * 20000 no place found, 20006 phone registered, 20008 nickname taken, 20011 sensitive word,
 * 20030 posting too often (data.post_interval). Others: 1 missing or bad field, 2 not found,
 * 3 not allowed, 12 wrong invitation code or cipher, 10001 not signed in, 20001 phone not
 * registered, 20002 wrong password, 20007 wrong SMS token.
 * Numbers that the app reads from a Map<String, Object> with Integer.parseInt (the user map,
 * trace_id) or casts to String (client_id, the SMS fields, block_uid) are sent as strings.
 *
 * Calls the app's missing screens will make (named here, since their callers are absent):
 *   user_login  t=phone, phone, password              (LoginActivity; t=wx, openid, unionid is WeChat's)
 *   user_edit   auth + gender (M|F), age_group        (InteractiveActivity userinfo, act 9)
 *   vip_prepay  auth -> WeChatPrePay                  (InteractiveActivity buyvip; WeChat Pay is not
 *               rebuilt: the order stays NOTPAY and no call makes a user VIP)
 *   shared_item_create  auth, item_id, share_type (1..4) -> Item   (InteractiveActivity act 21)
 *   shared_item_quit    auth, item_pid, item_id                   (InteractiveActivity act 23)
 *   shared_item_invite  answers the CipHer {code, cipher, item_id, name, share_type} (act 22 shows it)
 *   note_upload (M)  auth, item_id, cid (local rowid), start_time, end_time, [nid], [content],
 *               [duration], [achievement], [pt_data], [waveform], [audio file] -> {nid, cid, update_time}
 *   item_notes  auth, item_id, [update_time] -> [ItemNote] (a shared item: all members' notes)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class Endpoints {
    /** The age groups by the index the tag page's filter sends (0 is "all"). */
    static final String[] AGE_GROUPS = {"", "80前", "80后", "85后", "90后", "95后", "00后", "05后"};
    static final String[] SENSITIVE_WORDS = {"赌博", "毒品", "色情", "枪支", "代开发票", "fuck", "shit"};
    /** Level-2 item tags: tag_id, pid (the app's template id), name, preset minutes, pt_type. */
    static final Object[][] TAGS = {
        {101, 1, "英语", 30, 0}, {102, 1, "数学", 60, 0}, {103, 1, "编程", 60, 0}, {104, 1, "考研", 90, 0},
        {201, 2, "小说", 30, 0}, {202, 2, "历史", 30, 0}, {203, 2, "诗歌", 15, 0},
        {301, 3, "跑步", 30, 2}, {302, 3, "骑行", 60, 2}, {303, 3, "健身", 45, 1}, {304, 3, "瑜伽", 30, 0}, {305, 3, "游泳", 45, 1},
        {401, 4, "项目", 120, 0}, {402, 4, "会议", 60, 0}, {501, 5, "日记", 15, 0}, {502, 5, "论文", 90, 0},
        {601, 6, "素描", 60, 0}, {602, 6, "水彩", 60, 0}, {701, 7, "钢琴", 45, 0}, {702, 7, "吉他", 30, 0},
        {801, 8, "正念", 15, 0}, {802, 8, "呼吸练习", 10, 0}};
    /** Places: name, address, province, city, district, citycode ("" = abroad), lat, lng. */
    static final Object[][] PLACES = {
        {"天安门广场", "东长安街", "北京市", "北京市", "东城区", "010", 39.9031, 116.3975},
        {"北京大学", "颐和园路5号", "北京市", "北京市", "海淀区", "010", 39.9929, 116.3054},
        {"外滩", "中山东一路", "上海市", "上海市", "黄浦区", "021", 31.2400, 121.4900},
        {"上海图书馆", "淮海中路1555号", "上海市", "上海市", "徐汇区", "021", 31.2071, 121.4410},
        {"广州塔", "阅江西路222号", "广东省", "广州市", "海珠区", "020", 23.1064, 113.3245},
        {"深圳湾公园", "滨海大道", "广东省", "深圳市", "南山区", "0755", 22.5160, 113.9520},
        {"西湖", "龙井路1号", "浙江省", "杭州市", "西湖区", "0571", 30.2430, 120.1500},
        {"东京塔", "芝公园4-2-8", "东京都", "东京", "港区", "", 35.6586, 139.7454},
        {"大英博物馆", "Great Russell Street", "England", "London", "Bloomsbury", "", 51.5194, -0.1270},
        {"中央公园", "Central Park", "New York", "New York", "Manhattan", "", 40.7829, -73.9654},
        {"埃菲尔铁塔", "Champ de Mars", "Île-de-France", "Paris", "7e arrondissement", "", 48.8584, 2.2945}};
    static final int PAGE = 20;
    static final SecureRandom RANDOM = new SecureRandom();
    /** The poster covers: three colours, each full size then thumb, drawn once for every server of this JVM. */
    private static final byte[][] COVERS = {solidPng(0x5B8DEF, 600, 800), solidPng(0x5B8DEF, 120, 160),
            solidPng(0xF2994A, 600, 800), solidPng(0xF2994A, 120, 160), solidPng(0x27AE60, 600, 800), solidPng(0x27AE60, 120, 160)};

    private final Server server;
    private final Store store;

    Endpoints(Server server, Store store) {
        this.server = server;
        this.store = store;
        for (int i = 0; i < COVERS.length; i += 2)
            store.posterCovers.add(new String[]{server.saveFile(COVERS[i], "png"), server.saveFile(COVERS[i + 1], "png")});
    }

    /** The answer of one API, or null when there is no such API. */
    Object call(String api, Server.Req r) {
        switch (api) {
            case "user_login": return userLogin(r);
            case "user_sms_code": return smsCode(r);
            case "user_register": return register(r);
            case "user_register_device": {
                Map<String, String> device = new LinkedHashMap<>(r.fields);
                device.remove("access_token");
                store.devices.put(s(r, "token"), device);
                return ok(null);
            }
            case "client_register": return clientRegister(r);
            case "client_data_upload": return clientDataUpload(r);
            case "app_config":
                return ok(m("vip_price", Double.parseDouble(System.getProperty("onetimer.vip_price", "12")),
                        "share", Integer.getInteger("onetimer.share", 1)));
            case "version":
                return m("version", System.getProperty("onetimer.version", "1.0"), "description", "新版本", "url", r.base + "doc/download");
            case "feedback":
                if (s(r, "info").trim().isEmpty())
                    return err(1, "info is empty");
                store.feedback.add(m("user_id", s(r, "user_id"), "info", s(r, "info"), "version", s(r, "version"), "app_type", s(r, "app_type")));
                return ok(null);
            case "content_filter": return sensitive(s(r, "content")) ? err(20011, "sensitive") : ok(null);
            case "item_tags": return ok(tags(t -> (int) t[1] == num(r, "pid")));
            case "item_tags_search": {
                List<Map<String, Object>> found = tags(t -> !s(r, "keyword").isEmpty() && ((String) t[2]).contains(s(r, "keyword")));
                return ok(found.subList(0, Math.min(10, found.size())));
            }
            case "audio_waveform":
                if (!r.files.containsKey("audio"))
                    return err(1, "no audio");
                return ok(m("waveform", url(r, waveform(r.files.get("audio")))));
            case "world_tags_stickies": return tagsStickies();
            case "poster_covers": {
                List<Map<String, Object>> covers = new ArrayList<>();
                for (String[] cover : store.posterCovers)
                    covers.add(m("photo_large", url(r, cover[0]), "photo_small", url(r, cover[1])));
                return ok(covers);
            }
        }
        Store.User u = auth(r);
        if (u == null)
            return err(10001, "not signed in");
        switch (api) {
            case "user_refresh": return ok(userMap(u, s(r, "access_token"), r));
            case "user_edit": return userEdit(u, r);
            case "user_info": {
                Store.User other = store.users.get(num(r, "uid"));
                if (other == null)
                    return err(2, "no such user");
                return ok(m("user_id", str(other.id), "nickname", other.nickname, "gender", other.gender, "signature", other.signature,
                        "age_group", other.ageGroup, "header_bg", url(r, other.headerBg), "followed", u.followedUsers.contains(other.id) ? "1" : "0",
                        "ncount", str(publicNotes(other.id)), "fcount", str(followers(other.id)), "uflag", "0"));
            }
            case "user_unregister":
                u.unregistering = true;
                store.sessions.values().removeIf(id -> id == u.id);
                return ok(null);
            case "user_try":
                if (!vip(u) && u.remainCount > 0)
                    u.remainCount--;
                return ok(m("remain_count", str(u.remainCount)));
            case "vip_prepay": {
                String prepayId = "wx" + randomHex(14);
                store.orders.put(prepayId, m("user_id", u.id, "state", "NOTPAY"));
                // The appid and partnerid are fixed text and the sign is random hex, not a
                // signature over the order fields made with a merchant key as WeChat Pay requires,
                // so the WeChat SDK cannot complete a payment from this answer.
                return ok(m("appid", "wx_stand_in", "partnerid", "stand_in", "prepayid", prepayId, "noncestr", randomHex(16),
                        "timestamp", (int) now(), "package", "Sign=WXPay", "sign", randomHex(16)), m("trade_state", "NOTPAY"));
            }
            case "item_bat_synch": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Store.Item i : store.items.values())
                    if (i.owner == u.id && !i.deleted && i.updateTime > lng(r, "update_time"))
                        out.add(item(i, u));
                return ok(out);
            }
            case "item_upload": return itemUpload(u, r);
            case "item_delete": {
                Store.Item i = store.items.get(num(r, "item_id"));
                if (i == null || i.owner != u.id)
                    return err(2, "no such item");
                i.deleted = true;
                i.updateTime = now();
                return ok(null);
            }
            case "item_sorts_edit":
                for (JsonElement e : JsonParser.parseString(s(r, "data")).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Store.Item i = store.items.get(o.has("item_id") ? (int) number(o.get("item_id").getAsString()) : 0);
                    if (i != null && i.owner == u.id) {
                        i.sort = o.get("sort").getAsLong();
                        i.arch = o.get("arch").getAsInt();
                        i.updateTime = now();
                    }
                }
                return ok(null);
            case "note_upload": return noteUpload(u, r);
            case "item_notes": {
                Store.Item i = store.items.get(num(r, "item_id"));
                if (i == null || i.deleted || !member(u, root(i)))
                    return err(2, "no such item");
                List<Store.Note> found = new ArrayList<>();
                for (Store.Note n : store.notes.values())
                    if (!n.deleted && n.updateTime > lng(r, "update_time") && (n.itemId == i.id || root(i).shareType > 0 && inGroup(n, root(i))))
                        found.add(n);
                found.sort(Comparator.comparingLong((Store.Note n) -> n.startTime).reversed());
                List<Map<String, Object>> out = new ArrayList<>();
                for (Store.Note n : found)
                    out.add(note(n, u, r));
                return ok(out);
            }
            case "note_edit": return noteEdit(u, r);
            case "note_photo_upload": return photoUpload(u, r);
            case "note_photo_delete": {
                Set<String> ids = new HashSet<>(Arrays.asList(s(r, "photo_ids").split(",")));
                for (Store.Note n : store.notes.values())
                    if (n.uid == u.id && n.photos.removeIf(p -> ids.contains(str(p.id))))
                        n.updateTime = now();
                return ok(null);
            }
            case "note_audio_delete": {
                Store.Note n = store.notes.get(num(r, "nid"));
                if (n == null || n.uid != u.id)
                    return err(2, "no such note");
                n.audio = n.waveform = "";
                n.duration = "0";
                n.updateTime = now();
                return ok(null);
            }
            case "note_can_post": {
                int interval = Integer.getInteger("onetimer.post_interval", 600);
                for (Store.Note n : store.notes.values())
                    if (n.uid == u.id && n.isOpen == 1 && n.postTime > now() - interval)
                        return m("code", 20030, "data", m("post_interval", interval));
                return ok(m("post_interval", interval));
            }
            case "note_info": {
                Store.Note n = store.notes.get(num(r, "nid"));
                boolean shared = n != null && s(r, "shared").equals("1") && sharedWith(u, n);
                if (n == null || n.deleted || !(n.uid == u.id || visible(n) || shared))
                    return err(2, "no such note");
                return ok(note(n, u, r));
            }
            case "note_add_point": {
                Store.Note n = store.notes.get(num(r, "nid"));
                if (n == null || !(n.uid == u.id || sharedWith(u, n)))
                    return err(2, "no such note");
                n.ptData = s(r, "data");
                n.updateTime = now();
                return ok(null);
            }
            case "note_traces": {
                Store.Note n = store.notes.get(num(r, "nid"));
                return n == null ? err(2, "no such note") : ok(n.traces);
            }
            case "note_trace_upload": {
                Store.Note n = store.notes.get(num(r, "nid"));
                if (n == null || n.uid != u.id)
                    return err(2, "no such note");
                String traceId = str(++store.lastTrace);
                n.traces.add(m("trace_id", traceId, "data", s(r, "data"), "create_time", s(r, "create_time")));
                addDistance(n, s(r, "data"));
                return ok(m("trace_id", traceId));
            }
            case "poi_regeo": {
                Object[] place = nearest(dbl(r, "lat"), dbl(r, "lng"));
                return place == null ? err(20000, "no result") : ok(m("citycode", place[5]));
            }
            case "poi_search": return places(r, false);
            case "poi_abroad_search": return places(r, true);
            case "world_notes": {
                int type = num(r, "type");
                if (type == 3 && !reviewer(u))
                    return err(3, "not a reviewer");
                return noteList(r, u, n -> visible(n) && (type != 1 || hot(n) || n.rtime > 0) && (type != 3 || n.review < 0), false);
            }
            case "world_note_trace": {
                long timeline = 0;
                for (Store.Note n : store.notes.values())
                    if (visible(n) && n.uid != u.id && (u.followedUsers.contains(n.uid) || u.followedTags.contains(tagName(n))))
                        timeline = Math.max(timeline, n.postTime);
                return ok(m("follow_timeline", timeline));
            }
            case "world_stickies_for_tag": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Store.Note n : store.notes.values())
                    if (visible(n) && n.rtime > 0 && tagName(n).equals(s(r, "tag_name")))
                        out.add(m("nid", str(n.nid), "brief", brief(n)));
                return ok(out);
            }
            case "world_tag_notes": {
                String tag = s(r, "tag_name"), gender = s(r, "gender");
                // The tag page sends the indexes of its age options ("2,5"); users hold the labels.
                List<String> groups = new ArrayList<>();
                for (String i : s(r, "group").split(","))
                    if (!i.isEmpty()) groups.add(AGE_GROUPS[Integer.parseInt(i)]);
                Predicate<Store.Note> filter = n -> tagName(n).equals(tag) && (num(r, "type") == 1 ? n.uid == u.id && n.isOpen == 1 : visible(n))
                        && (gender.isEmpty() || gender.equals(store.users.get(n.uid).gender))
                        && (s(r, "group").isEmpty() || groups.contains(store.users.get(n.uid).ageGroup));
                Map<String, Object> answer = noteList(r, u, filter, num(r, "order") == 1 && dbl(r, "lat") != 0);
                answer.put("info", m("followed", u.followedTags.contains(tag) ? 1 : 0));
                return answer;
            }
            case "world_tag_follow":
                if (s(r, "flag").equals("1"))
                    u.followedTags.add(s(r, "tag_name"));
                else
                    u.followedTags.remove(s(r, "tag_name"));
                return ok(null);
            case "world_note_like": {
                Store.Note n = store.notes.get(num(r, "nid"));
                if (n == null || !visible(n) && n.uid != u.id)
                    return err(2, "no such note");
                like(n, u, s(r, "flag").equals("1"));
                return ok(m("like_count", n.likes.size()));
            }
            case "world_note_review": {
                Store.Note n = store.notes.get(num(r, "nid"));
                if (!reviewer(u))
                    return err(3, "not a reviewer");
                if (n == null || num(r, "action") < 0 || num(r, "action") > 3)
                    return err(2, "no such note");
                n.review = num(r, "action");
                if (n.review == 1)
                    n.rtime = now();
                return ok(null);
            }
            case "world_user_notes": {
                int uid = num(r, "uid");
                return noteList(r, u, n -> n.uid == uid && (visible(n) || uid == u.id && n.isOpen == 1 && !n.deleted), false);
            }
            case "world_user_follow":
                if (!store.users.containsKey(num(r, "uid")) || num(r, "uid") == u.id)
                    return err(2, "no such user");
                if (s(r, "flag").equals("1"))
                    u.followedUsers.add(num(r, "uid"));
                else
                    u.followedUsers.remove(num(r, "uid"));
                return ok(null);
            case "world_follow_list": {
                List<Map<String, Object>> all = new ArrayList<>();
                if (num(r, "type") == 0)
                    for (String tag : u.followedTags)
                        all.add(m("tag_name", tag));
                else
                    for (int id : u.followedUsers)
                        all.add(person(store.users.get(id)));
                return ok(pageOf(all, r));
            }
            case "shared_item_create": {
                Store.Item i = store.items.get(num(r, "item_id"));
                if (i == null || i.owner != u.id || i.pid > 0 && i.pid != i.id)
                    return err(2, "no such item");
                if (num(r, "share_type") < 1 || num(r, "share_type") > 4)
                    return err(1, "share_type");
                i.pid = i.id;
                i.shareType = num(r, "share_type");
                i.updateTime = now();
                return ok(item(i, u));
            }
            case "shared_item_invite": {
                Store.Item i = store.items.get(num(r, "item_id"));
                if (i == null || i.deleted || root(i).shareType == 0 || !member(u, root(i)))
                    return err(2, "no such shared item");
                if (s(r, "cipher").trim().isEmpty())
                    return err(1, "cipher is empty");
                Store.Invite invite = new Store.Invite();
                do {
                    invite.code = String.valueOf(100000 + RANDOM.nextInt(900000));
                } while (store.invites.containsKey(invite.code));
                invite.cipher = s(r, "cipher").trim();
                invite.rootId = root(i).id;
                invite.inviter = u.id;
                store.invites.put(invite.code, invite);
                return ok(m("code", invite.code, "cipher", invite.cipher, "item_id", str(invite.rootId), "name", root(i).name, "share_type", root(i).shareType));
            }
            case "shared_item_check":
            case "shared_item_join": return join(u, r, api.equals("shared_item_join"));
            case "shared_item_members": {
                Store.Item root = store.items.get(num(r, "item_pid"));
                if (root == null || root.shareType == 0 || !member(u, root))
                    return err(18, "not a member");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Store.Item i : group(root))
                    out.add(person(store.users.get(i.owner)));
                return ok(out, m("total", limit(root)));
            }
            case "shared_item_kickout": {
                Store.Item root = store.items.get(num(r, "item_pid"));
                if (root == null || root.owner != u.id || num(r, "uid") == u.id)
                    return err(3, "not the owner");
                for (Store.Item i : group(root))
                    if (i.owner == num(r, "uid")) {
                        i.deleted = true;
                        i.updateTime = now();
                        return ok(null);
                    }
                return err(18, "not a member");
            }
            case "shared_item_quit": {
                Store.Item root = store.items.get(num(r, "item_pid") > 0 ? num(r, "item_pid") : num(r, "item_id"));
                if (root == null || root.shareType == 0 || !member(u, root))
                    return err(18, "not a member");
                for (Store.Item i : group(root)) {
                    // The owner ends the share for everyone; a member leaves with their copy.
                    if (i != root && (root.owner == u.id || i.owner == u.id)) {
                        i.deleted = true;
                        i.updateTime = now();
                    }
                }
                if (root.owner == u.id) {
                    root.shareType = 0;
                    root.updateTime = now();
                }
                return ok(null);
            }
            case "shared_item_messages": {
                Store.Item i = store.items.get(num(r, "item_id"));
                if (i == null || !member(u, root(i)))
                    return err(18, "not a member");
                List<Map<String, Object>> all = messages(u, root(i), r);
                return ok(pageOf(all, r));
            }
            case "shared_item_message_clear": {
                Store.Item i = store.items.get(num(r, "item_id"));
                if (i == null || !member(u, root(i)))
                    return err(18, "not a member");
                store.messagesCleared.put(u.id + ">" + root(i).id, System.currentTimeMillis());
                return ok(null);
            }
            case "shared_comment_list": {
                Store.Note n = store.notes.get(num(r, "nid"));
                if (n == null || !sharedWith(u, n))
                    return err(18, "not a member");
                List<Map<String, Object>> out = new ArrayList<>(), likeUsers = new ArrayList<>();
                for (Store.Comment c : store.comments.values())
                    if (c.nid == n.nid && !c.deleted)
                        out.add(comment(c));
                for (int uid : n.likes.keySet())
                    likeUsers.add(m("uid", str(uid), "nickname", store.users.get(uid).nickname));
                // The app turns info.like_users back into text and parses it again: sent as JSON text.
                return ok(out, m("like_users", new Gson().toJson(likeUsers)));
            }
            case "shared_note_comment_post": return commentPost(u, r);
            case "shared_note_comment_delete": {
                Store.Comment c = store.comments.get(num(r, "cid"));
                if (c == null || c.deleted || c.uid != u.id)
                    return err(2, "no such comment");
                c.deleted = true;
                return ok(null);
            }
            case "chat_upload": {
                if (!r.files.containsKey("file"))
                    return err(1, "no file");
                String name = server.saveFile(r.files.get("file"), extension(r.fileNames.get("file")));
                int[] size = imageSize(r.files.get("file"));
                return ok(m("url", url(r, name), "thumb", size == null ? "" : url(r, name), "scale", size == null ? "" : String.valueOf((double) size[1] / size[0]),
                        "duration", s(r, "duration")));
            }
            case "chat_block_check": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (String pair : new String[]{u.id + ">" + s(r, "uid"), s(r, "uid") + ">" + u.id})
                    if (store.chatBlocks.contains(pair))
                        out.add(m("block_uid", pair.substring(0, pair.indexOf('>'))));
                // The app takes any list as blocked and reads its first entry: none = no data.
                return ok(out.isEmpty() ? null : out);
            }
            case "chat_block_set":
                if (s(r, "flag").equals("1"))
                    store.chatBlocks.add(u.id + ">" + s(r, "block_uid"));
                else
                    store.chatBlocks.remove(u.id + ">" + s(r, "block_uid"));
                return ok(null);
            case "chat_reply_check":
                return ok(m("r_count", store.chatSends.getOrDefault(s(r, "uid") + ">" + u.id, 0),
                        "s_count", store.chatSends.getOrDefault(u.id + ">" + s(r, "uid"), 0)));
            case "chat_reply_set":
                store.chatSends.merge(u.id + ">" + s(r, "uid"), 1, Integer::sum);
                return ok(null);
        }
        return null;
    }

    // ---- users ----

    private Object userLogin(Server.Req r) {
        Store.User u = null;
        if (s(r, "t").equals("wx")) {
            if (s(r, "openid").isEmpty())
                return err(1, "no openid");
            for (Store.User user : store.users.values())
                if (s(r, "openid").equals(user.openid))
                    u = user;
            if (u == null) {
                u = newUser();
                u.openid = s(r, "openid");
                u.unionid = s(r, "unionid");
            }
        } else if (s(r, "t").equals("phone")) {
            u = store.getUserByPhone(s(r, "phone"));
            if (u == null)
                return err(20001, "phone not registered");
            if (!u.password.equals(s(r, "password")))
                return err(20002, "wrong password");
        } else {
            return err(1, "unknown t");
        }
        // Signing in again cancels a pending user_unregister.
        u.unregistering = false;
        String token = randomHex(16);
        store.sessions.put(token, u.id);
        server.createImAccount(u);
        return ok(userMap(u, token, r));
    }

    private Object smsCode(Server.Req r) {
        String phone = s(r, "phone");
        if (!phone.matches("\\d{11}"))
            return err(5, "bad phone number");
        if (s(r, "action").equals("reg") && store.getUserByPhone(phone) != null)
            return err(20006, "phone registered");
        String[] last = store.smsCodes.get(phone);
        if (last != null && now() - Long.parseLong(last[2]) < 60)
            return err(10002, "wait before asking again");
        String[] sms = {String.valueOf(100000 + RANDOM.nextInt(900000)), randomHex(16), String.valueOf(now())};
        store.smsCodes.put(phone, sms);
        return ok(m("code", sms[0], "sms_token", sms[1], "timestamp", sms[2]));
    }

    private Object register(Server.Req r) {
        String phone = s(r, "phone");
        if (store.getUserByPhone(phone) != null)
            return err(20006, "phone registered");
        String[] sms = store.smsCodes.get(phone);
        if (sms == null || !sms[1].equals(s(r, "sms_token")) || !sms[2].equals(s(r, "timestamp")))
            return err(20007, "wrong sms token");
        if (s(r, "password").length() < 6 || s(r, "password").length() > 20)
            return err(1, "password length");
        Store.User u = newUser();
        u.phone = phone;
        u.password = s(r, "password");
        store.smsCodes.remove(phone);
        return ok(null);
    }

    private Store.User newUser() {
        Store.User u = new Store.User();
        u.id = ++store.lastUser;
        u.imPassword = "p" + randomHex(12);
        store.users.put(u.id, u);
        return u;
    }

    private Object userEdit(Store.User u, Server.Req r) {
        if (r.files.containsKey("headerbg"))
            u.headerBg = server.saveFile(r.files.get("headerbg"), extension(r.fileNames.get("headerbg")));
        String nickname = r.fields.get("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty())
                return err(1, "nickname is empty");
            if (sensitive(nickname))
                return err(20011, "sensitive");
            for (Store.User other : store.users.values())
                if (other != u && nickname.trim().equals(other.nickname))
                    return err(20008, "nickname taken");
            u.nickname = nickname.trim();
        }
        if (r.fields.containsKey("signature")) {
            if (sensitive(s(r, "signature")))
                return err(20011, "sensitive");
            u.signature = s(r, "signature");
        }
        // Gender and age group are set once (the profile screen says they can't be changed).
        if (s(r, "gender").matches("[MF]") && u.gender.equals("NONE"))
            u.gender = s(r, "gender");
        if (!s(r, "age_group").isEmpty() && u.ageGroup.isEmpty())
            u.ageGroup = s(r, "age_group");
        return ok(null);
    }

    private Map<String, Object> userMap(Store.User u, String token, Server.Req r) {
        return m("user_id", str(u.id), "access_token", token, "nickname", u.nickname, "gender", u.gender,
                "expires_in", u.vipUntil, "is_vip", vip(u) ? "1" : "0", "bind_phone", u.phone == null ? "0" : "1",
                "age_group", u.ageGroup, "im", m("hostname", Server.IM_HOST, "port", Server.IM_PORT, "password", u.imPassword),
                "headerbg", url(r, u.headerBg), "signature", u.signature, "utype", u.utype,
                "block_end", u.blockEnd, "remain_count", str(u.remainCount));
    }

    private static boolean reviewer(Store.User u) {
        return u.utype.equals("ADMIN") || u.utype.equals("REVIEWER");
    }

    private static boolean vip(Store.User u) {
        return u.vipUntil.compareTo(java.time.LocalDate.now().toString()) >= 0;
    }

    private Map<String, Object> person(Store.User u) {
        return m("user_id", str(u.id), "nickname", u.nickname, "gender", u.gender, "age_group", u.ageGroup, "ncount", str(publicNotes(u.id)));
    }

    private int publicNotes(int uid) {
        int count = 0;
        for (Store.Note n : store.notes.values())
            if (n.uid == uid && visible(n))
                count++;
        return count;
    }

    private int followers(int uid) {
        int count = 0;
        for (Store.User other : store.users.values())
            if (other.followedUsers.contains(uid))
                count++;
        return count;
    }

    private Store.User auth(Server.Req r) {
        Integer uid = store.sessions.get(s(r, "access_token"));
        return uid != null && str(uid).equals(s(r, "user_id")) ? store.users.get(uid) : null;
    }

    private Object clientRegister(Server.Req r) {
        Store.Client client = store.clients.get(s(r, "client_id"));
        if (client == null) {
            client = new Store.Client();
            client.id = randomHex(16);
            store.clients.put(client.id, client);
        }
        client.appVersion = s(r, "app_version");
        client.deviceName = s(r, "device_name");
        client.osVersion = s(r, "os_version");
        return ok(m("client_id", client.id));
    }

    private Object clientDataUpload(Server.Req r) {
        Store.Client client = store.clients.get(s(r, "client_id"));
        if (client == null)
            return err(2, "no such client");
        JsonArray data = JsonParser.parseString(s(r, "data")).getAsJsonArray();
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            String name = o.has("name") ? o.get("name").getAsString() : "";
            client.data.put(name, m("name", name, "time", o.has("time") ? o.get("time").getAsLong() : 0L,
                    "count", o.has("count") ? o.get("count").getAsInt() : 0));
        }
        return ok(null);
    }

    // ---- items ----

    private Object itemUpload(Store.User u, Server.Req r) {
        Store.Item i = store.items.get(num(r, "item_id"));
        if (num(r, "item_id") == 0) {
            i = new Store.Item();
            i.id = ++store.lastItem;
            i.owner = i.uid = u.id;
            store.items.put(i.id, i);
        } else if (i == null || i.owner != u.id || i.deleted) {
            return err(2, "no such item");
        }
        if (sensitive(s(r, "name")))
            return err(20011, "sensitive");
        i.name = s(r, "name");
        i.bgcolor = s(r, "bgcolor");
        i.tagId = num(r, "tag_id");
        i.targetTime = num(r, "target_time");
        i.presetTime = num(r, "preset_time");
        i.ptType = num(r, "pt_type");
        i.ptOn = num(r, "pt_on");
        i.sort = lng(r, "sort");
        i.updateTime = now();
        return ok(m("item_id", i.id, "update_time", (int) i.updateTime));
    }

    private Map<String, Object> item(Store.Item i, Store.User viewer) {
        return m("item_id", i.id, "item_pid", i.pid, "uid", i.uid, "tag_id", i.tagId, "name", i.name, "bgcolor", i.bgcolor,
                "target_time", i.targetTime, "preset_time", i.presetTime, "sort", i.sort, "arch", i.arch, "pt_type", i.ptType,
                "pt_on", i.ptOn, "update_time", i.updateTime, "share_type", i.shareType,
                "share_unread", i.shareType > 0 ? messages(viewer, root(i), null).size() : 0);
    }

    private List<Map<String, Object>> tags(Predicate<Object[]> filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] t : TAGS)
            if (filter.test(t))
                out.add(m("tag_id", str((int) t[0]), "name", t[2], "time", str((int) t[3]), "pt_type", str((int) t[4])));
        return out;
    }

    /** The root of a shared item (itself when it isn't a member's copy). */
    private Store.Item root(Store.Item i) {
        return i.pid > 0 && i.pid != i.id && store.items.containsKey(i.pid) ? store.items.get(i.pid) : i;
    }

    /** The root and the members' live copies. */
    private List<Store.Item> group(Store.Item root) {
        List<Store.Item> out = new ArrayList<>();
        out.add(root);
        for (Store.Item i : store.items.values())
            if (i.pid == root.id && i.id != root.id && !i.deleted)
                out.add(i);
        return out;
    }

    /** Whether the note belongs to a shared item that the user is a member of. */
    private boolean sharedWith(Store.User u, Store.Note n) {
        Store.Item i = store.items.get(n.itemId);
        return i != null && member(u, root(i));
    }

    private boolean member(Store.User u, Store.Item root) {
        for (Store.Item i : group(root))
            if (i.owner == u.id && !i.deleted)
                return true;
        return false;
    }

    private boolean inGroup(Store.Note n, Store.Item root) {
        for (Store.Item i : group(root))
            if (i.id == n.itemId)
                return true;
        return false;
    }

    private int limit(Store.Item root) {
        return vip(store.users.get(root.owner)) ? 30 : 10;
    }

    private Object join(Store.User u, Server.Req r, boolean join) {
        Store.Invite invite = store.invites.get(s(r, "code").trim());
        Store.Item root = invite == null ? null : store.items.get(invite.rootId);
        if (root == null || root.deleted || root.shareType == 0 || !invite.cipher.equals(s(r, "cipher").trim()))
            return err(12, "wrong code or cipher");
        if (member(u, root))
            return err(14, "already a member");
        if (!join)
            return ok(null);
        if (group(root).size() >= limit(root))
            return err(13, "full");
        Store.Item copy = new Store.Item();
        copy.id = ++store.lastItem;
        copy.pid = root.id;
        copy.owner = u.id;
        copy.uid = root.owner;
        copy.name = root.name;
        copy.bgcolor = root.bgcolor;
        copy.tagId = root.tagId;
        copy.targetTime = root.targetTime;
        copy.presetTime = root.presetTime;
        copy.ptType = root.ptType;
        copy.ptOn = root.ptOn;
        copy.shareType = root.shareType;
        copy.sort = copy.updateTime = now();
        store.items.put(copy.id, copy);
        return ok(item(copy, u));
    }

    /** Comments and likes by others on the shared item's notes since the user last cleared them, newest first. */
    private List<Map<String, Object>> messages(Store.User u, Store.Item root, Server.Req r) {
        long cleared = store.messagesCleared.getOrDefault(u.id + ">" + root.id, 0L);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Note n : store.notes.values()) {
            if (n.deleted || !inGroup(n, root))
                continue;
            String photo = n.photos.isEmpty() || r == null ? "" : url(r, n.photos.get(0).thumb);
            for (Store.Comment c : store.comments.values())
                if (c.nid == n.nid && !c.deleted && c.uid != u.id && c.createTime > cleared)
                    out.add(m("uid", str(c.uid), "nickname", store.users.get(c.uid).nickname, "cid", str(c.cid), "content", c.content,
                            "reply_uid", str(c.replyUid), "type", "COMMENT", "nid", str(n.nid), "note_photo", photo, "note_text", n.content, "create_time", c.createTime));
            for (Map.Entry<Integer, Long> like : n.likes.entrySet())
                if (like.getKey() != u.id && like.getValue() > cleared)
                    out.add(m("uid", str(like.getKey()), "nickname", store.users.get(like.getKey()).nickname, "cid", "0", "content", "",
                            "reply_uid", "0", "type", "LIKE", "nid", str(n.nid), "note_photo", photo, "note_text", n.content, "create_time", like.getValue()));
        }
        out.sort(Comparator.comparingLong((Map<String, Object> e) -> (Long) e.get("create_time")).reversed());
        return out;
    }

    private Object commentPost(Store.User u, Server.Req r) {
        Store.Note n = store.notes.get(num(r, "nid"));
        Store.Item item = n == null ? null : store.items.get(n.itemId);
        if (n == null || item == null || !member(u, root(item)))
            return err(18, "not a member");
        if (r.fields.containsKey("like_flag")) {
            like(n, u, s(r, "like_flag").equals("1"));
            return ok(m("like_count", n.likes.size()));
        }
        Store.User replyTo = store.users.get(num(r, "reply_uid"));
        if (replyTo != null && !member(replyTo, root(item)))
            return err(18, "the replied user left");
        if (s(r, "content").trim().isEmpty())
            return err(1, "content is empty");
        if (sensitive(s(r, "content")))
            return err(20011, "sensitive");
        Store.Comment c = new Store.Comment();
        c.cid = ++store.lastComment;
        c.nid = n.nid;
        c.uid = u.id;
        c.replyUid = replyTo == null ? 0 : replyTo.id;
        c.content = s(r, "content");
        c.createTime = System.currentTimeMillis();
        store.comments.put(c.cid, c);
        for (Store.Item i : group(root(item)))
            if (i.owner != u.id)
                server.sendCommentNotice(i.owner, i.id, c.content);
        return ok(comment(c));
    }

    private Map<String, Object> comment(Store.Comment c) {
        Store.User replyTo = store.users.get(c.replyUid);
        return m("cid", str(c.cid), "uid", str(c.uid), "user", store.users.get(c.uid).nickname, "reply_uid", str(c.replyUid),
                "reply_user", replyTo == null ? "" : replyTo.nickname, "content", c.content, "create_time", c.createTime);
    }

    // ---- notes ----

    private Object noteUpload(Store.User u, Server.Req r) {
        Store.Item i = store.items.get(num(r, "item_id"));
        if (i == null || i.owner != u.id || i.deleted)
            return err(2, "no such item");
        Store.Note n = store.notes.get(num(r, "nid"));
        if (n == null || n.uid != u.id) {
            n = new Store.Note();
            n.nid = ++store.lastNote;
            n.uid = u.id;
            store.notes.put(n.nid, n);
        }
        n.itemId = i.id;
        n.cid = s(r, "cid");
        n.startTime = lng(r, "start_time");
        n.endTime = lng(r, "end_time");
        n.content = s(r, "content");
        n.achievement = num(r, "achievement");
        n.ptData = s(r, "pt_data");
        if (r.files.containsKey("audio")) {
            n.audio = server.saveFile(r.files.get("audio"), "mp3");
            n.waveform = waveform(r.files.get("audio"));
            n.duration = r.fields.getOrDefault("duration", "0");
        }
        n.updateTime = now();
        return ok(m("nid", n.nid, "cid", n.cid, "update_time", n.updateTime));
    }

    private Object noteEdit(Store.User u, Server.Req r) {
        Store.Note n = store.notes.get(num(r, "nid"));
        if (n == null || n.uid != u.id || n.deleted)
            return err(2, "no such note");
        if (r.fields.containsKey("content")) {
            if (sensitive(s(r, "content")))
                return err(20011, "sensitive");
            n.content = s(r, "content");
        }
        if (r.fields.containsKey("end_time"))
            n.endTime = lng(r, "end_time");
        if (r.fields.containsKey("can_interact"))
            n.canInteract = num(r, "can_interact");
        if (r.fields.containsKey("is_open")) {
            if (n.isOpen == 0 && num(r, "is_open") == 1)
                n.postTime = now();
            n.isOpen = num(r, "is_open");
        }
        if (dbl(r, "lat") != 0 || dbl(r, "lng") != 0) {
            n.lat = dbl(r, "lat");
            n.lng = dbl(r, "lng");
        }
        n.updateTime = now();
        return ok(null);
    }

    private Object photoUpload(Store.User u, Server.Req r) {
        Store.Note n = store.notes.get(num(r, "nid"));
        if (n == null || n.uid != u.id)
            return err(2, "no such note");
        if (!r.files.containsKey("file"))
            return err(1, "no file");
        Store.Photo p = new Store.Photo();
        p.id = ++store.lastPhoto;
        p.thumb = p.photo = server.saveFile(r.files.get("file"), extension(r.fileNames.get("file")));
        byte[] origin = r.files.getOrDefault("origin_photo", r.files.get("file"));
        p.originPhoto = r.files.containsKey("origin_photo") ? server.saveFile(origin, extension(r.fileNames.get("origin_photo"))) : p.photo;
        p.originSize = Math.round(origin.length / 10485.76) / 100.0;
        int[] size = imageSize(origin);
        p.w = size == null ? 0 : size[0];
        p.h = size == null ? 0 : size[1];
        p.sort = lng(r, "sort");
        n.photos.add(p);
        n.photos.sort(Comparator.comparingLong(photo -> photo.sort));
        n.updateTime = now();
        return ok(photo(p, r));
    }

    private Map<String, Object> photo(Store.Photo p, Server.Req r) {
        return m("photo_id", str(p.id), "thumb", url(r, p.thumb), "photo", url(r, p.photo), "origin_photo", url(r, p.originPhoto),
                "origin_size", p.originSize, "w", p.w, "h", p.h, "sort", p.sort);
    }

    /** A note as WorldNote / ItemNote (the shared variant's fields included). */
    private Map<String, Object> note(Store.Note n, Store.User viewer, Server.Req r) {
        Store.User author = store.users.get(n.uid);
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Store.Photo p : n.photos)
            photos.add(photo(p, r));
        int replies = 0;
        for (Store.Comment c : store.comments.values())
            if (c.nid == n.nid && !c.deleted)
                replies++;
        return m("nid", str(n.nid), "cid", n.cid, "uid", str(n.uid), "nickname", author.nickname, "gender", author.gender,
                "tag_name", tagName(n), "start_time", n.startTime, "end_time", n.endTime, "post_time", n.postTime,
                "content", n.content, "duration", n.duration, "audio", url(r, n.audio), "waveform_file", url(r, n.waveform),
                "like_count", n.likes.size(), "like_action", "人赞过", "like_flag", n.likes.containsKey(viewer.id) ? 1 : 0,
                "rtime", n.rtime, "hot", hot(n) ? 1 : 0, "can_interact", n.canInteract, "photos", photos, "pt_data", n.ptData,
                "reply_count", replies, "achievement", n.achievement, "record", n.audio.isEmpty() ? 0 : 1, "is_open", n.isOpen,
                "update_time", n.updateTime);
    }

    private boolean visible(Store.Note n) {
        return !n.deleted && n.isOpen == 1 && n.postTime > 0 && n.review != 3;
    }

    private static boolean hot(Store.Note n) {
        return n.likes.size() >= 3;
    }

    private String tagName(Store.Note n) {
        Store.Item i = store.items.get(n.itemId);
        return i == null ? "" : i.name;
    }

    private static String brief(Store.Note n) {
        return n.content.length() > 30 ? n.content.substring(0, 30) : n.content;
    }

    private void like(Store.Note n, Store.User u, boolean on) {
        if (on)
            n.likes.putIfAbsent(u.id, System.currentTimeMillis());
        else
            n.likes.remove(u.id);
    }

    /** The 1-based "page" of a list, PAGE entries a page. */
    private static <T> List<T> pageOf(List<T> all, Server.Req r) {
        int from = Math.max(0, num(r, "page") - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /**
     * A page of notes, newest post first, older than the "before" post_time (nearest first when
     * byDistance). An empty page has no data: the world screen reads the last entry of any list.
     */
    private Map<String, Object> noteList(Server.Req r, Store.User viewer, Predicate<Store.Note> filter, boolean byDistance) {
        List<Store.Note> found = new ArrayList<>();
        for (Store.Note n : store.notes.values())
            if (filter.test(n) && (lng(r, "before") == 0 || n.postTime < lng(r, "before")))
                found.add(n);
        found.sort(Comparator.comparingLong((Store.Note n) -> n.postTime).reversed());
        if (byDistance)
            found.sort(Comparator.comparingDouble(n -> distanceTo(n, dbl(r, "lat"), dbl(r, "lng"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Note n : found.subList(0, Math.min(PAGE, found.size())))
            out.add(note(n, viewer, r));
        return ok(out.isEmpty() ? null : out);
    }

    private static double distanceTo(Store.Note n, double lat, double lng) {
        double nLat = n.lat, nLng = n.lng;
        if (!n.ptData.isEmpty()) {
            try {
                JsonObject place = JsonParser.parseString(n.ptData).getAsJsonObject();
                nLat = place.get("lat").getAsDouble();
                nLng = place.get("lng").getAsDouble();
            } catch (RuntimeException e) {
                // A place without coordinates keeps the note's own.
            }
        }
        return nLat == 0 && nLng == 0 ? Double.MAX_VALUE : distance(lat, lng, nLat, nLng);
    }

    private Object tagsStickies() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<Map<String, Object>> stickies = new ArrayList<>(), tags = new ArrayList<>();
        for (Store.Note n : store.notes.values())
            if (visible(n)) {
                counts.merge(tagName(n), 1, Integer::sum);
                if (n.rtime > 0)
                    stickies.add(0, m("nid", str(n.nid), "brief", brief(n)));
            }
        List<String> names = new ArrayList<>(counts.keySet());
        names.sort(Comparator.comparingInt((String name) -> counts.get(name)).reversed());
        for (String name : names.subList(0, Math.min(10, names.size()))) {
            String id = "0";
            for (Object[] t : TAGS)
                if (t[2].equals(name))
                    id = str((int) t[0]);
            tags.add(m("tag_id", id, "name", name));
        }
        return ok(m("tags", tags, "stickies", stickies.subList(0, Math.min(5, stickies.size()))));
    }

    // ---- places ----

    private Object places(Server.Req r, boolean abroad) {
        String keyword = s(r, "keyword").trim().toLowerCase(Locale.ROOT);
        if (abroad && keyword.isEmpty())
            return err(5, "no keyword");
        List<Object[]> found = new ArrayList<>();
        for (Object[] p : PLACES) {
            boolean home = !((String) p[5]).isEmpty();
            if (home == abroad || !abroad && !s(r, "region").isEmpty() && !s(r, "region").equals(p[5]))
                continue;
            if (keyword.isEmpty() || (p[0] + " " + p[1] + " " + p[3]).toLowerCase(Locale.ROOT).contains(keyword))
                found.add(p);
        }
        if (keyword.isEmpty() && (dbl(r, "lat") != 0 || dbl(r, "lng") != 0))
            found.sort(Comparator.comparingDouble(p -> distance(dbl(r, "lat"), dbl(r, "lng"), (double) p[6], (double) p[7])));
        if (abroad && found.isEmpty())
            return err(20000, "no result");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] p : found)
            out.add(m("name", p[0], "address", p[1], "province", p[2], "city", p[3], "district", p[4], "location", m("lat", p[6], "lng", p[7])));
        return ok(out);
    }

    /** The nearest place at home within 200 km, or null. */
    private static Object[] nearest(double lat, double lng) {
        Object[] best = null;
        for (Object[] p : PLACES)
            if (!((String) p[5]).isEmpty() && distance(lat, lng, (double) p[6], (double) p[7]) < 200000
                    && (best == null || distance(lat, lng, (double) p[6], (double) p[7]) < distance(lat, lng, (double) best[6], (double) best[7])))
                best = p;
        return best;
    }

    /**
     * A track's note (pt_data type 2) covers the uploaded trace's length too (metres, pt_data
     * distance); its update_time moves on, even within the second of its upload, so item_notes
     * hands the new distance to the phone.
     */
    private static void addDistance(Store.Note n, String trace) {
        JsonObject pt = n.ptData.isEmpty() ? null : JsonParser.parseString(n.ptData).getAsJsonObject();
        if (pt == null || !pt.has("type") || pt.get("type").getAsInt() != 2 || trace.isEmpty())
            return;
        JsonArray points = JsonParser.parseString(trace).getAsJsonArray();
        double length = pt.has("distance") ? pt.get("distance").getAsDouble() : 0;
        for (int i = 1; i < points.size(); i++) {
            JsonObject a = points.get(i - 1).getAsJsonObject(), b = points.get(i).getAsJsonObject();
            length += distance(a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), b.get("lat").getAsDouble(), b.get("lng").getAsDouble());
        }
        pt.addProperty("distance", length);
        n.ptData = pt.toString();
        n.updateTime = Math.max(now(), n.updateTime + 1);
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- pages ----

    /** The plain HTML of a document or share page, or null. */
    String page(String path, Server.Req r) {
        switch (path) {
            case "doc/agreement": return html("用户协议", "使用本应用即表示你同意按本协议使用计时、记录与分享功能，并对你发布的内容负责。");
            case "doc/child_protect": return html("儿童个人信息保护规则", "未满十四周岁的儿童须在监护人同意和指导下使用本应用；我们仅收集提供服务所必需的信息。");
            case "doc/privacy": return html("隐私政策", "我们只保存你的账号、事项与记录等提供服务所必需的信息，不会向第三方出售。");
            case "doc/download": return html("下载", "当前版本 " + System.getProperty("onetimer.version", "1.0") + "。");
        }
        if (!path.equals("share/note"))
            return null;
        Store.Note n = store.notes.get(num(r, "nid"));
        if (n == null || !visible(n))
            return null;
        StringBuilder body = new StringBuilder(escape(store.users.get(n.uid).nickname) + " · #" + escape(tagName(n)) + " · "
                + (n.endTime - n.startTime) / 60 + " 分钟</p><p>" + escape(n.content));
        for (Store.Photo p : n.photos)
            body.append("</p><p><img style=\"max-width:100%\" src=\"").append(url(r, p.photo)).append("\">");
        if (!n.audio.isEmpty())
            body.append("</p><p><audio controls src=\"").append(url(r, n.audio)).append("\"></audio>");
        return html("记录", body.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- files ----

    /** Stores the waveform of audio bytes as {"left": [100 levels 0..1]}; returns the file name. */
    private String waveform(byte[] audio) {
        int bars = 100, chunk = Math.max(1, audio.length / bars);
        double[] levels = new double[bars];
        double max = 0;
        for (int b = 0; b < bars && b * chunk < audio.length; b++) {
            long sum = 0;
            int end = Math.min(audio.length, (b + 1) * chunk);
            for (int k = b * chunk; k < end; k++)
                sum += Math.abs(audio[k]);
            levels[b] = (double) sum / (end - b * chunk);
            max = Math.max(max, levels[b]);
        }
        List<Double> left = new ArrayList<>();
        for (double level : levels)
            left.add(max == 0 ? 0 : Math.round(level / max * 1000) / 1000.0);
        return server.saveFile(new Gson().toJson(m("left", left)).getBytes(java.nio.charset.StandardCharsets.UTF_8), "json");
    }

    private static int[] imageSize(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] solidPng(int rgb, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return ext.matches("[a-z0-9]{1,5}") ? ext : "bin";
    }

    private static String url(Server.Req r, String fileName) {
        return fileName == null || fileName.isEmpty() ? "" : r.base + "files/" + fileName;
    }

    // ---- helpers ----

    static boolean sensitive(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : SENSITIVE_WORDS)
            if (lower.contains(word))
                return true;
        return false;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b)
            out.append(String.format("%02x", x));
        return out.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> ok(Object data) {
        return m("code", 0, "data", data);
    }

    static Map<String, Object> ok(Object data, Map<String, Object> info) {
        return m("code", 0, "data", data, "info", info);
    }

    static Map<String, Object> err(int code, String message) {
        return m("code", code, "info", m("msg", message));
    }

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2)
            map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return map;
    }

    static String str(int n) {
        return String.valueOf(n);
    }

    private static String s(Server.Req r, String key) {
        return r.fields.getOrDefault(key, "");
    }

    private static double dbl(Server.Req r, String key) {
        return number(s(r, key));
    }

    private static long lng(Server.Req r, String key) {
        return (long) dbl(r, key);
    }

    private static int num(Server.Req r, String key) {
        return (int) dbl(r, key);
    }

    /** A number in text, 0 when there is none. */
    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
