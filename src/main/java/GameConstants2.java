public final class GameConstants2 {
    public static final int SCREEN_WIDTH = 130;
    public static final int SCREEN_HEIGHT = 130;

    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;

    public static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case -1:
                return 3;
            case 35:
                return 35;
            case 42:
                return 42;
            case -62:
            case 54:
                return 6;
            case -61:
            case 52:
                return 4;
            case -60:
            case 56:
                return 8;
            case -26:
                // on some key layouts this code acts as the fire key
                if (GameCanvas.currentState != -5 && GameCanvas.currentState != -16) {
                    return 10;
                }
                return 5;
            case -4:
                return 10;
            case 53:
                return 5;
            case -59:
            case 50:
                return 2;
            default:
                return keyCode;
        }
    }

    public static int toDirection(int button) {
        return button == 1 ? 1 : button == 2 ? 0 : 100;
    }
}
