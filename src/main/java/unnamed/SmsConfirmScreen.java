/*
 * Runs a three-step purchase dialog. State 0 shows the offer with its price and asks for
 * confirmation. State 1 shows a sending notice while SmsSender works. State 2 shows the result
 * once setPurchased is called. stage picks the offer text and the price. paint and handleKey both
 * switch on state, so they stay in step only when driven by the same instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SmsConfirmScreen {
    private int state;
    private String message = "";
    private int stage = 0;
    private boolean purchased;
    private static String[] tips = new String []{"开启完整车队模式，激活全部竞技舞台，从无名地下车手奋斗成为车坛大亨还是极道车神？30余场热血比赛、隐藏顶级跑车、更有火辣车模等着你！快来感受这极速快感吧！", "开启所有隐藏赛道，各个国家的精品赛道都任你驰骋，享受速度激情澎湃，沿路风光秀美尽收眼底。", "开启所有隐藏极品赛车，完美的座驾才能展现你淋漓尽致的技术，加油、冲刺、超车、转向都将涣然一新。"};
    /**
     * Prices per offer. The message count is half the price at 2 each, so offer 0 costs 6 and
     * sends 3 messages.
     */
    public static int[] prices = new int[]{6, 2, 2};

    public SmsConfirmScreen(int stage) {
    }

    public final void paint(Graphics graphics) {
        switch(this.state) {
        case 0:
            // Rebuilt on every paint from the stage's tip, its price and its message count.
            this.message = new StringBuffer().append(tips[this.stage]).append("需支付信息费").append(prices[this.stage]).append("元，需发送").append(prices[this.stage] / 2).append("条短信，").append(2).append("元/条（不含通信费），合计").append(prices[this.stage]).append("元。客服电话000-00000000，是否确定？").toString();
            drawDialog(graphics, this.message, "确定", "取消");
            return;
        case 1:
            this.message = "正在发送短信，请稍候……";
            drawDialog(graphics, this.message, "", "");
            return;
        case 2:
            if (this.purchased) {
                drawDialog(graphics, "订购成功，请重新进入游戏", "确定", "");
            } else {
                drawDialog(graphics, "订购失败", "", "返回");
            }
        default:
        }
    }

    private void exitToMenu() {
        switch(this.stage) {
        // Only offer 0 has an exit path: it switches the canvas to sub-state 10 and drops the
        // cached menu items and highlight timers.
        case 0:
            RacingCanvas.setSubState(10);
            RaceMenu.currentMenuItems = null;
            RaceMenu.highlightTimers = null;
            break;
        default:
            break;
        }
    }

    private static void drawDialog(Graphics graphics, String message, String leftLabel, String rightLabel) {
        graphics.setFont(Fonts.defaultFont);
        graphics.setColor(0);
        // Clears a fixed 176 by 208 area, wraps the message in the top 188 pixels and puts the
        // labels in the bottom corners. Anchors 36 and 40 are bottom-left and bottom-right.
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        TextRenderer.drawWrappedText(graphics, 0, 0, 176, 188, message, false);
        graphics.setColor(16750950);
        graphics.drawString(leftLabel, 0, 208, 36);
        graphics.drawString(rightLabel, 176, 208, 40);
    }

    public final boolean handleKey(int keyCode) {
        switch(this.state) {
        case 0:
            // Keys -6 and -5 confirm and -7 cancels; in state 0 every key is reported as handled.
            if (keyCode != -6 && keyCode != -5) {
                if (keyCode == -7) {
                    this.exitToMenu();
                }
            } else {
                // State moves to 1 before sending, so key presses during the wait return false to
                // the caller.
                this.state = 1;
                SmsSender.getInstance().send(this, this.stage, prices[this.stage] / 2);
            }

            return true;
        case 1:
        default:
            return false;
        case 2:
            if (this.purchased) {
                switch(this.stage) {
                case 0:
                    RacingCanvas.setSubState(10);
                    RaceMenu.currentMenuItems = null;
                    RaceMenu.highlightTimers = null;
                    break;
                default:
                    break;
                }
            } else {
                this.exitToMenu();
            }

            return true;
        }
    }

    public final void setPurchased(boolean purchased) {
        this.purchased = purchased;
        // Also moves to the result state, so the next paint shows success or failure.
        this.state = 2;
    }
}
