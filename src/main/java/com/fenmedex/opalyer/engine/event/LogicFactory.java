/*
 * Maps one script Command to the LogicTask that runs it. createTask first initialises the shared
 * EventCommandRunner with the command and its LogicProcessor. It then applies a skip state kept in
 * GameState: an unrecognised code sets GameState.gamePaused and records its indent in
 * GameState.maxSaves, and later commands are dropped until one at that same indent arrives.
 * Comment commands (code 107) go through parseTranslatedEvent, which can turn an "@i~"-encoded
 * comment into a real Command and feed it back into createTask. A null task tells the processor to
 * move straight on to the next command.
 */
package com.fenmedex.opalyer.engine.event;

import android.util.Log;

import com.fenmedex.opalyer.engine.data.Command;
import com.fenmedex.opalyer.engine.menu.SelectScene;
import com.fenmedex.opalyer.engine.flowerpurchase.FlowerPurchaseScene;
import com.fenmedex.opalyer.engine.util.GameState;

import app.engine.core.Game;

// 逻辑工厂，用于生成对应的逻辑任务
public class LogicFactory {
    /**
     * Runner whose inner task classes are built per command; init must run before a task is
     * created so the task sees this command and processor. LogicProcessor.startTask makes a new
     * factory for every command, so each command it runs gets a fresh runner.
     */
    private EventCommandRunner commands;

    {
        commands = new EventCommandRunner();
    }

    /**
     * Returns null for a null command, for a command swallowed by the skip state, for an unknown
     * code and for a comment that does not translate; the processor treats null as nothing to run
     * and keeps stepping.
     */
    public LogicTask createTask(Command command, LogicProcessor processor) {
        LogicTask task = null;
        if (command != null) {
            commands.init(command, processor);
            // Skip state after an unknown code. Deeper commands are dropped, and at the recorded
            // indent a 211 is dropped too, while any other code ends the skip by clearing the flag
            // and setting maxSaves back to 999. Example: an unknown code at indent 2 sets
            // maxSaves=2; following commands at indent 3 return null, a 211 at indent 2 returns
            // null, then a 201 at indent 2 resumes and gets its task. A command with a smaller
            // indent than maxSaves reaches the switch with the flag still set.
            if (GameState.gamePaused) {
                if (GameState.maxSaves < command.indent) {
                    return task;
                } else if (GameState.maxSaves == command.indent && command.code == 211) {
                    return task;
                } else if (GameState.maxSaves == command.indent) {
                    GameState.maxSaves = 999;
                    GameState.gamePaused = false;
                }
            }

            switch (command.code) {
                case 100: // 显示文本
                    task = commands.new ShowText();
                    break;
                case 101: // 选项
                    task = commands.new ShowChoiceSimple();
                    break;
                case 102: // 选项结束
                    task = commands.new EndLoopCheck();
                    break;
                case 104: // 指定坐标播放视频
                    task = commands.new PlayAnimation();
                    break;
                case 107: // 注释
                    // The translated command is dispatched recursively, which re-initialises the
                    // runner with it. If translation yields null, the inner call returns null
                    // before touching the skip state, so an ordinary comment is simply passed
                    // over.
                    task = createTask(parseTranslatedEvent(command, processor), processor);
                    break;
                case 108: // 选项分支
                    task = commands.new PopJump();
                    break;
                case 109: // 语音
                    task = commands.new PlayBgm();
                    break;
                case 112: // FX 闪屏
                    task = commands.new ShowTransition();
                    break;
                case 150: // 文本自动播放
                    task = commands.new SetTextAutoPlay();
                    break;
                case 151: // 文本快进
                    task = commands.new SetTextFastForward();
                    break;
                case 200: // 条件分歧
                    task = commands.new IfJump();
                    break;
                case 201: // 条件结束
                    task = commands.new ReturnStep();
                    break;
                case 202: // 数字操作
                    task = commands.new SetVariable();
                    break;
                case 203: // 循环结束
                    task = commands.new ReturnToLoop();
                    break;
                case 204: // 热区选择
                    task = commands.new ChooseHotspot();
                    break;
                case 205: // 热区结束
                    task = commands.new EndLoopCheck();
                    break;
                case 206: // 二周目变量操作
                    task = commands.new SetExVariable();
                    break;
                case 207: // 变量计算
                    task = commands.new CalculateVariable();
                    break;
                case 208: // 剧情锁
                    task = commands.new PurchaseLock();
                    break;
                case 209: // 消耗体力
                    task = commands.new ConsumeStamina();
                    break;
                case 210: // 条件组
                    task = commands.new IfBranch();
                    break;
                case 211: // 条件否则
                    task = commands.new PopJumpSafe();
                    break;
                case 212: // 热区分支
                    task = commands.new PopJump();
                    break;
                case 213: // 音效
                    task = commands.new StopSound();
                    break;
                case 214: // 延时
                    task = commands.new WaitTurns();
                    break;
                case 215: // 字符串操作
                    task = commands.new SetStringVariable();
                    break;
                case 221: // 字符串索引操作
                    task = commands.new SetStringIndex();
                    break;
                case 216: // 天气
                    task = commands.new SetAnimationType();
                    break;
                case 217: // 点击音
                    task = commands.new PlaySe();
                    break;
                case 218: // 打开界面
                    task = commands.new OpenMenu();
                    break;
                case 219: // 视频控制
                    task = commands.new MusicControl();
                    break;
                case 251: // 调用剧情
                    task = commands.new CallScript();
                    break;
                case 252: // 循环
                    task = commands.new StartLoop();
                    break;
                case 253: // 退出循环
                    task = commands.new SkipRepeat();
                    break;
                case 301: // 隐藏对话框
                    task = commands.new ClearEffects();
                    break;
                case 302: // 跳转剧情
                    task = commands.new ChangeEvent();
                    break;
                case 303: // 停止音效
                    task = commands.new ClearText();
                    break;
                case 307: // 语音淡出
				task = commands.new WaitFrames();
                    break;
				case 308: // 停止点击音
					task=commands.new ResetScreen();
					break;
                case 400: // 显示图片
                    task = commands.new ShowImageAt();
                    break;
                case 401: // 关闭图片
                    task = commands.new ErasePicture();
                    break;
                case 402: // 旋转图片
                    task = commands.new MoveSprite();
                    break;
                case 404: // 图片移动
                    task = commands.new MovePicture();
                    break;
                case 406: // 显示动画图片
                    task = commands.new ShowImage();
                    break;
                case 501: // 退出游戏
                    task = commands.new EndScene();
                    break;
                case 502: // 存档/删档
                    task = commands.new SetEventFlag();
                    break;
                case 503: // 撤销解锁CG
                    task = commands.new ResetCharacter();
                    break;
                case 504: // 关闭界面
                    task = commands.new CloseMenu();
                    break;
                case 505: // 解锁CG图片
                    task = commands.new ClearStage();
                    break;
                case 506: // 图层显示
                    task = commands.new SetWindowVisible();
                    break;
                case 507: // 返回游戏
                    task = commands.new ResetAll();
                    break;
                case 508: // BGM淡出
                    task = commands.new WaitScreen();
                    break;
                case 600: // 改变背景
                    task = commands.new SetBackground();
                    break;
                case 601: // BGM
                    task = commands.new PlayBgs();
                    break;
                case 1010: // 选项（扩展）
                    task = commands.new ShowChoice();
                    break;
                case 1011: // 选项（条件）
                    task = commands.new ShowChoiceOrg();
                    break;
                case 3001: // 对话框设定
                    task = commands.new SetBgmSlots();
                    break;
                case 4062: // 显示帧动画
                    task = commands.new ShowAnimatedImage();
                    break;
                default:
                    // 未知指令：跳过直到回到该缩进层级
                    GameState.gamePaused = true;
                    GameState.maxSaves = command.indent;
                    break;
            }
        }
        return task;
    }

