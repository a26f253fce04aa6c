/*
 * Runs the whole game on one canvas. A background thread ticks about every 100 ms and moves a
 * static screen state through splash (0), loading transition (1), menus (2), racing (3) and the
 * in-race pause menu (4). paint draws whatever that state shows, and keyPressed routes keys by the
 * same state. Screen changes go through changeScreen, which only records nextAction and sets state
 * 1; the next tick in run() then builds or tears down the track, car and menu. Static fields such
 * as the sub-state, selection and status texts are shared with other classes through static
 * setters, and lastKey carries the held key from the key callbacks to the car update.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import screen.MainMidlet;

/**
 * RacingCanvas.java
 * 赛车游戏的主画布类，负责整个游戏的初始化、主循环和状态管理。
 * 包含游戏启动画面、菜单系统、赛道渲染和游戏状态切换等功能。
 */
public final class RacingCanvas extends FullCanvas implements Runnable  {
    /**
     * Held statically so the exit path in run() can call notifyDestroyed on it.
     */
    static MainMidlet midlet;

    // 绘图图形对象
    private Graphics currentGraphics = null;
    /**
     * The loop in run() keeps going only while this field still refers to the running thread, so
     * setting it to null on exit ends the loop after the current pass.
     */
    private Thread gameThread = null; // 游戏主线程

    // 计时相关
    private long elapsedTime;           // 累计运行时间
    /**
     * Set in the constructor. The splash phases in paint are timed against it, while the switch to
     * the menu is timed from logoStartTime.
     */
    private long startTime;             // 启动时间戳
    /**
     * Starts at -1, so the first frame adds about the whole current clock value to frameTimeSum,
     * which passes 1000 and resets both counters at once.
     */
    private long lastFrameTime = -1L;   // 上一帧时间戳
    private long frameTimeSum = 0L;     // 帧时间累计
    private int frameCount = 0;     // 帧计数

    // 菜单对象
    private RaceMenu raceMenu = null;

    // 动画资源
    private Animation startAnimation;       // 起始动画
    /**
     * True from a race load until startAnimation.advance() returns true in the race tick. While it
     * is true, paint draws the countdown, and CarPhysics.physicsEnabled is set to true only when
     * it ends.
     */
    private boolean animationPlaying;       // 动画是否正在播放

    /**
     * Created on a race load and dropped on return to the menu. paint renders it in states 3 and
     * 4, so it must exist whenever the screen is in those states.
     */
    private TiledLandscape track = null; // 赛道对象


    /**
     * Built from the .level and .cfg streams on a race load. It supplies the start line and
     * heading for the car and is released when leaving the race.
     */
    private static TrackPath levelData; // 赛道数据
    /**
     * Latches once the lap count passes lapLimit. It stops the race clock and lets the stopped-car
     * countdown move on to the results screen.
     */
    private static boolean raceFinished = false;    // 比赛是否结束
    /**
     * Replaced on every race load. paint reads its raceTime and speed in the race states and its
     * raceTime on the results screen (subState 11), so that screen shows the car of the last race.
     */
    private CarPhysics car;               // 赛车状态
    /**
     * Set by hideNotify and cleared by showNotify. While it is true, paint draws nothing and run()
     * skips game logic but still keeps its 100 ms pacing.
     */
    public boolean paused = false;      // 游戏是否暂停


    // 游戏状态定义（场景流转）
    // 0=启动画面, 1=转场, 2=菜单, 3=比赛中, 4=暂停菜单
    private static volatile byte screenState = 0;

    // 菜单子状态定义
    private static int subState;

    // 菜单页面
    static int menuPage;

    //选中index
    static int  selectedIndex;

    /**
     * Reset to 0 by both setSubState and setMenuPage.
     */
    static int pageStep;

    /**
     * Base name of the track files: a race load reads /<trackName>.cfg and /<trackName>.level, so
     * this must be set before changeScreen starts a race.
     */
    static String trackName;    // 当前赛道名称
    /**
     * Base name of the car config, passed to car.init as /<carName>.cfg.
     */
    static String carName;    // 当前赛车配置名称

    // 暂停菜单选项
    private static String[]  pauseMenuItems;

    // 赛道变量
    private byte lapLimit = 1;      // 圈数限制

    // 游戏说明界面
    static SmsConfirmScreen infoScreen;

    /**
     * Encodes the pause menu state. Values 0 to 3 are the highlighted item. After choosing item k
     * above 0 it holds -k: -2 shows the help text, and -1 or -3 show the yes/no question. Example:
     * choosing item 3 stores -3, and confirming it leaves the race for the menu.
     */
    private int menuSelection = 0;         // 当前菜单选项索引

