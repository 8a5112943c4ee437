package brinofen.bodyshapephotoeditor.Subfile;

/**
 * Values shared by the warp screens. x and y stay null until a coordinate is recorded.
 */
public class Constant {
    public static double SCRENN_SIZE;
    public static Float x;
    public static Float y;
}
