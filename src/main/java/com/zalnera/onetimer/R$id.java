/*
 * Holds 825 named int ids in the form of an Android R id table, so Java code can refer to a view
 * or tag id by a readable name instead of a bare number. Every member is a public static final int
 * with a constant initializer, and the only other member is a private constructor. As a result the
 * class carries no state, needs no setup and has no call order. Readers only ever fetch a fixed
 * value by field name. The values run upward by exactly one in the order the names are listed.
 */
package com.zalnera.onetimer;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated. Its whole contract is the set of field names and their values. Since each field is
 * a compile-time constant, the Java language copies the literal into any class that reads it. If a
 * value here changes, a class compiled against the old value keeps using the old number until it
 * is rebuilt. The constants can also appear as case labels in a switch over a view id, which
 * ordinary non-constant fields could not.
 */
public final class R$id {
  /**
   * First entry: every value shares the upper half 0x7f07, and the lower half counts up from
   * 0x0000. That makes each entry's lower half equal to its zero-based position in the list. ALT
   * is position 0, and the last entry, zoom, is 0x338, which is position 824. So the table holds
   * 825 ids. Inserting a name anywhere shifts every value after it by one, which is why code
   * should read these fields by name and never copy a number out of this list.
   */
  public static final int ALT = 0x7f070000;
  
  public static final int BLOCK = 0x7f070001;
  
  /**
   * BOTH (0x7f070002) and the lowercase both (0x7f07007a) are separate Java identifiers, because
   * Java names are case-sensitive. They hold different values, 120 positions apart. Passing one
   * where the other is meant compiles cleanly but looks up a different id.
   */
  public static final int BOTH = 0x7f070002;
  
  /**
   * BOTTOM (0x7f070003) has a lowercase twin, bottom, at 0x7f07007b. The two never compare equal,
   * so a switch or equality test must name the exact spelling that the lookup site uses.
   */
  public static final int BOTTOM = 0x7f070003;
  
  public static final int CTRL = 0x7f070004;
  
  public static final int FUNCTION = 0x7f070005;
  
  /**
   * FixedBehind sorts after FUNCTION because the names are ordered by character code, not
   * alphabetically ignoring case. Uppercase 'U' (0x55) comes before lowercase 'i' (0x69). So
   * FUNCTION takes 0x7f070005 and FixedBehind the next value, 0x7f070006, and FixedFront follows
   * at 0x7f070007.
   */
  public static final int FixedBehind = 0x7f070006;
  
  public static final int FixedFront = 0x7f070007;
  
  public static final int LEFT = 0x7f070008;
  
  public static final int META = 0x7f070009;
  
  /**
   * MatchLayout follows META for the same character-code reason: 'E' (0x45) is below 'a' (0x61).
   * META is 0x7f070009 and MatchLayout 0x7f07000a, and MultiWave then takes 0x7f07000b. Mixed-case
   * and all-caps names are interleaved only by this byte order.
   */
  public static final int MatchLayout = 0x7f07000a;
  
  public static final int MultiWave = 0x7f07000b;
  
  public static final int NONE = 0x7f07000c;
  
  public static final int NORMAL = 0x7f07000d;
  
  public static final int Oval = 0x7f07000e;
  
  public static final int PairWave = 0x7f07000f;
  
  public static final int RIGHT = 0x7f070010;
  
  /**
   * Rect (0x7f070011) sorts after RIGHT (0x7f070010) because 'I' (0x49) is below 'e' (0x65).
   * RoundRect comes next at 0x7f070012. A new all-caps name starting with R would land between
   * these and renumber everything after it.
   */
  public static final int Rect = 0x7f070011;
  
  public static final int RoundRect = 0x7f070012;
  
  public static final int SELECT = 0x7f070013;
  
  public static final int SHIFT = 0x7f070014;
  
  public static final int SYM = 0x7f070015;
  
  public static final int Scale = 0x7f070016;
  
  public static final int TOP = 0x7f070017;
  
  public static final int TRIANGLE = 0x7f070018;
  
  /**
   * Translate, at 0x7f070019 (position 25), is the last name that starts with an uppercase letter.
   * So exactly 26 entries, positions 0 through 25, come before the lowercase block. The next
   * value, 0x7f07001a, belongs to the first lowercase name.
   */
  public static final int Translate = 0x7f070019;
  
  /**
   * a_passwordEt is the first lowercase entry, at position 26 (0x1a). It sorts ahead of
   * abroad_hint because '_' (0x5F) is below 'b' (0x62), so an underscore right after a shared
   * prefix always places a name before any lowercase continuation. The same rule decides many of
   * the neighbour orders further down.
   */
  public static final int a_passwordEt = 0x7f07001a;
  
  public static final int a_password_errorTv = 0x7f07001b;
  
  public static final int abroad_hint = 0x7f07001c;
  
  public static final int accessibility_action_clickable_span = 0x7f07001d;
  
  /**
   * The accessibility_custom_action_N ids fill 32 consecutive values, 0x7f07001e through
   * 0x7f07003d, but they are ordered as text and not by the number N. _0 is 0x1e and _1 is 0x1f,
   * but _10 through _19 come next (0x20 to 0x29). Only then does _2 appear at 0x2a. So an id
   * cannot be computed as the _0 value plus N.
   */
  public static final int accessibility_custom_action_0 = 0x7f07001e;
  
  public static final int accessibility_custom_action_1 = 0x7f07001f;
  
  public static final int accessibility_custom_action_10 = 0x7f070020;
  
  public static final int accessibility_custom_action_11 = 0x7f070021;
  
  public static final int accessibility_custom_action_12 = 0x7f070022;
  
  public static final int accessibility_custom_action_13 = 0x7f070023;
  
  public static final int accessibility_custom_action_14 = 0x7f070024;
  
  public static final int accessibility_custom_action_15 = 0x7f070025;
  
  public static final int accessibility_custom_action_16 = 0x7f070026;
  
  public static final int accessibility_custom_action_17 = 0x7f070027;
  
  public static final int accessibility_custom_action_18 = 0x7f070028;
  
  public static final int accessibility_custom_action_19 = 0x7f070029;
  
  /**
   * Worked case of the text ordering: accessibility_custom_action_2 is 0x7f07002a, twelve above _0
   * and not two. For N equal to 2 the rule '_0 value plus N' would give 0x7f070020, which is the
   * id of _10. Code that needs the Nth action id should index an explicit table of these fields.
   */
  public static final int accessibility_custom_action_2 = 0x7f07002a;
  
  public static final int accessibility_custom_action_20 = 0x7f07002b;
  
  public static final int accessibility_custom_action_21 = 0x7f07002c;
  
  public static final int accessibility_custom_action_22 = 0x7f07002d;
  
  public static final int accessibility_custom_action_23 = 0x7f07002e;
  
  public static final int accessibility_custom_action_24 = 0x7f07002f;
  
  public static final int accessibility_custom_action_25 = 0x7f070030;
  
  public static final int accessibility_custom_action_26 = 0x7f070031;
  
  public static final int accessibility_custom_action_27 = 0x7f070032;
  
  public static final int accessibility_custom_action_28 = 0x7f070033;
  
  public static final int accessibility_custom_action_29 = 0x7f070034;
  
