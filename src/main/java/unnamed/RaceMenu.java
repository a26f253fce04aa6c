/*
 * Draws and drives the racing game's menu screens on a fixed 176x208 canvas: the main menu
 * carousel, level select, car and rating select, scrollable help and about lists, a post-race
 * ranking table and small dialogs. Static layers are drawn once into an off-screen back buffer
 * whenever needsRedraw is set, and later frames copy that buffer and paint only the changing parts
 * on top. Key handlers update selectedIndex, menuSlideOffset, highlightTimers and dialog state,
 * and move the flow through RacingCanvas sub-states and the menuPage/pageStep values 201, 20110,
 * 20111, 20120 and 20121. Level and car unlock flags are loaded from and saved to the "RDO_Data"
 * record store as records 1 and 2. Text arrays such as uiStrings, levelTitles, stageNames and
 * carNames are not assigned here and must be filled before the screens that read them are drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//菜单界面类
public final class RaceMenu {
	/**
	 * The constructor fixes this to 176 instead of using its width parameter. Layout is scaled
	 * from a 240x320 reference with integer ratios, so 5 * screenWidth / 240 gives 880 / 240 = 3
	 * pixels.
	 */
	private int screenWidth;           // 屏幕宽度
	private int screenHeight;               // 屏幕高度  
	private int centerX;             // 屏幕中心X
	// =======================================================================
	// 菜单绘制相关变量
	// =======================================================================
	/**
	 * 当前状态文本 - 显示主要状态信息
	 */
	private static String statusText = "";
	/**
	 * 状态子文本 - 显示次要状态信息
	 */
	private static String statusSubText = "";
	/**
	 * 当前菜单项数组 - 包含所有菜单选项文本
	 */
	public static String[] currentMenuItems;
	/**
	 * 菜单滑动偏移量 - 用于菜单滑动动画效果
	 */
	private int menuSlideOffset;
	/**
	 * 菜单文本样式 - 位图字体样式对象
	 */
	private BitmapFont menuTextStyle;
	/**
	 * 标题文本样式 - 位图字体样式对象
	 */
	private BitmapFont titleTextStyle;
	/**
	 * 小字体 - 用于滚动文本显示
	 */
	private Font smallFont;
	/**
	 * 菜单行高 - 菜单文本的高度
	 */
	private int menuLineHeight;
	/**
	 * 后备缓冲图像 - 用于双缓冲绘制
	 */
	private Image backBuffer;
	/**
	 * 后备缓冲图形上下文 - 用于绘制到后备缓冲
	 */
	private Graphics backBufferGraphics;
	/**
	 * 需要重绘标志 - 指示是否需要重新绘制界面
	 */
	boolean needsRedraw = true;
	/**
	 * 起始索引 - 图像数组起始索引
	 */
	private int startIndex;
	/**
	 * 第一个图像索引 - 第一个图像在数组中的索引
	 */
	private int firstImageIndex;
	/**
	 * 第二个图像索引 - 第二个图像在数组中的索引
	 */
	private int secondImageIndex;
	/**
	 * 最后图像索引 - 批量加载的最后一个图像的索引
	 */
	private int lastImageIndex;
	/**
	 * 图像变量索引 - 排行榜界面使用的图像索引
	 */
	private int pictureIndex;
	/**
	 * 图像数组 - 存储所有菜单相关图像
	 */
	private Image[] images;
	/**
	 * 内容顶部Y坐标 - 内容区域的顶部位置
	 */
	private int contentTopY;
	/**
	 * 底部边距Y坐标 - 内容区域的底部边距位置
	 */
	private int bottomMarginY;
	/**
	 * 当前选中索引 - 当前被选中的菜单项索引
	 */
	private int selectedIndex = 0;
	/**
	 * 关卡索引 - 当前关卡的索引值
	 */
	private int levelIndex;
	/**
	 * 显示遮罩标志 - 指示是否显示遮罩层
	 */
	private boolean showingOverlay = false;
	/**
	 * 帧计数器 - 用于动画和计时
	 */
	private int frameCounter;
	/**
	 * 选中关卡 - 当前选中的关卡编号
	 */
	private static int selectedLevel;
	/**
	 * 渐变色起始颜色数组 - 用于菜单渐变效果的起始颜色
	 */
	private static int[] gradientStartColors = {4276545, 3684408, 4539717, 3552822};
	/**
	 * 渐变色缓存 - 缓存计算好的渐变颜色
	 */
	private static int[][] gradientCache;
	/**
	 * 渐变色结束颜色数组 - 用于菜单渐变效果的结束颜色
	 */
	private static int[] gradientEndColors = {13303819, 10551296, 11534341, 9437187};
	/**
	 * 高亮计时器数组 - 用于控制菜单项高亮效果的计时器
	 */
	public static int[] highlightTimers = null;
	/**
	 * 待执行动作 - 当前待执行的操作索引
	 */
	public int pendingAction = -1;
	/**
	 * 背景图像 - 对话框背景图像
	 */
	private Image backgroundImage;
	/**
	 * 对话框文本数组 - 对话框显示的文本内容
	 */
	private static String[][] dialogTexts = {{"\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053",
			"\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"},
			{"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", " wap.portal.example"}};
	/**
	 * 行坐标数组 - 地图线条绘制的坐标数据
	 */
	private int[][] lineCoords = {{0, 55, 176, 55, 144, 19, 144, 114}, {0, 50, 176, 50, 126, 19, 126, 114},
			{0, 49, 176, 49, 18, 19, 18, 114}, {0, 49, 176, 49, 76, 19, 76, 114}, {0, 86, 176, 86, 76, 19, 76, 114},
			{0, 82, 176, 82, 23, 19, 23, 114}};
	/**
	 * 对话框文本样式 - 对话框位图字体样式
	 */
	private BitmapFont dialogTextStyle;
	/**
	 * 对话框文本行数组 - 分割后的对话框文本行
	 */
	private String[] dialogLines;
	/**
	 * 对话框按钮数组 - 对话框中的按钮文本
	 */
	private String[] dialogButtons;
	/**
	 * 对话框可见标志 - 指示对话框是否可见
	 */
	private boolean dialogVisible = false;
	/**
	 * 对话框光标 - 对话框中当前选中的按钮位置
	 */
	private int dialogCursor;
	/**
	 * 对话框状态码 - 对话框当前的状态
	 */
	private int dialogCode;
	/**
	 * 关卡解锁状态数组 - 记录各关卡的解锁状态
	 */
	private static byte[] levelUnlocked = {1, 0, 0, 0, 0, 0};
	/**
	 * 赛车解锁状态数组 - 记录各赛车的解锁状态
	 */
	private static byte[] carUnlocked = {1, 0, 0};
	/**
	 * 关卡标题数组 - 各关卡的标题文本
	 */
	public static String[] levelTitles;
	/**
	 * 关卡描述数组 - 各关卡的描述文本
	 */
	public static String[][] levelDescriptions;
	/**
	 * 关卡名称数组 - 各关卡的名称文本
	 */
	public static String[] stageNames;
	/**
	 * 滚动文本数组 - 滚动显示的文本内容
	 */
	public static String[] scrollTexts;
	/**
	 * 评级值数组 - 各关卡的评级数值
	 */
	public static int[][] ratingValues;
	/**
	 * 赛车配置名称数组 - 各赛车配置文件的名称
	 */
	public static String[] carNames;
	/**
	 * 主菜单标签数组 - 主菜单各项的标签文本
	 */
	public static String[] mainMenuLabels = {"\u8fdb\u5165", "\u66f4\u591a\u6e38\u620f", "\u5e2e\u52a9", "\u5173\u4e8e",
			"\u9000\u51fa"};
	/**
	 * 界面字符串数组 - 界面使用的各种字符串
	 */
	public static String[] uiStrings;
	/**
	 * 列表项数组 - 动态列表显示的文本项
	 */
	public String[] listItems;
	/**
	 * 帮助文本行数组 - 帮助页面的文本行
	 */
	public static String[] helpLines;
	/**
	 * 关于文本行数组 - 关于页面的文本行
	 */
	public static String[] aboutLines;
	/**
	 * 可见行数 - 列表中可见的行数
	 */
	private static int visibleRowCount = 6;
	/**
	 * 滚动偏移量 - 列表的滚动偏移位置
	 */
	private int scrollOffset;
	/**
	 * 返回请求标志 - 指示是否请求返回上级菜单
	 */
	public boolean backRequested;
	/**
	 * 滚动像素值 - 滚动的像素数值
	 */
	private int scrollPixel = 0;

	/**
	 * 构造函数 - 初始化游戏菜单界面
	 *
	 * @param canvas  画布对象（未使用）
	 * @param width   未使用
	 * @param height  未使用
	 */
	RaceMenu(RacingCanvas canvas, int width, int height) {
		// The width and height arguments are ignored, so every layout value below comes from this
		// fixed 176x208 size. For example, bottomMarginY = 25 * 208 / 320 = 5200 / 320, which
		// truncates to 16.
		screenWidth = 176;
		screenHeight = 208;
		// 获取中心点坐标
		centerX = screenWidth / 2;
		// 加载普通大小的位图字体
		menuTextStyle = BitmapFont.load(null, 9);
		// 文本行高
		menuLineHeight = menuTextStyle.getHeight();
		// 加载大号位图字体
		titleTextStyle = BitmapFont.load(null, 17);
		// 计算内容区域顶部位置（标题文本高度 + 2像素间距）
		contentTopY = titleTextStyle.getHeight() + 2;
		// 计算底部边距
		bottomMarginY = 25 * screenHeight / 320;
		// 图像变量初始化索引
		startIndex = 0;
		// 第一个图像索引
		firstImageIndex = 1;
		// 第二个图像索引
		secondImageIndex = 2;
		// 第三个图像索引（最后图像索引）
		lastImageIndex = 3;
		// 第五个图像索引（图片索引）
		pictureIndex = 4;
		// 创建小字体
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// Slot 0 holds the main menu background, slots 1 to 3 are batch-loaded by paintState, and
		// slot 4 holds the ranking picture. Each slot is filled from "/<index>.png".
		images = new Image[6];
		// 创建后备缓冲图像
		if (backBuffer == null) {
			// The back buffer is created once and reused. Each needsRedraw pass draws the static
			// part of the current screen into it, and the frames after that copy it to the screen.
			backBuffer = Image.createImage(screenWidth, screenHeight);
			backBufferGraphics = backBuffer.getGraphics();
		}
	}

	/**
	 * 处理主菜单按键事件
	 * 根据按键输入执行相应的操作和页面跳转
	 *
	 * @param key 按键码
	 */
	final void handleKey(int key) {
		// The first key handled while RacingCanvas.selectedIndex is 0 moves it to 1 and resets the
		// carousel. This stops paintMenu from resetting the selection on every frame and starts
		// navigation at the first item with no slide in progress.
		if (RacingCanvas.selectedIndex == 0) {
			RacingCanvas.selectedIndex++;
			menuSlideOffset = 0;
			selectedIndex = 0;
		}
		// 如果显示了遮罩层
		if (showingOverlay) {
			// While the exit overlay is open, every key is consumed here. Confirm keys go to
			// sub-state 13, where pendingAction is already 1 from when the overlay opened. Key -7
			// restores the status and hides the overlay. The carousel cannot move behind the box.
			switch (key) {
				case -6:
				case -5 : // 中间键/确认键
					RacingCanvas.setSubState(13);
					return;
				case -7:
					RacingCanvas.setStatus(RacingCanvas.menuLabels[6], " ");
					// 隐藏遮罩层
					showingOverlay = false;
					return;
				default:
					return;
			}
		}
		// 中间键或确认键
		switch (key) {
			case -6:
			case -5: {
				// In the main menu, selectedIndex indexes mainMenuLabels, which has five entries.
				// Cases 1 and 4 both lead toward sub-state 13, and pendingAction (0 or 1) records
				// which of them was chosen.
				switch (selectedIndex) { // 当前选中菜单项
					case 0: // 进入
					{
						RacingCanvas.setSubState(2);
						RacingCanvas.setMenuPage(201);
						break;
					}
					case 1: // 更多游戏
					{
						pendingAction = 0;
						RacingCanvas.setSubState(13);
						break;
					}
					case 2: // 帮助
					{
						RacingCanvas.helpFromPause = false;
						// Help and about share listItems and the same list-drawing routine.
						// Resetting scrollOffset starts the list at its top row, and needsRedraw
						// makes drawDialog(Graphics, String) rebuild its back buffer before the
						// rows are drawn.
						listItems = helpLines;
						RacingCanvas.setSubState(5);
						needsRedraw = true;
						scrollOffset = 0;
						break;
					}
					case 3: // 关于
					{
						listItems = aboutLines;
						RacingCanvas.setSubState(12);
						scrollOffset = 0;
						needsRedraw = true;
						break;
					}
					case 4: // 退出
					{
						showingOverlay = true;
						pendingAction = 1;
						break;
					}
				}
				break;
			}
		}
		// Selection movement runs after the confirm switch as well. moveSelection reacts only to
		// left and right keys, so confirm keys change nothing there.
		moveSelection(key);
	}

	/**
	 * 绘制菜单界面
	 * 处理菜单的显示、动画和用户交互提示
	 *
	 * @param graphicsContext 图形上下文对象
	 */
	final void paintMenu(Graphics graphicsContext) {
		// frameCounter animates the arrows. frameCounter / 4 % 5 steps through offsets 0 to 4 and
		// holds each value for four frames; for example, frame 13 gives 3 % 5 = 3 pixels.
		frameCounter++; // 帧计数器递增
		// While the canvas index is still 0, each frame pins the carousel to the first item. It
		// refills currentMenuItems with mainMenuLabels after an exit path has cleared it, and it
		// resets the status text.
		if (RacingCanvas.selectedIndex == 0) {
			menuSlideOffset = 0;
			selectedIndex = 0;
			if (currentMenuItems == null) {
				currentMenuItems = mainMenuLabels;
				needsRedraw = true;
			}
			setStatus(RacingCanvas.menuLabels[6], "");
		}
		// 如果需要重绘
		if (needsRedraw) {
			// 释放之前的图像资源
			for (int i = firstImageIndex; i <= lastImageIndex; i++) {
				// Clearing batch slots 1 to 3 makes paintState reload them the next time it runs,
				// because paintState checks slot 1 for null.
				images[i] = null;
			}
			needsRedraw = false;
			// 设置裁剪区域为整个屏幕
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			try {
				// "/0.png" is loaded on each rebuild and drawn bottom-left anchored, so its bottom
				// edge sits on the screen's bottom edge. The reference is then dropped because the
				// back buffer keeps the pixels.
				images[startIndex] = Image.createImage(new StringBuffer().append("/").append(0).append(".png").toString());
			} catch (Exception e) {
			}

			backBufferGraphics.drawImage(images[startIndex], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			images[startIndex] = null;
		}
		// 应用状态更新
		applyStatus();
		// 绘制背景图像
		graphicsContext.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		titleTextStyle.setColor(16756265);
		// 如果没有菜单滑动效果
		if (this.menuSlideOffset == 0) {
			if (!showingOverlay) {
				// 绘制居中文本
				int textX = screenWidth / 2;
				// 263 * 208 / 320 = 54704 / 320, which truncates to 170. This is the shared y of
				// every carousel label and arrow, so all the slide frames stay on one baseline.
				TextRenderer.drawOutlinedText(graphicsContext, 0, 16765440, currentMenuItems[selectedIndex], textX, 263 * screenHeight / 320, Graphics.TOP | Graphics.HCENTER);
				// 设置红色用于绘制选择指示器
				graphicsContext.setColor(0xFF0000);
				// 计算指示器动画偏移
				int arrowOffset = frameCounter / 4 % 5;
				// 如果不是最后一项，绘制右箭头
				if (selectedIndex < currentMenuItems.length - 1) {
					// The right arrow starts at x 128 and the left arrow is right-anchored at x
					// 48. Adding arrowOffset to one and subtracting it from the other makes both
					// arrows pulse outward by up to 4 pixels together.
					TextRenderer.drawOutlinedText(graphicsContext, 0xFFFFFF, 0xFF0000, ">", arrowOffset + 128, 263 * screenHeight / 320, Graphics.TOP | Graphics.LEFT);
				}
				// 如果不是第一项，绘制左箭头
				if (selectedIndex > 0) {
					TextRenderer.drawOutlinedText(graphicsContext, 0xFFFFFF, 0xFF0000, "<", 48 - arrowOffset, 263 * screenHeight / 320, Graphics.TOP | Graphics.RIGHT);
				}
			}
			// 菜单正在滑动
		} else {
			// 如果滑动偏移大于0（切换到下一项）
			if (menuSlideOffset > 0) {
				// 减少动画计数
				menuSlideOffset -= 5;
				// 如果动画结束，重置为静止状态
				if (menuSlideOffset < 0) {
					this.menuSlideOffset = 0;
					TextRenderer.drawOutlinedText(graphicsContext, 0, 16765440, currentMenuItems[selectedIndex], screenWidth / 2, 263 * screenHeight / 320, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				// A right move sets the offset to 73, and each frame removes 5: 68, 63 … 3, then
				// -2, which snaps to centred. With an offset of 68, the previous item is drawn at
				// x 38 and the new item at 88 + 30 + 68 = 186, so both drift left over 14 frames.
				TextRenderer.drawOutlinedText(graphicsContext, 0, 16765440, currentMenuItems[(selectedIndex - 1)], menuSlideOffset - 30, 263 * screenHeight / 320, Graphics.TOP | Graphics.HCENTER);
			} else if (menuSlideOffset < 0) {
				// 切换到上一项的滑动
				menuSlideOffset += 5;
				System.out.println(new StringBuffer().append("menuFlyCount===").append(menuSlideOffset).toString());
				// A left move starts at -88 and adds 5 per frame: -83, -78 … -28, -23. The label
				// snaps to the centre once the value passes -25, so the slide lasts 13 frames.
				if (menuSlideOffset > -25) {
					menuSlideOffset = 0;
					TextRenderer.drawOutlinedText(graphicsContext, 0, 16765440, currentMenuItems[selectedIndex], screenWidth / 2, 263 * screenHeight / 320, Graphics.TOP | Graphics.HCENTER);
					return;
				}
				// In Java, + binds tighter than <<, so the base is (88 + 30) << 1 = 236. At an
				// offset of -83, the next item sits at x 153 while the selected item sits at 118 -
				// 83 = 35.
				TextRenderer.drawOutlinedText(graphicsContext, 0, 16765440, currentMenuItems[(selectedIndex + 1)], (screenWidth / 2 + 30 << 1) + menuSlideOffset, 263 * screenHeight / 320, Graphics.TOP | Graphics.HCENTER);
			}
			// 绘制偏移后的文本
			TextRenderer.drawOutlinedText(graphicsContext, 0, 16765440, currentMenuItems[selectedIndex], screenWidth / 2 + 30 + menuSlideOffset, 263 * screenHeight / 320, Graphics.TOP | Graphics.HCENTER);
		}
		// The full-screen clip is restored here so the overlay below is not limited by a clip left
		// over from a text draw.
		graphicsContext.setClip(0, 0, screenWidth, screenHeight);
		//绘制退出确认框
		if (showingOverlay) {
			// The exit bar is as tall as the current font and sits one font height above the
			// vertical middle. It starts at x 20 with the full screen width, so its right end is
			// clipped at the screen edge.
			Font font = graphicsContext.getFont();
			int height = font.getHeight();
			graphicsContext.setColor(16756265);
			graphicsContext.fillRect(20, screenHeight / 2 - height, screenWidth, height);
			graphicsContext.setColor(0xFFFFFF);
			graphicsContext.drawString(uiStrings[13], 22, screenHeight / 2 - height, Graphics.TOP | Graphics.LEFT);
			graphicsContext.setColor(0x000000);
			TextRenderer.drawCheckmark(graphicsContext, 1);
			TextRenderer.drawCross(graphicsContext, 2);
		}
	}

	/**
	 * 处理子状态按键事件
	 * 根据不同的状态分发按键事件到相应的处理函数
	 *
	 * @param key 按键码
	 */
	final void handleStateKey(int key) {
		// Only state 201 is handled. Any other menuPage ignores keys.
		switch (RacingCanvas.menuPage) {
			case 201: {
				// 页面步骤控制菜单进度
				switch (RacingCanvas.pageStep) {
					// handleDialogKey returns 0 only when a confirm key closes an open dialog.
					// Setting dialogCode back to -2 makes later keys read as "no dialog result",
					// so the purchase screen opens only once.
					case 20111: {
						// 处理对话框按键
						if (handleDialogKey(key) > -1) {
							dialogCode = -2;
							// 确认"本赛道未开启"后打开购买界面
							RacingCanvas.infoScreen = new SmsConfirmScreen(0);
							RacingCanvas.setSubState(99);
							return;
						}
						// 如果对话框可见
						if (dialogVisible) {
							// While a dialog is open, every key except confirm is consumed here,
							// so the level selection cannot change underneath it.
							return;
						}
						// 根据按键执行不同操作
						switch (key) {
							case -6:
							case -5: { // 确认键
								// 如果当前关卡已解锁，跳转到关卡信息状态
								if (levelUnlocked[selectedIndex] != 0) {
									RacingCanvas.pageStep = 20120;
									highlightTimers = null;
									levelIndex = selectedIndex + 1;
									return;
								}
								// A locked level opens a dialog. Its confirm is then handled by
								// the handleDialogKey check at the top of this case.
								showDialog(new String[]{uiStrings[15], uiStrings[1]}, new String[]{uiStrings[2]}, menuTextStyle);
								return;
							}
							case -7: { // 软键
								// Clearing currentMenuItems lets paintMenu refill it with
								// mainMenuLabels. Clearing highlightTimers drops the per-item fade
								// state.
								RacingCanvas.setSubState(10);
								currentMenuItems = null;
								highlightTimers = null;
								return;
							}
							default: {
								moveSelection(key);
								return;
							}
						}
					}
					case 20121: {
						// 处理对话框按键
						if (handleDialogKey(key) > -1) {
							// On the car step, confirming the dialog only clears the result. No
							// purchase screen opens here, unlike the level step.
							dialogCode = -2;
							return;
						}
						// 如果对话框可见
						if (dialogVisible) {
							return;
						}
						// 根据按键执行不同操作
						switch (key) {
							case -6:
							case -5: { // 确认键
								// 如果当前项已解锁，开始比赛
								if (carUnlocked[selectedIndex] != 0) {
									// levelIndex is counted from 1, so stageNames is read at
									// levelIndex - 1. selectedLevel keeps it for drawRankingTable
									// after the race. setStatus also resets selectedIndex to 0, so
									// it must run after carNames has been read with the chosen
									// index.
									RacingCanvas.setSubState(7);
									RacingCanvas.selectedIndex = 2;
									RacingCanvas.trackName = stageNames[levelIndex - 1];
									RacingCanvas.carName = carNames[selectedIndex];
									selectedLevel = levelIndex;
									setStatus(" ", " ");
									RacingCanvas.changeScreen((byte) 1, (byte) 0);
									return;
								}
								showDialog(new String[]{uiStrings[0], uiStrings[1]}, new String[]{uiStrings[2]}, menuTextStyle);
								return;
							}
							case -7: { // 软键
								// Returning to 20110 makes paintState reload the unlock flags from
								// the record store and rebuild the level screen from its first
								// entry.
								RacingCanvas.pageStep = 20110;
								highlightTimers = null;
								return;
							}
							default: {
								moveSelection(key);
								return;
							}
						}
					}
				}
				// An unknown pageStep value is reset so the level select initialises again on the
				// next paint.
				RacingCanvas.pageStep = 20110;
				return;
			}
		}
	}

	/**
	 * 处理软键按键
	 * 右软键返回或退出，左软键打开游戏频道页面并退出
	 *
	 * @param key 按键码
	 * @param state 按键状态
	 */
	public final void handleSoftKey(int key, int state) {
		// Key -7 returns to sub-state 10 when state is 0 and requests exit for any other state.
		// Key -6 asks the MIDlet to open a portal page. The finally block sets exitRequested
		// whether platformRequest returns normally or throws.
		switch (key) {
			case -7:
				if (state == 0) {
					RacingCanvas.setSubState(10);
					needsRedraw = true;
					return;
				}
				RacingCanvas.exitRequested = true;
				return;
			case -6:
				try {
					RacingCanvas.midlet.platformRequest("http://portal.example/wapindex.asp?siteid=1000&classid=1231&path=null/index.asp&sid=");
				} catch (Exception pe) {
					return;
				} finally {
					RacingCanvas.exitRequested = true;
				}
				return;
			default:
				return;
		}
	}

	/**
	 * 处理滚动按键
	 * 处理菜单的滚动控制
	 *
	 * @param key 按键码
	 */
	public final void handleScrollKey(int key) {
		// When help was opened from the pause screen, backRequested is set for the caller instead
		// of changing sub-state. Otherwise, needsRedraw makes the main menu rebuild its back
		// buffer.
		switch (key) {
			case -7: // 软键
			{
				if (RacingCanvas.helpFromPause) {
					backRequested = true;
					return;
				}
				RacingCanvas.setSubState(10);
				needsRedraw = true;
				return;
			}
			case -2: { // down键
				scrollOffset++;
				// The offset is undone when the last visible row would pass the end of the list.
				// With 10 lines and 6 visible rows, the offset tops out at 4; with fewer than 6
				// lines, it stays at 0.
				if (scrollOffset + visibleRowCount > listItems.length) {
					scrollOffset--;
					return;
				}
				break;
			}
			case -1: { // up键
				scrollOffset--;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				break;
			}
		}
	}

	/**
	 * 绘制子状态界面
	 * 根据不同的子状态绘制相应的界面内容
	 *
	 * @param graphicsContext 图形上下文对象
	 */
	final void paintState(Graphics graphicsContext) {
		// Slots 1 to 3 are loaded together whenever slot 1 is empty. A failed load is ignored and
		// leaves that slot null, while the later screens read the heights of slots 3 and 2.
		if (images[firstImageIndex] == null) {
			for (int index = firstImageIndex; index <= lastImageIndex; index++) {
				try {
					images[index] = Image.createImage(new StringBuffer().append("/").append(index).append(".png").toString());
				} catch (Exception pe) {
				}
			}
		}
		switch (RacingCanvas.menuPage) {
			case 201: {
				switch (RacingCanvas.pageStep) {
					// Step 20110 falls through into 20111 without a break, so the level screen is
					// set up and its first pass runs in the same frame. The records are appended
					// in the order that readRecord later reads them: levels as record 1 and cars
					// as record 2.
					case 20110: {
						// 创建或加载记录存储
						if (!ResourceStore.recordStoreExists("RDO_Data")) {
							ResourceStore.recreateRecordStore("RDO_Data");
							ResourceStore.appendRecord("RDO_Data", levelUnlocked);
							ResourceStore.appendRecord("RDO_Data", carUnlocked);
						} else {
							levelUnlocked = ResourceStore.readRecord("RDO_Data", 1);
							carUnlocked = ResourceStore.readRecord("RDO_Data", 2);
						}
						RacingCanvas.pageStep++;
						setStatus(RacingCanvas.menuLabels[6], RacingCanvas.menuLabels[1]);
						// The new array's length bounds moveSelection on this screen. Its entries
						// stay null because the titles are read from levelTitles. dialogCode -2
						// marks that no dialog result is pending.
						currentMenuItems = new String[levelTitles.length];
						needsRedraw = true;
						dialogCode = -2;
					}
					case 20111: {
						// 绘制关卡选择界面
						drawLevelScreen(graphicsContext);
						// 绘制对话框
						drawDialogBox(graphicsContext);
						return;
					}
					// Step 20120 also falls through, into 20121. scrollTexts becomes the item
					// list, so its length decides how many highlight squares and selection
					// positions the rating screen has.
					case 20120: {
						RacingCanvas.pageStep++;
						setStatus(RacingCanvas.menuLabels[6], RacingCanvas.menuLabels[1]);
						currentMenuItems = scrollTexts;
						needsRedraw = true;
						// 预加载关卡图片
						preloadLevelImage();
					}
					case 20121: {
						// 绘制评级界面
						drawRatingScreen(graphicsContext);
						// 绘制对话框
						drawDialogBox(graphicsContext);
						return;
					}
				}
				// Any other pageStep value clears the screen to black for one frame and restarts
				// level select at 20110.
				graphicsContext.setColor(0);
				graphicsContext.fillRect(0, 0, screenWidth, screenHeight);
				RacingCanvas.pageStep = 20110;
				return;
			}
		}
		// 重置菜单页面
		RacingCanvas.menuPage = 201;
	}

	/**
	 * 设置状态信息
	 * 设置状态文本和子文本，并把选中项重置为第一项
	 *
	 * @param statusMain 状态主文本
	 * @param statusSub 状态子文本
	 */
	private void setStatus(String statusMain, String statusSub) {
		// Resetting selectedIndex here is relied on by both setup steps in paintState and by the
		// race start, so each new screen begins at its first item.
		RaceMenu.statusText = statusMain;
		RaceMenu.statusSubText = statusSub;
		this.selectedIndex = 0;
	}

	/**
	 * 应用状态更新
	 * 调用RacingCanvas的setStatus方法更新游戏状态
	 */
	final void applyStatus() {
		// The status text is kept in static fields and pushed to the canvas by this call.
		// paintMenu calls it every frame, while the other screens call it after a rebuild.
		RacingCanvas.setStatus(statusText, statusSubText);
	}

	/**
	 * 移动选择项
	 * 根据按键方向移动当前选中的菜单项
	 *
	 * @param key 按键码
	 */
	private void moveSelection(int key) {
		// Right is key -4 or keypad 6, and left is key -3 or keypad 4. A move starts a slide: +73
		// for right or -88 for left. It also restarts the new item's highlight and, on the rating
		// step, loads that item's picture.
		switch (key) {
			case -4:
			case Canvas.KEY_NUM6: { // 右键
				// 如果不是最后一项
				if (selectedIndex < currentMenuItems.length - 1) {
					// 移动到下一项
					this.selectedIndex++;
					menuSlideOffset = screenWidth / 2 - 15;
					resetHighlight();
					if (RacingCanvas.pageStep == 20121) {
						preloadLevelImage();
					}
					return;
				}
				// 如果菜单页面为201且页面步骤为20111，回到第一项
				if (RacingCanvas.menuPage == 201 && RacingCanvas.pageStep == 20111) {
					// Only the level select wraps around. Right on the last item returns to 0 and
					// left on the first jumps to index 5, which matches the six rows of
					// levelUnlocked and lineCoords. A wrap starts no slide and no highlight.
					selectedIndex = 0;
				}
				return;
			}
			case -3:
			case Canvas.KEY_NUM4: { // 左键
				// 如果不是第一项
				if (selectedIndex > 0) {
					// 移动到上一项
					selectedIndex--;
					menuSlideOffset = -(screenWidth / 2);
					resetHighlight();
					if (RacingCanvas.pageStep == 20121) {
						// 加载对应的关卡图片
						preloadLevelImage();
					}
					return;
				}
				// 如果菜单页面为201且页面步骤为20111，跳到最后一项
				if (RacingCanvas.menuPage == 201 && RacingCanvas.pageStep == 20111) {
					selectedIndex = 5;
				}
				return;
			}
		}
	}

	/**
	 * 重置高亮效果
	 * 重置当前选中项的高亮计时器
	 */
	private void resetHighlight() {
		// The timer is set to 50 because gradientCache has 50 steps. After the item loses the
		// selection, drawRatingScreen decrements the timer before using it, so the fade reads
		// cache steps 49 down to 0 over 50 frames.
		if (highlightTimers != null) {
			highlightTimers[selectedIndex] = 50;
		}
	}

	/**
	 * 绘制渐变条
	 * 绘制上下两半颜色不同的矩形条
	 *
	 * @param graphicsContext 图形上下文对象
	 * @param colors 四种颜色（外框上、外框下、内部上、内部下）
	 * @param x 起始X坐标
	 * @param y 起始Y坐标
	 * @param width 宽度
	 * @param height 高度
	 */
	private static void drawGradientBar(Graphics graphicsContext, int[] colors, int x, int y, int width, int height) {
		// The outer halves are filled with colours 0 and 1, then the inner halves, inset by one
		// pixel, with colours 2 and 3. Heights are halved with integers, so a height of 11 gives
		// two 5-pixel halves and the bottom row at y + 10 is left unpainted.
		graphicsContext.setColor(colors[0]);
		graphicsContext.fillRect(x, y, width, height / 2);
		graphicsContext.setColor(colors[1]);
		graphicsContext.fillRect(x, y + height / 2, width, height / 2);
		graphicsContext.setColor(colors[2]);
		graphicsContext.fillRect(x + 1, y + 1, width - 2, height / 2 - 1);
		graphicsContext.setColor(colors[3]);
		graphicsContext.fillRect(x + 1, y + height / 2, width - 2, height / 2 - 1);
	}

	/**
	 * 绘制面板
	 * 绘制横向渐变的矩形区域，可选填充内部圆角框
	 *
	 * @param x 矩形X坐标
	 * @param y 矩形Y坐标
	 * @param width 矩形宽度
	 * @param height 矩形高度
	 * @param unused 未使用的参数
	 * @param dashed 是否填充内部圆角框
	 */
	private void drawPanel(Graphics graphicsContext, int x, int y, int width, int height, int unused, boolean dashed) {
		// The colour is blended by column / 2 percent, and each loop pass draws two adjacent
		// columns. Across 176 pixels, the last column is 175, which gives 87 percent, so the blend
		// never fully reaches the second colour. drawLine is inclusive, so each column covers
		// height + 1 pixels.
		graphicsContext.setClip(0, 0, screenWidth, screenHeight);
		int[] colors = {8027006, 14079961, 3355443};
		// 计算边框宽度
		int borderWidth = 5 * screenWidth / 240;
		// 绘制渐变背景，每次两列
		for (int column = 1; column < width; column += 2) {
			int percent = column / 2;
			graphicsContext.setColor(blendColor(colors[0], colors[1], percent));
			// 绘制两条垂直线
			for (int offset = 0; offset < 2; offset++) {
				graphicsContext.drawLine(column + offset + x, y, column + offset + x, height + y);
			}
		}
		// 填充内部圆角框
		if (dashed) {
			graphicsContext.setColor(colors[2]);
			// With a border of 3, the rounded box is inset by 3 on the left and top. It is 9
			// pixels narrower and 6 pixels shorter than the panel.
			graphicsContext.fillRoundRect(borderWidth + x, borderWidth + y, width - borderWidth * 3, height - (borderWidth << 1), 8, 8);
		}
		graphicsContext.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 混合两种颜色
	 * 根据百分比混合两种颜色
	 *
	 * @param color1 颜色1
	 * @param color2 颜色2
	 * @param percent 混合百分比
	 * @return int 混合后的新颜色
	 */
	private static int blendColor(int color1, int color2, int percent) {
		// Each 8-bit channel is mixed separately as (c1 * (100 - p) + c2 * p) / 100, with integer
		// truncation. For example, channels 0 and 200 at p = 25 give 5000 / 100 = 50. A p of 0
		// returns color1, and 100 returns color2; callers here pass at most 87.
		return ((color1 >> 16 & 255) * (100 - percent) + (color2 >> 16 & 255) * percent) / 100 << 16 | (((color1 >> 8 & 255) * (100 - percent) + (color2 >> 8 & 255) * percent) / 100 << 8) | ((color1 & 255) * (100 - percent) + (color2 & 255) * percent) / 100;
	}

	/**
	 * 绘制对话框
	 * 绘制带有背景图、文本和软键提示的对话框
	 *
	 * @param graphicsContext 图形上下文对象
	 * @param dialogIndex 对话框索引
	 */
	public final void drawDialog(Graphics graphicsContext, int dialogIndex) {
		// The background image is loaded once and kept for later calls. It is centred on the
		// screen.
		if (backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/last.png");
			} catch (Exception e) {
			}
		}
		graphicsContext.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		graphicsContext.setColor(0xFFFFFF);
		int lineY = screenHeight / 2 - 50;
		// Text lines start 50 pixels above the middle (y 54) and are spaced 30 pixels apart.
		// Dialog 0 has two lines and dialog 1 has three.
		for (int index = 0; index < dialogTexts[dialogIndex].length; index++) {
			graphicsContext.drawString(dialogTexts[dialogIndex][index], screenWidth / 2, lineY, Graphics.TOP | Graphics.HCENTER);
			lineY += 30;
		}
		graphicsContext.setColor(0xFFFFFF);
		graphicsContext.drawString("\u786e\u5b9a", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		graphicsContext.setColor(0xFFFFFF);
		String rightLabel = "\u8fd4\u56de";
		// The right soft-key label depends on the dialog shown: dialog 1 gets a different label
		// from the default one.
		if (dialogIndex == 1) {
			rightLabel = "\u9000\u51fa";
		}
		graphicsContext.drawString(rightLabel, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * 绘制关卡界面
	 * 绘制关卡选择界面，包括关卡信息、地图线条和解锁状态
	 *
	 * @param graphicsContext 图形上下文对象
	 */
	private void drawLevelScreen(Graphics graphicsContext) {
		// 计算边框宽度
		int borderWidth = 5 * screenWidth / 240;
		// 计算起始Y坐标
		int startY = contentTopY + 5 * screenHeight / 320;
		// 计算区域宽度
		int areaWidth = screenWidth;
		// 计算区域高度
		int areaHeight = images[lastImageIndex].getHeight() + 45 * screenHeight / 320;
		// 计算描述区域高度
		int listHeight = screenHeight - (startY + areaHeight + 5 * screenHeight / 320 + bottomMarginY);
		// 如果需要重绘
		if (needsRedraw) {
			// The rebuild pass only fills the back buffer and draws nothing to the screen this
			// frame; the next frame takes the else branch and copies the buffer. The area height
			// reads the image in slot 3, so paintState's batch load must have filled it.
			needsRedraw = false;
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			// 清除背景
			backBufferGraphics.setColor(140095);
			backBufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			drawHeader(uiStrings[3]);
			Image image = null;
			// 加载地图背景
			try {
				image = Image.createImage("/map_bg.png");
			} catch (Exception pe) {
			}
			// The map background is drawn just below the header band, at contentTopY + 2.
			backBufferGraphics.drawImage(image, 0, contentTopY + 2, Graphics.TOP | Graphics.LEFT);
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			applyStatus();
		} else {
			// 绘制背景缓冲
			graphicsContext.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

			// 绘制关卡标题
			graphicsContext.setColor(16760640);
			// The level title is bottom-anchored at a fixed 92 pixels below the header, on top of
			// the map picture.
			graphicsContext.drawString(levelTitles[selectedIndex], 2, contentTopY + 92, Graphics.BOTTOM | Graphics.LEFT);
			// 恢复裁剪区域
			graphicsContext.setClip(0, 0, screenWidth, screenHeight);
			// 设置文本颜色为白色
			menuTextStyle.setColor(16777215);
			// 如果对话框不可见，绘制关卡描述
			if (!dialogVisible) {
				// The description is skipped while a dialog is open, because the dialog box covers
				// the same area. Here x = 3 + 7 = 10 and the wrap width is 176 - 14 = 162.
				drawTextLines(borderWidth + 10 * screenWidth / 240, startY + areaHeight + 10 * screenHeight / 320, levelDescriptions[selectedIndex], graphicsContext, areaWidth - 20 * screenWidth / 240, listHeight - 10 * screenHeight / 320, 20);
			}
			// 如果未解锁，绘制锁定图标
			if (levelUnlocked[selectedIndex] == 0) {
				// The lock image from slot 1 is placed at (14, 97): 20 * 176 / 240 = 14 and 150 *
				// 208 / 320 = 97.
				graphicsContext.drawImage(images[firstImageIndex], 20 * screenWidth / 240, 150 * screenHeight / 320, Graphics.LEFT | Graphics.TOP);
			}
			// 绘制地图线条
			graphicsContext.setColor(11141375);
			// Each lineCoords row holds one horizontal line (points 0–3) and one vertical line
			// (points 4–7). Together they form a crosshair on the selected level's map position.
			graphicsContext.drawLine(lineCoords[selectedIndex][0], lineCoords[selectedIndex][1], lineCoords[selectedIndex][2], lineCoords[selectedIndex][3]);
			graphicsContext.drawLine(lineCoords[selectedIndex][4], lineCoords[selectedIndex][5], lineCoords[selectedIndex][6], lineCoords[selectedIndex][7]);
			// All six level markers are drawn, not just the selected one. Their two fill colours
			// show which levels are unlocked.
			for (int index = 0; index < 6; index++) {
				int lockColor;
				if (levelUnlocked[index] == 0) {
					lockColor = 8355711;
				} else {
					lockColor = 16756480;
				}
				graphicsContext.setColor(lockColor);
				// Each marker is centred where its vertical x meets its horizontal y. An arc span
				// of 360 makes fillArc a full circle.
				graphicsContext.fillArc(lineCoords[index][4] - 3, lineCoords[index][1] - 3, 6, 6, 0, 360);
			}
		}
	}

	/**
	 * 预加载关卡图片
	 * 预加载指定索引关卡的图片
	 */
	private void preloadLevelImage() {
		try {
			Image.createImage(new StringBuffer().append("/c").append(selectedIndex + 1).append(".png").toString());
		} catch (Exception pe) {
		}
	}

	/**
	 * 绘制评级界面
	 * 绘制游戏关卡的评级信息，包括各种能力的评级条
	 *
	 * @param graphicsContext 图形上下文对象
	 */
	private void drawRatingScreen(Graphics graphicsContext) {
		// 计算边框宽度
		int borderWidth = 5 * screenWidth / 240;
		// 计算评级条宽度
		int barWidth = 100 * screenWidth / 240;
		// 计算评级条高度
		int barHeight = 8 * screenHeight / 320;
		// 评级区域纵向间距
		int currentY = 8 * screenHeight / 320;
		// The rebuild pass draws the static panels, the labels and the full-length rating bars
		// into the back buffer. Later frames cover the unearned part of each bar. Here barWidth is
		// 73, and barHeight and currentY are both 5 pixels.
		if (needsRedraw) {
			needsRedraw = false;
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			// 清除背景
			backBufferGraphics.setColor(140095);
			backBufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			// 绘制头部
			drawHeader(uiStrings[16]);

			int currentY2 = contentTopY + 5 * screenHeight / 320;
			// The x value is border minus the same ratio, 3 - 3 = 0, so the panel starts at the
			// left edge.
			drawPanel(backBufferGraphics, borderWidth - 5 * screenWidth / 240, currentY2, screenWidth, 60 * screenHeight / 320, 0, false);
			// 图片框
			int boxY = currentY2 + 5 * screenHeight / 320;
			int boxWidth = screenWidth - 15 * screenWidth / 240;
			backBufferGraphics.setColor(3223857);
			backBufferGraphics.fillRoundRect(borderWidth, boxY, boxWidth, 29 * screenHeight / 320, 8, 8);
			// 图片左右两半分别绘制在框的两端
			int imgWidth = images[secondImageIndex].getWidth() / 2;
			int imgHeight = images[secondImageIndex].getHeight();
			backBufferGraphics.setClip(borderWidth + 5 * screenWidth / 240, boxY + 2 * screenHeight / 320, imgWidth, imgHeight);
			backBufferGraphics.drawImage(images[secondImageIndex], borderWidth + 5 * screenWidth / 240, boxY + 2 * screenHeight / 320, Graphics.TOP | Graphics.LEFT);
			backBufferGraphics.setClip(borderWidth + boxWidth - 5 * screenWidth / 240 - imgWidth, boxY + 2 * screenHeight / 320, imgWidth, imgHeight);
			backBufferGraphics.drawImage(images[secondImageIndex], borderWidth + boxWidth - 5 * screenWidth / 240 - (imgWidth << 1), boxY + 2 * screenHeight / 320, Graphics.TOP | Graphics.LEFT);
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			int currentY3 = contentTopY + 48 * screenHeight / 320;
			drawPanel(backBufferGraphics, borderWidth - 5 * screenWidth / 240, currentY3, screenWidth, 39 * screenHeight / 320, 0, false);
			//评级框
			int currentX4 = 15 * screenWidth / 240;
			int currentY4 = contentTopY + 76 * screenHeight / 320 + (currentY << 1);
			drawPanel(backBufferGraphics, currentX4 - 15 * screenWidth / 240, currentY4, screenWidth, 90, 0, true);

			String[] ratingLabels = {"\u6781\u901f", "\u6db2\u6c2e", "\u52a0\u901f", "\u6f02\u79fb"};
			// 遍历评级标签
			for (int index = 0; index < 4; index++) {
				// 计算X坐标
				int currentX = 5 * screenWidth / 240 + index % 2 * 80;
				// 计算Y坐标
				int currentY5 = currentY + contentTopY + 60 * screenHeight / 320 + index / 2 * (menuTextStyle.getHeight() + (currentY << 1)) + 42 * screenHeight / 320;
				backBufferGraphics.setColor(0xFFFFFF);

				backBufferGraphics.drawString(ratingLabels[index], currentX + 2 * screenWidth / 240, currentY5 - 4 * screenHeight / 320, Graphics.TOP | Graphics.LEFT);
				backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
				// The bar is filled two columns at a time with a blend of up to x / 2 percent.
				// Since x stays below 68, the blend reaches at most 33 percent.
				for (int x = 2; x < barWidth - 4 - 1; x += 2) {
					int percent = x / 2;
					backBufferGraphics.setColor(blendColor(16739842, 16769792, percent));
					// 绘制两条垂直线
					for (int offset = 0; offset < 2; offset++) {
						backBufferGraphics.drawLine(currentX + 1 + x + offset, currentY5 + menuTextStyle.getHeight() + 2 * screenHeight / 320, currentX + 1 + x + offset, currentY5 + menuTextStyle.getHeight() + 2 * screenHeight / 320 + barHeight);
					}
				}
				backBufferGraphics.setColor(8553090);
				// 绘制评级条框架
				for (int offset = 0; offset < 3; offset++) {
					backBufferGraphics.drawRoundRect(currentX + offset, currentY5 + menuTextStyle.getHeight() + 2 * screenHeight / 320, barWidth - (offset << 1), barHeight, 10, 10);
				}
			}
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			applyStatus();
		} else {
			graphicsContext.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			// 用灰色遮住评级条中未达到的部分
			for (int index = 0; index < 4; index++) {
				int currentX = 5 * screenWidth / 240 + index % 2 * 80;
				// This y uses 62 * 208 / 320 = 40 where the rebuild used 60 * 208 / 320 = 39, so
				// the masks sit one pixel lower than the bars in the buffer.
				int barY = currentY + contentTopY + 62 * screenHeight / 320 + index / 2 * (menuTextStyle.getHeight() + (currentY << 1)) + 42 * screenHeight / 320;
				graphicsContext.setColor(6974058);
				// Ratings are read as percentages of the 69-pixel inner bar width. A rating of 60
				// starts the grey mask 60 * 69 / 100 = 41 pixels in, and the mask is 40 * 69 / 100
				// + 3 = 30 pixels wide, covering the rest of the bar.
				graphicsContext.fillRect(currentX + ratingValues[selectedIndex][index] * (barWidth - 4) / 100, barY + menuTextStyle.getHeight() + 2 * screenHeight / 320, (100 - ratingValues[selectedIndex][index]) * (barWidth - 4) / 100 + 3, barHeight - 1 * screenHeight / 320);
			}
			// 恢复裁剪区域
			graphicsContext.setClip(0, 0, screenWidth, screenHeight);
			// 设置文本颜色
			menuTextStyle.setColor(16777215);
			//滚动文本
			String scrollText = scrollTexts[selectedIndex];
			int scrollX = 150 * screenWidth / 240 - 15;
			int scrollY = contentTopY + 55 * screenHeight / 320;
			int contentWidth = 50;
			int textWidth = smallFont.stringWidth(scrollText) + 5;
			graphicsContext.setClip(scrollX, scrollY, 50, smallFont.getHeight() + 3);
			// Java's % keeps the sign of the left operand, so scrollPixel stays between
			// -(textWidth - 1) and 0. With a textWidth of 80, it goes 0, -2 … -78, then -80 % 80 =
			// 0. The loop below draws a copy every textWidth pixels, so the scrolling text wraps
			// around continuously inside the 50-pixel clip.
			scrollPixel = (scrollPixel - 2) % textWidth;
			// Text narrower than the box stops scrolling and is drawn once at the left.
			// contentWidth becomes textWidth - 5, so the loop runs for i = 0 only. An empty string
			// gives a textWidth of 5 and draws nothing.
			if (textWidth < contentWidth) {
				scrollPixel = 0;
				contentWidth = textWidth - 5;
			}
			graphicsContext.setFont(smallFont);
			for (int i = scrollPixel; i < contentWidth; i += textWidth) {
				graphicsContext.setColor(0xFFFFFF);
				graphicsContext.drawString(scrollText, scrollX + i, scrollY, 0);
			}
			// 恢复裁剪区域
			graphicsContext.setClip(0, 0, screenWidth, screenHeight);
			int rectY = contentTopY + 15 * screenHeight / 320;
			// 恢复裁剪区域
			graphicsContext.setClip(0, 0, screenWidth, screenHeight);
			// 方块之间的间距
			int itemGap = 2;
			// The scale factor truncates first, 12 * 176 / 240 = 8, then is multiplied by the item
			// count and halved. For three items the row starts at x 76. Each square is 6 pixels
			// wide with a 2-pixel gap and is 11 pixels tall.
			int listWidth = screenWidth / 2 - 12 * screenWidth / 240 * currentMenuItems.length / 2;
			// 计算每项的宽度
			int itemWidth = 9 * screenWidth / 240;
			// 计算高度
			int itemHeight = 17 * screenHeight / 320;
			if (highlightTimers == null) {
				// 初始化高亮计时器数组
				highlightTimers = new int[currentMenuItems.length];
				// The timers are created with the item count the first time this screen draws. The
				// first square starts at 50, so it fades when the selection moves away from it.
				highlightTimers[0] = 50;
			}
			// 初始化渐变色缓存
			if (gradientCache == null) {
				// The cache is static and is built once. Step s holds all four colours blended s
				// percent of the way, for s = 0 to 49, which matches the 50-frame fade index.
				gradientCache = new int[50][4];
				for (int step = 0; step < 50; step++) {
					gradientCache[step] = new int[]{blendColor(gradientStartColors[0], gradientEndColors[0], step), blendColor(gradientStartColors[1], gradientEndColors[1], step), blendColor(gradientStartColors[2], gradientEndColors[2], step), blendColor(gradientStartColors[3], gradientEndColors[3], step)};
				}
			}

			// 遍历选项
			for (int itemIndex = 0; itemIndex < currentMenuItems.length; itemIndex++) {
				// The selected square always uses the end colours. A fading square uses the cache
				// step matching its remaining timer. A square whose timer has reached 0 uses the
				// start colours.
				if (selectedIndex == itemIndex) {
					drawGradientBar(graphicsContext, gradientEndColors, listWidth + itemIndex * (itemWidth + itemGap), rectY, itemWidth, itemHeight);
				} else if (highlightTimers[itemIndex] > 0) {
					// 渐变淡出效果
					highlightTimers[itemIndex]--;
					drawGradientBar(graphicsContext, gradientCache[highlightTimers[itemIndex]], listWidth + itemIndex * (itemWidth + itemGap), rectY, itemWidth, itemHeight);
				} else {
					drawGradientBar(graphicsContext, gradientStartColors, listWidth + itemIndex * (itemWidth + itemGap), rectY, itemWidth, itemHeight);
				}

			}
			// The lock icon from slot 1 appears over the picture area while the chosen car is
			// still locked.
			if (carUnlocked[selectedIndex] == 0) {
				graphicsContext.drawImage(images[firstImageIndex], 10 * screenWidth / 240, contentTopY + 50 * screenHeight / 320, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * 绘制头部
	 * 绘制带有渐变效果的标题头
	 *
	 * @param headerText 头部文本
	 */
	private void drawHeader(String headerText) {
		// 绘制渐变背景
		for (int i = 1; i < screenWidth; i = i + 2) {
			// The header band uses the same two-columns-per-step gradient as drawPanel, with the
			// blend reaching 87 percent at column 175.
			backBufferGraphics.setColor(blendColor(547489, 886252, i / 2));
			for (int k = 0; k < 2; k++) {
				backBufferGraphics.drawLine(i + k, 0, i + k, contentTopY);
			}
		}
		// contentTopY is the title height plus 2, so this value is always -1. Drawing at -textY
		// therefore places the title at y = 1, centred in the taller band. Its x uses 5 *
		// screenHeight / 320, which is 3.
		int textY = (titleTextStyle.getHeight() - contentTopY) / 2;
		// 绘制标题文本
		titleTextStyle.setColor(0);
		titleTextStyle.drawString(5 * screenHeight / 320, -textY, headerText, backBufferGraphics, Graphics.LEFT);
	}

	/**
	 * 绘制排行榜
	 * 绘制游戏的排行榜界面，并保存解锁状态
	 *
	 * @param graphicsContext 图形上下文对象
	 * @param playerTime 玩家时间
	 */
	final void drawRankingTable(Graphics graphicsContext, int playerTime) {
		// The table is built only on a needsRedraw pass. Later frames copy the buffer, so the
		// random opponent times stay fixed until the next rebuild.
		if (needsRedraw) {
			needsRedraw = false;
			// 设置裁剪区域
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			// 黑色背景
			backBufferGraphics.setColor(0);
			backBufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			// 绘制头部
			drawHeader(uiStrings[7]);
			int borderWidth = 6 * screenWidth / 240;
			int rowTop = contentTopY + 5 * screenHeight / 320;
			drawPanel(backBufferGraphics, 0, rowTop, screenWidth, screenHeight - contentTopY - bottomMarginY, 0, false);
			try {
				// "/4.png" is reloaded on each rebuild. rowTop moves below it only if the load
				// succeeded, and the slot is cleared once the image has been drawn into the
				// buffer.
				images[pictureIndex] = Image.createImage(new StringBuffer().append("/").append(pictureIndex).append(".png").toString());
			} catch (Exception pe) {
			}
			if (images[pictureIndex] != null) {
				backBufferGraphics.drawImage(images[pictureIndex], centerX, rowTop, Graphics.TOP | Graphics.HCENTER);
				rowTop += images[pictureIndex].getHeight();
				images[pictureIndex] = null;
			}
			String rankText = uiStrings[6];// 排名
			String nameText = uiStrings[8];
			String timeText = uiStrings[9];
			// 计算表格宽度
			int tableWidth = screenWidth - 10 * screenWidth / 240;
			// The widths of the rank, name and time columns, at 20/30/50 percent of a 169-pixel
			// table: 33, 50 and 84 pixels.
			int rankColumnWidth = tableWidth * 20 / 100;
			int nameColumnWidth = tableWidth * 30 / 100;
			int timeColumnWidth = tableWidth * 50 / 100;
			// 获取文本高度
			int textHeight = menuTextStyle.getHeight();
			// 计算行间距
			int lineSpacing = textHeight + 4;
			// 各关卡第一名的成绩
			long[] firstPlaceTimes = {115000L, 110000L, 96000L, 128000L, 120000L, 140000L};
			// 玩家名次，默认为第五名
			int playerRank = 5;
			int[] rankTimes = new int[5];
			// 初始化第一个排名
			rankTimes[0] = (int) firstPlaceTimes[selectedLevel - 1];
			// 之后每名比前一名慢1到20秒
			for (int index = 0; index < 5; index++) {
				if (index != 0) {
					rankTimes[index] = rankTimes[index - 1] + (FixedMath.random(20) + 1) * 1000;
				}
			}
			// 查找玩家排名
			for (int i = 0; i < 5; i++) {
				// The player takes the first place whose time is slower than theirs. If no time is
				// slower, playerRank stays 5 and the player replaces fifth place. A tie does
				// not beat an opponent.
				if (playerRank == 5 && playerTime < rankTimes[i]) {
					playerRank = i + 1;
				}
			}
			// 设置当前排名
			rankTimes[playerRank - 1] = playerTime;
			// The player's time has just overwritten the opponent at their rank, and the others
			// keep their places. Row 0 draws the header using the initial uiStrings texts, and
			// rows 1 to 5 draw the data.
			for (int rankIndex = 0; rankIndex <= 5; rankIndex++) {
				// 设置灰色背景
				backBufferGraphics.setColor(0x222222);
				// 绘制行背景
				backBufferGraphics.fillRect(4 * screenWidth / 240, rowTop + 5 * screenHeight / 320 + rankIndex * lineSpacing, rankColumnWidth, textHeight + 2);
				backBufferGraphics.fillRect(4 * screenWidth / 240 + rankColumnWidth + 1, rowTop + 5 * screenHeight / 320 + rankIndex * lineSpacing, nameColumnWidth, textHeight + 2);
				backBufferGraphics.fillRect(4 * screenWidth / 240 + rankColumnWidth + 1 + nameColumnWidth + 1, rowTop + 5 * screenHeight / 320 + rankIndex * lineSpacing, timeColumnWidth, textHeight + 2);
				int rowColor;
				int textColor = 0;
				if (rankIndex > 0) { // 数据行
					rowColor = 0xFFFFFF;
					rankText = new StringBuffer().append("").append(rankIndex).toString();
					if (playerRank == rankIndex) {// 玩家自己
						nameText = uiStrings[10];
						textColor = 1;
					} else {// 其他选手
						nameText = new StringBuffer().append(uiStrings[11]).append(rankText).toString();
					}
					int rankTime = rankTimes[rankIndex - 1];
					// The time is split into minutes, seconds and hundredths, each padded to two
					// digits. 95370 ms gives 95 / 60 = 1, 95 % 60 = 35 and 9537 % 100 = 37, so it
					// prints "01:35.37".
					String minuteText = formatTwoDigits(rankTime / 1000 / 60);
					String secondText = formatTwoDigits(rankTime / 1000 % 60);
					String hundredthsText = formatTwoDigits(rankTime / 10 % 100);
					timeText = new StringBuffer().append(minuteText).append(":").append(secondText).append(".").append(hundredthsText).toString();
				} else { // 表头颜色
					rowColor = 7960953;
				}
				int textOffset = menuTextStyle.getHeight() + 1;
				// textColor marks the player's row, which gets the highlight colour. Every other
				// row gets the row colour, and the flag is cleared for the next row.
				if (textColor != 0) {
					menuTextStyle.setColor(16756265);
					textColor = 0;
				} else {
					menuTextStyle.setColor(rowColor);
					textColor = 0;
				}
				// With a border of 4 and column widths of 33, 50 and 84, the column centres are x
				// 20, 62 and 151. Rows step down by the text height plus 4.
				menuTextStyle.drawString(borderWidth + rankColumnWidth / 2, rowTop + (rankIndex + 1) * lineSpacing - textOffset, rankText, backBufferGraphics, Graphics.HCENTER);
				menuTextStyle.drawString(borderWidth + rankColumnWidth + 1 + nameColumnWidth / 2, rowTop + (rankIndex + 1) * lineSpacing - textOffset, nameText, backBufferGraphics, Graphics.HCENTER);
				menuTextStyle.drawString(borderWidth + rankColumnWidth + 1 + nameColumnWidth + 1 + timeColumnWidth / 2, rowTop + (rankIndex + 1) * lineSpacing - textOffset, timeText, backBufferGraphics, Graphics.HCENTER);
				backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			}

			if (playerRank == 1) { // 获得第一名时绘制桂冠
				backBufferGraphics.setColor(11407360);
				// A first place adds a filled circle, two row spacings across, in the top-right
				// corner, with text centred in it.
				backBufferGraphics.fillArc(screenWidth - lineSpacing * 2 - 5, 0, lineSpacing * 2, lineSpacing * 2, 0, 360);
				backBufferGraphics.setColor(0xFFFFFF);
				backBufferGraphics.drawString(uiStrings[12], screenWidth - lineSpacing - 5, lineSpacing / 2, Graphics.TOP | Graphics.HCENTER);
			}

			// selectedLevel is 1-based, so index selectedLevel is the next level. Only a first
			// place unlocks it, and the last level has nothing after it. Car entries exist only
			// for indexes 0..2.
			if (selectedLevel < 6 && playerRank == 1) {
				levelUnlocked[(selectedLevel)] = (byte) 1;
				if (selectedLevel < 3) {
					carUnlocked[selectedLevel] = (byte) 1;
				}
			}

			// Both flag arrays are written back on each rebuild, whether or not anything was
			// unlocked, so the next level select reads the current state.
			ResourceStore.writeRecord("RDO_Data", 1, levelUnlocked);
			ResourceStore.writeRecord("RDO_Data", 2, carUnlocked);

			// The status fields are set directly instead of through setStatus, so selectedIndex
			// keeps its value.
			statusText = RacingCanvas.menuLabels[0];
			statusSubText = RacingCanvas.menuLabels[1];

			applyStatus();
			return;
		}
		graphicsContext.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 处理退出按键
	 * 处理游戏退出时的按键事件
	 *
	 * @param key 按键码
	 */
	static void handleExitKey(int key) {
		// Keys -7 and -5 pass 1 as changeScreen's second argument, and key -6 passes 0. Every
		// handled key then returns to sub-state 10 and clears the menu and highlight state, so the
		// main menu rebuilds.
		switch (key) {
			case -7:
			case -5: {
				RacingCanvas.changeScreen((byte) 1, (byte) 1);
				RacingCanvas.setSubState(10);
				currentMenuItems = null;
				highlightTimers = null;
				return;
			}
			case -6: {
				RacingCanvas.changeScreen((byte) 1, (byte) 0);
				RacingCanvas.setSubState(10);
				currentMenuItems = null;
				highlightTimers = null;
				return;
			}
		}
	}

	/**
	 * 显示对话框
	 * 显示带有文本和按钮的对话框
	 *
	 * @param dialogLines 对话框文本行数组
	 * @param dialogButtons 对话框按钮数组
	 * @param textStyle 文本样式
	 */
	private void showDialog(String[] dialogLines, String[] dialogButtons, BitmapFont textStyle) {
		// dialogCode -3 marks an open dialog with no answer yet. The font is kept so drawDialogBox
		// can size the buttons from its height.
		this.dialogTextStyle = textStyle;
		this.dialogLines = dialogLines;
		this.dialogButtons = dialogButtons;
		dialogVisible = true;
		dialogCursor = 0;
		dialogCode = -3;
	}

	/**
	 * 绘制对话框框
	 * 绘制对话框界面，包括背景、文本和按钮
	 *
	 * @param graphicsContext 图形上下文对象
	 */
	private void drawDialogBox(Graphics graphicsContext) {
		// 如果对话框不可见，直接返回
		if (!dialogVisible) {
			// The box is 146x130 at (14, 32). Text starts at x 58, y 45 inside a 73x65 area.
			// Buttons stack upward from y 110 by one font height each, and button 0 is the lowest,
			// drawn with a filled highlight.
			return;
		}
		// 设置深灰色背景
		graphicsContext.setColor(1579034);
		// 绘制圆角矩形背景
		graphicsContext.fillRoundRect(20 * screenWidth / 240, 50 * screenHeight / 320, 200 * screenWidth / 240, 200 * screenHeight / 320, 5, 5);
		// 如果有对话框文本行
		if (dialogLines != null) {
			// 设置白色文本
			dialogTextStyle.setColor(16777215);
			// 绘制文本行
			drawTextLines(centerX - 30, 70 * screenHeight / 320, dialogLines, graphicsContext, 100 * screenWidth / 240, 100 * screenHeight / 320, 17);
		}
		// 如果有对话框按钮
		if (dialogButtons != null) {
			// 从后向前遍历按钮
			for (int index = dialogButtons.length - 1; index >= 0; index--) {
				int buttonTextColor;
				// 第一个按钮为选中
				if (index == 0) {
					// 设置选中按钮背景色
					graphicsContext.setColor(16748544);
					// 绘制按钮背景
					graphicsContext.fillRoundRect(centerX - 25 * screenWidth / 240, 170 * screenHeight / 320 - index * dialogTextStyle.getHeight(), 50 * screenWidth / 240, dialogTextStyle.getHeight(), 5, 5);
					buttonTextColor = 0;
				} else {
					buttonTextColor = 0xFFFFFF;
				}
				// 设置按钮文本颜色
				graphicsContext.setColor(buttonTextColor);
				// 绘制按钮文本
				graphicsContext.drawString(dialogButtons[index], centerX, 170 * screenHeight / 320 - index * dialogTextStyle.getHeight(), Graphics.TOP | Graphics.HCENTER);
			}
			return;
		}
	}

	/**
	 * 处理对话框按键
	 * 处理对话框中的按键事件
	 *
	 * @param key 按键码
	 * @return int 对话框状态码
	 */
	private int handleDialogKey(int key) {
		// 如果对话框不可见，直接返回状态码
		if (!dialogVisible) {
			// The result is -2 while no dialog is shown, -3 while one is open and the key is not
			// confirm, and 0 when confirm closes it. Callers treat any value above -1 as
			// "confirmed".
			return dialogCode;
		}
		switch (key) {
			case -6:
			case -5: { // 中间键/确认键
				// 隐藏对话框
				dialogVisible = false;
				dialogCode = 0;
				return dialogCode;
			}
			default: {
				return dialogCode;
			}
		}
	}

	/**
	 * 绘制文本行
	 * 把多行文本拼接后在指定区域内自动换行绘制
	 *
	 * @param x X坐标
	 * @param y Y坐标
	 * @param textLines 文本行数组
	 * @param graphicsContext 图形上下文对象
	 * @param width 宽度
	 * @param height 高度
	 * @param anchor 对齐方式（未使用）
	 */
	private void drawTextLines(int x, int y, String[] textLines, Graphics graphicsContext, int width, int height, int anchor) {
		// 拼接后的完整文本
		String fullText = "";
		// 构建完整的文本
		for (int index = 0; index < textLines.length; index++) {
			// The lines are joined with no separator, so any spacing must be inside the strings.
			// The anchor argument is not read; wrapping is left to drawWrapped with the given
			// width and height.
			fullText = new StringBuffer().append(fullText).append(textLines[index]).toString();
		}
		// 绘制文本
		menuTextStyle.drawWrapped(x, y, fullText, graphicsContext, width, height);
		// 恢复裁剪区域
		graphicsContext.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 格式化两位数
	 * 将数字格式化为两位字符串，不足两位前面补0
	 *
	 * @param number 要格式化的数字
	 * @return String 格式化后的字符串
	 */
	private static String formatTwoDigits(int number) {
		// Negative values are printed without a sign. Single digits get a leading zero, so 5 gives
		// "05", while 123 stays "123".
		if (number < 0) {
			number = -number;
		}
		return number < 10 ? new StringBuffer().append("0").append(number).toString() : new StringBuffer().append("").append(number).toString();
	}


	///////////////////////////文字列表菜单
	/**
	 * 绘制文字列表菜单
	 * 绘制帮助、关于等可滚动的文字列表页面
	 *
	 * @param graphicsContext 图形上下文对象
	 * @param title 菜单标题
	 */
	public final void drawDialog(Graphics graphicsContext, String title) {
		// 计算边框宽度
		int borderWidth = 5 * screenWidth / 240;
		// 计算起始Y坐标
		int startY = contentTopY + 5 * screenHeight / 320;
		// 设置区域宽度
		int areaWidth = screenWidth;
		// 设置区域高度
		int areaHeight = 260 * screenHeight / 320;
		// 如果需要重绘
		if (needsRedraw) {
			// The rebuild pass only prepares the buffer and status and returns. The rows and
			// scroll arrows are drawn on the following frames.
			needsRedraw = false;
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			// 清除背景
			backBufferGraphics.setColor(0);
			backBufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			drawHeader(title);
			// 绘制面板边框
			drawPanel(backBufferGraphics, borderWidth, startY, areaWidth, areaHeight, 0, false);
			graphicsContext.setColor(3223857);
			graphicsContext.fillRoundRect(borderWidth + 5 * screenWidth / 240, startY + 5 * screenHeight / 320, areaWidth - 15 * screenWidth / 240, areaHeight - 5, 8, 8);
			// 绘制附加面板边框
			drawPanel(backBufferGraphics, borderWidth, startY, areaWidth, areaHeight, 0, true);
			backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
			// 设置状态文本
			statusText = " ";
			statusSubText = RacingCanvas.menuLabels[1];
			// 应用状态
			applyStatus();
			return;
		}
		// 绘制背景图像
		graphicsContext.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphicsContext.setColor(0xFFFFFF);
		// 遍历可见的列表项
		for (int row = 0; row < visibleRowCount; row++) {
			// 如果索引在有效范围内
			if (row + scrollOffset < listItems.length) {
				menuTextStyle.setColor(16777215);
				// 绘制列表项
				menuTextStyle.drawString(screenWidth / 2, startY + 20 + row * (menuLineHeight + 4), listItems[row + scrollOffset], graphicsContext, Graphics.HCENTER);
			}
		}
		// 恢复裁剪区域
		graphicsContext.setClip(0, 0, screenWidth, screenHeight);
		// Each arrow is six stacked lines that shrink by one pixel per side, from 11 pixels wide
		// down to 1, between x 86 and 96. The down arrow sits near the list's bottom at y 174 to
		// 179. The up arrow points the other way just under the header.
		int scrollX0 = screenWidth / 2 - 7;
		int scrollY0 = areaHeight - 5;
		int scrollY1 = contentTopY + 5 * screenHeight / 320 + 5;
		// 如果有向下滚动的空间
		if (this.scrollOffset + visibleRowCount < listItems.length) {
			//绘制向下箭头
			for (int i = 0; i < 6; i++) {
				graphicsContext.drawLine(scrollX0 + 5 + i, scrollY0 + 10 + i, scrollX0 + 15 - i, scrollY0 + 10 + i);
			}
		}
		// 如果有向上滚动的空间
		if (scrollOffset > 0) {
			// 绘制向上箭头
			for (int i = 0; i < 6; i++) {
				graphicsContext.drawLine(scrollX0 + 5 + i, scrollY1 + 10 - i, scrollX0 + 15 - i, scrollY1 + 10 - i);
			}
		}
	}

}
