// How far a sprite reaches past its box; GameScene widens a gate's box by it.
public class Reach {
    public int width;
}