  /**
   * accessibility_custom_action_3 (0x7f070035) follows _29 and comes before _30 and _31. Each
   * single digit from 2 upward starts its own small run, which is why the values jump by eleven
   * from _2 to _3.
   */
  public static final int accessibility_custom_action_3 = 0x7f070035;
  
  public static final int accessibility_custom_action_30 = 0x7f070036;
  
  public static final int accessibility_custom_action_31 = 0x7f070037;
  
  public static final int accessibility_custom_action_4 = 0x7f070038;
  
  public static final int accessibility_custom_action_5 = 0x7f070039;
  
  public static final int accessibility_custom_action_6 = 0x7f07003a;
  
  public static final int accessibility_custom_action_7 = 0x7f07003b;
  
  public static final int accessibility_custom_action_8 = 0x7f07003c;
  
  /**
   * accessibility_custom_action_9 is the last of the 32, at 0x7f07003d. Counting 0x1e through 0x3d
   * inclusive gives 0x3d minus 0x1e plus 1, which is 32 ids. accountListView then resumes the
   * plain lowercase ordering at 0x7f07003e.
   */
  public static final int accessibility_custom_action_9 = 0x7f07003d;
  
  public static final int accountListView = 0x7f07003e;
  
  public static final int account_action = 0x7f07003f;
  
  public static final int achievement_close = 0x7f070040;
  
  public static final int achievement_cup = 0x7f070041;
  
  public static final int action = 0x7f070042;
  
  public static final int action0 = 0x7f070043;
  
  public static final int action_bar = 0x7f070044;
  
  public static final int action_bar_activity_content = 0x7f070045;
  
  public static final int action_bar_container = 0x7f070046;
  
  public static final int action_bar_root = 0x7f070047;
  
  public static final int action_bar_spinner = 0x7f070048;
  
  public static final int action_bar_subtitle = 0x7f070049;
  
  public static final int action_bar_title = 0x7f07004a;
  
  public static final int action_container = 0x7f07004b;
  
  public static final int action_context_bar = 0x7f07004c;
  
  public static final int action_divider = 0x7f07004d;
  
  public static final int action_image = 0x7f07004e;
  
  public static final int action_menu_divider = 0x7f07004f;
  
  public static final int action_menu_presenter = 0x7f070050;
  
  public static final int action_mode_bar = 0x7f070051;
  
  public static final int action_mode_bar_stub = 0x7f070052;
  
  public static final int action_mode_close_button = 0x7f070053;
  
  public static final int action_text = 0x7f070054;
  
  public static final int actions = 0x7f070055;
  
  public static final int activity_chooser_view_content = 0x7f070056;
  
  public static final int add = 0x7f070057;
  
  public static final int addItemHint = 0x7f070058;
  
  public static final int addItemTv = 0x7f070059;
  
  public static final int addNoteTv = 0x7f07005a;
  
  public static final int add_address = 0x7f07005b;
  
  public static final int addbg = 0x7f07005c;
  
  public static final int addressListView = 0x7f07005d;
  
  public static final int address_chose = 0x7f07005e;
  
  public static final int address_distance = 0x7f07005f;
  
  public static final int address_name = 0x7f070060;
  
  public static final int agreeTextView = 0x7f070061;
  
  public static final int agree_cancel = 0x7f070062;
  
  public static final int agree_checkRL = 0x7f070063;
  
  public static final int agree_content = 0x7f070064;
  
  public static final int agree_sure = 0x7f070065;
  
  public static final int agree_tit = 0x7f070066;
  
  public static final int albumlist = 0x7f070067;
  
  public static final int alertButtonListView = 0x7f070068;
  
  public static final int alertTitle = 0x7f070069;
  
  public static final int all = 0x7f07006a;
  
  public static final int allItemList = 0x7f07006b;
  
  public static final int all_emojiRecyclerView = 0x7f07006c;
  
  public static final int allsize_textview = 0x7f07006d;
  
  public static final int always = 0x7f07006e;
  
  public static final int ani_like_iv = 0x7f07006f;
  
  public static final int appsize_textview = 0x7f070070;
  
  public static final int async = 0x7f070071;
  
  public static final int backButton = 0x7f070072;
  
  public static final int backImageView = 0x7f070073;
  
  public static final int backView = 0x7f070074;
  
  public static final int baiduTv = 0x7f070075;
  
  public static final int barrier = 0x7f070076;
  
  public static final int beginning = 0x7f070077;
  
  public static final int bgView = 0x7f070078;
  
  public static final int blocking = 0x7f070079;
  
  /**
   * both, at 0x7f07007a (position 122), is the lowercase counterpart of BOTH at position 2. Its
   * place comes purely from where the letter b falls among the lowercase names, after blocking and
   * before bottom.
   */
  public static final int both = 0x7f07007a;
  
  /**
   * bottom (0x7f07007b) directly follows both, and the camel-case variants come after it. bottomLL
   * (0x7c), bottomRL (0x7d) and bottomSpace (0x7e) sort by their capital letter, ahead of
   * bottom_center (0x7f), because uppercase letters are below '_'.
   */
  public static final int bottom = 0x7f07007b;
  
  public static final int bottomLL = 0x7f07007c;
  
  public static final int bottomRL = 0x7f07007d;
  
  public static final int bottomSpace = 0x7f07007e;
  
  public static final int bottom_center = 0x7f07007f;
  
  public static final int bt_share_bt = 0x7f070080;
  
  public static final int bt_share_iv = 0x7f070081;
  
  public static final int btn_right = 0x7f070082;
  
  public static final int btn_select = 0x7f070083;
  
  public static final int bubbleLayout = 0x7f070084;
  
  public static final int bubble_sys_iv = 0x7f070085;
  
  public static final int buttonPanel = 0x7f070086;
  
  public static final int bytag_notesList = 0x7f070087;
  
  public static final int can_interactRL = 0x7f070088;
  
  public static final int can_interactTv = 0x7f070089;
  
  public static final int cancel_action = 0x7f07008a;
  
  public static final int cancel_bg = 0x7f07008b;
  
  public static final int cancel_imageview = 0x7f07008c;
  
  public static final int cardScrollView = 0x7f07008d;
  
  public static final int card_LL = 0x7f07008e;
  
  public static final int card_cover_chose = 0x7f07008f;
  
  public static final int card_cover_iv = 0x7f070090;
  
  public static final int card_cover_recyclerview = 0x7f070091;
  
  public static final int card_tit = 0x7f070092;
  
  public static final int card_tit_V = 0x7f070093;
  
  /**
   * card_tv1 (0x7f070094), card_tv1a (0x95) and card_tv_LL (0x96) show digit-before-underscore
   * ordering. '1' is 0x31, below '_' at 0x5F, so both digit names precede card_tv_LL. card_tv1a
   * sorts after card_tv1 only because it is longer with the same prefix.
   */
  public static final int card_tv1 = 0x7f070094;
  
  public static final int card_tv1a = 0x7f070095;
  
  public static final int card_tv_LL = 0x7f070096;
  
  public static final int center = 0x7f070097;
  
  public static final int center_horizontal = 0x7f070098;
  
  public static final int center_vertical = 0x7f070099;
  
  public static final int chains = 0x7f07009a;
  
  public static final int change_colorTv = 0x7f07009b;
  
  public static final int chatList = 0x7f07009c;
  
