/*
 * Runs a chapter's Command array as a cursor-driven state machine. update and run repeatedly call
 * step, which advances cursor, builds a LogicTask through a fresh LogicFactory and executes it.
 * The loop moves on while execute returns false and halts on a task returning true, an unskippable
 * task, an open menu scene or the end of the script. Tasks share the nodes list as a stack of
 * Single, Pair and Array nodes taken back through the pop methods, and a subProcessor that is not
 * stopped receives update and run in place of this one. State is saved either to bytes
 * (saveTo/restoreFrom) or to a LogicNode (saveStateAt/restoreState) with matching layouts.
 */
package com.fenmedex.opalyer.engine.event;

import android.util.Log;

import com.fenmedex.opalyer.engine.cloud.model.LogicNode;
import com.fenmedex.opalyer.engine.data.Command;
import com.fenmedex.opalyer.engine.data.EventScript;
import com.fenmedex.opalyer.engine.menu.CgGallery;
import com.fenmedex.opalyer.engine.menu.IntroScene;
import com.fenmedex.opalyer.engine.menu.PageSelectScene;
import com.fenmedex.opalyer.engine.menu.SaveSlotScreen;
import com.fenmedex.opalyer.engine.menu.SelectScene;
import com.fenmedex.opalyer.engine.menu.SystemMenuScene;
import com.fenmedex.opalyer.engine.menu.TextLogMenu;
import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;

import app.engine.core.Game;

import java.util.ArrayList;
import java.util.List;

// 游戏逻辑状态机
// 逻辑流程控制器，管理当前场景逻辑的进度和状态等
// 对事件进行加工后将其转换为细化的事件指令，直接通过指令进行逐项的执行
public class LogicProcessor {

    /**
     * Written first by saveTo and stored as LogicNode.storyId; jumpToScene fills it from the
     * chapter's type field, and restoring passes it back to findChapterById.
     */
    private int sceneId; // 场景ID
    public String currentLabel = ""; // 当前标签
    /**
     * Stack whose top is the last element; the pop methods remove from the end, and saving writes
     * it bottom to top.
     */
    public List<Node> nodes = new ArrayList<>(); // 节点组（活动状态）
    /**
     * Nested processor that takes over update and run while it is not stopped; it is dropped once
     * it reports stopped, and both save paths recurse into it.
     */
    public LogicProcessor subProcessor = null; // 子处理器

    // 分析参数
    private LogicTask currentTask = null; // 当前任务项目
    /**
     * Commands of the current chapter; null means no script, which makes the next step stop the
     * processor.
     */
    public Command[] events = null; // 原始事件项目
    public Node currentNode;                // 本次执行中的活动节点
    /**
     * Starts true, so a new processor does nothing until jumpToScene or startEvents clears it;
     * while set, update and run call stop() unless keepRunning is true.
     */
    public boolean stopped = true;          // 终止标记
    public boolean keepRunning = false;     // 持续状态
    public boolean inScene;                 // a SelectScene page is open
    /**
     * Index of the command most recently handed to step; -1 means none yet, so the next step runs
     * index 0.
     */
    public int cursor = -1;                 // 当前运算事件结点

    public static boolean initialized = false;

    // 构造
    public LogicProcessor() {
        Log.d("初始化逻辑处理器", "缩进堆栈初始化");
        initialized = false;
    }

