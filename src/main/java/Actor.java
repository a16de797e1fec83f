/**
 * Holds per-actor fields on top of Slot. The constructor stores the type, then after resetSlot()
 * starts each actor hidden and enabled, with eventState -1 and layer 1.
 */
public class Actor extends Slot {
    public short typeId;
    public short subtype;
    public int timer;
    public int startFrame;
    public String label;
    public int lifeTicks;
    public int stateNum;
    public int animFrame;
    public int side;
    public boolean visible;
    public byte layer;
    public int[] hitBox;
    public byte eventState;
    public byte state;
    public boolean enabled;
    public int centerX;
    public int limitY;
    public int messageId;

    public Actor(short type) {
        typeId = type;
        resetSlot();
        visible = false;
        enabled = true;
        eventState = -1;
        layer = 1;
    }
}