  public static final int chat_action_tv = 0x7f07009d;
  
  public static final int chat_bottom_L = 0x7f07009e;
  
  public static final int chat_bottom_RL = 0x7f07009f;
  
  public static final int chat_recorder = 0x7f0700a0;
  
  public static final int chat_renew = 0x7f0700a1;
  
  public static final int checkbox = 0x7f0700a2;
  
  public static final int checked = 0x7f0700a3;
  
  public static final int choseColorView = 0x7f0700a4;
  
  public static final int chosePhoto_nav = 0x7f0700a5;
  
  public static final int choseTv = 0x7f0700a6;
  
  public static final int chose_agree = 0x7f0700a7;
  
  public static final int chose_agree_bt = 0x7f0700a8;
  
  public static final int chose_bg = 0x7f0700a9;
  
  public static final int chose_cover_RL = 0x7f0700aa;
  
  public static final int chose_nav_bar = 0x7f0700ab;
  
  public static final int chose_notelist = 0x7f0700ac;
  
  public static final int chose_sort = 0x7f0700ad;
  
  public static final int chose_upload_LL = 0x7f0700ae;
  
  public static final int chose_upload_original = 0x7f0700af;
  
  public static final int chronometer = 0x7f0700b0;
  
  public static final int cipherEt = 0x7f0700b1;
  
  public static final int cipherOk = 0x7f0700b2;
  
  public static final int cipherRL = 0x7f0700b3;
  
  public static final int cipher_actclose = 0x7f0700b4;
  
  public static final int clamp = 0x7f0700b5;
  
  public static final int clip_horizontal = 0x7f0700b6;
  
  public static final int clip_vertical = 0x7f0700b7;
  
  public static final int close = 0x7f0700b8;
  
  public static final int closeButton = 0x7f0700b9;
  
  public static final int codeEt = 0x7f0700ba;
  
  public static final int code_errorTv = 0x7f0700bb;
  
  public static final int code_getTv = 0x7f0700bc;
  
  public static final int collapseActionView = 0x7f0700bd;
  
  public static final int collectTv = 0x7f0700be;
  
  public static final int collectionTagName = 0x7f0700bf;
  
  /**
   * colorGridView1 through colorGridView5 are consecutive, 0x7f0700c0 to 0x7f0700c4. That holds
   * only because no other name sorts between them. A new name such as colorGridView1a would fall
   * between 1 and 2 and break any arithmetic that assumes the fifth grid is the first id plus 4.
   */
  public static final int colorGridView1 = 0x7f0700c0;
  
  public static final int colorGridView2 = 0x7f0700c1;
  
  public static final int colorGridView3 = 0x7f0700c2;
  
  public static final int colorGridView4 = 0x7f0700c3;
  
  public static final int colorGridView5 = 0x7f0700c4;
  
  public static final int colorView = 0x7f0700c5;
  
  public static final int color_ok = 0x7f0700c6;
  
  public static final int commentContent = 0x7f0700c7;
  
  public static final int commentIv = 0x7f0700c8;
  
  public static final int commentLL = 0x7f0700c9;
  
  public static final int commentListView = 0x7f0700ca;
  
  public static final int commentTime = 0x7f0700cb;
  
  public static final int commentUser = 0x7f0700cc;
  
  public static final int comment_bottom = 0x7f0700cd;
  
  public static final int comment_bottom_RL = 0x7f0700ce;
  
  public static final int comment_input = 0x7f0700cf;
  
  public static final int content = 0x7f0700d0;
  
  public static final int contentPanel = 0x7f0700d1;
  
  public static final int contentRL = 0x7f0700d2;
  
  public static final int contentRoundTextView = 0x7f0700d3;
  
  public static final int contentTextView = 0x7f0700d4;
  
  public static final int content_container = 0x7f0700d5;
  
  public static final int content_layout = 0x7f0700d6;
  
  public static final int content_textview = 0x7f0700d7;
  
  public static final int continue_LL = 0x7f0700d8;
  
  public static final int continue_cancel = 0x7f0700d9;
  
  public static final int continue_hintContent = 0x7f0700da;
  
  public static final int continue_itemName = 0x7f0700db;
  
  public static final int continue_ok = 0x7f0700dc;
  
  public static final int count_hint = 0x7f0700dd;
  
  public static final int custom = 0x7f0700de;
  
  public static final int customPanel = 0x7f0700df;
  
  public static final int decor_content_parent = 0x7f0700e0;
  
  public static final int default_activity_button = 0x7f0700e1;
  
  public static final int del_address = 0x7f0700e2;
  
  public static final int descLL = 0x7f0700e3;
  
  public static final int descTextView1 = 0x7f0700e4;
  
  public static final int descTextView2 = 0x7f0700e5;
  
  public static final int descTextView3 = 0x7f0700e6;
  
  public static final int dialog_button = 0x7f0700e7;
  
  public static final int dimensions = 0x7f0700e8;
  
  public static final int direct = 0x7f0700e9;
  
  public static final int disableHome = 0x7f0700ea;
  
  public static final int disabled = 0x7f0700eb;
  
  public static final int divider = 0x7f0700ec;
  
  public static final int doingItemList = 0x7f0700ed;
  
  public static final int dotView = 0x7f0700ee;
  
  public static final int down_closes = 0x7f0700ef;
  
  public static final int download_info_progress = 0x7f0700f0;
  
  public static final int drag_sort = 0x7f0700f1;
  
  public static final int duration_cancelTv = 0x7f0700f2;
  
  public static final int duration_ok = 0x7f0700f3;
  
  public static final int duration_sureTv = 0x7f0700f4;
  
  public static final int edit_address = 0x7f0700f5;
  
  public static final int edit_inputTimeTv = 0x7f0700f6;
  
  public static final int edit_profile = 0x7f0700f7;
  
  public static final int edit_query = 0x7f0700f8;
  
  public static final int emojiLL = 0x7f0700f9;
  
  public static final int emojiListView = 0x7f0700fa;
  
  public static final int emojiRecyclerView = 0x7f0700fb;
  
  public static final int emojiTv = 0x7f0700fc;
  
  public static final int emoji_cancel = 0x7f0700fd;
  
  public static final int emoji_or_input = 0x7f0700fe;
  
  public static final int emoji_send = 0x7f0700ff;
  
  public static final int emoji_useList = 0x7f070100;
  
  public static final int emoji_useTit = 0x7f070101;
  
  public static final int enable_service_text = 0x7f070102;
  
  public static final int end = 0x7f070103;
  
  public static final int end_padder = 0x7f070104;
  
  /**
   * The exo_ names form one unbroken run of 22 ids, exo_ad_overlay at 0x7f070105 through
   * exo_track_selection_view at 0x7f07011a. Like every group here, the run is held together by the
   * shared prefix and the ordering, not by any grouping in the code. Members are found by exact
   * field name.
   */
  public static final int exo_ad_overlay = 0x7f070105;
  
  public static final int exo_artwork = 0x7f070106;
  
  public static final int exo_buffering = 0x7f070107;
  
  public static final int exo_content_frame = 0x7f070108;
  
  public static final int exo_controller = 0x7f070109;
  
  public static final int exo_controller_placeholder = 0x7f07010a;
  
  public static final int exo_duration = 0x7f07010b;
  
  public static final int exo_error_message = 0x7f07010c;
  