    // 重构
    public void reset() {
        // events is the very array taken from the chapter in jumpToScene, so nulling its entries
        // and their args also clears that chapter's commands. A null entry throws, which is
        // printed and ends the clearing early.
        try {
            if (events != null) {
                for (int i = 0; i < events.length; i++) { // 取消内部所有事件
                    for (int j = 0; j < events[i].args.length; j++) {
                        events[i].args[j] = null;
                    }
                    events[i] = null;
                }
                events = null; // 去除事件
            }
            if (subProcessor != null) { // 检查子标签
                subProcessor.reset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 保存档案
    public void saveTo(List<Byte> dst) {
        // Record layout read back by restoreFrom: scene id, resume position, a 0/1 flag followed
        // by the sub-processor's own record when 1, the node count, then each node with its type
        // tag. events must be non-null here, and a negative cursor is clamped to 0 in place.
        DataReader.writeInt(sceneId, dst); // 场景编号
        List<Node> arr = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            arr.add(nodes.get(i));
        }
        // 储存最后一条指令的位置
        if (cursor < 0)
            cursor = 0;
        // restoreFrom calls setCursor(pos), so events[pos] is the first command run after loading.
        // At a text, choice or hotspot command (100, 101, 1010, 1011, 204) the previous index is
        // saved, so the command before it runs again first, unless that previous command is a 211,
        // in which case the command's own index is saved. Example: cursor 5 on a 100 with a 200 at
        // 4 writes 4; with a 211 at 4 it writes 5.
        if (cursor < events.length
                && (events[cursor].code == 100 || events[cursor].code == 101 || events[cursor].code == 1010 || events[cursor].code == 1011 || events[cursor].code == 204)) {
            if (cursor - 1 >= 0) {
                if (events[cursor - 1].code != 211) {
                    DataReader.writeInt(cursor != 0 ? cursor - 1 : 0, dst);
                } else {
                    DataReader.writeInt(cursor, dst);
                }
            } else {
                DataReader.writeInt(cursor != 0 ? cursor - 1 : 0, dst);
            }
        } else if (cursor + 1 < events.length && events[cursor].code == 218) { // 标签组
            DataReader.writeInt(cursor != 0 ? cursor + 1 : 0, dst);
        } else if (cursor + 1 < events.length && events[cursor].code == 251) { // 跳转标签
            DataReader.writeInt(cursor != 0 ? cursor + 1 : 0, dst);
        } else { // 直接储存事件编号
            DataReader.writeInt(cursor, dst);
        }
        // 存档子经是否存在
        if (subProcessor != null) {
            DataReader.writeInt(1, dst);
            subProcessor.saveTo(dst);
        } else {
            DataReader.writeInt(0, dst);
        }
        // 写入节点数量
        DataReader.writeInt(arr.size(), dst);
        for (int i = 0; i < arr.size(); i++) {
            // 写入各节点
            arr.get(i).serialize(dst);
        }
    }

    // 保存状态
    public void saveState(LogicNode node) {
        // Top-level entry: the -1 depth gives the root node depth 0 and its sub-node depth 1.
        saveStateAt(node, -1);
    }

    // 进行状态保存
    public void saveStateAt(LogicNode node, int dpt) {
        // Uses the same position rules as saveTo but fills LogicNode fields; each nested
        // sub-processor fills node.subStory with a depth one greater.
        node.depth = dpt + 1;
        node.storyId = sceneId;


        List<Node> arr = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            arr.add(nodes.get(i));
        }
        // 储存最后一条指令的位置
        if (cursor < 0) {
            cursor = 0;
        }
        if (cursor < events.length
                && (events[cursor].code == 100 || events[cursor].code == 101 || events[cursor].code == 1010 || events[cursor].code == 1011 || events[cursor].code == 204)) {
            if (cursor - 1 >= 0) {
                if (events[cursor - 1].code != 211) {
                    node.pos = cursor != 0 ? cursor - 1 : 0;
                } else {
                    node.pos = cursor;
                }
            } else {
                node.pos = cursor != 0 ? cursor - 1 : 0;
            }
        } else if (cursor + 1 < events.length && events[cursor].code == 218) { // 标签组
            node.pos = cursor != 0 ? cursor + 1 : 0;
        } else if (cursor + 1 < events.length && events[cursor].code == 251) { // 跳转标签
            node.pos = cursor != 0 ? cursor + 1 : 0;
        } else {
            node.pos = cursor;
        }
        // 存档子经是否存在
        if (subProcessor != null) {
            node.subStory = new LogicNode();
            subProcessor.saveStateAt(node.subStory, dpt + 1);
        }
        // Each entry is "index:describe()", for example "0:1|4|7" for a PairNode(4,7) at the
        // bottom of the stack.
        node.indentStack = new String[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            // 写入节点描述
            node.indentStack[i] = String.valueOf(i) + ":" + arr.get(i).describe();
        }

    }

    // 读取数据
    public void restoreFrom(DataReader src) {
        // Reads fields in exactly saveTo's order. When the chapter is found, jumpToScene clears
        // cursor, nodes and subProcessor first, so the reads below overwrite a clean state.
        jumpToScene(src.readInt()); // 选择场景
        int pos = src.readInt();
        // A position landing on a 251 is advanced by one, so loading does not start on that
        // command.
        if (events != null && events.length > pos && events[pos] != null && events[pos].code == 251)
            pos++;//跳转标签
        setCursor(pos); // 设置指令
        if (src.readInt() != 0) { // 包含子经
            subProcessor = new LogicProcessor();
            subProcessor.restoreFrom(src);
        }
        nodes.clear(); // 清空所有结点
        int nodeCount = src.readInt(); // 结点总数
        for (int i = 0; i < nodeCount; i++) { // 逐一读取项目
            // The tag is read here because deserialize reads only the payload; tags 0, 1 and 2
            // match the serialize methods of SingleNode, PairNode and ArrayNode.
            int type = src.readInt();
            if (type == 0) { // 单项类型
                SingleNode node = new SingleNode(0); // 建立单项实例
                node.deserialize(src); // 反序列化
                nodes.add(node); // 加入数组
            } else if (type == 1) { // 对类型
                PairNode node = new PairNode(0, 0);
                node.deserialize(src);
                nodes.add(node);
            } else if (type == 2) { // 数组类型
                ArrayNode node = new ArrayNode(new int[0], 0);
                node.deserialize(src);
                nodes.add(node);
            }
        }
    }

    // 读取云存档
    public boolean restoreState(LogicNode node, int dpt) {
        // Cloud counterpart of restoreFrom; node.pos is advanced in place past a 251, the dpt
        // argument is not used and the result is true in every case.
        jumpToScene(node.storyId); // 选择场景

        if (this.events != null && this.events.length > node.pos && this.events[node.pos] != null) {
            if (this.events[node.pos].code == 251)
                node.pos++;
        }
        setCursor(node.pos);

        if (node.hasSub != 0) {    // 包含子经
            subProcessor = new LogicProcessor();
            subProcessor.restoreState(node.subStory, 0);
        }
        this.nodes.clear(); // 清空所有结点
        int nodeCount = node.indentStack.length; // 结点总数
        for (int i = 0; i < nodeCount; i++) { // 逐一读取项目
            String stackItem = node.indentStack[i]; // 缩进单项
            // The index before the colon is discarded. Example "0:2|3|7|8|9|5": type 2, length 3,
            // values 7, 8 and 9 read from arr[2..4] as nindex climbs from 1 to 4, then extra from
            // arr[5] = 5.
            String[] arr = stackItem.split("\\:", -1)[1].split("\\|", -1);
            int type = Integer.valueOf(arr[0]);
            if (type == 0) { // 单项类型
                SingleNode snode = new SingleNode(0); // 建立单项实例
                snode.value = Integer.valueOf(arr[1]);
                nodes.add(snode);
            } else if (type == 1) { // 对类型
                PairNode pnode = new PairNode(0, 0);
                pnode.first = Integer.valueOf(arr[1]);
                pnode.second = Integer.valueOf(arr[2]);
                nodes.add(pnode);
            } else if (type == 2) { // 数组类型
                ArrayNode anode = new ArrayNode(new int[0], 0);
                anode.values = new int[Integer.valueOf(arr[1])];
                int nindex = 1;
                for (int j = 0; j < anode.values.length; j++)
                    anode.values[j] = Integer.valueOf(arr[++nindex]);
                anode.extra = Integer.valueOf(arr[nindex + 1]);
                nodes.add(anode);
            }
        }

        return true;
    }

    // 跳转场景事件
    public void jumpToScene(int id) {
        // events is cleared before the lookup, so an unknown id leaves no script (the next step
        // stops the processor) while the rest of the state is kept; the engine timer is reset
        // either way.
        events = null;
        Log.d("DSDS", "jump:" + id);
        GameState.engineCore.timer.reset();
        EventScript script = GameState.gameProject.findChapterById(id);
        if (script != null) {
            subProcessor = null;
            currentLabel = script.name; // 标签名称
            // sceneId comes from the chapter's type, not from the id argument.
            sceneId = script.type;
            events = script.commands;
            cursor = -1;
            nodes.clear();
            currentTask = null;
            stopped = false;
        }
    }

    // 启动事件
    public void startEvents(Command[] evs) {
        // Runs a given command array without a chapter lookup; sceneId, currentLabel and
        // subProcessor keep their values.
        cursor = -1;
        nodes.clear();
        currentTask = null;
        stopped = false;
        events = evs;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        // Ends play entirely: besides clearing the script state, the engine core is reset and the
        // scene is replaced by IntroScene.
        GameState.engineCore.reset();
        Game.scene = new IntroScene();
        subProcessor = null;
        currentTask = null;
        events = null;
        stopped = true;
        cursor = -1;
    }

    // 跟随跳转控制，process状态下则必须运行到对应的标签才能复位
    public void update() {
        // Per-frame drive. While a log, save, system, gallery, page-select or select scene is
        // showing, no command runs.
        if (stopped) {
            if (!keepRunning) // 不继续执行
                stop();
        } else {
            // 检测任务跳转指令
            if (subProcessor != null && subProcessor.isStopped()) {
                subProcessor = null;  // 清空标签
            }

            // 子经处理器运行更新
            if (subProcessor == null || subProcessor.isStopped()) {
                // 执行，进行场景事件控制
                // 终止则等待逻辑项目的复位跳转
                while (true) {
                    // 界面终止标记
                    if (Game.scene instanceof TextLogMenu
                            || Game.scene instanceof SaveSlotScreen
                            || Game.scene instanceof TextLogMenu
                            || Game.scene instanceof SystemMenuScene
                            || Game.scene instanceof CgGallery
                            || Game.scene instanceof PageSelectScene // 首页系统属于展示性事件，无场景控制
                            || Game.scene instanceof SelectScene)
                        break;

                    // Reached after step ran off the end of events, or after a command set stopped
                    // without producing a task; the next update then calls stop().
                    if (currentTask == null && stopped) // 任务不存在时跳转检查
                        break;

                    // 检查当前行为是否允许跳过
                    if (currentTask != null && !currentTask.isSkippable()) {
                        // An unskippable task blocks the script: it is interrupted on every call
                        // and the loop ends, until something such as setCursor replaces
                        // currentTask.
                        currentTask.interrupt(); // 指令中断
                        break;
                    }
                    // true means the task's execute returned true and it now waits; false (null
                    // task, execute false, exception or end of script) makes the loop fetch the
                    // next command in the same call.
                    if (step())  // 模拟快进或自动化执行
                        break;
                }
            } else {
                // 启动标签处理，子经更新
                subProcessor.update();
            }
        }
    }

    // 手动控制或跳过时的强制执行
    public void run(boolean skipAll) {
        // Forced execution for manual control or skipping. With skipAll it also halts as soon as
        // stopped is set and does not halt for SelectScene; without skipAll no scene check is
        // made. step is reached only when there is no current task or it is skippable, through the
        // short-circuit in the conditions.
        if (stopped) { // 指令停止
            if (!keepRunning) // 不继续执行
                stop();
        } else {
            // 检测任务跳转指令
            if (subProcessor != null && subProcessor.isStopped()) {
                subProcessor = null;  // 清空标签
            }
            // 子经处理器运行更新
            if (subProcessor == null || subProcessor.isStopped()) {
                // 执行，进行场景事件控制
                // 终止则等待逻辑项目的复位跳转
                while (true) {
                    // 强制跳过时的中断
                    if (skipAll) {
                        // 界面终止标记、任务不存在时跳转检查，允许跳过时模拟快进或自动化执行
                        if (Game.scene instanceof TextLogMenu
                                || Game.scene instanceof SaveSlotScreen
                                || Game.scene instanceof TextLogMenu
                                || Game.scene instanceof SystemMenuScene
                                || Game.scene instanceof CgGallery
                                || Game.scene instanceof PageSelectScene // 首页系统属于展示性事件，无场景控制
                                || stopped
                                || currentTask == null && stopped
                                || (currentTask == null || currentTask.isSkippable()) && step())
                            break;

                        // 检查当前行为是否允许跳过
                        if (currentTask != null && !currentTask.isSkippable()) {
                            currentTask.interrupt(); // 指令中断
                            break;
                        }
                    } else {
                        // 任务不存在时跳转检查，允许跳过时模拟快进或自动化执行
                        if (currentTask == null && stopped
                                || (currentTask == null || currentTask.isSkippable()) && step())
                            break;
                        // 检查当前行为是否允许跳过
                        if (currentTask != null && !currentTask.isSkippable()) {
                            currentTask.interrupt(); // 指令中断
                            break;
                        }
                    }
                }
            } else {
                // 启动标签处理，子经更新
                subProcessor.run(skipAll);
            }
        }
    }

    // 运行一个事件指令
    public boolean step() {
        // The cursor is advanced before the bounds check, so running off the end leaves it at
        // events.length.
        cursor++;// 检查是否存在事件
        if (events == null) { // 终止
            stopped = true;
            currentTask = null;
        } else if (cursor >= events.length) { // 终止
            stopped = true;
            currentTask = null;
        } else { // 执行事件
            // 插入任务跳转事件后退出
            try {
                // An exception from a task is logged and treated like a task that returned false,
                // so the loop moves on to the next command.
                if (startTask(events[cursor]))
                    return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger2.debug("DSDS", "extmError:" + ex.toString());
            }
        }
        return false;
    }

    // 运行指定事件指令
    public boolean startTask(Command ev) {
        // 事件工厂
        LogicFactory factory = new LogicFactory();
        // A null task returns false, so callers keep stepping through the script.
        currentTask = factory.createTask(ev, this);
        // 启动指令，必须为true
        return currentTask != null && currentTask.execute();
    }

    // 设置指令位置
    public void setCursor(int cursor) {
        this.currentTask = null; // 中断所有任务
        // Stored one below the target because step increments before running: setCursor(7) makes
        // the next step run events[7]. A target beyond the last command marks the processor
        // stopped; with no events loaded nothing is checked.
        this.cursor = cursor - 1; // 设置事件位置
        // 检查指令位置
        if (events != null && this.cursor >= events.length) { // 终止
            this.stopped = true;
            this.currentTask = null;
        }
    }

    // 从栈顶部取出一个数组因子
    public ArrayNode popArrayNode() {
        // Removes nodes from the top until one of the requested type appears, discarding other
        // types on the way; on an empty stack it returns null with the stack empty. Example:
        // bottom-to-top [Pair, Single, Array] with popSingleNode drops the Array, returns the
        // Single and leaves [Pair]. currentNode is set to the result, null included.
        Node fac;
        do {
            if (nodes.size() <= 0) {
                fac = null;
                break;
            }
            fac = nodes.get(nodes.size() - 1);
            nodes.remove(nodes.size() - 1);
            // 格式检查
        } while (fac != null && !(fac instanceof ArrayNode));
        // 记录现行实例
        currentNode = (ArrayNode) fac;
        return (ArrayNode) fac;
    }

    // 从栈顶部取出一个组因子
    public PairNode popPairNode() {
        // Same scan as popArrayNode, matching PairNode.
        Node fac;
        do {
            if (nodes.size() <= 0) {
                fac = null;
                break;
            }
            fac = nodes.get(nodes.size() - 1);
            nodes.remove(nodes.size() - 1);
            // 格式检查
        } while (fac != null && !(fac instanceof PairNode));
        // 记录现行实例
        currentNode = (PairNode) fac;
        return (PairNode) fac;
    }

    // 从栈顶部取出一个单一因子
    public SingleNode popSingleNode() {
        // Same scan as popArrayNode, matching SingleNode.
        Node fac;
        do {
            if (nodes.size() <= 0) {
                fac = null;
                break;
            }
            fac = nodes.get(nodes.size() - 1);
            nodes.remove(nodes.size() - 1);
            // 格式检查
        } while (fac != null && !(fac instanceof SingleNode));
        // 记录现行实例
        currentNode = (SingleNode) fac;
        return (SingleNode) fac;
    }

    public int getSceneId() {
        return sceneId;
    }

    // 缩进堆栈单一因子
    public abstract class Node {
        /**
         * describe gives the text form kept in LogicNode.indentStack and parsed by restoreState;
         * serialize gives the binary form read by restoreFrom. Both begin with the node's type
         * tag.
         */
        public abstract String describe(); // 描述序列化内容

        // 序列化
        public abstract void serialize(List<Byte> dst);
    }

    // 单一因子，单一数字变量
    public class SingleNode extends Node {
        public int value; // 数值

        public SingleNode(int val) {
            value = val;
        }

        @Override
        public void serialize(List<Byte> dest) {
            // Tag 0 is consumed by restoreFrom before deserialize runs, so deserialize reads only
            // the value.
            DataReader.writeInt(0, dest); // 输入类型
            DataReader.writeInt(value, dest); // 输入数值
        }

        // 反序列化
        public void deserialize(DataReader src) {
            value = src.readInt(); // 单项值
        }

        // 状态描述
        @Override
        public String describe() {
            // Produces "0|value", e.g. "0|12".
            String info = String.valueOf(0);
            info += "|" + value;
            return info;
        }
    }

    // 组因子，存在一对变量
    public class PairNode extends Node {
        public int first; // 第一个序号
        public int second; // 第二个序号

        public PairNode(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void serialize(List<Byte> dest) {
            // Tag 1, then first and second; deserialize reads the two numbers without the tag.
            DataReader.writeInt(1, dest);// 输入类型
            DataReader.writeInt(first, dest); // 输入首项
            DataReader.writeInt(second, dest); // 输入第二项
        }

        // 反序列化
        public void deserialize(DataReader src) {
            first = src.readInt(); // 第一个序号
            second = src.readInt(); // 第二个序号
        }

        // 状态描述
        @Override
        public String describe() {
            // Produces "1|first|second", e.g. "1|4|7".
            String info = String.valueOf(1);
            info += "|" + first;
            info += "|" + second;
            return info;
        }
    }

    // 数组因子，为多变量数组
    public class ArrayNode extends Node {
        private int[] values; // 数组数据
        public int extra; // 附加参数

        public ArrayNode(int[] vals, int extra) {
            this.values = vals;
            this.extra = extra;
        }

        /**
         * An index past the end returns 0 instead of throwing, e.g. valueAt(5) on three values
         * gives 0.
         */
        public int valueAt(int index) {
            return values.length > index ? values[index] : 0;
        }

        @Override
        public void serialize(List<Byte> dest) {
            // Layout: tag 2, count, each value, then extra; deserialize reads the same fields
            // without the tag.
            DataReader.writeInt(2, dest); // 输入类型
            DataReader.writeInt(values.length, dest); // 输入总数
            for (int i = 0; i < values.length; i++) {
                DataReader.writeInt(values[i], dest);
            }
            DataReader.writeInt(extra, dest); // 输入扩展参数
        }

        // 反序列化
        public void deserialize(DataReader src) {
            this.values = new int[src.readInt()]; // 分支数组
            for (int i = 0; i < values.length; i++)
                values[i] = src.readInt();
            extra = src.readInt(); // 附加参数
        }

        // 状态描述
        @Override
        public String describe() {
            // e.g. values {7,8,9} with extra 5 give "2|3|7|8|9|5".
            String info = String.valueOf(2);
            info += "|" + values.length; // 数组长度
            for (int i = 0; i < values.length; i++)
                info += "|" + values[i];
            info += "|" + extra; // 附加参数
            return info;
        }
    }
}