    // 如果是模拟指令则需要将其解析为可执行的正常事件
    public Command parseTranslatedEvent(Command command, LogicProcessor processor) {
        // args[0] must exist; it holds the comment text that all the checks below inspect.
        String args0 = command.args[0];
        Command translated = null;

        if (args0.equals("call_pay")) { // 召唤支付
            // Acts only while a SelectScene is showing. It disposes that scene, opens a
            // FlowerPurchaseScene and sets processor.stopped, so the processor's next update calls
            // stop() unless keepRunning is set. The method still returns null unless the text is
            // also encoded.
            if (Game.scene instanceof SelectScene) {
                Game.scene.dispose();
                Game.scene = new FlowerPurchaseScene();
                processor.stopped = true;
            }
        }

        if (args0.equals("call_award")) { // 召唤打赏
        }

        if (args0.indexOf("计算购买信息") >= 0) { // 计算购买信息
        }

        // 判定注释是否为特殊编码
        if (args0.indexOf("@i~") == 0) {
            // Encoded form is "@i~code|count|arg1|...|argN", where count must equal N. Example:
            // "@i~100|2|a|b" splits into ["100","2","a","b"]; count 2 equals 4-2, so the result is
            // Command(100, same indent, 2, ["a","b"]). A non-numeric code or count throws
            // NumberFormatException, which is swallowed and yields null.
            try {
                String inner = args0.substring(3); // 截断事件
                Log.d("注释转译-详细内容", "" + inner);
                // split drops trailing empty strings, so an empty last argument such as
                // "@i~100|2|a|" gives 3 parts and fails the count check.
                String[] innerArgs = inner.split("\\|");
                Log.d("注释转译-详细内容", "" + innerArgs.length);

                if (innerArgs.length >= 2) {
                    int totalArgs = Integer.valueOf(innerArgs[1]);
                    if (totalArgs == innerArgs.length - 2) { // 注释参数正确
                        // 建立执行语句（如果没有语句长度则视为无效编码）
                        int evCode = Integer.valueOf(innerArgs[0]);
                        Log.d("注释转译-事件编号", "" + evCode);
                        // 不允许套注
                        if (evCode != 107) { // 建立实例
                            String[] trueArgs = new String[innerArgs.length - 2]; // 建立参数字符串
                            Log.d("注释转译-时间内容", "" + trueArgs);
                            System.arraycopy(innerArgs, 2, trueArgs, 0, trueArgs.length);
                             // The translated command keeps the comment's indent, so the
                             // indent-based skipping in createTask treats it at the comment's
                             // level.
                             translated = new Command(evCode, command.indent, totalArgs, trueArgs);
                        }
                    }
                }
            } catch (Exception e) { // 不处理
            }
        }
        return translated;
    }
}
