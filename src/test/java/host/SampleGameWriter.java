package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the sample game: a small game made for this project in the engine's own formats, as the
 * server stand-in serves it (one file per relative path; the platform's downloader packs them into
 * map.oge + game.oge). Run: java host.SampleGameWriter stubs/stubs/server/catalog/sample
 *
 * Formats, as the engine's readers take them (util/DataReader, data/*, util/BitmapFont):
 * int = 4 bytes little-endian, string = int byte length + UTF-8 bytes, bool = int (0/1),
 * tag = 6 raw bytes; records start with an int that is skipped (written as 0).
 * The story is told in /work/dev/sample-game.md.
 */
public class SampleGameWriter {

    // Event codes, as event/LogicFactory maps them to EventCommandRunner tasks.
    static final int TEXT = 100;            // ShowText: name, name colour, text, face, face side, layout, -, frame
    static final int CHOICE = 101;          // ShowChoiceSimple: every argument is an option
    static final int CHOICE_BRANCH = 108;   // PopJump: starts a branch (indent + 1), leaves the block when reached
    static final int CHOICE_END = 102;      // EndLoopCheck: end of the choice block
    static final int SET_VARIABLE = 202;    // SetVariable: target, operation (0 set), source type (0 constant), value
    static final int IF = 200;              // IfJump: switch, comparison (0 =), value type (0 constant), value, has else
    static final int ELSE = 211;            // PopJumpSafe: then-branch done, go past the end
    static final int END_IF = 201;          // ReturnStep: end of the condition
    static final int SHOW_PICTURE = 400;    // ShowImageAt: id, Graphics/ file, pos from variables, x, y, zoom x %, zoom y %, opacity, mirror
    static final int ERASE_PICTURE = 401;   // ErasePicture: id
    static final int MOVE_PICTURE = 404;    // MovePicture: as SHOW_PICTURE + frames
    static final int BGM = 601;             // PlayBgs (plays the BGM): Audio/ file, volume
    static final int SOUND = 213;           // StopSound (plays the SE): Audio/ file, volume
    static final int HOTSPOT = 204;         // ChooseHotspot: "picture table index,x,y" per target
    static final int HOTSPOT_BRANCH = 212;  // PopJump for hotspot blocks
    static final int HOTSPOT_END = 205;     // EndLoopCheck for hotspot blocks
    static final int CHANGE_STORY = 302;    // ChangeEvent: story id, clear screen ("1")
    static final int END_GAME = 501;        // EndScene: the story ends, back to the title
    static final int STORY_LOCK = 208;      // PurchaseLock: shop item id; passes once the item is bought
    static final int STAMINA = 209;         // ConsumeStamina: title, stamina cost (daily limit 200)
    static final int SET_EX_VARIABLE = 206; // SetExVariable (variableTable, kept across plays and in the cloud): as SET_VARIABLE

    static final int WIDTH = 1280, HEIGHT = 720, FONT_SIZE = 24;
    static final String FONT = "SampleFont";
    static final int START_STORY = 1, SECOND_STORY = 2, SHOP_STORY = 3;

    /** Every character written into Game.bin; the font gets a glyph for each. */
    final TreeSet<Character> chars = new TreeSet<>();
    final File out;

    SampleGameWriter(File out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        SampleGameWriter w = new SampleGameWriter(new File(args.length > 0 ? args[0] : "stubs/stubs/server/catalog/sample"));
        w.gameBin();
        w.mallBin();
        w.fontList();
        w.fontInfo();
        w.fontPages();
        w.graphics();
        w.audio();
        w.menuGraphics();
        w.itemShopGame();                   // shops: catalog/mall, Data/MallNew.bin added to the sample game
    }

    // ---- binary primitives (DataReader) ----

    /** A little-endian byte writer with the engine's records. */
    class Bin extends ByteArrayOutputStream {
        Bin i32(int v) {
            write(v);
            write(v >> 8);
            write(v >> 16);
            write(v >> 24);
            return this;
        }

        Bin str(String s) {
            for (char c : s.toCharArray()) chars.add(c);
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            i32(b.length);
            write(b, 0, b.length);
            return this;
        }

        /** A 6-byte tag, raw ASCII (readString6). */
        Bin tag(String s) {
            write(s.getBytes(StandardCharsets.US_ASCII), 0, 6);
            return this;
        }

        Bin bool(boolean b) {
            return i32(b ? 1 : 0);
        }

        /** Text = {skip, int id, string value}. */
        Bin text(String s) {
            return i32(0).i32(0).str(s);
        }

        /** Position = {skip, x, y, z}; as a button: x = picture table index, y, z = screen x, y. */
        Bin pos(int x, int y, int z) {
            return i32(0).i32(x).i32(y).i32(z);
        }

        /** Bounds = {skip, left, top, right, bottom}; the scenes take them as x, y, width, height. */
        Bin bounds(int l, int t, int r, int b) {
            return i32(0).i32(l).i32(t).i32(r).i32(b);
        }

        /** SoundEffect = {skip, Text file, int volume}. */
        Bin sound(String file, int volume) {
            return i32(0).text(file).i32(volume);
        }

        Bin ints(int... v) {
            for (int x : v) i32(x);
            return this;
        }
    }

    /** One event command: code, indent, arguments. */
    static class Cmd {
        final int code, indent;
        final String[] args;