  public static final int exo_ffwd = 0x7f07010d;
  
  public static final int exo_next = 0x7f07010e;
  
  public static final int exo_overlay = 0x7f07010f;
  
  public static final int exo_pause = 0x7f070110;
  
  public static final int exo_play = 0x7f070111;
  
  public static final int exo_position = 0x7f070112;
  
  public static final int exo_prev = 0x7f070113;
  
  public static final int exo_progress = 0x7f070114;
  
  public static final int exo_repeat_toggle = 0x7f070115;
  
  public static final int exo_rew = 0x7f070116;
  
  public static final int exo_shuffle = 0x7f070117;
  
  public static final int exo_shutter = 0x7f070118;
  
  public static final int exo_subtitles = 0x7f070119;
  
  public static final int exo_track_selection_view = 0x7f07011a;
  
  public static final int expand_activities_button = 0x7f07011b;
  
  public static final int expanded_menu = 0x7f07011c;
  
  public static final int feedback = 0x7f07011d;
  
  public static final int fill = 0x7f07011e;
  
  public static final int fill_horizontal = 0x7f07011f;
  
  public static final int fill_vertical = 0x7f070120;
  
  public static final int fit = 0x7f070121;
  
  public static final int fixedLL = 0x7f070122;
  
  public static final int fixed_height = 0x7f070123;
  
  public static final int fixed_width = 0x7f070124;
  
  public static final int fl_inner = 0x7f070125;
  
  public static final int flip = 0x7f070126;
  
  public static final int followUser = 0x7f070127;
  
  public static final int followedTv = 0x7f070128;
  
  public static final int followedUpdate = 0x7f070129;
  
  public static final int followedUserInfo = 0x7f07012a;
  
  public static final int followedUserName = 0x7f07012b;
  
  public static final int footTextView = 0x7f07012c;
  
  public static final int footerLL = 0x7f07012d;
  
  public static final int footerTextView = 0x7f07012e;
  
  public static final int forever = 0x7f07012f;
  
  public static final int fragment_container = 0x7f070130;
  
  public static final int frameTv = 0x7f070131;
  
  public static final int fullGifView = 0x7f070132;
  
  public static final int fullPhotoView = 0x7f070133;
  
  public static final int gaodeTv = 0x7f070134;
  
  public static final int genderIv = 0x7f070135;
  
  public static final int gone = 0x7f070136;
  
  public static final int gridColorView = 0x7f070137;
  
  public static final int group_divider = 0x7f070138;
  
  public static final int groups = 0x7f070139;
  
  public static final int guide_list = 0x7f07013a;
  
  public static final int guide_logo_iv = 0x7f07013b;
  
  public static final int guide_text_tv = 0x7f07013c;
  
  public static final int gv_select = 0x7f07013d;
  
  public static final int headLayout = 0x7f07013e;
  
  public static final int headerContentLL = 0x7f07013f;
  
  public static final int headerLL = 0x7f070140;
  
  public static final int headerView = 0x7f070141;
  
  public static final int hint_iv = 0x7f070142;
  
  public static final int hint_know = 0x7f070143;
  
  public static final int hint_title_tv = 0x7f070144;
  
  public static final int hint_txt1 = 0x7f070145;
  
  public static final int hint_txt2 = 0x7f070146;
  
  public static final int hint_txt3 = 0x7f070147;
  
  public static final int hms_message_text = 0x7f070148;
  
  public static final int hms_progress_bar = 0x7f070149;
  
  public static final int hms_progress_text = 0x7f07014a;
  
  public static final int home = 0x7f07014b;
  
  public static final int homeAsUp = 0x7f07014c;
  
  public static final int homeIv = 0x7f07014d;
  
  public static final int hotIv = 0x7f07014e;
  
  public static final int hourPicker = 0x7f07014f;
  
  public static final int ibtn_browse = 0x7f070150;
  
  public static final int ibtn_mune = 0x7f070151;
  
  public static final int ibtn_search = 0x7f070152;
  
  public static final int icon = 0x7f070153;
  
  public static final int icon_group = 0x7f070154;
  
  public static final int id_space = 0x7f070155;
  
  public static final int ifRoom = 0x7f070156;
  
  public static final int image = 0x7f070157;
  
  public static final int immersion_fits_layout_overlap = 0x7f070158;
  
  public static final int immersion_navigation_bar_view = 0x7f070159;
  
  public static final int immersion_status_bar_view = 0x7f07015a;
  
  public static final int importantMsg_rb = 0x7f07015b;
  
  public static final int info = 0x7f07015c;
  
  public static final int infoScrollView = 0x7f07015d;
  
  public static final int inputTimeTv = 0x7f07015e;
  
  public static final int input_RL = 0x7f07015f;
  
  public static final int interactive_actclose = 0x7f070160;
  
  public static final int interactive_actlist = 0x7f070161;
  
  public static final int interactive_animator_iv = 0x7f070162;
  
  public static final int interactive_sys_group = 0x7f070163;
  
  public static final int interactive_sys_iv = 0x7f070164;
  
  public static final int interactive_sys_txt = 0x7f070165;
  
  public static final int interactive_user_group = 0x7f070166;
  
  public static final int interactive_user_iv = 0x7f070167;
  
  public static final int interactive_user_txt = 0x7f070168;
  
  public static final int invisible = 0x7f070169;
  
  public static final int invite_codeEt = 0x7f07016a;
  
  public static final int is_openRL = 0x7f07016b;
  
  public static final int is_openTv = 0x7f07016c;
  
  public static final int italic = 0x7f07016d;
  
  public static final int itemEditList = 0x7f07016e;
  
  public static final int itemInfoLL = 0x7f07016f;
  
  public static final int itemInfoName = 0x7f070170;
  
  public static final int itemInfoTime = 0x7f070171;
  
  public static final int itemNameEditText = 0x7f070172;
  
  public static final int itemNameTag = 0x7f070173;
  
  public static final int itemNameTv = 0x7f070174;
  
  public static final int itemNoteList = 0x7f070175;
  
  public static final int itemRemindListView = 0x7f070176;
  
  public static final int itemTab = 0x7f070177;
  
  public static final int itemTagName = 0x7f070178;
  
  public static final int itemTimeEditText = 0x7f070179;
  
  public static final int itemTimingEditText = 0x7f07017a;
  
  public static final int item_LL = 0x7f07017b;
  
  public static final int item_close = 0x7f07017c;
  
  public static final int item_divider = 0x7f07017d;
  
  public static final int item_doingLL = 0x7f07017e;
  
  public static final int item_membersList = 0x7f07017f;
  
  /**
   * item_menu1 through item_menu5 take 0x7f070180 to 0x7f070184, and item_poster_cover follows at
   * 0x185. item_view1 to item_view5 appear later at 0x18b to 0x18f. The two five-item runs are
   * separated by the names that sort between 'm' and 'v'.
   */
  public static final int item_menu1 = 0x7f070180;
  
  public static final int item_menu2 = 0x7f070181;
  
  public static final int item_menu3 = 0x7f070182;
  
  public static final int item_menu4 = 0x7f070183;
  
  public static final int item_menu5 = 0x7f070184;
  
  public static final int item_poster_cover = 0x7f070185;
  
  public static final int item_poster_cover_LL = 0x7f070186;
  