    // 状态栏和提示栏文本
    static String statusText = "A";
    /**
     * setStatus updates both bar texts together, and the pause paths pass entries of menuLabels.
     */
    static String statusHint = "B";
    /**
     * Checked by run() after each repaint. When set, the loop records elapsedTime, clears
     * gameThread and calls notifyDestroyed.
     */
    public static boolean exitRequested = false; // 是否请求退出游戏


    static {
        // drawLoadingBar moves loadProgress toward this target by three units per draw, unless a
        // call to setLoadProgress with target -1 resets it to 0.
        loadTarget = 500;
    }

    // 最后按下的键码（松开时为 -99）
    private static int lastKey;

    /**
     * Fills the static text tables in RaceMenu and in this class, creates the menu at the fixed
     * 176x208 size used throughout, and starts the game thread last, after the menu and the splash
     * state are set up.
     */
    public RacingCanvas(MainMidlet midlet) {
        RacingCanvas.midlet = midlet;
        // Created once here. It is painted and given keys only while subState is 99.
        infoScreen = new SmsConfirmScreen(0);

        try {
            // These tables are static, so every RaceMenu created later shares them. The titles,
            // descriptions and stage names each hold six entries.
            RaceMenu.levelTitles = new String[] { "迈阿密", "墨西哥城", "巴黎 ", "东京", "悉尼", "南非大草原" };
            RaceMenu.levelDescriptions = new String[][] {
                    { "火一般的城市，飞", "速冲刺吧！", "" },
                    { "弯道多而繁杂，一", "定要小心谨慎。", "" },
                    { "浪漫国都中享受飞", "一般的快感！", "" },
                    { "繁华的都市，是对", "操作的最大考验！", "" },
                    { "最后的比赛，使出", "全力奔向终点！", "" },
                    { "一望无际的草原，", "挑战耐力的极限。", "" }
            };
            RaceMenu.stageNames = new String[] { "tokyo1", "fuji", "alps1", "dit1", "san1", "milan" };
            RaceMenu.scrollTexts = new String[] { "啮齿.路霸", "海盗之星", "幻影" };
            RaceMenu.carNames = new String[] { "c1", "c2", "c3" };
            // Three rows of four values each, the same count as the three carNames entries.
            RaceMenu.ratingValues = new int[][] {
                    { 70, 80, 75, 65 },
                    { 85, 90, 80, 75 },
                    { 99, 90, 99, 80 }
            };

            // 通用按钮标签
            menuLabels = new String[] {
                "重玩", "返回", "菜单", "确定", "返回", "否",
                "选择", "比赛", "退出"
            };

            // 暂停菜单选项
            pauseMenuItems = new String[] {
                    "返回游戏", "重新开始", "游戏帮助", "退出比赛"
            };

            // Index 13 is the confirmation question that paint shows in the pause menu when
            // menuSelection is -1 or -3.
            RaceMenu.uiStrings = new String[] {
                    "本赛车", "未开启", "确定", "选择赛道",
                    "速度", "操控", "第", "结果",
                    "名称", "时间", "玩家", "电脑",
                    "No.1", "确定吗？", "圈", "本赛道",
                    "选择赛车"
            };
            RaceMenu.aboutLines = new String[] {
                    "关于： ",
                    "游戏名称：", "极速飞车-都市漂", "移",
                    "发行商：", "星云科技",
                    "提供商：", "蓝鲸互动",
                    "客服电话：", "000-00000000",
                    "客服信箱：", "support", "@racegame.example",
                    "公司网站：", "www.racegame.", "example"
            };
            // Also handed to the help screen opened from the pause menu, through listItems.
            RaceMenu.helpLines = new String[] {
                    "游戏描述：",
                    "游戏采用最新的",
                    "赛车3D引擎，令",
                    "你沉浸在紧张刺",
                    "激的比赛中无法",
                    "自拔，世界最顶",
                    "级游戏。精致逼",
                    "真的赛道场景，",
                    "超炫的国际顶级",
                    "跑车，细腻爽快",
                    "的操控，一切都",
                    "足以让您在游戏",
                    "中全情投入！",
                    "",
                    "使用规则：",
                    "可以选择赛车和",
                    "赛道进行比赛；",
                    "",
                    "操作方法：",
                    "菜单中：", "方向键，2，4，", "6，8：", "移动选项",
                    "左软键：对应界", "面下方功能条左", "侧功能",
                    "右软键：对应界", "面下方功能条右", "侧功能",
                    "OK键：确定/选择",
                    "游戏中：",
                    "左方向键,", "数字键4：", "控制车辆左转向",
                    "右方向键,", "数字键6：", "控制车辆右转向",
                    "下方向键,", "数字键8：", "刹车减速",
                    "左软键：对应界", "面下方功能条左", "侧功能",
                    "右软键：对应界", "面下方功能条右", "侧功能",
                    "音乐：",
                    "游戏无声音"
            };
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The width and height match the 176x208 area that paint fills and repaint refreshes.
        raceMenu = new RaceMenu(this, 176, 208);
        screenState = 0; // 初始化为启动画面状态
        // elapsedTime is still 0 for a new canvas, so this is just the current time.
        startTime = System.currentTimeMillis() - elapsedTime;
        gameThread = new Thread(this);
        gameThread.start();
    }

    // ========== 应用生命周期回调 ==========

    protected final void showNotify() {
        // Only clears the flag. A pause menu opened in hideNotify stays up when the canvas returns
        // during a race.
        if (paused) {
            paused = false;
        }
    }

    protected final void hideNotify() {
        // Called before paused is set. It only has an effect in state 3, so hiding the canvas
        // mid-race leaves the game in the pause menu.
        showPauseMenu();
        paused = true;
    }

    // ========== 渲染入口 ==========

    protected final void paint(Graphics g) {
        if (paused) {
            return;
        }
        // 设置默认字体
        g.setFont(Fonts.defaultFont);

        // Kept so that setLoadProgress can draw the loading bar directly from the game thread
        // while a race loads.
        currentGraphics = g;
        switch (screenState) {
            case 0: // 开场画面
                // The first paint in state 0 loads the images and returns without drawing. While
                // logoMid is still null after a failed load, the next paint tries again.
                if (logoMid == null) {
                    try {
                        logoFinal = Image.createImage("/logo3.png");
                        logoMid = Image.createImage("/logo2.png");
                        logoSmall = Image.createImage("/logo1.png");
                        logoSub = Image.createImage("/logo22.png");
                        gameLogo = Image.createImage("/gamelogo.png");
                        // logoStartTime starts the 8 second wait that run() checks before leaving
                        // the splash.
                        logoStartTime = System.currentTimeMillis();
                        currentTime = startTime;
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // currentTime is only updated here, so the splash timer in run() advances with
                // each paint.
                currentTime = System.currentTimeMillis();
                // The white base shows through in the two later phases, which draw no background
                // of their own.
                g.setColor(16777215); // 白色背景
                g.fillRect(0, 0, 176, 208);

                // Phases are measured from startTime: up to 2 s black with two logos, up to 4 s
                // dark grey with one, up to 6 s the third image on white, then the last image
                // until run() switches to the menu.
                if (currentTime - startTime <= 2000L) {
                    g.setColor(0); // 黑色背景
                    g.fillRect(0, 0, 176, 208);
                    g.drawImage(gameLogo, 88, 80, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(logoSub, 88, 170, Graphics.HCENTER | Graphics.VCENTER);
                } else if (currentTime - startTime <= 4000L) {
                    g.setColor(921102); // 深灰色背景
                    g.fillRect(0, 0, 176, 208);
                    g.drawImage(logoSmall, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                } else if (currentTime - startTime <= 6000L) {
                    g.drawImage(logoMid, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(logoFinal, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 1: // 加载画面
                drawLoadingBar(g);
                break;
            case 2: // 菜单
                switch (subState) {
                    case 2:
                        // 菜单状态界面
                        raceMenu.paintState(g);
                        Hud.drawOverlay(g, 1);
                        Hud.drawHints(g, 2);
                        break;

                    case 5:
                        // 对话框
                        try {
                            raceMenu.drawDialog(g, RaceMenu.mainMenuLabels[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Hud.drawOverlay(g, 2);
                        break;

                    case 6:
                        break;

                    case 7:
                        // 加载画面
                        drawLoadingBar(g);
                        break;

                    // Entered directly from the splash. Its first paint moves to 10 through
                    // setSubState, which resets page and selection, so the main menu draws from
                    // the next frame.
                    case 9:
                        // 进入主菜单
                        setSubState(10);
                        break;

                    case 10:
                        // 主菜单
                        raceMenu.paintMenu(g);
                        break;

                    case 11:
                        // 比赛结果
                        raceMenu.drawRankingTable(g, car.raceTime);
                        // The clip is set back to the full screen so the two corner labels are
                        // drawn whatever clip the ranking table left.
                        g.setClip(0, 0, 176, 208);
                        g.setColor(16711680);
                        g.drawString("重玩", 0, 208, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawString("返回", 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
                        break;

                    case 12:
                        // 对话框
                        try {
                            raceMenu.drawDialog(g, RaceMenu.mainMenuLabels[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Hud.drawOverlay(g, 2);
                        break;

                    case 13:
                        // 确认弹窗
                        raceMenu.drawDialog(g, raceMenu.pendingAction);
                        break;

                    case 99:
                        // 说明界面
                        infoScreen.paint(g);
                        break;

                }
                break;

            case 3: // 比赛中
            case 4: // 暂停菜单
                // States 3 and 4 share the race view, so the pause menu is drawn over a track that
                // run() no longer advances.
                track.render(g);
                // 绘制HUD（时间、速度）
                int s = car.raceTime;
                // raceTime is in milliseconds: for 75300, minutes is 1 and seconds is 15.
                int minutes = s / 1000 / 60;
                int seconds = s / 1000 % 60;
                g.setColor(0); // 黑色背景
                // Black bars at the top and bottom hold the timer and speed text. The arc adds a
                // half circle of radius 20 centred at 156,196 behind the speed value.
                g.fillRect(0, -5, 176, 20);
                g.fillRect(0, 186, 176, 20);
                g.fillArc(136, 176, 40, 40, 0, 180); // 绘制速度显示区域的弧形

                g.setColor(16756265); // 橙黄色文字
                // Zero minutes gives "00", other positive values print without padding, and
                // seconds are padded to two digits: 75300 gives "1:15" and 5300 gives "00:05".
                String timeStr = minutes == 0 ? "00" : minutes < 0 ? "0" + minutes + "" : (new StringBuffer()).append(minutes).toString();

                timeStr += ":" ;
                if (seconds < 10) {
                    timeStr += "0" + seconds;
                } else {
                    timeStr += seconds;
                }

                // 绘制计时
                g.drawString("时间 " + timeStr, 0, 0, Graphics.TOP | Graphics.LEFT);

                // 绘制速度（16.16 定点数）
                s = (int) (Math.abs(car.speed) * 36L / 10L >> 16);
                // Speed is scaled by 36/10 before the 16 fraction bits are dropped: a speed of
                // 655360 gives 2359296, which shifts right by 16 to 36.
                g.drawString("速度" + String.valueOf(s), 166, 203, Graphics.BASELINE | Graphics.RIGHT);

                // 绘制动画（仅倒计时阶段）
                if (animationPlaying) {
                    // Drawn centred at the current frame; the race tick in run() advances it.
                    startAnimation.drawParts(g, 88, 104, startAnimation.currentFrame);
                }

                // Every second row (104 lines at y = 0, 2, up to 206) is drawn black to shade the
                // race view behind the menu.
                if (screenState == 4) {
                    g.setColor(0);
                    for (int i = 0; i < 104; i++) {
                        g.drawLine(0, i << 1, 176, i << 1);
                    }
                    Font font = g.getFont();
                    int h = font.getHeight();
                    if (menuSelection >= 0) {
                        // 绘制暂停菜单背景
                        g.fillRect(20, 104 - h * 2, 176, h * 4);
                        g.setColor(16756265); // 橙黄色
                        g.fillRect(20, 104 - (2 - menuSelection) * h, 176, h);
                        g.setColor(16777215); // 白色
                        for (int i = 0; i < pauseMenuItems.length; i++) {
                            g.drawString(pauseMenuItems[i], 22, 104 - (2 - i) * h, Graphics.TOP | Graphics.LEFT);
                        }
                        g.setColor(0); // 黑色
                        g.drawString(pauseMenuItems[menuSelection], 22, 104 - (2 - menuSelection) * h, Graphics.TOP | Graphics.LEFT);
                    } else if (menuSelection == -2) {
                        // 游戏帮助
                        try {
                            // Help view, entered with menuSelection -2. Keys scroll it through
                            // handleScrollKey.
                            raceMenu.drawDialog(g, RaceMenu.mainMenuLabels[2]);
                            if (raceMenu.backRequested) {
                                raceMenu = null;
                                menuSelection = 0;
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        // The other negative values (-1 restart, -3 quit) show only the
                        // confirmation question, answered with the soft keys.
                        g.setColor(16756265); // 橙黄色
                        g.fillRect(20, 104 -  h, 176, h);
                        g.setColor(16777215); // 白色
                        g.drawString(RaceMenu.uiStrings[13], 22, 104 - h, Graphics.TOP | Graphics.LEFT);
                    }
                    // 绘制软键和提示
                    Hud.drawOverlay(g, 1);
                    Hud.drawHints(g, 2);
                } else {
                    // Outside the pause menu only the speed gauge overlay is drawn.
                    Hud.drawSpeedGauge(g, 1);
                }
                break;


        }
    }
    /**
     * Lets the pause paths change both bottom-bar texts in one call.
     */
    public static void setStatus(String sText, String hText) {
        statusText = sText;
        statusHint = hText;
    }
    // ========== 状态设置方法 ==========

    /**
     * 设置菜单子状态，并重置页面步骤、菜单页面和选中项。
     *
     * @param state 目标子状态
     */
    public static void setSubState(int state) {
        // Every sub-state change resets pageStep, menuPage and selection, so each screen starts
        // at its first item.
        subState = state;
        pageStep = 0;
        menuPage = 0;
        selectedIndex = 0;
    }

    public static void setMenuPage(int page) {
        // Always sets the page to 201 and ignores the argument.
        menuPage = 201;
        pageStep = 0;
    }


    /**
     * 切换到转场状态（screenState=1）并记录目标动作，由线程在 run() 中
     * 根据 nextAction 完成转场。
     *
     * @param param 未使用
     * @param action 目标动作（0=开始比赛, 1=返回菜单, 2=显示比赛结果）
     */
    public static void changeScreen(byte param, byte action) {
        // Only records the target, before the state that the game thread acts on. The load or
        // unload happens on the next run() tick, and paint shows the loading bar meanwhile.
        nextAction = action;
        // In state 1 keyPressed ignores keys, so input is dropped until the transition finishes.
        screenState = 1;
    }

    /**
     * 触发暂停菜单弹出。仅在比赛中有效。
     */
    public static void showPauseMenu() {
        // Does nothing outside a race, so hideNotify can call it in any state.
        if (screenState != 3) return;
        screenState = 4;
        // Sets the bar labels used while the pause menu is open. Closing the menu restores a blank
        // left text.
        setStatus(menuLabels[3], menuLabels[4]);
    }

    // ========== 按键处理 ==========

    protected final void keyPressed(int key) {
        // ---- 根据当前屏幕状态分发 ----
        switch (screenState) {

            /* ===== 0: 开场画面 / 1: 转场 ===== */
            case 0: break;

            case 1: break;
            /* ===== 2: 菜单状态 ===== */
            case 2:
                switch (subState) {
                    case 2:
                        // 菜单状态界面
                        raceMenu.handleStateKey(key);
                        break;

                    case 5:
                    case 12:
                        // 对话框滚动
                        raceMenu.handleScrollKey(key);
                        break;

                    case 6:
                    case 7:
                        // 转场中 - 忽略
                        break;

                    // In the splash-to-menu state a key only flags a redraw. Keys are acted on
                    // once subState is 10.
                    case 9:
                        // 标记菜单需要重绘
                        raceMenu.needsRedraw = true;
                        break;

                    case 10:
                        // 主菜单
                        raceMenu.handleKey(key);
                        break;

                    case 11:
                        // 比赛结果界面
                        RaceMenu.handleExitKey(key);
                        break;

                    case 13:
                        // 确认对话框
                        raceMenu.handleSoftKey(key, raceMenu.pendingAction);
                        break;

                    case 99:

                        // 游戏说明模式
                        infoScreen.handleKey(key);
                        break;
                }
                break;

            /* ===== 3: 比赛进行中 ===== */
            case 3:
                // The key is stored even after the soft key opens the pause menu. car.update reads
                // lastKey on every race tick until keyReleased sets -99, so a held key keeps
                // acting on the car.
                switch (key) {
                    case -6: // 左软键 → 弹出暂停菜单
                        showPauseMenu();
                        break;
                    default:
                        break;
                }
                // 存储最后输入，由物理循环读取
                lastKey = key;
                return;

            /* ===== 4: 暂停菜单 ===== */
            case 4:
                // Values 0 to 3 mean the player is browsing the list. Negative values are the
                // sub-screens described on the field.
                if (menuSelection >= 0) {
                    // 主暂停菜单
                    switch (key) {
                        // The right soft key always resumes the race and restores the in-race
                        // labels.
                        case -7: // 右软键 → 关闭菜单
                            screenState = 3;
                            menuSelection = 0;
                            setStatus(" ", menuLabels[2]);
                            break;
                        case -6: // 左软键
                        case -5: // 确定键
                            // Item 0 resumes at once. Items 1 to 3 flip to their negative value,
                            // and item 2 also builds a new RaceMenu holding the help text.
                            if (menuSelection > 0) {
                                // 选中了一个操作
                                if (menuSelection == 2) {
                                    // 游戏帮助
                                    raceMenu = new RaceMenu(this, 176, 208);
                                    raceMenu.listItems = RaceMenu.helpLines;
                                    helpFromPause = true;
                                }
                                menuSelection = -menuSelection;
                                setStatus(menuLabels[3], menuLabels[5]);
                            } else {
                                // 关闭菜单
                                screenState = 3;
                                menuSelection = 0;
                                setStatus(" ", menuLabels[2]);
                            }
                            break;
                        // The selection wraps: down from 3 returns to 0, and up from 0 goes to 3.
                        case -2: // 下键 → 下一项
                            if (menuSelection >= 0) {
                                menuSelection++;
                                if (menuSelection >= 4)
                                    menuSelection = 0;
                            }
                            break;
                        case -1: // 上键 → 上一项
                            if (menuSelection >= 0) {
                                menuSelection--;
                                if (menuSelection < 0)
                                    menuSelection = 3;
                            }
                            break;
                    }
                } else if (menuSelection == -2) {
                    // 游戏帮助
                        raceMenu.handleScrollKey(key);
                } else {
                    // 确认对话框
                    switch (key) {
                        // Cancelling flips the value back, so the same item stays highlighted.
                        case -7: // 右软键 → 返回暂停菜单
                            menuSelection = -menuSelection;
                            setStatus(menuLabels[3], menuLabels[4]);
                            break;
                        case -6: // 左软键
                        case -5: // 确定键
                            // -1 restarts by reloading the race (action 0). -3 returns to the menu
                            // (action 1) after clearing the menu's item and highlight arrays and
                            // choosing subState 10.
                            switch (-menuSelection) {
                                case 1: // 重新开始
                                    changeScreen((byte) 1, (byte) 0); // 切换到比赛加载
                                    break;
                                case 2: // 游戏帮助
                                    break;
                                case 3: // 退出比赛
                                    changeScreen((byte) 1, (byte) 1); // 切换到菜单加载
                                    RaceMenu.currentMenuItems = null;
                                    RaceMenu.highlightTimers = null;
                                    setSubState(10); // 主菜单子状态
                                    break;
                                default:
                                    screenState = 3;
                                    menuSelection = 0;
                                    setStatus(" ", menuLabels[2]);
                                    break;
                            }
                            // Reset after every confirmed choice, so a later pause starts at the
                            // first item.
                            menuSelection = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    protected final void keyReleased(int keyCode) {
        // Releasing any key sets lastKey back to -99, the released-key value.
        lastKey = -99;
    }

    // 主循环：每帧约 100ms，本帧耗时不足 100ms 时 sleep(100-耗时)，否则 yield()
    public final void run() {
        Thread thread = Thread.currentThread();
        try {
        /*game loop */
            for (long gameTick = 0L, physicsTime = 0L; thread == this.gameThread; ) {
                // Marks the start of the tick, used at the end to sleep away the rest of the 100
                // ms.
                long intervalMs = System.currentTimeMillis();
                // Logic waits for the first paint, since currentGraphics is what setLoadProgress
                // draws on during a load.
                if (!paused && currentGraphics != null) {
                    // 处理各游戏状态的主图逻辑
                    long step = 4975L;
                    switch (screenState) {
                        case 0: // 开场动画，自动转场
                            // 8000 ms after the logo load, the splash images are released and the
                            // menu starts at subState 9. The value is set directly, so page and
                            // selection are only reset when paint moves on to 10.
                            if (currentTime - logoStartTime >= 8000L) {
                                screenState = 2; // 切换到菜单状态
                                subState = 9; // 菜单初始化
                                logoMid = null;
                                logoSmall = null;
                                logoFinal = null;
                                gameLogo = null;
                                logoSub = null;
                                currentTime = logoStartTime = 0L;
                            }
                            break;
                        case 1: // 转场加载
                            switch (nextAction) {
                                case 0:
                                    // If raceMenu is null, a new one is made first so applyStatus
                                    // can run. It is then dropped and gc is requested before the
                                    // track is built.
                                    if (raceMenu == null) {
                                        raceMenu = new RaceMenu(this, 176, 208);
                                    }
                                    raceMenu.applyStatus();
                                    raceMenu = null;
                                    System.gc();
                                    track = new TiledLandscape();

                                    try {
                                        // The loading steps must keep this order. The cfg stream
                                        // is read in sequence by TrackPath, track.setup,
                                        // loadConfig, loadSky and car.init, so reordering them
                                        // would shift what each one reads.
                                        setLoadProgress(0, 0);
                                        // The countdown animation and raceFinished are reset
                                        // before any file is read.
                                        startAnimation = new Animation("start", (byte) -1);
                                        animationPlaying = true;
                                        raceFinished = false;

                                        // 加载赛道配置
                                        ConfigReader cfgStream = new ConfigReader(ResourceStore.readResource("/" + trackName + ".cfg"));
                                        // Progress targets rise from 0 to 400 across the steps,
                                        // and each call redraws the bar at once.
                                        setLoadProgress(0, 40);

                                        // 加载关卡数据
                                        ConfigReader levelStream = new ConfigReader(ResourceStore.readResource("/" + trackName + ".level"));
                                        // levelData must exist before track.setup and car.init,
                                        // which both receive it.
                                        levelData = new TrackPath(levelStream, cfgStream, false);
                                        setLoadProgress(0, 50);

                                        car = null;
                                        car = new CarPhysics();
                                        setLoadProgress(0, 100);

                                        try {
                                            track.setup(levelData, cfgStream, car);
                                        } catch (Exception q) {
                                        }
                                        setLoadProgress(0, 200);

                                        track.loadConfig(cfgStream);
                                        setLoadProgress(0, 250);
                                        track.loadSky(cfgStream);
                                        setLoadProgress(0, 300);
                                        car.init(levelData, "/" + carName + ".cfg", cfgStream);
                                        setLoadProgress(0, 350);
                                        // The car gets a new transform and starts on lap 1. Its
                                        // start line is the path progress at the level origin.
                                        car.position = new Transform();
                                        car.lap = 1; // 圈数初始化为 1
                                        setLoadProgress(0, 400);
                                        car.startLine = levelData.progressAt(
                                                levelData.origin.x, levelData.origin.z, 0);
                                        // Heading and distance use the same fixed offset ahead of
                                        // startLine. Setting lastDistance equal to distance means
                                        // the first tick sees no crossing and cannot add a lap.
                                        car.position.rotateY(levelData.headingAt(13107200L + car.startLine, 0));
                                        car.lastDistance = car.distance = 13107200L + car.startLine;

                                        // 清理 UI 与恢复默认状态
                                        loadBarLeft = null;
                                        // Both loading images are released once loading is done,
                                        // and drawLoadingBar reloads them on the next transition.
                                        loadBarRight = null;
                                        setStatus(" ", menuLabels[2]);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    screenState = 3; // 切换到比赛状态
                                    break;

                                case 1:
                                case 2:
                                    // Actions 1 and 2 share the teardown: level data, models and
                                    // track are dropped and gc is requested before a new menu is
                                    // built.
                                    levelData = null;
                                    TiledLandscape.models = null;
                                    track = null;
                                    System.gc();
                                    raceMenu = new RaceMenu(this, 176, 208);
                                    screenState = 2;
                                    // setMenuPage must come after setSubState, which would
                                    // otherwise reset menuPage to 0.
                                    if(nextAction == 1){
                                        setSubState(2);
                                        setMenuPage(201);
                                    }else{
                                        // Action 2 opens the results screen, which still reads
                                        // car.raceTime from the finished race.
                                        setSubState(11);
                                    }
                                    break;
                            }
                            break;

                        case 3: // 比赛中
                            // When advance() returns true the countdown ends, and from then on
                            // physics runs and the race clock counts.
                            if (animationPlaying && startAnimation.advance()) {
                                CarPhysics.physicsEnabled = true; // 倒计时结束，开始计时
                                animationPlaying = false;
                            }
                            // 检查是否跨过起点以累计圈数
                            boolean nearStart = track.isNear(car.distance, car.startLine);
                            boolean wasNearStart = track.isNear(car.lastDistance, car.startLine);
                            // A lap is added only on the tick the car first comes near the start
                            // line, not while it stays near. With lap starting at 1 and lapLimit
                            // at 1, the first crossing makes lap 2 and finishes the race.
                            if (nearStart && !wasNearStart) {
                                car.lap++;
                            }
                            if (car.lap > lapLimit && !raceFinished) {
                                raceFinished = true;
                                car.brakeRequested = true;
                                // finishWait is post-decremented only while the car is stopped.
                                // Ticks with old values 10 down to 0 fail the test, so the results
                                // load on the twelfth stopped tick, about 1.2 s.
                                finishWait = 10;
                            }
                            // 到比赛结果状态
                            if (raceFinished && car.speed <= 0L && finishWait-- < 0) {
                                changeScreen((byte) 1, (byte) 2);
                            }
                            if (CarPhysics.physicsEnabled && !raceFinished) {
                                // Adds a fixed 100 ms per tick, so race time follows the tick
                                // count rather than the real clock.
                                car.raceTime += 100;
                            }
                            // 按最后输入更新赛车
                            car.update(lastKey, step);
                            break;
                    }

                    // Each tick asks for the full 176x208 screen and waits for paint to finish, so
                    // logic and drawing never overlap.
                    repaint(0, 0, 176, 208);
                    serviceRepaints();
                    if (exitRequested) {
                        // elapsedTime is saved before the thread reference is cleared. The loop
                        // then exits when it next checks gameThread.
                        elapsedTime = System.currentTimeMillis() - startTime;
                        gameThread = null;
                        // notifyDestroyed() - 通知 MIDP 平台游戏已退出，可执行销毁和资源清理。
                        midlet.notifyDestroyed();

                    }

                    // 渲染计时和帧率统计

                    frameCount++;
                    // Both counters restart each time about a second of frame time has added up.
                    frameTimeSum += System.currentTimeMillis() - lastFrameTime;
                    if (frameTimeSum >= 1000L) {
                        frameCount = 0;
                        frameTimeSum = 0L;
                    }
                    lastFrameTime = System.currentTimeMillis();
                }

                // Work under 100 ms is padded with sleep, so 30 ms of work sleeps 70 ms. Longer
                // ticks only yield, so slow frames stretch the tick.
                if ((intervalMs = System.currentTimeMillis() - intervalMs) < 100L) {
                    // 逻辑线程间隔
                    Thread.sleep(100L - intervalMs);
                    continue;
                }
                Thread.yield();
            }
        } catch (InterruptedException e2) {
            // An interrupt during sleep ends the thread.
            return;
        }
    }


    // ==================== 加载进度 ====================

    private static int loadProgress = 0; // 当前加载进度（扇形角度）
    private Image loadBarLeft;
    private Image loadBarRight;
    private static int loadTarget;
    /**
     * 设置加载进度并立即重绘加载画面；target 为 -1 时重置进度。
     */
    private void setLoadProgress(int idx, int target) {
        // -1 resets both values. Any other target is written straight into loadProgress and drawn
        // at once on the stored Graphics, then a repaint is forced, so progress shows while the
        // game thread is busy loading.
        if (target == -1) {
            loadProgress = 0;
            loadTarget = 0;
            return;
        }
        loadProgress = target;
        drawLoadingBar(currentGraphics);
        repaint();
        serviceRepaints();
    }

    /**
     * These hold half the loading image size once drawLoadingBar has shifted them.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * 绘制加载画面：以扇形显示进度，上面叠加两张加载图片。
     *
     * @param g 执行绘制动作的 Graphics 上下文
     */
    private void drawLoadingBar(Graphics g) {
        // The images are loaded on demand and released after a race load, so each loading screen
        // loads them again.
        if (loadBarLeft == null || loadBarRight == null) {
            try {
                loadBarLeft = Image.createImage("/ld1.png");
                loadBarRight = Image.createImage("/ld2.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 进度缓慢追赶目标值
        if (loadProgress < loadTarget) {
            // Example: from 0 with the initial target of 500, each draw adds 3.
            loadProgress += 3;
        }

        // 加载进度条
        imageWidth = loadBarLeft.getWidth();
        imageHeight = loadBarLeft.getHeight();
        // Halving gives the offsets of a box the size of ld1.png centred at 88,104. For an 80x40
        // image that box spans x 48 to 128 and y 84 to 124.
        imageWidth >>= 1;
        imageHeight >>= 1;
        g.setColor(4473924); // 灰色
        g.fillRect(88 - imageWidth, 104 - imageHeight, imageWidth << 1, imageHeight << 1);
        g.setColor(13421823); // 浅蓝色
        // The arc sweeps clockwise from the left by loadProgress degrees over a circle of diameter
        // 176 centred on the same point. The four black rectangles then cover everything outside
        // the box, so the arc only shows inside it, under the two images.
        g.fillArc(0, 16, 176, 176, 180, -loadProgress);
        g.setColor(0); // 黑色
        g.fillRect(0, 0, 176, 104 - imageHeight);
        g.fillRect(0, 104 + imageHeight, 176, 104);
        g.fillRect(0, 104 - imageHeight, 88 - imageWidth, imageHeight << 1);
        g.fillRect(88 + imageWidth, 104 - imageHeight, 88 - imageWidth, imageHeight << 1);
        g.drawImage(loadBarLeft, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(loadBarRight, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
    }



    // ==================== 内部辅助方法 ====================

    private Image logoMid;
    private Image logoSmall;
    private Image logoFinal;    // logo3.png
    private Image gameLogo;     // gamelogo.png
    private Image logoSub;      // logo22.png
    /**
     * Set on the first splash paint, and 0 before that and after the splash ends.
     */
    private long logoStartTime; // 启动画面进入时间
    /**
     * Updated by paint on the splash screen and compared with logoStartTime by run().
     */
    private long currentTime;                // 启动画面显示时长计时
    /**
     * Read by run() while screenState is 1.
     */
    private static byte nextAction; // 转场目标动作（0=比赛, 1=菜单, 2=比赛结果）
    /**
     * Set to 10 when the race ends.
     */
    private byte finishWait;        // 完赛后的等待计数器

    /**
     * Set to true when help is opened from the pause menu.
     */
    public static boolean helpFromPause = false;

    /**
     * Entries 2 to 5 feed setStatus in the pause menu paths.
     */
    public static String[] menuLabels; // 通用按钮标签
}
