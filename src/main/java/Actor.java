public class Actor extends Slot {
    public short typeId;
    public short subtype;
    public int timer;
    public int startFrame;
    public String label;
    public int lifeTicks;
    public int stateNum;
    public int animFrame;
    public int facing;
    public boolean visible;
    public byte layer;
    public int[] offsets;
    public byte targetIndex;
    public byte state;
    public boolean enabled;

    public Actor(short type) {
        typeId = type;
        resetSlot();
        visible = false;
        enabled = true;
        targetIndex = -1;
        layer = 1;
    }
}