  public static final int item_poster_cover_V = 0x7f070187;
  
  public static final int item_textview = 0x7f070188;
  
  public static final int item_titTv = 0x7f070189;
  
  public static final int item_touch_helper_previous_elevation = 0x7f07018a;
  
  public static final int item_view1 = 0x7f07018b;
  
  public static final int item_view2 = 0x7f07018c;
  
  public static final int item_view3 = 0x7f07018d;
  
  public static final int item_view4 = 0x7f07018e;
  
  public static final int item_view5 = 0x7f07018f;
  
  public static final int iv_0 = 0x7f070190;
  
  public static final int iv_left_refer_iv = 0x7f070191;
  
  public static final int iv_photo = 0x7f070192;
  
  public static final int iv_right_refer_iv = 0x7f070193;
  
  public static final int iv_tab_icon = 0x7f070194;
  
  public static final int joinSharedItemTv = 0x7f070195;
  
  public static final int knowHint_RL = 0x7f070196;
  
  public static final int knowTextView = 0x7f070197;
  
  public static final int know_hintTextView = 0x7f070198;
  
  public static final int know_leftSlide = 0x7f070199;
  
  public static final int l_refer = 0x7f07019a;
  
  public static final int l_refer_tv1 = 0x7f07019b;
  
  public static final int l_refer_tv2 = 0x7f07019c;
  
  public static final int l_refer_tv3 = 0x7f07019d;
  
  public static final int lay_down = 0x7f07019e;
  
  /**
   * left, at 0x7f07019f (position 415), is a different id from LEFT at 0x7f070008. left_center
   * follows directly at 0x1a0. Layout code that uses both spellings for different views depends on
   * them never being swapped.
   */
  public static final int left = 0x7f07019f;
  
  public static final int left_center = 0x7f0701a0;
  
  public static final int light_iv = 0x7f0701a1;
  
  public static final int likeUsers = 0x7f0701a2;
  
  public static final int line1 = 0x7f0701a3;
  
  public static final int line3 = 0x7f0701a4;
  
  public static final int listMode = 0x7f0701a5;
  
  public static final int list_item = 0x7f0701a6;
  
  public static final int ll_tap = 0x7f0701a7;
  
  public static final int loAlertButtons = 0x7f0701a8;
  
  public static final int loAlertHeader = 0x7f0701a9;
  
  public static final int loadProgress = 0x7f0701aa;
  
  public static final int load_iv = 0x7f0701ab;
  
  public static final int loginDocRL = 0x7f0701ac;
  
  public static final int login_actclose = 0x7f0701ad;
  
  public static final int login_bottom = 0x7f0701ae;
  
  public static final int logo_txtTextView = 0x7f0701af;
  
  public static final int lv_select = 0x7f0701b0;
  
  public static final int mainLayout = 0x7f0701b1;
  
  public static final int manualOnly = 0x7f0701b2;
  
  public static final int mapAddress = 0x7f0701b3;
  
  public static final int mapClockLL = 0x7f0701b4;
  
  public static final int mapClocktit = 0x7f0701b5;
  
  public static final int mapCommonTabLayout = 0x7f0701b6;
  
  public static final int mapIv = 0x7f0701b7;
  
  public static final int mapLL = 0x7f0701b8;
  
  public static final int mapTurn = 0x7f0701b9;
  
  public static final int media_actions = 0x7f0701ba;
  
  public static final int member_info = 0x7f0701bb;
  
  public static final int member_nickname = 0x7f0701bc;
  
  public static final int membersNum = 0x7f0701bd;
  
  public static final int message = 0x7f0701be;
  
  public static final int mic_image = 0x7f0701bf;
  
  public static final int middle = 0x7f0701c0;
  
  public static final int minPicker = 0x7f0701c1;
  
  public static final int mirror = 0x7f0701c2;
  
  public static final int mobileEt = 0x7f0701c3;
  
  public static final int mobile_errorTv = 0x7f0701c4;
  
  public static final int mobile_loginTextView = 0x7f0701c5;
  
  public static final int moreImageButton = 0x7f0701c6;
  
  public static final int moreImageView = 0x7f0701c7;
  
  public static final int msgIv = 0x7f0701c8;
  
  public static final int msgLL = 0x7f0701c9;
  
  public static final int msgLeft = 0x7f0701ca;
  
  public static final int msgListView = 0x7f0701cb;
  
  public static final int msg_RL = 0x7f0701cc;
  
  public static final int msg_footRL = 0x7f0701cd;
  
  public static final int msg_headLL = 0x7f0701ce;
  
  public static final int msg_unreadtv = 0x7f0701cf;
  
  public static final int multiply = 0x7f0701d0;
  
  public static final int myTv = 0x7f0701d1;
  
  public static final int name_layout = 0x7f0701d2;
  
  public static final int name_textview = 0x7f0701d3;
  
  public static final int navHead = 0x7f0701d4;
  
  public static final int nav_backButton = 0x7f0701d5;
  
  public static final int nav_backImageButton = 0x7f0701d6;
  
  public static final int nav_doneButton = 0x7f0701d7;
  
  public static final int nav_doneTextView = 0x7f0701d8;
  
  /**
   * nav_doneTextView1 (0x7f0701d9) and nav_doneTextView2 (0x1da) come right after nav_doneTextView
   * (0x1d8). A name that is a prefix of another always sorts first, so the suffixed names follow
   * their shorter base name.
   */
  public static final int nav_doneTextView1 = 0x7f0701d9;
  
  public static final int nav_doneTextView2 = 0x7f0701da;
  
  public static final int nav_head = 0x7f0701db;
  
  public static final int nav_tit = 0x7f0701dc;
  
  public static final int nav_titTextView = 0x7f0701dd;
  
  public static final int nav_tit_arrow = 0x7f0701de;
  
  public static final int nav_tit_arrow_RL = 0x7f0701df;
  
  public static final int nav_tit_arrow_iv = 0x7f0701e0;
  
  public static final int nav_underline = 0x7f0701e1;
  
  public static final int never = 0x7f0701e2;
  
  public static final int newMsg_rb = 0x7f0701e3;
  
  public static final int newestTv = 0x7f0701e4;
  
  public static final int nicknameEditText = 0x7f0701e5;
  
  /**
   * none is 0x7f0701e6 (position 486), while the uppercase NONE is 0x7f07000c. none_album_hint
   * then takes 0x1e7, and normal (0x1e8) differs likewise from NORMAL (0x7f07000d).
   */
  public static final int none = 0x7f0701e6;
  
  public static final int none_album_hint = 0x7f0701e7;
  
  public static final int normal = 0x7f0701e8;
  
  public static final int noteBottom = 0x7f0701e9;
  
  public static final int noteContent = 0x7f0701ea;
  
  public static final int noteContent_sure = 0x7f0701eb;
  
  public static final int noteCupTv = 0x7f0701ec;
  
  public static final int noteDateTv = 0x7f0701ed;
  
  public static final int noteGroup = 0x7f0701ee;
  
  public static final int noteInfoListView = 0x7f0701ef;
  
  public static final int noteLike = 0x7f0701f0;
  
  public static final int noteLikeleft = 0x7f0701f1;
  
  public static final int noteMessage = 0x7f0701f2;
  
  public static final int noteNav = 0x7f0701f3;
  
