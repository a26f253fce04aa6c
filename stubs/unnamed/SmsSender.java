package unnamed;

/**
 * Stand-in for the SMS billing sender, a service that is not rebuilt here. It sends nothing and
 * always answers unpaid; only a test's own call to SmsConfirmScreen.setPurchased can set a purchase.
 */
public final class SmsSender {
    private static SmsSender instance = new SmsSender();

    public static SmsSender getInstance() {
        return instance;
    }

    public void send(SmsConfirmScreen screen, int stage, int count) {
        screen.setPurchased(false);
    }
}