        Cmd(int code, int indent, String... args) {
            this.code = code;
            this.indent = indent;
            this.args = args;
        }
    }

    void save(String path, byte[] data) throws IOException {
        File f = new File(out, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    // ---- Data/Game.bin (data/MallManager) ----

    void gameBin() throws IOException {
        Bin b = new Bin();
        systemInfo(b);
        levelData(b);
        b.i32(0).str("示例游戏");
        b.i32(3);                           // stories, each {skip, name, id, commands}
        b.i32(0);
        eventScript(b, "序章", START_STORY, firstStory());
        b.i32(0);
        eventScript(b, "第二章", SECOND_STORY, secondStory());
        b.i32(0);
        eventScript(b, "番外", SHOP_STORY, shopStory());
        b.i32(0);                           // (>= 104) message blocks of the choice menu: none
        save("Data/Game.bin", b.toByteArray());
    }

    /** data/SystemInfo. */
    void systemInfo(Bin b) {
        b.tag("SAMPLE");                    // gameName: 6-byte tag (readString6)
        b.i32(104);                         // format (GameState.sceneIndex); GameRunState needs >= 104
        b.i32(START_STORY);                 // Game.storyId
        b.i32(0);                           // chapterId
        b.i32(0).i32(0);                    // playTime, saveCount
        b.str("sample-game").str("1.0");
        b.i32(WIDTH).i32(HEIGHT);
        b.i32(0);
    }

    /** data/LevelData: the system settings the scenes read (gameProject.system/systemData/config). */
    void levelData(Bin b) {
        b.i32(0).str("示例游戏");
        b.i32(1);                           // version (the text size comes from Font/font.list)
        b.str("255,255,255");               // colorA: text colour
        b.str("0,0,0");                     // colorB
        b.i32(0);                           // colorMode (>= 101): no tint
        b.bool(false);                      // fogEnabled: false = title screen first
        b.i32(START_STORY);                 // fogDensity: the story NewGame starts
        b.bool(false);
        b.text("");                         // textData
        b.bool(false);                      // flagI
        b.str("sample-game");               // author
        b.i32(2);                           // mode: picture table index of the choice button
        b.bool(true);                       // flagL: the MENU key opens the system menu
        b.bool(false);                      // flagM: no on-screen menu button
        for (int i = 0; i < 4; i++) b.sound("chime.mp3", 60); // click, choice, and two more UI sounds (Audio/SE/)
        titleLayer(b);
        systemMenuLayout(b);
        cgGallery(b);
        musicRoom(b);
        saveScreen(b);
        messageWindow(b);
        textLog(b);
        settingsScene(b);
        pictureTable(b);
        b.bool(false);                      // flagS
        menuPages(b);                       // (>= 103) custom menu pages
        b.i32(10001);                       // eventCount: MENU opens the built-in system menu (0 does only without pages)
    }

    /** LayerData: the title screen (menu/TitleScene). */
    void titleLayer(Bin b) {
        b.i32(0);
        b.bool(false);                      // visible: no logo before the menu
        b.text("");                         // logo (Graphics/UI/)
        b.text("title.png");                // background (Graphics/Background/)
        b.bool(false);
        b.sound("title.mp3", 80);           // title BGM (Audio/BGM/); NewGame fades it out
        b.i32(2 + TITLE_MENUS.length);      // buttons by index: 0 NewGame, 1 LoadGame, then CG, BGM, Setting, Exit
        b.pos(0, 540, 420);
        b.pos(1, 540, 500);
        titleMenuButtons(b);
    }

    /** Area: the in-game system menu (menu/SystemMenu): Save, Load, Replay, Auto, System, Back. */
    void systemMenuLayout(Bin b) {
        b.i32(0).text("menu_bg.png");
        b.i32(6);
        for (int i = 0; i < 6; i++) b.pos(5 + i, 540, 140 + i * 80);
    }

    /** ProgressState: the save/load screen (menu/SaveSlotScreen). */
    void saveScreen(Bin b) {
        b.i32(0);
        b.bool(true).bool(true);            // flagA: save name label, flagB: date label
        b.text("save_frame.png");           // frame (Graphics/UI/)
        b.ints(6, 2, 110, 420);             // slots, columns, row height, column width
        b.bool(false);                      // no thumbnails
        b.ints(20, 56, 20, 16, 0, 0, 0);    // name label x, y; date label x, y; thumbnail x, y; -
        b.bounds(200, 140, 880, 400);       // slot list x, y, width, height
        b.pos(11, 0, 0);                    // slot button picture
        b.pos(12, 1100, 620);               // back button picture, x, y
    }

    /** ShopEntry: the message window layout (message/MessageWindow2). */
    void messageWindow(Bin b) {
        b.i32(0).i32(0).i32(0);             // type 0: no side image
        b.i32(0);
        b.ints(40, 20);                     // frame x, margin from the bottom
        b.text("msg_frame.png").text("");   // frame (Graphics/UI/), side image
        b.ints(1120, 130, 40, 40, 0, 0);    // text width, height, offset x, y; side offsets
        b.i32(0);                           // regions
        b.i32(0);
        b.ints(20, -44);                    // name frame offset from the frame
        b.text("name_frame.png");           // name frame (Graphics/UI/)
        b.bool(true);                       // centre the name
        b.ints(0, 0);
    }

    /** EventEntry: the text log (menu/TextLogMenu). */
    void textLog(Bin b) {
        b.i32(0).text("log_bg.png").pos(12, 1100, 620).bounds(100, 80, 1080, 300); // lower than the story's lines: UP/DOWN scroll
    }

    /** SceneData: the settings scene (menu/SystemMenuScene): full/window pair, BGM, SE and voice sliders, auto on/off, close and title buttons. */
    void settingsScene(Bin b) {
        b.i32(0).text("system_bg.png").text("slider_bar.png").text("slider_handle.png"); // frame, slider bar, handle (Graphics/UI/)
        b.ints(440, 200, 440, 280, 440, 360); // BGM, SE, voice slider x, y
        b.bool(true).bool(true);            // full/window pair (its stop, "win", is in every key order); auto on/off pair
        b.bool(true).bool(true).bool(true).bool(true); // BGM, SE, voice sliders; title button
        b.pos(pic("back"), 1100, 620);      // close
        b.pos(pic("full"), 440, 110);       // full
        b.pos(pic("window"), 680, 110);     // window
        b.pos(pic("auto_on"), 440, 440);    // auto on
        b.pos(pic("auto_off"), 680, 440);   // auto off
        b.pos(pic("to_title"), 540, 540);   // title
    }

    static final String[] MENU = {"save", "load", "log", "auto", "system", "back"};

    /** PictureEntry table: {skip, name, normal image, pressed image (Graphics/Button/), opacity, blend}. */
    void pictureTable(Bin b) {
        List<String> names = pictureNames;
        names.addAll(List.of("start", "load", "choice", "spot_blue", "spot_green"));
        for (String m : MENU) names.add("menu_" + m);
        names.add("slot");
        names.add("back");
        names.addAll(List.of(MENU_PICTURES));
        names.addAll(List.of(SHOP_BUTTONS));
        names.add("page_pay");              // shops: the custom page's flower purchase button
        b.i32(names.size());
        for (String n : names) b.i32(0).str(n).text(n + "_n.png").text(n + "_s.png").i32(255).i32(0);
    }

    void eventScript(Bin b, String name, int id, List<Cmd> cmds) {
        b.str(name).i32(id).i32(cmds.size());
        for (Cmd c : cmds) {
            b.i32(0).i32(c.code).i32(c.indent).i32(c.args.length);
            for (String a : c.args) b.str(a);
        }
    }

    // ---- the menus' data: title buttons, CG gallery, music room, custom page ----

    static final int OPEN_MENU = 218;       // OpenMenu: 10003 CG gallery, 10004 music room, other ids a custom page
    static final int SAVE_OR_DELETE = 502;  // SetEventFlag: mode (0 quick save, 1 delete), slot from 1, delete flag
    static final int UNLOCK_CG = 505;       // ClearStage: unlocks a CG of the gallery
    /** Title buttons after NewGame and LoadGame, in the title's action order: CG, BGM (music room), Setting, Exit. */
    static final String[] TITLE_MENUS = {"title_cg", "title_music", "title_setting", "title_exit"};
    static final String[] MENU_PICTURES = {"title_cg", "title_music", "title_setting", "title_exit", "cg_frame", "music_item",
            "auto_on", "auto_off", "to_title", "page_cg", "page_music", "page_quicksave", "page_delete", "full", "window"};

    /** A picture table index by name (pictureTable's order). */
    static int pic(String name) {
        List<String> names = new ArrayList<>(List.of("start", "load", "choice", "spot_blue", "spot_green"));
        for (String m : MENU) names.add("menu_" + m);
        names.addAll(List.of("slot", "back"));
        names.addAll(List.of(MENU_PICTURES));
        return names.indexOf(name);
    }

    void titleMenuButtons(Bin b) {
        for (int i = 0; i < TITLE_MENUS.length; i++) b.pos(pic(TITLE_MENUS[i]), 140 + i * 260, 600);
    }

    /** ScreenData: the CG gallery (menu/CgGallery): 2 CGs in 3 columns; CG 0 (the river) is unlocked by story 2. */
    void cgGallery(Bin b) {
        b.i32(0).text("cg_bg.png");         // frame (Graphics/UI/)
        b.ints(10, 10, 3);                  // thumbnail offset x, y in its button; columns
        b.bool(false).ints(300, 200, 0, 0, 0); // -, column width, row height, -
        b.text("cg_locked.png");            // locked thumbnail (Graphics/System/)
        b.i32(2);                           // CGs: {skip, title, picture (Graphics/Background/, thumbnail <name>_S under Graphics/System/), -}
        b.i32(0).str("河边").text("cg_river.png").str("");
        b.i32(0).str("星空").text("cg_star.png").str("");
        b.bounds(200, 140, 900, 400);       // thumbnail list x, y, width, height
        b.pos(pic("back"), 1100, 620);      // back button
        b.pos(pic("cg_frame"), 0, 0);       // thumbnail button
    }

    /** WorldState: the music room (menu/PageSelectScene): the two BGMs, shown as locked until unlocked. */
    void musicRoom(Bin b) {
        b.i32(0).text("music_bg.png");      // frame (Graphics/UI/)
        b.ints(1, 80, 0);                   // columns, row height, column width
        b.bool(false).bool(false).ints(0, 0, 0, 0, 20, 20); // label x, y in the item
        b.str("未解锁").text("");            // label of a locked entry
        b.i32(2);                           // entries: {skip, title, file (Audio/BGM/), -, -}
        b.i32(0).str("标题曲").text("title.mp3").text("").str("");
        b.i32(0).str("故事曲").text("story.mp3").text("").str("");
        b.bounds(340, 160, 600, 400);       // list x, y, width, height
        b.pos(pic("music_item"), 0, 0);     // item button
        b.pos(pic("back"), 1100, 620);      // back button
    }

    /** Custom menu pages (menu/SelectScene); page 0, opened by story 2: buttons that run commands, BACK returns. */
    void menuPages(Bin b) {
        b.i32(1);
        b.i32(0).i32(0).i32(0);             // skip, no pre or post commands
        List<Cmd[]> buttons = List.of(
                new Cmd[]{new Cmd(OPEN_MENU, 0, "10003")},
                new Cmd[]{new Cmd(OPEN_MENU, 0, "10004")},
                new Cmd[]{new Cmd(SAVE_OR_DELETE, 0, "0", "3")},
                new Cmd[]{new Cmd(SAVE_OR_DELETE, 0, "1", "3", "1")});
        String[] pictures = {"page_cg", "page_music", "page_quicksave", "page_delete"};
        b.i32(buttons.size() + 1);          // + shops: the flower purchase button (payButton)
        for (int i = 0; i < buttons.size(); i++) {
            b.i32(0).i32(buttons.get(i).length);
            for (Cmd c : buttons.get(i)) {
                b.i32(0).i32(c.code).i32(c.indent).i32(c.args.length);
                for (String a : c.args) b.str(a);
            }
            b.i32(0).bool(false).str("").str("").i32(0); // kind 0 (button), picture by table index, -
            b.bool(false).ints(440, 160 + i * 100).bool(false); // x, y
            b.ints(pic(pictures[i]), 0).str("255,255,255"); // picture table index, -, colour
        }
        payButton(b, buttons.size());       // shops
        b.i32(0).bool(true).bool(true);     // priority, visible, enabled
    }

    void menuGraphics() throws IOException {
        int[] colours = {0xFF605020, 0xFF206050, 0xFF505050, 0xFF602020};
        for (int i = 0; i < TITLE_MENUS.length; i++) button(TITLE_MENUS[i], 200, 60, colours[i]);
        button("cg_frame", 280, 180, 0xFF404040);
        button("music_item", 400, 60, 0xFF304060);
        button("auto_on", 200, 60, 0xFF207020);
        button("auto_off", 200, 60, 0xFF702020);
        button("to_title", 200, 60, 0xFF203070);
        button("full", 200, 60, 0xFF206070);
        button("window", 200, 60, 0xFF604070);
        button("page_cg", 400, 80, 0xFF605020);
        button("page_music", 400, 80, 0xFF206050);
        button("page_quicksave", 400, 80, 0xFF406080);
        button("page_delete", 400, 80, 0xFF803040);
        solid("Graphics/UI/cg_bg.png", WIDTH, HEIGHT, 0xE0201818);
        solid("Graphics/UI/music_bg.png", WIDTH, HEIGHT, 0xE0181820);
        solid("Graphics/UI/slider_bar.png", 400, 20, 0xFF808080);
        solid("Graphics/UI/slider_handle.png", 20, 40, 0xFFF0F0F0);
        solid("Graphics/System/cg_locked.png", 260, 160, 0xFF202020);
        solid("Graphics/System/cg_river_S.png", 260, 160, 0xFF206060);
        solid("Graphics/System/cg_star_S.png", 260, 160, 0xFF303070);
        solid("Graphics/Background/cg_river.png", WIDTH, HEIGHT, 0xFF308080);
        solid("Graphics/Background/cg_star.png", WIDTH, HEIGHT, 0xFF202060);
    }

    // ---- the story ----

    static Cmd say(int indent, String name, String text) {
        return new Cmd(TEXT, indent, name, "", text, "", "0", "2", "", "1");
    }

    static Cmd picture(int code, String id, String file, int x, int y, int zoom, String... more) {
        List<String> a = new ArrayList<>(List.of(id, file, "0", "" + x, "" + y, "" + zoom, "" + zoom, "255", "0"));
        a.addAll(List.of(more));
        return new Cmd(code, 0, a.toArray(new String[0]));
    }

    List<Cmd> firstStory() {
        return List.of(
                new Cmd(BGM, 0, "BGM/story.mp3", "80"),
                picture(SHOW_PICTURE, "1", "Background/room.png", 0, 0, 100),
                say(0, "旁白", "欢迎来到示例游戏。"),
                say(0, "旁白", "这是为本项目制作的一个小故事。"),
                say(0, "少女", "前面有两条路，你想走哪一条？"),
                new Cmd(CHOICE, 0, "向左走", "向右走"),
                new Cmd(CHOICE_BRANCH, 1, "向左走"),
                new Cmd(SET_VARIABLE, 2, "1", "0", "0", "1"),
                say(2, "旁白", "你选择了左边的路。"),
                new Cmd(CHOICE_BRANCH, 1, "向右走"),
                new Cmd(SET_VARIABLE, 2, "1", "0", "0", "2"),
                say(2, "旁白", "你选择了右边的路。"),
                new Cmd(CHOICE_END, 0),
                new Cmd(SOUND, 0, "SE/chime.mp3", "100"),
                new Cmd(IF, 0, "1", "0", "0", "1", "1"),
                say(1, "少女", "左边的路上开满了花。"),
                new Cmd(ELSE, 0),
                say(1, "少女", "右边的路通向一条小河。"),
                new Cmd(END_IF, 0),
                picture(SHOW_PICTURE, "2", "Picture/star.png", 200, 240, 100),
                say(0, "旁白", "天上出现了一颗星星。"),
                picture(MOVE_PICTURE, "2", "Picture/star.png", 980, 120, 150, "60"),
                say(0, "旁白", "星星慢慢飞向右边。"),
                new Cmd(ERASE_PICTURE, 0, "2"),
                say(0, "旁白", "星星不见了。请选择一个光点。"),
                new Cmd(HOTSPOT, 0, "3,300,300", "4,860,300"),
                new Cmd(HOTSPOT_BRANCH, 1),
                say(2, "旁白", "你选择了蓝色的光点。"),
                new Cmd(HOTSPOT_BRANCH, 1),
                say(2, "旁白", "你选择了绿色的光点。"),
                new Cmd(HOTSPOT_END, 0),
                say(0, "旁白", "序章结束，进入第二章。"),
                new Cmd(CHANGE_STORY, 0, "" + SECOND_STORY, "1"));
    }

    List<Cmd> secondStory() {
        return List.of(
                picture(SHOW_PICTURE, "1", "Background/river.png", 0, 0, 100),
                say(0, "旁白", "第二章：河边。"),
                new Cmd(UNLOCK_CG, 0, "0"),
                new Cmd(OPEN_MENU, 0, "0"),
                say(0, "少女", "故事到这里就结束了，谢谢游玩。"),
                new Cmd(CHOICE, 0, "返回标题", "阅读番外"),
                new Cmd(CHOICE_BRANCH, 1, "返回标题"),
                new Cmd(END_GAME, 2),
                new Cmd(CHOICE_BRANCH, 1, "阅读番外"),
                new Cmd(CHANGE_STORY, 2, "" + SHOP_STORY, "1"),
                new Cmd(CHOICE_END, 0),
                new Cmd(END_GAME, 0));
    }

    // ---- the shop: a paid side story, Data/Mall.bin (data/MallData2, menu/FlowerPanel) ----

    /** The picture table's names, in order (a button picture is referred to by its index). */
    final List<String> pictureNames = new ArrayList<>();
    static final String[] SHOP_BUTTONS = {"shop_buy", "shop_ok", "shop_cancel", "shop_flower"};
    static final int KEY_ITEM = 1, LAMP_ITEM = 2, STAMINA_ITEM = 3;

    /** The side story: stamina is spent (ConsumeStamina), then a story lock asks for the shop's key. */
    List<Cmd> shopStory() {
        return List.of(
                picture(SHOW_PICTURE, "1", "Background/shop.png", 0, 0, 100),
                say(0, "旁白", "番外：河边的小店。"),
                new Cmd(SET_EX_VARIABLE, 0, "1", "0", "0", "1"), // variable 1 = 1: the side story was read
                new Cmd(SET_VARIABLE, 0, "2", "0", "5", "2"),   // switch 2 = the server's day of month
                new Cmd(SET_VARIABLE, 0, "3", "0", "9", "1|1"), // switch 3 = the points of the platform's task 1
                new Cmd(IF, 0, "2", "3", "0", "0", "1"),        // switch 2 > 0
                say(1, "旁白", "小店今天开门了。"),
                new Cmd(ELSE, 0),
                say(1, "旁白", "小店今天没有开门。"),
                new Cmd(END_IF, 0),
                new Cmd(STAMINA, 0, "番外", "10"),
                say(0, "店主", "这扇门需要小店的钥匙才能打开。"),
                new Cmd(STORY_LOCK, 0, "" + KEY_ITEM),
                say(0, "少女", "门开了，番外到这里就结束了。"),
                new Cmd(END_GAME, 0));
    }

    /** A button by its picture table index, at x, y. */
    void button(Bin b, String name, int x, int y) {
        b.pos(pictureNames.indexOf(name), x, y);
    }

    /** Data/Mall.bin, read by data/MallData2 in this order; the shop screen is menu/FlowerPanel. */
    void mallBin() throws IOException {
        Bin b = new Bin();
        b.text("shop_bg.png");              // banner: the screen's background (Graphics/UI/)
        b.text("");                         // icon (Graphics/Half/): none
        b.ints(0, 0, 40, 40);               // discount, minLevel, balance label x, y
        b.str("鲜花");                       // currency
        b.i32(24);                          // balance text size
        b.text("");                         // flower picture beside the prices: none
        b.ints(0, 0, 200, 40);              // -, -, balance value x (+label x), y (+label y)
        button(b, "shop_flower", 1060, 40); // two header buttons
        button(b, "shop_flower", 1060, 40);
        button(b, "back", 1100, 620);       // back (leaves the shop)
        b.text("shop_detail.png");          // the item's detail panel (Graphics/UI/)
        button(b, "shop_ok", 440, 470);     // detail: buy
        button(b, "shop_cancel", 720, 470); // detail: cancel
        b.text("shop_success.png");         // shown after a purchase
        b.text("");
        b.i32(3);
        mallItem(b, 0, KEY_ITEM, "小店钥匙", 5, 1, 0, "打开番外小店的门。");
        mallItem(b, 1, LAMP_ITEM, "星星灯", 0, 1, 0, "一盏会发光的小灯。"); // free: within an unpaid balance
        mallItem(b, 2, STAMINA_ITEM, "体力礼包", 30, 3, 1, "解锁全部体力。");
        b.i32(0);                           // flags: no per-item purchase marks
        save("Data/Mall.bin", b.toByteArray());
    }

    /** MallItem: a card at column i with a buy button; price in flowers (weight); quantity 3 + kind 1 = the stamina item. */
    void mallItem(Bin b, int i, int id, String name, int price, int quantity, int kind, String description) {
        b.i32(0).i32(id);
        b.ints(140 + i * 360, 160, 300, 360); // card x, y, width, height
        b.str(name).ints(20, 20, 24);       // name x, y, text size (on the card)
        b.str(description).str("255,255,255");
        b.i32(quantity);
        b.text("").ints(0, 0);              // item picture, width, height: none
        b.text("").ints(0, 0, 0, 0);        // price frame picture, x, y, width, height: none
        b.i32(price);                       // weight: the price in flowers
        b.ints(0, 0);                       // flower picture x, y
        b.ints(20, 300, 24);                // price label x, y, text size
        b.str(description);                 // tag: the detail panel's text
        b.bool(false).i32(kind).bool(false);
        b.text("shop_card.png");            // card picture (Graphics/UI/)
        b.text("shop_owned.png");           // kind 2 label
        button(b, "shop_buy", 180, 290);    // buy button, offset on the card
        b.text("shop_owned.png");           // shown once owned
        b.str("");                          // note (bundles: item ids)
        b.i32(0);                           // effects on variables: none
    }

    void shopGraphics() throws IOException {
        solid("Graphics/Background/shop.png", WIDTH, HEIGHT, 0xFF405828);
        solid("Graphics/UI/shop_bg.png", WIDTH, HEIGHT, 0xFF183020);
        solid("Graphics/UI/shop_card.png", 300, 360, 0xFF305840);
        solid("Graphics/UI/shop_owned.png", 100, 50, 0xFF808080);
        solid("Graphics/UI/shop_detail.png", 800, 400, 0xF0203848);
        solid("Graphics/UI/shop_success.png", 400, 200, 0xF0208040);
        button("shop_buy", 100, 50, 0xFFC06020);
        button("shop_ok", 120, 50, 0xFF20A040);
        button("shop_cancel", 120, 50, 0xFF803030);
        button("shop_flower", 160, 50, 0xFFC03070);
        button("page_pay", 400, 80, 0xFFC03070);
    }

    // ---- shops: the item shop's game (catalog/mall, served over catalog/sample): Data/MallNew.bin (data/MallData, menu/ItemShopPanel) ----
    // A game with Data/MallNew.bin opens the item shop where one without it opens the flower shop (MallManager
    // loads one of the two), so the sample game keeps Mall.bin alone and a game served as sample+mall has both files.

    void itemShopGame() throws IOException {
        File game = new File(out.getParentFile(), "mall");
        Bin b = new Bin();
        b.i32(1);                           // version
        b.text("shop_bg.png");              // banner: the screen's background (Graphics/UI/)
        b.text("shop_owned.png").ints(40, 620); // icon (Graphics/UI/; not refreshable) at discount, minLevel
        b.bool(false);                      // refreshable: no animation (Graphics/Oafs/)
        b.i32(0).str("").i32(0).text("");   // category: name, no animation layers, picture
        button(b, "back", 1100, 620);       // anchor: the back button (leaves the shop)
        tag(b, 24);                         // mainTag: the balance's text size and colour
        b.text("").ints(0, 0, 0, 0);        // headline picture, width, height, x, y: none
        b.ints(40, 40);                     // sortMode, refreshRate: balance label x, y
        b.i32(0).text("").text("shop_detail.png"); // gameMap: no full overlay; the detail panel (Graphics/UI/)
        b.ints(800, 400, 240, 160);         // its width, height, x, y
        b.ints(0, 0, 0, 0);                 // label picture width, height, x, y (flagC off)
        b.ints(280, 190, 0, 0);             // name x, y; flower picture x, y
        b.ints(280, 380, 360, 380);         // "总价:" x, y; the amount x, y
        b.bounds(280, 250, 720, 0);         // description x, y, width
        button(b, "shop_ok", 440, 470);     // detail: buy
        button(b, "shop_cancel", 720, 470); // detail: cancel
        b.pos(0, 0, 0).pos(0, 0, 0);        // no quantity arrows
        b.bool(false).i32(1).text("");      // no digit pictures; quantity 1
        b.ints(0, 0);                       // count x, y
        b.bool(false).bool(true).bool(true).bool(false); // flagC label, flagD name, flagE description, flagF arrows
        b.text("");                         // footer: flower picture beside the prices: none
        b.ints(0, 200, 0, 0);               // cooldown: its x; duration: balance value x; -, -
        b.bool(false).bool(true).bool(true); // enabled: card labels; locked: names; visible: descriptions
        b.i32(3);
        product(b, 0, KEY_ITEM, "小店钥匙", 5, false, "打开番外小店的门。");
        product(b, 1, LAMP_ITEM, "星星灯", 0, false, "一盏会发光的小灯。");  // free: within an unpaid balance
        product(b, 2, STAMINA_ITEM, "体力礼包", 30, true, "解锁全部体力。");
        new SampleGameWriter(game).save("Data/MallNew.bin", b.toByteArray());
    }

    /** Tag: {skip, text size, -, colour}. */
    void tag(Bin b, int size) {
        b.i32(0).i32(size).str("").str("255,255,255");
    }

    /** MallProduct: a card at column i, kind 1 (bought once), price in flowers (sortOrder); stamina: the stamina item. */
    void product(Bin b, int i, int id, String name, int price, boolean stamina, String description) {
        b.i32(0).i32(id);
        b.ints(140 + i * 360, 160);         // card x, y
        b.str(name);
        tag(b, 24);                         // name style
        b.ints(20, 20);                     // name x, y on the card
        b.i32(price).i32(1);                // sortOrder: the price; kind 1
        tag(b, 24);                         // price style
        b.ints(20, 300);                    // price label x, y
        b.str(description);
        tag(b, 20);                         // description style
        b.bounds(20, 60, 260, 200);         // description x, y, width, height
        b.text("shop_card.png").ints(300, 360); // card picture (Graphics/UI/), width, height
        b.text("").ints(0, 0, 0, 0);        // price frame picture, width, height, x, y: none
        b.text("").ints(0, 0, 0, 0);        // label picture, width, height, x, y: none
        b.ints(0, 0);                       // flower picture x, y
        button(b, "shop_buy", 180, 290);    // buy button, offset on the card
        b.text("shop_owned.png").text("shop_owned.png"); // shown with selectedState 2, shown once owned
        b.bool(false).i32(stamina ? 1 : 0).bool(stamina).bool(false); // soldFlag, selectedState, selectedFlag, lockedFlag
        b.str("").i32(0);                   // note (bundles: item ids); effects on variables: none
    }

    static final int COMMENT = 107;         // a comment; "call_pay" opens the flower purchase (LogicFactory.parseTranslatedEvent)

    /** The custom page's button i: a comment command "call_pay", run on a custom page (menu/SelectScene). */
    void payButton(Bin b, int i) {
        b.i32(0).i32(1);                    // skip, one command
        b.i32(0).i32(COMMENT).i32(0).i32(1).str("call_pay");
        b.i32(0).bool(false).str("").str("").i32(0); // kind 0 (button), as menuPages writes them
        b.bool(false).ints(440, 160 + i * 100).bool(false); // x, y
        b.ints(pictureNames.indexOf("page_pay"), 0).str("255,255,255"); // picture table index, -, colour
    }

    // ---- end of shops ----

    // ---- Font/ (util/BitmapFont) ----

    static final int CELL = FONT_SIZE, GRID = 16;

    /** Font/font.list: int skip, string font name, int size. */
    void fontList() throws IOException {
        save("Font/font.list", new Bin().i32(0).str(FONT).i32(FONT_SIZE).toByteArray());
    }

    List<Character> glyphs() {
        TreeSet<Character> all = new TreeSet<>(chars);
        for (char c = ' '; c <= '~'; c++) all.add(c);
        return new ArrayList<>(all);
    }

    static int glyphWidth(char c) {
        return c < 0x80 ? CELL / 2 : CELL;
    }

    /** Font/<name>$<size>.xfi: grid rows, cells per row, cell w, h, count, then {index, width, height, UTF-16LE char}. */
    void fontInfo() throws IOException {
        List<Character> g = glyphs();
        Bin b = new Bin();
        b.ints(GRID, GRID, CELL, CELL, g.size());
        for (int i = 0; i < g.size(); i++) {
            char c = g.get(i);
            b.ints(i, glyphWidth(c), CELL);
            b.write(c & 0xff);
            b.write(c >> 8);
        }
        save("Font/" + FONT + "$" + FONT_SIZE + ".xfi", b.toByteArray());
    }

    /** Font/<name>$<size>$<page>.png: placeholder atlas, each glyph a light block in its cell. */
    void fontPages() throws IOException {
        List<Character> g = glyphs();
        int perPage = GRID * GRID;
        for (int p = 0; p <= g.size() / perPage; p++) {
            final int page = p;
            byte[] png = png(GRID * CELL, GRID * CELL, new int[]{0x00000000, 0xFFE8E8E8}, (x, y) -> {
                int i = page * perPage + (y / CELL) * GRID + x / CELL;
                if (i >= g.size() || g.get(i) == ' ') return 0;
                int cx = x % CELL, cy = y % CELL;
                return cx >= 1 && cx < glyphWidth(g.get(i)) - 1 && cy >= 3 && cy < CELL - 3 ? 1 : 0;
            });
            save("Font/" + FONT + "$" + FONT_SIZE + "$" + (p + 1) + ".png", png);
        }
    }

    // ---- Graphics/ (placeholders: one solid colour each) ----

    void graphics() throws IOException {
        solid("Graphics/Background/title.png", WIDTH, HEIGHT, 0xFF203050);
        solid("Graphics/Background/room.png", WIDTH, HEIGHT, 0xFF604830);
        solid("Graphics/Background/river.png", WIDTH, HEIGHT, 0xFF206060);
        solid("Graphics/Picture/star.png", 96, 96, 0xFFF0D020);
        button("start", 200, 60, 0xFF3060A0);
        button("load", 200, 60, 0xFF308040);
        button("choice", 400, 56, 0xFF505050);
        button("spot_blue", 120, 120, 0xFF2040C0);
        button("spot_green", 120, 120, 0xFF20A040);
        int[] menuColours = {0xFF806020, 0xFF208060, 0xFF606080, 0xFF802060, 0xFF406020, 0xFF803030};
        for (int i = 0; i < MENU.length; i++) button("menu_" + MENU[i], 200, 60, menuColours[i]);
        button("slot", 400, 100, 0xFF504060);
        button("back", 120, 50, 0xFF803030);
        solid("Graphics/UI/msg_frame.png", 1200, 190, 0xC0101018);
        solid("Graphics/UI/name_frame.png", 200, 44, 0xE0303048);
        solid("Graphics/UI/menu_bg.png", WIDTH, HEIGHT, 0xA0000000);
        solid("Graphics/UI/save_frame.png", WIDTH, HEIGHT, 0xE0182028);
        solid("Graphics/UI/log_bg.png", WIDTH, HEIGHT, 0xE0101010);
        solid("Graphics/UI/system_bg.png", WIDTH, HEIGHT, 0xE0202020);
        shopGraphics();
    }

    /** A button's word, on the buttons that the engine writes nothing on (choices, slots and pictures have none). */
    static final Map<String, String> WORDS = Map.ofEntries(Map.entry("start", "Start"), Map.entry("load", "Load"),
            Map.entry("menu_save", "Save"), Map.entry("menu_load", "Load"), Map.entry("menu_log", "Log"),
            Map.entry("menu_auto", "Auto"), Map.entry("menu_system", "System"), Map.entry("menu_back", "Back"),
            Map.entry("back", "Back"), Map.entry("title_cg", "CG"), Map.entry("title_music", "Music"),
            Map.entry("title_setting", "Settings"), Map.entry("title_exit", "Exit"), Map.entry("auto_on", "Auto on"),
            Map.entry("auto_off", "Auto off"), Map.entry("to_title", "Title"), Map.entry("page_cg", "CG"),
            Map.entry("page_music", "Music"), Map.entry("page_quicksave", "Quick save"), Map.entry("page_delete", "Delete"),
            Map.entry("page_pay", "Flowers"), Map.entry("shop_buy", "Buy"), Map.entry("shop_ok", "OK"),
            Map.entry("shop_cancel", "Cancel"), Map.entry("shop_flower", "Flowers"), Map.entry("full", "Full screen"),
            Map.entry("window", "Window"));

    /** A button's two states: normal (_n) in its colour with a white word, selected (_s) lighter with a dark one. */
    void button(String name, int w, int h, int argb) throws IOException {
        String word = WORDS.getOrDefault(name, "");
        worded("Graphics/Button/" + name + "_n.png", w, h, argb, 0xFFFFFFFF, word);
        int lighter = argb;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = argb >> shift & 0xff;
            lighter += ((255 - c) / 2) << shift;
        }
        worded("Graphics/Button/" + name + "_s.png", w, h, lighter, 0xFF101010, word);
    }

    /** A solid picture with a word in its middle (java.awt draws the letters). */
    void worded(String path, int w, int h, int argb, int ink, String word) throws IOException {
        java.awt.image.BufferedImage letters = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
        java.awt.Graphics2D g = letters.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, Math.min(h * 2 / 5, 28)));
        java.awt.FontMetrics m = g.getFontMetrics();
        g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        save(path, png(w, h, new int[]{argb, ink}, (x, y) -> letters.getRGB(x, y) == -1 ? 1 : 0));
    }

    void solid(String path, int w, int h, int argb) throws IOException {
        save(path, png(w, h, new int[]{argb}, (x, y) -> 0));
    }

    interface Pixel {
        int index(int x, int y);
    }

    /** An 8-bit palette PNG; palette entries are ARGB (alpha goes to tRNS). */
    static byte[] png(int w, int h, int[] palette, Pixel pixel) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.write(pixel.index(x, y));
        }
        Deflater d = new Deflater(9);
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream plte = new ByteArrayOutputStream(), trns = new ByteArrayOutputStream();
        for (int c : palette) {
            plte.write(c >> 16);
            plte.write(c >> 8);
            plte.write(c);
            trns.write(c >>> 24);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", Arrays.copyOf(be(w, h, 0x08030000), 13)); // 8-bit, palette, no interlace
        chunk(png, "PLTE", plte.toByteArray());
        chunk(png, "tRNS", trns.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** Big-endian ints (PNG). */
    static byte[] be(int... v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < v.length; i++) {
            for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (v[i] >> (24 - 8 * k));
        }
        return b;
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.write(be(data.length));
        png.write(t);
        png.write(data);
        png.write(be((int) crc.getValue()));
    }

    // ---- Audio/ (util/SoundPlayer plays them by path) ----

    void audio() throws IOException {
        save("Audio/BGM/title.mp3", silentMp3(40));
        save("Audio/BGM/story.mp3", silentMp3(48));
        save("Audio/SE/chime.mp3", silentMp3(12));
    }

    /** MPEG-1 Layer III frames of silence: 32 kbit/s, 44.1 kHz, mono, 104 bytes each (26 ms). */
    static byte[] silentMp3(int frames) {
        byte[] b = new byte[frames * 104];
        for (int i = 0; i < frames; i++) {
            b[i * 104] = (byte) 0xFF;
            b[i * 104 + 1] = (byte) 0xFB;
            b[i * 104 + 2] = (byte) 0x10;
            b[i * 104 + 3] = (byte) 0xC0;
        }
        return b;
    }
}