  public static final int notePhoto = 0x7f0701f4;
  
  public static final int notePhotoLayout = 0x7f0701f5;
  
  public static final int notePhotoListView = 0x7f0701f6;
  
  public static final int notePhotoRecyclerView = 0x7f0701f7;
  
  public static final int notePhoto_add = 0x7f0701f8;
  
  public static final int notePhoto_del = 0x7f0701f9;
  
  public static final int notePhoto_del_iv = 0x7f0701fa;
  
  /**
   * notePhotos (0x7f0701fb) sorts after notePhoto_add, notePhoto_del and notePhoto_del_iv because
   * 's' (0x73) is above '_' (0x5F). The plural name is therefore not next to notePhoto (0x1f4),
   * despite the shared stem.
   */
  public static final int notePhotos = 0x7f0701fb;
  
  public static final int notePhotosLL = 0x7f0701fc;
  
  public static final int notePostTime = 0x7f0701fd;
  
  public static final int noteProgress = 0x7f0701fe;
  
  public static final int noteTag = 0x7f0701ff;
  
  public static final int noteTime = 0x7f070200;
  
  public static final int noteTimeTv = 0x7f070201;
  
  public static final int noteUsername = 0x7f070202;
  
  /**
   * note_audioLL (0x7f070203) comes only after every noteX camel-case name, ending with
   * noteUsername at 0x202, because capital letters sort below '_'. The lowercase notehintRL, at
   * 0x213, follows all the note_ names for the opposite reason: 'h' is above '_'.
   */
  public static final int note_audioLL = 0x7f070203;
  
  public static final int note_audioLayout = 0x7f070204;
  
  public static final int note_audio_duration = 0x7f070205;
  
  public static final int note_audio_loading = 0x7f070206;
  
  public static final int note_audio_play = 0x7f070207;
  
  public static final int note_audio_play_RL = 0x7f070208;
  
  public static final int note_audio_play_bt = 0x7f070209;
  
  public static final int note_audio_waveLL = 0x7f07020a;
  
  public static final int note_audio_waveView = 0x7f07020b;
  
  public static final int note_choseListView = 0x7f07020c;
  
  public static final int note_chose_header = 0x7f07020d;
  
  public static final int note_chose_step1Name = 0x7f07020e;
  
  public static final int note_chose_step2Name = 0x7f07020f;
  
  public static final int note_chose_step2RadioButton = 0x7f070210;
  
  public static final int note_chose_sure = 0x7f070211;
  
  public static final int note_private_iv = 0x7f070212;
  
  public static final int notehintRL = 0x7f070213;
  
  public static final int notehintTv = 0x7f070214;
  
  public static final int noteknowTv = 0x7f070215;
  
  public static final int notes_tags = 0x7f070216;
  
  public static final int notification_background = 0x7f070217;
  
  public static final int notification_main_column = 0x7f070218;
  
  public static final int notification_main_column_container = 0x7f070219;
  
  public static final int nowAtTextView = 0x7f07021a;
  
  public static final int nowDateImageView = 0x7f07021b;
  
  public static final int nowDateTextView = 0x7f07021c;
  
  /**
   * off (0x7f07021d) precedes on (0x7f07021e) only by alphabetical order. Neither value says
   * anything about a state, so a test such as 'id greater than off' has no meaning. Compare ids
   * only for equality.
   */
  public static final int off = 0x7f07021d;
  
  public static final int on = 0x7f07021e;
  
  public static final int one = 0x7f07021f;
  
  public static final int open = 0x7f070220;
  
  public static final int open_msg_noti = 0x7f070221;
  
  public static final int outmost_container = 0x7f070222;
  
  public static final int p_layout = 0x7f070223;
  
  public static final int packed = 0x7f070224;
  
  public static final int parent = 0x7f070225;
  
  public static final int parentLL = 0x7f070226;
  
  public static final int parentPanel = 0x7f070227;
  
  public static final int partRL = 0x7f070228;
  
  public static final int part_tit = 0x7f070229;
  
  public static final int passwordEt = 0x7f07022a;
  
  public static final int password_errorTv = 0x7f07022b;
  
  public static final int percent = 0x7f07022c;
  
  public static final int photoGridView = 0x7f07022d;
  
  public static final int photoViewPager = 0x7f07022e;
  
  public static final int photo_more_act = 0x7f07022f;
  
  public static final int photo_recy = 0x7f070230;
  
  public static final int piiic_tag = 0x7f070231;
  
  public static final int pop_bg = 0x7f070232;
  
  public static final int pop_emojiTv = 0x7f070233;
  
  public static final int pop_trace_LL = 0x7f070234;
  
  public static final int pop_trace_layout = 0x7f070235;
  
  public static final int previewPhotoIv = 0x7f070236;
  
  public static final int private_msg_cnt = 0x7f070237;
  
  public static final int private_note = 0x7f070238;
  
  public static final int profileContent = 0x7f070239;
  
  public static final int profileName = 0x7f07023a;
  
  public static final int progress_bar = 0x7f07023b;
  
  public static final int progress_circular = 0x7f07023c;
  
  public static final int progress_horizontal = 0x7f07023d;
  
  public static final int public_note = 0x7f07023e;
  
  public static final int public_notelist = 0x7f07023f;
  
  /**
   * The pull-prefixed names run from pullDownFromTop at 0x7f070240 to pull_to_refresh_text at
   * 0x248. The camel-case forms (Down, From, Up) come first, then pull_out, then the
   * pull_to_refresh_ group, all by character code.
   */
  public static final int pullDownFromTop = 0x7f070240;
  
  public static final int pullFromEnd = 0x7f070241;
  
  public static final int pullFromStart = 0x7f070242;
  
  public static final int pullUpFromBottom = 0x7f070243;
  
  public static final int pull_out = 0x7f070244;
  
  public static final int pull_to_refresh_image = 0x7f070245;
  
  public static final int pull_to_refresh_progress = 0x7f070246;
  
  public static final int pull_to_refresh_sub_text = 0x7f070247;
  
  public static final int pull_to_refresh_text = 0x7f070248;
  
  public static final int radio = 0x7f070249;
  
  public static final int record_input = 0x7f07024a;
  
  public static final int record_iv = 0x7f07024b;
  
  public static final int record_or_input = 0x7f07024c;
  
  public static final int record_talkto = 0x7f07024d;
  
  public static final int record_time = 0x7f07024e;
  
  public static final int record_turn = 0x7f07024f;
  
  public static final int recording_hint = 0x7f070250;
  
  public static final int rectangle = 0x7f070251;
  
  public static final int recyclerView = 0x7f070252;
  
  public static final int refreshLayout = 0x7f070253;
  
  public static final int remind_content = 0x7f070254;
  
  public static final int remind_ok = 0x7f070255;
  
  public static final int remind_time_LL = 0x7f070256;
  
  public static final int repeat = 0x7f070257;
  
  public static final int resultLL = 0x7f070258;
  
  public static final int result_address = 0x7f070259;
  
  public static final int result_addressname = 0x7f07025a;
  
  public static final int right = 0x7f07025b;
  
  public static final int right_center = 0x7f07025c;
  
  public static final int right_icon = 0x7f07025d;
  
  public static final int right_side = 0x7f07025e;
  
  public static final int rl_left = 0x7f07025f;
  
