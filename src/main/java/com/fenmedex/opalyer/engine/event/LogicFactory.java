package com.fenmedex.opalyer.engine.event;

import android.util.Log;

import com.fenmedex.opalyer.engine.data.Command;
import com.fenmedex.opalyer.engine.menu.SelectScene;
import com.fenmedex.opalyer.engine.flowerpurchase.FlowerPurchaseScene;
import com.fenmedex.opalyer.engine.util.GameState;

import app.engine.core.Game;

// 逻辑工厂，用于生成对应的逻辑任务
public class LogicFactory {
    private EventCommandRunner commands;

    {
        commands = new EventCommandRunner();
    }

    public LogicTask createTask(Command command, LogicProcessor processor) {
        LogicTask task = null;
        if (command != null) {
            commands.init(command, processor);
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
                case 100: // 选项
                    task = commands.new Code100Task();
                    break;
                case 101: // 文本组
                    task = commands.new Code101Task();
                    break;
                case 102: // 声音特效
                    task = commands.new Code102Task();
                    break;
                case 103: // 注释
                    task = commands.new Code103Task();
                    break;
                case 104: // 指定坐标显示文本
                    task = commands.new Code104Task();
                    break;
                case 107: // 注释
                    task = createTask(parseTranslatedEvent(command, processor), processor);
                    break;
                case 108: // 操作系统
                    task = commands.new Code108Task();
                    break;
                case 109: // 头像
                    task = commands.new Code109Task();
                    break;
                case 112: // FX
                    task = commands.new Code112Task();
                    break;
                case 150: // 文本输入
                    task = commands.new Code150Task();
                    break;
                case 151: // 文本选择
                    task = commands.new Code151Task();
                    break;
                case 200: // 译名设置
                    task = commands.new Code200Task();
                    break;
                case 201: // 变量操作
                    task = commands.new Code201Task();
                    break;
                case 202: // 数字操作
                    task = commands.new Code202Task();
                    break;
                case 203: // 数字输入
                    task = commands.new Code203Task();
                    break;
                case 204: // 条件组
                    task = commands.new Code204Task();
                    break;
                case 205: // 选项设置
                    task = commands.new Code205Task();
                    break;
                case 206: // 随机组
                    task = commands.new Code206Task();
                    break;
                case 207: // 自定义指令
                    task = commands.new Code207Task();
                    break;
                case 208: // 指定名称的指令
                    task = commands.new Code208Task();
                    break;
                case 209: // 通信指令
                    task = commands.new Code209Task();
                    break;
                case 210: // 静态类指令
                    task = commands.new Code210Task();
                    break;
                case 211: // 延时组
                    task = commands.new Code211Task();
                    break;
                case 212: // 语音组
                    task = commands.new Code212Task();
                    break;
                case 213: // 角色组
                    task = commands.new Code213Task();
                    break;
                case 214: // 延时
                    task = commands.new Code214Task();
                    break;
                case 215: // 进度控制
                    task = commands.new Code215Task();
                    break;
                case 216: // 点灯
                    task = commands.new Code216Task();
                    break;
                case 217: // 插入文本
                    task = commands.new Code217Task();
                    break;
                case 218: // 标签组
                    task = commands.new Code218Task();
                    break;
                case 219: // 气泡
                    task = commands.new Code219Task();
                    break;
                case 251: // 跳转标签
                    task = commands.new Code251Task();
                    break;
                case 252: // 循环
                    task = commands.new Code252Task();
                    break;
                case 253: // 退出循环
                    task = commands.new Code253Task();
                    break;
                case 301: // 清理FX
                    task = commands.new Code301Task();
                    break;
                case 302: // 载入地图
                    task = commands.new Code302Task();
                    break;
                case 303: // 停止等待
                    task = commands.new Code303Task();
                    break;
                case 307: // 循环文本
				task = commands.new Code307Task();
                    break;
				case 308:    //暂停
					task=commands.new Code308Task();
					break;
                case 400: // 游戏图片
                    task = commands.new Code400Task();
                    break;
                case 401: // 关闭图片
                    task = commands.new Code401Task();
                    break;
                case 402: // 转换图片
                    task = commands.new Code402Task();
                    break;
                case 404: // 图片移动
                    task = commands.new Code404Task();
                    break;
                case 406: // FX移动
                    task = commands.new Code406Task();
                    break;
                case 501: // 退出游戏
                    task = commands.new Code501Task();
                    break;
                case 502: // 存档
                    task = commands.new Code502Task();
                    break;
                case 503: // 读档
                    task = commands.new Code503Task();
                    break;
                case 504: // 刷新菜单
                    task = commands.new Code504Task();
                    break;
                case 505: // 解锁CG图片
                    task = commands.new Code505Task();
                    break;
                case 506: // 脚本窗口
                    task = commands.new Code506Task();
                    break;
                case 507: // 显示父窗口
                    task = commands.new Code507Task();
                    break;
                case 508: // 解锁BGM
                    task = commands.new Code508Task();
                    break;
                case 600: // 改变背景
                    task = commands.new Code600Task();
                    break;
                case 601: // BGM设置
                    task = commands.new Code601Task();
                    break;
                case 1010: // 停止所有自动行为
                    task = commands.new Code1010Task();
                    break;
                case 1011: // 停止所有自动行为
                    task = commands.new Code1011Task();
                    break;
                case 3001: // 系统设定语句
                    task = commands.new Code3001Task();
                    break;
                case 4062: // 跳转事件
                    task = commands.new Code4062Task();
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
        String args0 = command.args[0];
        Command translated = null;

        if (args0.equals("call_pay")) { // 召唤支付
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
            try {
                String inner = args0.substring(3); // 截断事件
                Log.d("注释转译-详细内容", "" + inner);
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
