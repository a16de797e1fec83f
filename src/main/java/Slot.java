/**
 * Holds six slot fields that resetSlot, called by the constructor, sets to -1, -2 or 0.
 */
public class Slot {

    public short slotX;
    public short slotY;
    public byte slotType;
    public int slotValue;
    public int slotTimer;
    public short slotTarget;

    public Slot() {

        resetSlot();
    }

    public void resetSlot() {

        slotX = -1;
        slotY = -1;
        slotType = -1;
        slotTimer = 0;
        slotTarget = -2;
        slotValue = 0;
    }
}