  public static final int rl_left_audio_RL = 0x7f070260;
  
  public static final int rl_left_audio_iv = 0x7f070261;
  
  public static final int rl_left_audio_time = 0x7f070262;
  
  public static final int rl_left_dotview = 0x7f070263;
  
  public static final int rl_left_refer = 0x7f070264;
  
  public static final int rl_right = 0x7f070265;
  
  public static final int rl_right_audio_RL = 0x7f070266;
  
  public static final int rl_right_audio_iv = 0x7f070267;
  
  public static final int rl_right_audio_time = 0x7f070268;
  
  public static final int rl_right_dotview = 0x7f070269;
  
  public static final int rl_right_refer = 0x7f07026a;
  
  public static final int rl_top = 0x7f07026b;
  
  public static final int rotate = 0x7f07026c;
  
  public static final int round = 0x7f07026d;
  
  public static final int rtv_msg_tip = 0x7f07026e;
  
  public static final int screen = 0x7f07026f;
  
  public static final int scrollIndicatorDown = 0x7f070270;
  
  public static final int scrollIndicatorUp = 0x7f070271;
  
  public static final int scrollView = 0x7f070272;
  
  public static final int scroll_layout = 0x7f070273;
  
  public static final int searchEditText = 0x7f070274;
  
  public static final int searchLL = 0x7f070275;
  
  public static final int search_badge = 0x7f070276;
  
  public static final int search_bar = 0x7f070277;
  
  public static final int search_button = 0x7f070278;
  
  public static final int search_cancel = 0x7f070279;
  
  public static final int search_close_btn = 0x7f07027a;
  
  public static final int search_edit_frame = 0x7f07027b;
  
  public static final int search_go_btn = 0x7f07027c;
  
  public static final int search_header = 0x7f07027d;
  
  public static final int search_hint = 0x7f07027e;
  
  public static final int search_inputRL = 0x7f07027f;
  
  public static final int search_iv = 0x7f070280;
  
  public static final int search_mag_icon = 0x7f070281;
  
  public static final int search_plate = 0x7f070282;
  
  public static final int search_src_text = 0x7f070283;
  
  public static final int search_textRL = 0x7f070284;
  
  public static final int search_voice_btn = 0x7f070285;
  
  public static final int select_dialog_listview = 0x7f070286;
  
  public static final int service_endtime = 0x7f070287;
  
  public static final int settingListView = 0x7f070288;
  
  public static final int setting_act_LL = 0x7f070289;
  
  public static final int setting_act_iv = 0x7f07028a;
  
  public static final int setting_leftTv = 0x7f07028b;
  
  public static final int setting_rightTv = 0x7f07028c;
  
  public static final int setting_tab = 0x7f07028d;
  
  public static final int shareBottom = 0x7f07028e;
  
  public static final int shareNoteTit = 0x7f07028f;
  
  public static final int shareTextView = 0x7f070290;
  
  public static final int share_content = 0x7f070291;
  
  public static final int share_iv = 0x7f070292;
  
  public static final int share_logoImageView = 0x7f070293;
  
  public static final int share_tv = 0x7f070294;
  
  public static final int sharedMessageListView = 0x7f070295;
  
  public static final int sharedNotePhoto = 0x7f070296;
  
  public static final int shared_item_msg = 0x7f070297;
  
  public static final int shortcut = 0x7f070298;
  
  public static final int showCustom = 0x7f070299;
  
  public static final int showHome = 0x7f07029a;
  
  public static final int showMapTurn = 0x7f07029b;
  
  public static final int showTitle = 0x7f07029c;
  
  public static final int signatureEditText = 0x7f07029d;
  
  public static final int signatureSize = 0x7f07029e;
  
  public static final int size_layout = 0x7f07029f;
  
  public static final int slide_left_iv = 0x7f0702a0;
  
  public static final int spaceView = 0x7f0702a1;
  
  public static final int spacer = 0x7f0702a2;
  
  public static final int spherical_view = 0x7f0702a3;
  
  public static final int split_action_bar = 0x7f0702a4;
  
  public static final int spread = 0x7f0702a5;
  
  public static final int spread_inside = 0x7f0702a6;
  
  public static final int src_atop = 0x7f0702a7;
  
  public static final int src_in = 0x7f0702a8;
  
  public static final int src_over = 0x7f0702a9;
  
  public static final int srl_classics_arrow = 0x7f0702aa;
  
  public static final int srl_classics_center = 0x7f0702ab;
  
  public static final int srl_classics_progress = 0x7f0702ac;
  
  public static final int srl_classics_title = 0x7f0702ad;
  
  public static final int srl_classics_update = 0x7f0702ae;
  
  public static final int srl_tag = 0x7f0702af;
  
  public static final int standard = 0x7f0702b0;
  
  public static final int start = 0x7f0702b1;
  
  public static final int start_app_tv = 0x7f0702b2;
  
  public static final int start_logo_iv = 0x7f0702b3;
  
  public static final int status_bar_latest_event_content = 0x7f0702b4;
  
  public static final int stickyRecyclerView = 0x7f0702b5;
  
  public static final int sticky_brief = 0x7f0702b6;
  
  public static final int sticky_divider = 0x7f0702b7;
  
  public static final int sticky_iv = 0x7f0702b8;
  
  public static final int sticky_rl = 0x7f0702b9;
  
  public static final int submenuarrow = 0x7f0702ba;
  
  public static final int submit_area = 0x7f0702bb;
  
  public static final int surface_view = 0x7f0702bc;
  
  public static final int swipe = 0x7f0702bd;
  
  public static final int swipe_content = 0x7f0702be;
  
  public static final int swipe_left = 0x7f0702bf;
  
  public static final int swipe_right = 0x7f0702c0;
  
  public static final int syncAudioTit = 0x7f0702c1;
  
  public static final int sysContent = 0x7f0702c2;
  
  public static final int sysContentLL = 0x7f0702c3;
  
  public static final int sysIv = 0x7f0702c4;
  
  public static final int sys_select_LL = 0x7f0702c5;
  
  public static final int sys_tv = 0x7f0702c6;
  
  public static final int t_itemNameTv = 0x7f0702c7;
  
  public static final int t_pauseTv = 0x7f0702c8;
  
  public static final int t_re_recordTv = 0x7f0702c9;
  
  public static final int t_timeTv = 0x7f0702ca;
  
  public static final int tabMode = 0x7f0702cb;
  
  public static final int tagNameTv = 0x7f0702cc;
  
  /**
   * The tag_ names are ids like every other field here. An int from this table is the kind of key
   * that View.setTag(int, Object) requires, since the platform rejects keys that are not resource
   * ids. The eight tag_ values run from 0x7f0702cd to 0x7f0702d4.
   */
  public static final int tag_accessibility_actions = 0x7f0702cd;
  
  public static final int tag_accessibility_clickable_spans = 0x7f0702ce;
  
  public static final int tag_accessibility_heading = 0x7f0702cf;
  
  public static final int tag_accessibility_pane_title = 0x7f0702d0;
  
  public static final int tag_screen_reader_focusable = 0x7f0702d1;
  
  public static final int tag_transition_group = 0x7f0702d2;
  
  public static final int tag_unhandled_key_event_manager = 0x7f0702d3;
  
  public static final int tag_unhandled_key_listeners = 0x7f0702d4;
  
  public static final int takeNameEt = 0x7f0702d5;
  
  public static final int takeNameOk = 0x7f0702d6;
  
  public static final int takeNameRL = 0x7f0702d7;
  
  public static final int talk_select_photo = 0x7f0702d8;
  
  /**
   * targetTimeWheelView (0x7f0702d9) follows talk_select_photo because 'r' in "tar" is above 'l'
   * in "tal". The ordering is purely by characters, never by the meaning of the name.
   */
  public static final int targetTimeWheelView = 0x7f0702d9;
  
  public static final int text = 0x7f0702da;
  
  public static final int text2 = 0x7f0702db;
  
  public static final int textSpacerNoButtons = 0x7f0702dc;
  
  public static final int textSpacerNoTitle = 0x7f0702dd;
  
  public static final int text_view_1 = 0x7f0702de;
  
  public static final int texture_view = 0x7f0702df;
  
  public static final int third_app_dl_progress_text = 0x7f0702e0;
  
  public static final int third_app_dl_progressbar = 0x7f0702e1;
  
  public static final int third_app_warn_text = 0x7f0702e2;
  
  public static final int time = 0x7f0702e3;
  
  public static final int tips_cancel = 0x7f0702e4;
  
  public static final int tips_content = 0x7f0702e5;
  
  public static final int tips_submit = 0x7f0702e6;
  
  public static final int tips_tit = 0x7f0702e7;
  
  /**
   * title (0x7f0702e8) and tv_title (0x7f070302) are unrelated ids with no fixed offset between
   * them. titleDividerNoCustom (0x2e9) and title_template (0x2ea) sit directly after title because
   * both extend it as a prefix.
   */
  public static final int title = 0x7f0702e8;
  
  public static final int titleDividerNoCustom = 0x7f0702e9;
  
  public static final int title_template = 0x7f0702ea;
  
  public static final int to_registerTv = 0x7f0702eb;
  
  public static final int top = 0x7f0702ec;
  
  public static final int topPanel = 0x7f0702ed;
  
  public static final int top_center = 0x7f0702ee;
  
  public static final int trace_cancel = 0x7f0702ef;
  
  public static final int trace_setting = 0x7f0702f0;
  
  public static final int tvAlert = 0x7f0702f1;
  
  public static final int tvAlertCancel = 0x7f0702f2;
  
  public static final int tvAlertMsg = 0x7f0702f3;
  
  public static final int tvAlertTitle = 0x7f0702f4;
  
  public static final int tvTelescopic = 0x7f0702f5;
  
  public static final int tv_cout = 0x7f0702f6;
  
  public static final int tv_ctime = 0x7f0702f7;
  
  public static final int tv_into_world = 0x7f0702f8;
  
  public static final int tv_left_msg = 0x7f0702f9;
  
  public static final int tv_left_photo = 0x7f0702fa;
  
  public static final int tv_left_refer_msg = 0x7f0702fb;
  
  public static final int tv_load_more_message = 0x7f0702fc;
  
  public static final int tv_name = 0x7f0702fd;
  
  public static final int tv_right_msg = 0x7f0702fe;
  
  public static final int tv_right_photo = 0x7f0702ff;
  
  public static final int tv_right_refer_msg = 0x7f070300;
  
  public static final int tv_tab_title = 0x7f070301;
  
  public static final int tv_title = 0x7f070302;
  
  /**
   * unchecked (0x7f070303) is far from checked (0x7f0700a3), 608 positions apart, since it sorts
   * under 'u'. A lookup for one state's id cannot be derived from the other's.
   */
  public static final int unchecked = 0x7f070303;
  
  public static final int uniform = 0x7f070304;
  
  public static final int unreadMessageRL = 0x7f070305;
  
  public static final int unreadMessageTv = 0x7f070306;
  
  public static final int unreadViewTv = 0x7f070307;
  
  public static final int up = 0x7f070308;
  
  public static final int upImageView = 0x7f070309;
  
  public static final int update_share = 0x7f07030a;
  
  public static final int upload_progress = 0x7f07030b;
  
  public static final int useLogo = 0x7f07030c;
  
  public static final int userAge = 0x7f07030d;
  
  public static final int userCollection = 0x7f07030e;
  
  public static final int userCollectionListView = 0x7f07030f;
  
  public static final int userFollowed = 0x7f070310;
  
  public static final int userFollowedListView = 0x7f070311;
  
  public static final int userName = 0x7f070312;
  
  public static final int userNameTextView = 0x7f070313;
  
  public static final int userNoteListView = 0x7f070314;
  
  public static final int userOther = 0x7f070315;
  
  public static final int userProfileListView = 0x7f070316;
  
  public static final int userSelf = 0x7f070317;
  
  public static final int version_layout = 0x7f070318;
  
  public static final int version_textview = 0x7f070319;
  
  public static final int viewStubHorizontal = 0x7f07031a;
  
  public static final int viewStubVertical = 0x7f07031b;
  
  public static final int view_buttom = 0x7f07031c;
  
  public static final int vipBtn = 0x7f07031d;
  
  public static final int vipDesc = 0x7f07031e;
  
  public static final int vipExpired = 0x7f07031f;
  
  public static final int voiceLL = 0x7f070320;
  
  public static final int voiceView1 = 0x7f070321;
  
  public static final int voiceView2 = 0x7f070322;
  
  public static final int voice_recorder_time = 0x7f070323;
  
  public static final int wait_checkLL = 0x7f070324;
  
  public static final int wait_checkTv = 0x7f070325;
  
  public static final int waveview = 0x7f070326;
  
  public static final int waveview1 = 0x7f070327;
  
  public static final int waveview2 = 0x7f070328;
  
  public static final int webView = 0x7f070329;
  
  public static final int wechat_loginTextView = 0x7f07032a;
  
  /**
   * The wheelview_ ids go day, hour, min, month, period, weekday (0x7f07032b to 0x330). This is
   * alphabetical order, not calendar or clock order. Code that walks these wheels from largest to
   * smallest unit must list the fields explicitly rather than iterate by value.
   */
  public static final int wheelview_day = 0x7f07032b;
  
  public static final int wheelview_hour = 0x7f07032c;
  
  public static final int wheelview_min = 0x7f07032d;
  
  public static final int wheelview_month = 0x7f07032e;
  
  public static final int wheelview_period = 0x7f07032f;
  
  public static final int wheelview_weekday = 0x7f070330;
  
  public static final int when_playing = 0x7f070331;
  
  public static final int withText = 0x7f070332;
  
  public static final int world_head = 0x7f070333;
  
  public static final int world_headerLL = 0x7f070334;
  
  public static final int world_tit = 0x7f070335;
  
  public static final int wrap = 0x7f070336;
  
  public static final int wrap_content = 0x7f070337;
  
  /**
   * zoom is the last entry, at 0x7f070338 (position 824). That makes 825 constants in all, with no
   * gaps, since the list starts at 0x7f070000 and each entry is one more than the one before. A
   * new name sorting after zoom would take 0x7f070339 without shifting any existing value.
   */
  public static final int zoom = 0x7f070338;
  
  /**
   * The private no-argument constructor replaces the public default one, so code outside this
   * class cannot create an instance. Every member is static, and an object would carry nothing.
   */
  private R$id() {}
}
